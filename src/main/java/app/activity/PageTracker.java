/*
 * Measures how long each activity lives and how long it stays resumed, and logs both to
 * EventTracker. Static SparseArrays keyed by the activity's hashCode hold the open records. A
 * start call stores a record, and the matching end call removes it, clamps the duration and logs
 * it. startResume records only when a lifecycle record already exists, so endResume logs nothing
 * for activities created before tracking began.
 */
package app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.util.SparseArray;

import app.stats.EventTracker;

public class PageTracker {
  private static final SparseArray<ResumeRecord> resumeRecords = new SparseArray<>();
  private static final SparseArray<LifecycleRecord> lifecycleRecords = new SparseArray<>();

  public static void startLifecycle(Activity activity) {
    int hashCode = activity.hashCode();
    LifecycleRecord record = new LifecycleRecord();
    record.pageName = activity.getClass().getSimpleName();
    record.startTime = System.currentTimeMillis();
    if (activity.getIntent() != null) {
      record.action = activity.getIntent().getAction();
    }
    record.resumeCount = 0;

    // getCallingActivity is only set when the page was started for a result. A caller in the same
    // package keeps just its simple class name, so app.activity.MainActivity becomes MainActivity;
    // any other caller is stored as package/class.
    boolean fromInner = activity.getPackageName().equals(activity.getCallingPackage());
    ComponentName component = activity.getCallingActivity();
    if (fromInner) {
      if (component != null) {
        String clazz = component.getClassName();
        int index = clazz.lastIndexOf('.');
        if (index >= 0) {
          clazz = clazz.substring(index + 1);
        }
        record.fromPage = clazz;
      }
    } else {
      if (component != null) {
        record.fromPage = component.flattenToString();
      }
    }

    // A second live activity with an equal hashCode replaces this record.
    lifecycleRecords.put(hashCode, record);
  }

  public static void endLifecycle(Activity activity) {
    int hashCode = activity.hashCode();
    LifecycleRecord record = lifecycleRecords.get(hashCode);
    if (record == null) {
      return;
    }

    // The record is removed before logging, so a repeated destroy callback logs nothing.
    lifecycleRecords.remove(hashCode);
    long endTime = System.currentTimeMillis();
    long duration = endTime - record.startTime;
    // Negative gaps, such as after a clock change, are logged as 0. With start 1000 and end
    // 7201000 the gap is 7200000, which the next check also turns into 0.
    if (duration < 0) {
      duration = 0;
    }
    // 超过两小时的时长视为无效
    if (duration >= 7200000L) {
      duration = 0;
    }

    Bundle bundle = new Bundle();
    bundle.putLong("lifecycle_id", hashCode);
    bundle.putString("page_name", record.pageName);
    bundle.putLong("duration", duration);
    bundle.putLong("start", record.startTime);
    bundle.putLong("end", endTime);
    if (record.fromPage != null) {
      bundle.putString("from",record.fromPage);
    }
    if (record.action != null) {
      bundle.putString("action",record.action);
    }

    EventTracker.logEvent("page_lifecycle", bundle);
  }

  public static void endResume(Activity activity) {
    int hashCode = activity.hashCode();
    ResumeRecord record = resumeRecords.get(hashCode);
    if (record == null) {
      return;
    }

    resumeRecords.remove(hashCode);
    long endTime = System.currentTimeMillis();
    long duration = endTime - record.startTime;
    if (duration < 0) {
      duration = 0;
    }
    // 超过两小时的时长视为无效
    if (duration >= 7200000L) {
      duration = 0;
    }

    Bundle bundle = new Bundle();
    bundle.putString("page_name", record.pageName);
    bundle.putLong("duration", duration);
    bundle.putLong("start", record.startTime);
    bundle.putLong("end", endTime);
    bundle.putLong("lifecycle_id", hashCode);

    // Each resumed period is its own page_nav event, tied to its lifecycle by the shared
    // lifecycle_id.
    EventTracker.logEvent("page_nav", bundle);
  }

  public static void startResume(Activity activity) {
    int hashCode = activity.hashCode();
    LifecycleRecord lifecycleRecord = lifecycleRecords.get(hashCode);
    if (lifecycleRecord == null) {
      return;
    }

    ResumeRecord record = new ResumeRecord();
    record.pageName = activity.getClass().getSimpleName();
    record.startTime = System.currentTimeMillis();
    resumeRecords.put(hashCode, record);
    lifecycleRecord.resumeCount++;
  }

  private static class ResumeRecord {
    String pageName;
    long startTime;
  }

  private static class LifecycleRecord {
    String pageName;
    long startTime;
    String action;
    String fromPage;
    int resumeCount;
  }
}
