/*
 * Sets the status bar background color on API 21 and up and changes the light-status-bar flag so
 * the icons contrast with it. The variant for dark backgrounds clears the flag and the light
 * variant sets it. The purple and white helpers only supply fixed colors.
 */
package app.util2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusBarUtils {
    public static void setPurpleStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.parseColor("#6636DE"));
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            // Clearing the flag gives light icons for a dark background. The whole mask is read
            // and written back, so the other visibility bits are kept.
            uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }

    public static void setWhiteStatusBar(Activity activity){
        setLightStatusBarColor(activity,Color.parseColor("#ffffff"));
    }

    public static void setLightStatusBarColor(Activity activity, int statusColor) {
        // Together the two alternatives cover every level from API 21 up.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }
}
