/*
 * A RatingBar in the platform's default rating bar style, fixed to five stars that take only whole
 * values because the step is 1.
 */
package com.vd.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** A RatingBar of five whole stars. */
public class FiveStarRatingBar extends RatingBar {
    public FiveStarRatingBar(Context context) {
        this(context, null);
    }

    public FiveStarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyle);
        setNumStars(5);
        setStepSize(1f);
    }
}
