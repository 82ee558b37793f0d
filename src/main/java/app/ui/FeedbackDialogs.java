/*
 * Builds and shows the app's dialogs: a free-text feedback dialog, a star-rating dialog gated by
 * stored preferences, and thin wrappers over AlertDialog.Builder. The two custom dialogs follow
 * one pattern: guard against a finishing or destroyed activity, create an empty AlertDialog,
 * inflate a layout whose left and right texts act as buttons, show the dialog, then replace its
 * window content and style the window. The rating path stores its outcome in PreferenceUtils keys
 * that canShowRating reads back on the next call.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.util2.TaskExecutor;

import com.ralsadex.base.NetworkHelper;
import com.ralsadex.mibc.library.receiver.PushInternalBroadcastReceiver;
import com.ralsadex.settings.feedback.FeedbackSubmitter;
import com.vd.widget.ProgressAlertDialog;
import com.vd.widget.ratingbar.FiveStarRatingBar;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import app.common.base.util.PreferenceUtils;

public final class FeedbackDialogs {
  /**
   * 显示反馈问题
   */
  public static AlertDialog showFeedbackDialog(final Activity activity) {
    // Returns null for a finishing or destroyed activity, so callers must check the result.
    if (activity.isFinishing() || activity.isDestroyed()) {
      return null;
    }
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    LayoutInflater inflater = LayoutInflater.from(activity);
    View view = inflater.inflate(R.layout.dialog_feedback_layout, null, false);
    final EditText editText = (EditText) view.findViewById(R.id.tv_feedback_content);
    view.findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UiUtils.hideKeyboard(activity, dialog);
        dialog.dismiss();
      }
    });
    view.findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The trimmed text only decides whether anything was typed; the text actually submitted is
        // read again without trimming.
        String feedbackQuestion = editText.getText().toString().trim();
        if (TextUtils.isEmpty(feedbackQuestion)) {
          ToastUtil.showToast(
              activity, R.string.setting_tip_empty_question_descript, false);
        } else {
          UiUtils.hideKeyboard(activity, dialog);
          dialog.dismiss();
          // The submission is handed to TaskExecutor, and the thank-you toast shows right away
          // without waiting for the result.
          TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
              new FeedbackSubmitter(activity.getApplicationContext(), editText.getText().toString(),
                  null, null, null).submit();
            }
          });
          ToastUtil.showToast(activity, R.string.rating_thx, false);
        }
      }
    });

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The length filter below stops input at 250 characters, so this toast fires on any change
        // made while the text is at the limit.
        if (s.length() >= 250) {
          ToastUtil.showToast(activity, R.string.setting_tip_question_descript_too_much, false);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    InputFilter filter = new InputFilter.LengthFilter(250);
    // Appends to the existing filters instead of replacing them, so any filters set by the layout
    // still apply.
    InputFilter[] oldFilters = editText.getFilters();
    InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
    System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
    newFilters[oldFilters.length] = filter;
    editText.setFilters(newFilters);

    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(true);
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        editText.requestFocus();
        UiUtils.showKeyboard(activity, editText);
      }
    });
    // The window is only configured after show; setContentView then replaces the AlertDialog's own
    // layout with the inflated view.
    dialog.show();
    Window window = dialog.getWindow();
    // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no text-editing view of its own, which
    // would keep the keyboard from reaching the EditText added to the window afterwards. Clearing
    // these flags and requesting an always-visible soft input lets the keyboard open.
    window.clearFlags(
        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    );
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    WindowManager.LayoutParams lp = window.getAttributes();
    if (lp != null) {
      lp.gravity = Gravity.CENTER;
    }
    window.setAttributes(lp);
    window.setDimAmount(0.3f);
    window.setContentView(view);
    // An empty ColorDrawable makes the window background transparent, leaving only the layout's
    // own background.
    window.setBackgroundDrawable(new ColorDrawable());
    return dialog;
  }

  /**
   * 显示评分界面
   */
  public static AlertDialog showRatingDialog(Activity activity, RatingListener listener) {
    // Shows nothing and returns null when the stored conditions fail or no network is available.
    if (!canShowRating(activity)) {
      return null;
    }
    if (!NetworkHelper.getInstance().isNetworkAvailable()) {
      return null;
    }
    return buildRatingDialog(activity, listener);
  }

  public static Dialog showStyledAlert(Context context, int titleResId, int msgResId,
      int positiveResId, int negativeResId,int style,
      DialogInterface.OnClickListener listener) {
    Resources resources = context.getResources();
    // Resource ids of zero or less become null, and showAlert leaves out any button whose label is
    // null or empty.
    return showAlert(context,
        titleResId <= 0 ? null : resources.getText(titleResId),
        msgResId <= 0 ? null : resources.getText(msgResId),
        positiveResId <= 0 ? null : resources.getText(positiveResId),
        negativeResId <= 0 ? null : resources.getText(negativeResId),style,
        listener);
  }

  public static Dialog showResAlert(Context context, int titleResId, int msgResId,
      int positiveResId, int negativeResId,
      DialogInterface.OnClickListener listener) {
    Resources resources = context.getResources();
    return showAlert(context,
        titleResId <= 0 ? null : resources.getText(titleResId),
        msgResId <= 0 ? null : resources.getText(msgResId),
        positiveResId <= 0 ? null : resources.getText(positiveResId),
        negativeResId <= 0 ? null : resources.getText(negativeResId),
        listener);
  }

  public static Dialog showCancelableMessage(Context context, int msgResId,
      DialogInterface.OnCancelListener cancelListener) {
    CharSequence message = context.getResources().getText(msgResId);
    return ProgressAlertDialog.show(context, null,
        message, true, true, cancelListener);
  }

  /**
   * Both buttons share the listener, which tells them apart by the which argument,
   * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
   */
  public static Dialog showAlert(Context context, CharSequence title,
      CharSequence msg, final CharSequence positive, final CharSequence negative,int style,
      DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context,style);
    builder.setTitle(title);
    builder.setMessage(msg);
    if (!TextUtils.isEmpty(positive)) {
      builder.setPositiveButton(positive, listener);
    }
    if (!TextUtils.isEmpty(negative)) {
      builder.setNegativeButton(negative, listener);
    }
    return builder.show();
  }

  /**
   * Same as the styled overload, always using R.style.DialogAlertTheme.
   */
  public static Dialog showAlert(Context context, CharSequence title,
      CharSequence msg, final CharSequence positive, final CharSequence negative,
      DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogAlertTheme);
    builder.setTitle(title);
    builder.setMessage(msg);
    if (!TextUtils.isEmpty(positive)) {
      builder.setPositiveButton(positive, listener);
    }
    if (!TextUtils.isEmpty(negative)) {
      builder.setNegativeButton(negative, listener);
    }
    return builder.show();
  }

  public static Dialog showTitledAlert(Context context, String title,
      int msgResId, int negResId, int posResId,
      DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogAlertTheme);
    Resources resources = context.getResources();
    CharSequence message = msgResId > 0 ? resources.getText(msgResId) : null;
    CharSequence neg = negResId > 0 ? resources.getText(negResId) : null;
    CharSequence pos = posResId > 0 ? resources.getText(posResId) : null;
    builder.setTitle(title);
    builder.setMessage(message);
    if (!TextUtils.isEmpty(neg)) {
      builder.setNegativeButton(neg, listener);
    }
    if (!TextUtils.isEmpty(pos)) {
      builder.setPositiveButton(pos, listener);
    }
    // This method takes the negative id before the positive one, while showAlert takes the
    // positive first, so pos and neg are passed in swapped order here.
    return showAlert(context, title, message, pos, neg, listener);
  }

  /**
   * 评分条件：
   * 评分窗口关闭后，同一版本只显示一次
   * 4星及以上转到应用市场，之后不再显示此窗口
   */
  private static boolean canShowRating(Context context) {
    final long sInstallTimer = 3;
    // With no stored first-open time, the default 0 makes the gap equal to the current epoch time.
    // TimeUnit.MILLISECONDS.toMillis(3) is 3, so only a first open less than 3 ms ago blocks the
    // dialog: stored 1000 and now 1002 gives 2, which returns false.
    long startTime = System.currentTimeMillis() - PreferenceUtils.getLong(context,
        "first_open_app_time", 0L);
    if (startTime < TimeUnit.MILLISECONDS.toMillis(sInstallTimer)) {
      return false;
    }

    // 如果已经给出高分评价，不再显示
    if (!PreferenceUtils.getBoolean(context, "rating_show", true)) {
      return false;
    }

    // 同一版本只显示一次
    int currentVersionCode = PreferenceUtils.getInt(context, "rating_cur_version", 0);
    // Any close of the rating dialog stores 11 under this key, so from then on this check fails
    // and the dialog stays hidden.
    return currentVersionCode < 11;
  }

  public static AlertDialog buildRatingDialog(final Activity cx, final RatingListener listener) {
    if (cx.isFinishing() || cx.isDestroyed()) {
      return null;
    }
    final AlertDialog dialog = new AlertDialog.Builder(cx).create();
    LayoutInflater inflater = LayoutInflater.from(cx);
    View view = inflater.inflate(R.layout.dialog_rating_layout, null, false);
    final FiveStarRatingBar ratingBar = (FiveStarRatingBar) view.findViewById(R.id.rating_bar);
    view.findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    view.findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissing first fires the dismiss listener, which stores 11 before the rating is acted
        // on.
        dialog.dismiss();
        final float stars = ratingBar.getRating();
        // A rating of 4.0 or more opens the market and turns rating_show off for good; a rating of
        // 3.5 goes to the listener instead.
        if (stars >= 4.0f) {
            PushInternalBroadcastReceiver.openMarket(cx);
            PreferenceUtils.putBoolean(cx, "rating_show", false);
        } else {
          if (listener != null) {
              listener.onRated(stars);
          }
          PreferenceUtils.putInt(cx, "rating_cur_version", 11);
        }
      }
    });
    // Back, the left button and the right button all dismiss the dialog, so each of them marks the
    // rating as shown through this listener.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        PreferenceUtils.putInt(cx, "rating_cur_version", 11);
      }
    });
    dialog.show();
    // These are set after show: the dialog stays open on outside touches, but the back key closes
    // it.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(true);
    Window window = dialog.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    WindowManager.LayoutParams lp = window.getAttributes();
    if (lp != null) {
      lp.gravity = Gravity.CENTER;
    }
    window.setAttributes(lp);
    window.setDimAmount(0.3f);
    window.setContentView(view);
    window.setBackgroundDrawable(new ColorDrawable());
    return dialog;
  }

  /**
   * Receives only ratings below 4; higher ratings go to the market without calling it.
   */
  public interface RatingListener {
    void onRated(float stars);
  }
}
