package com.vd.vshining.lock.patternlocker;

import android.animation.ValueAnimator;

/**
 * Base for animation update listeners in this package
 */
abstract class PatternAnimationListener implements ValueAnimator.AnimatorUpdateListener {
}
