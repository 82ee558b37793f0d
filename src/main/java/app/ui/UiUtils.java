/*
 * Static view helpers: action bar and status bar height lookups, the keyboard show and hide pair
 * used by the feedback dialog, reading an activity's internal handler, and forcing the font scale
 * to 1.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.briteria.common.util.ReflectUtil;

import app.util.Logger;

public class UiUtils {

  public static int getActionBarHeight(Context context) {
    // The live bar's height is preferred. Before layout it reads 0, so the theme's actionBarSize
    // is used, and -1 comes back when neither gives a value.
    int actionBarHeight = -1;
    if (context instanceof AppCompatActivity) {
      ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
      actionBarHeight = actionBar == null ? -1 : actionBar.getHeight();
    } else if (context instanceof Activity) {
      android.app.ActionBar actionBar = ((Activity) context).getActionBar();
      if (actionBar != null) {
          actionBarHeight = actionBar.getHeight();
      }
    }

    if (actionBarHeight > 0) {
      return actionBarHeight;
    }

    TypedValue tv = new TypedValue();
    Resources.Theme theme = context.getTheme();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // sdk >= 11
      if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
      }
    }
    return actionBarHeight;
  }

  public static Handler getActivityHandler(Activity activity) {
    try {
      // Reads Activity's private mHandler field by reflection; if that fails, the exception is
      // logged and a new main-looper Handler is returned instead.
      return (Handler) ReflectUtil.getFieldValue(activity, Activity.class, "mHandler");
    } catch (Exception e) {
      Logger.logException(e);
      return new Handler(Looper.getMainLooper());
    }
  }

  public static void hideKeyboard(Activity activity,Dialog dialog) {
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = dialog.getCurrentFocus();
    // With no focused view, a new unattached View is used, and its window token is null.
    if (v == null) {
      v = new View(activity);
    }
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  /**
   * 显示软键盘
   */
  public static void showKeyboard(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_IMPLICIT marks the request as not a direct user request, so the system may decline it.
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  /**
   * 获取状态栏高度，取不到时返回 -1。
   */
  public static int getStatusBarHeight(Context context) {
      Resources resources = context.getResources();
      int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId <= 0) {
          return -1;
      }
      return resources.getDimensionPixelSize(resourceId);
  }

  public static void resetFontScale(Context context) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    // Comparing float bit patterns avoids an inexact == check. Any other scale, such as 1.3, is
    // set to 1 and applied with updateConfiguration.
    if (Float.floatToIntBits(configuration.fontScale) != Float.floatToIntBits(1f)) {
      configuration.fontScale = 1f;
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
  }

}
