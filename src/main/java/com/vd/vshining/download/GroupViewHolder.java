/*
 * Binds a group title row: it maps the group type to a title string and an icon, then puts both
 * into the row's title and icon views.
 */
package com.vd.vshining.download;

import android.content.Context;
import android.view.View;

import com.videodownloader.freevideodownloadhelper.R;

public class GroupViewHolder extends BaseViewHolder<Integer> {
	
	CharSequence groupTitle;
	int groupIcon;
	
	public GroupViewHolder(Context context, View itemView)
	{
		super(context, itemView);
	}
	
	public void bind(Integer groupType)
	{
		bindGroupType(groupType);
		setText(R.id.group_title, groupTitle);
		setImageResource(R.id.group_icon, groupIcon);
	}
	
	/**
	 * Type 1 is audio, and any type with bit 2 set is video. A type matching neither branch leaves
	 * the title and icon from this holder's previous bind.
	 */
	public void bindGroupType(int groupType)
	{
		if (groupType == 1) {
			groupTitle = getContext().getResources().getText(R.string.option_group_audio);
			groupIcon = R.drawable.ic_list_music;
		} else if ((groupType & 2) != 0) {
			groupTitle = getContext().getResources().getText(R.string.option_group_video);
			groupIcon = R.drawable.ic_list_video;
		}
	}
}
