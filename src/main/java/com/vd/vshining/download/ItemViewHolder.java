/*
 * Binds one option row: it builds a label from the resource's name, resolution or bitrate plus its
 * extension, and shows its size once known. Clicking the row checks its radio button. A wrapper
 * forwards check changes to the adapter's listener only for user presses or this holder's own
 * row-click selection. Programmatic checks made during binding are therefore not reported.
 */
package com.vd.vshining.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.vd.vshining.video.MediaResource;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.util.FormatUtils;

import java.util.Locale;

public class ItemViewHolder extends BaseViewHolder<MediaResource>
{

	MediaResource resource;
	RadioButton radioButton;
	private boolean suppressListener = false;
	private class CheckedChangeWrapper
		implements CompoundButton.OnCheckedChangeListener
	{

		final CompoundButton.OnCheckedChangeListener listener;

		public CheckedChangeWrapper(CompoundButton.OnCheckedChangeListener l)
		{
			listener = l;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The change is forwarded when the button itself was pressed, or when the
			// suppressListener flag is set by selectWithoutCallback during a row click. Checks set
			// by setChecked while binding are filtered out.
			if (buttonView.isPressed() || suppressListener) {
				if (listener != null) {
					listener.onCheckedChanged(buttonView, isChecked);
				}
			}
		}
	}
	
	public ItemViewHolder(Context context, View itemView)
	{
		super(context, itemView);
		radioButton = (RadioButton) itemView.findViewById(R.id.item_option);
	}

	/**
	 * The flag is set only around the setChecked call, so the wrapper forwards this one change as
	 * a selection.
	 */
	private void selectWithoutCallback() {
		suppressListener = true;
		setChecked(true);
		suppressListener = false;
	}
	
	void bindCheckListener(int position, CompoundButton.OnCheckedChangeListener listener)
	{
		// The resource and position are stored on the button, so the shared listener can tell
		// which option changed.
		radioButton.setTag(resource);
		radioButton.setTag(R.id.position_tag, position);
		radioButton.setOnCheckedChangeListener(new CheckedChangeWrapper(listener));
	}
	
	public void bind(MediaResource resource)
	{
		bindResource(resource);
		this.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A click on a row that is already checked is ignored, so the listener is not
				// called twice for the same option.
				if (radioButton.isChecked()) {
					return;
				}
				selectWithoutCallback();
			}
		});
	}
	
	public void bindResource(MediaResource resource)
	{
		this.resource = resource;
		String label = null;
		String name = resource.name;
		// Fallback label examples: with no name and a 1280x720 resource of ext "mp4" the label is
		// "1280x720 MP4". With only a bitrate of 128 it is "128kbit MP4". With neither, it is just
		// "MP4".
		if (TextUtils.isEmpty(name) && resource.width > 0 && resource.height > 0) {
			name = String.format(Locale.US, "%dx%d", resource.width, resource.height);
		}
		if (TextUtils.isEmpty(name) && resource.bitrate > 0) {
			name = String.format(Locale.US, "%dkbit", resource.bitrate);
		}
		if (name != null) {
			label = String.format(Locale.US, "%s %s", name, resource.ext.toUpperCase());
		} else {
			label = resource.ext.toUpperCase();
		}
		setText(R.id.item_title, label);
		// The size view is written only when a size is known. A later bind after the size fetch
		// fills it in.
		if (resource.sizeInBytes > 0) {
			setText(R.id.item_size, FormatUtils.formatSize(resource.sizeInBytes));
		}
	}
	
	void setChecked(boolean checked)
	{
		radioButton.setChecked(checked);
	}
	
	void setItemEnabled(boolean enabled)
	{
		itemView.setEnabled(enabled);
	}
}
