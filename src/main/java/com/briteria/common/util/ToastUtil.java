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
     * @param longDuration true 为 Toast.LENGTH_LONG，false 为 Toast.LENGTH_SHORT
     */
    public static void showToast(Context context, int resId, boolean longDuration) {
        if (context == null) {
            return;
        }
        showToast(context.getApplicationContext(), context.getApplicationContext().getResources()
                .getText(resId), longDuration);
    }

    /**
     * 显示Toast 提示
     *
     * @param context  Context 上下文
     * @param text     显示的文本
     * @param longDuration true 为 Toast.LENGTH_LONG，false 为 Toast.LENGTH_SHORT
     */
    public static void showToast(Context context, CharSequence text, boolean longDuration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, longDuration ? Toast.LENGTH_LONG :
                Toast.LENGTH_SHORT).show();
    }

}
