package com.briteria.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public final class ToastUtil {

    /**
     * 显示Toast 提示
     *
     * @param context  Context 上下文
     * @param resId    显示的文本资源
     * @param duration Toast时长
     */
    public static void showToast(Context context, int resId, boolean duration) {
        if (context == null) {
            return;
        }
        showToast(context.getApplicationContext(), context.getApplicationContext().getResources()
                .getText(resId), duration);
    }

    /**
     * 显示Toast 提示
     *
     * @param context  Context 上下文
     * @param text     显示的文本
     * @param duration Toast时长
     */
    public static void showToast(Context context, CharSequence text, boolean duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration ? Toast.LENGTH_LONG :
                Toast.LENGTH_SHORT).show();
    }

}
