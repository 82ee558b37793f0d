/*
 * Keeps a static stack of weak references to activities, newest at the head, so activities can be
 * found, counted or finished without being held in memory. Each reference is registered with one
 * shared ReferenceQueue. Once an activity is garbage collected, its reference lands in that queue.
 * cleanQueue then drops it from the list before a finish pass, or an idle handler drops it one at
 * a time on the looper of the thread that made the first push. currentActivity instead discards
 * cleared references it finds at the head.
 */
package com.briteria.common.core;

import android.app.Activity;
import android.os.Looper;
import android.os.MessageQueue;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class ActivityHolder {
    /**
     * Subclass so polled queue entries can be cast back and matched against activityRefs; matching
     * is by identity because WeakReference keeps Object equality.
     */
    public static class WeakActivityRef extends WeakReference<Activity> {

        public WeakActivityRef(Activity activity, ReferenceQueue<? super Activity> queue) {
            super(activity, queue);
        }
    }

    static LinkedList<WeakActivityRef> activityRefs = new LinkedList<>();
    static ReferenceQueue<Activity> recycleQueue;

    private static void cleanQueue() {
        if (recycleQueue == null)
            return;
        WeakActivityRef collected = null;
        // Drains every reference the collector has queued so far, so the loops below only skip
        // cleared entries that were not yet enqueued.
        while ((collected = (WeakActivityRef) recycleQueue.poll()) != null)
            activityRefs.remove(collected);
    }

    /**
     * Unlike finishAll, the list is left intact, so finished activities stay listed until they are
     * removed or collected.
     */
    public static void finishAllExcept(Activity activity) {
        cleanQueue();
        for (WeakActivityRef ref : activityRefs) {
            if (ref != null && ref.get() != null) {
                Activity act = ref.get();
                if (act == activity)
                    continue;
                if (!act.isFinishing()) {
                    act.finish();
                }
            }
        }
    }

    public static WeakActivityRef pushActivity(Activity activity) {
        if (activity == null)
            throw new IllegalArgumentException("activity is null");
        WeakActivityRef ref = new WeakActivityRef(activity, initQueue());
        // push adds at the head, which is where currentActivity looks first.
        activityRefs.push(ref);
        return ref;
    }

    public static void finishAll() {
        cleanQueue();
        for (WeakActivityRef ref : activityRefs) {
            if (ref != null && ref.get() != null) {
                Activity act = ref.get();
                if (!act.isFinishing()) {
                    act.finish();
                }
            }
        }

        activityRefs.clear();
    }

    private static class IdleCleaner implements MessageQueue.IdleHandler {

        private final LinkedList<WeakActivityRef> refs;
        private final ReferenceQueue<Activity> queue;

        public IdleCleaner(LinkedList<WeakActivityRef> refs, ReferenceQueue<Activity> queue) {
            this.refs = refs;
            this.queue = queue;
        }

        @Override
        public boolean queueIdle() {
            // Handles at most one collected reference per idle pass; returning true keeps the
            // handler registered for later passes.
            WeakActivityRef collected = (WeakActivityRef) queue.poll();
            if (collected != null)
                refs.remove(collected);
            return true;
        }
    }

    private static ReferenceQueue<Activity> initQueue() {
        if (recycleQueue == null) {
            recycleQueue = new ReferenceQueue<>();
            // Looper.myQueue needs a Looper on the calling thread, so the first push must happen
            // on such a thread.
            Looper.myQueue().addIdleHandler(new IdleCleaner(activityRefs, recycleQueue));
        }
        return recycleQueue;

    }

    public static void removeActivity(Activity activity) {
        if (activity == null)
            throw new IllegalArgumentException("activity is null");
        Iterator<WeakActivityRef> itr = activityRefs.iterator();
        while (itr.hasNext()) {
            WeakActivityRef ref = itr.next();
            // Stops at the first match, which is the newest entry for that activity.
            if (ref != null && ref.get() == activity) {
                itr.remove();
                break;
            }
        }
    }

    public static int activityCount() {
        int count = 0;
        for (WeakActivityRef ref : activityRefs) {
            // Activities that are finishing but not yet collected still count.
            if (ref != null && ref.get() != null)
                count++;
        }
        return count;
    }

    public static Activity currentActivity() {
        WeakActivityRef activityRef;
        while (true) {
            activityRef = activityRefs.peek();
            if (activityRef == null) {
                return null;
            }

            Activity activity = activityRef.get();
            if (activity != null) {
                return activity;
            }

            // Drops a cleared head and retries; e.g. with [collected A, live B] the first pass
            // pops A and the second returns B.
            activityRefs.pop();
        }
    }
}
