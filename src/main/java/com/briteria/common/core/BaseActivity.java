/*
 * Activity base that schedules delayed work on the main looper and cancels whatever is still
 * pending when the activity is destroyed. runDelayed wraps each action in a DelayedTask that
 * records itself in mainTasks and leaves that list when it runs. cancelAllTasks, called from
 * onDestroy, removes pending tasks from the handler and the list. Work passed to runOnIo goes
 * straight to LooperCenter and is not tracked here.
 */
package com.briteria.common.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.common.base.util.CollectionUtils;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Two tasks are equal when their actions are equal, so a list lookup finds the pending task
     * for the same Runnable.
     */
    private static class DelayedTask implements Runnable {
        Runnable action;
        List<DelayedTask> taskList;

        public DelayedTask(Runnable action) {
            this.action = action;
        }

        public void detach() {
            if (taskList != null) {
                taskList.remove(this);
            }
        }

        public void attach(List<DelayedTask> list) {
            taskList = list;
            if (taskList != null) {
                taskList.add(this);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DelayedTask)) return false;

            DelayedTask that = (DelayedTask) o;

            if (!action.equals(that.action)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return action.hashCode();
        }


        @Override
        public void run() {
            action.run();
            detach();
        }
    }

    List<DelayedTask> ioTasks;
    List<DelayedTask> mainTasks = null;

    Handler mainHandler = null;
    Handler ioHandler = null;

    private void cancelAllTasks() {
        if (!CollectionUtils.isEmpty(ioTasks)) {
            // Iterates a copy because detach removes entries from the list being walked, which
            // would otherwise throw ConcurrentModificationException.
            List<DelayedTask> ioList = new ArrayList<>(this.ioTasks);
            for (DelayedTask task : ioList) {
                ioHandler.removeCallbacks(task);
                task.detach();
            }
        }

        if (CollectionUtils.isEmpty(mainTasks)) {
            return;
        }

        // Same copy-before-iterate as above, for main-thread tasks.
        List<DelayedTask> list = new ArrayList<>(mainTasks);
        for (DelayedTask task : list)
            // cancel the task
        {
            mainHandler.removeCallbacks(task);
            task.detach();
        }

    }

    public void runOnIo(Runnable action){
        LooperCenter.getInstance().post("io", action);
    }

    public void runDelayed(Runnable action, long timeInMims) {
        if (action == null || timeInMims < 0) {
            throw new IllegalArgumentException("action is null  or timeInMims < 0");
        }
        // A zero delay runs through runOnUiThread and is never tracked, so onDestroy cannot cancel
        // it.
        if (timeInMims == 0) {
            runOnUiThread(action);
            return;
        }

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        if (mainTasks == null) {
            mainTasks = new LinkedList<>();
        }

        DelayedTask task = new DelayedTask(action);

        // Posting the same Runnable again replaces its pending run. For example, runDelayed(r,
        // 500) followed by runDelayed(r, 200) cancels the first post, so r runs once, 200 ms after
        // the second call.
        int idx = mainTasks.indexOf(task);
        if (idx >= 0) {
            DelayedTask old = mainTasks.get(idx);
            mainHandler.removeCallbacks(old);
            old.detach();
        }
        task.attach(mainTasks);
        mainHandler.postDelayed(task, timeInMims);
    }


    @Override
    protected void onDestroy() {
        cancelAllTasks();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
