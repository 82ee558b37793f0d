/*
 * Base activity that can drop rapid repeated touches and resets the font scale to 1 on each
 * resume. With the debounce flag on, each ACTION_DOWN goes through isDoubleClick, and any press
 * within 500 ms of the last accepted one is consumed before it reaches the views.
 */
package app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import app.ui.UiUtils;

import com.briteria.common.core.BaseActivity;

@SuppressLint("NewApi")
public class ClickGuardActivity extends BaseActivity {
  private boolean debounceEnabled = false;
  private long lastClickTime = 0L;

  /**
   * 子类在 super.onCreate 之前的初始化入口
   */
  protected void initContent(Bundle savedInstanceState){

  }

  /**
   * 判断是否连续点击事件
   */
  protected boolean isDoubleClick() {
    final long currentTime = System.currentTimeMillis();
    final long elapsed = currentTime - lastClickTime;
    // Example: a press accepted at 1000 and a new press at 1300 gives 300, so the new press is
    // dropped and the timestamp stays at 1000. A negative gap, such as after a clock change,
    // counts as a new press.
    if (elapsed >= 0 && elapsed <= 500) {
      return true;
    } else {
      lastClickTime = currentTime;
      return false;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN && debounceEnabled) {
        if(isDoubleClick()){
          return true;
        }
      }
    try {
      return super.dispatchTouchEvent(ev);
    } catch (Exception e) {
      return true;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    initContent(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    UiUtils.resetFontScale(this);
  }
}
