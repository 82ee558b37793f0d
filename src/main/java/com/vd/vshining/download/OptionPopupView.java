/*
 * Backs a vertical option list in which each checked item carries its position in the
 * R.id.position_tag tag; checking an item records that position, enables the confirm button on the
 * first pick and passes the position to the adapter.
 */
package com.vd.vshining.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.videodownloader.freevideodownloadhelper.R;

/**
 * Every constructor forces vertical orientation, so the layout stacks its children vertically even
 * when the XML sets another orientation.
 */
public class OptionPopupView extends LinearLayout {

	DownloadOptionAdapter adapter;
	View confirmButton;
	/**
	 * Holds the position of the checked option, or -1 while nothing has been chosen.
	 */
	int selectedPosition = -1;

	// view will be inflated from static xml layout,
	// this callback method will be invoked after inflating.
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	// listen group,
	// when option item checked or unchecked.
	private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each option button must carry an Integer under R.id.position_tag, or this unboxing
			// fails.
			int position = (int) buttonView.getTag(R.id.position_tag);
			if (!isChecked)
				return;
			// Re-checking the option that is already selected changes nothing, so the adapter is
			// not notified twice.
			if (selectedPosition == position)
				return;
			if (selectedPosition == -1) {
				confirmButton.setEnabled(true);
			}
			selectedPosition = position;
			adapter.setSelectedPosition(position);
		}
	};

	public OptionPopupView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public OptionPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public OptionPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public OptionPopupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setOrientation(LinearLayout.VERTICAL);
	}

}
