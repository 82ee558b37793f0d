package com.vd.widget;

import android.content.Context;
import android.util.AttributeSet;

/** An ImageView clipped to a circle: de.hdodenhof's CircleImageView under the name the layouts use. */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
