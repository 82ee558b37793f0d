/*
 * Base holder for list rows: it keeps the Context it was created with and adds helpers that find a
 * child view by id inside the row and set its text or image. When the row has no such child, the
 * helpers do nothing.
 */
package com.vd.vshining.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseViewHolder<T>
	extends RecyclerView.ViewHolder
{
	private final Context context;
	
	public BaseViewHolder(Context context, View itemView)
	{
		super(itemView);
		this.context = context;
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public void setText(int id, CharSequence text)
	{
		TextView textView = (TextView) this.itemView.findViewById(id);
		if (textView != null) {
			textView.setText(text);
		}
	}
	
	public void setImageResource(int id, int resId)
	{
		ImageView imageView = (ImageView) this.itemView.findViewById(id);
		if (imageView != null) {
			imageView.setImageResource(resId);
		}
	}
	
}
