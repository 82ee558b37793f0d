/*
 * Abstract layer between the base controller and concrete controllers. Both constructors pass the
 * context and attributes up unchanged and add nothing else.
 */
package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 手势控制器基类
 */
public abstract class GestureVideoController extends BaseVideoController {

    public GestureVideoController(Context context) {
        super(context);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
