/*
 * Runs named background threads, each with its own message loop, and keeps them in a singleton map
 * so a name is reused. createLooper starts a LooperThread and stores it. getLooper creates a
 * thread on demand and returns its Looper. post queues a task on a named thread's Handler, and
 * postDelayed queues one on the main thread. Each LooperThread makes its Handler and runs its
 * ready callback on its own thread once the loop is prepared.
 */
package com.briteria.common.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Looper线程管理器
 * <p/>
 * 利用HandlerThread和Handler做一层封装，支持用名字创建Looper线程，缓存用于复用。
 */

public class LooperCenter {

    /**
     * When false, createLooper starts no thread and returns null.
     */
    private volatile boolean enabled = true;

    private Map<String, HandlerThread> threads;

    private final Handler mainHandler
            = new Handler(Looper.getMainLooper());

    private LooperCenter() {
        threads = new HashMap<String, HandlerThread>(10);
    }

    public static LooperCenter getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static LooperCenter instance = new LooperCenter();
    }

    /**
     * Synchronized so two callers with the same name cannot both start a thread. A live thread of
     * that name is returned as it is, and this call's readyCallback is not run. A dead one is
     * replaced.
     */
    public synchronized HandlerThread createLooper(String name, Runnable readyCallback) {
        if (!enabled) {
            Logger.e("LooperCenter", "not allow create looper");
            return null;
        }

        HandlerThread thread = threads.get(name);
        if (thread != null && thread.isAlive()) {
            Logger.e("LooperCenter", "the looper(name = %s) exists", name);
            return thread;
        }
        thread = new LooperThread(name, readyCallback);
        threads.put(name, thread);
        thread.start();
        return thread;
    }

    public Looper getLooper(String name) {
        HandlerThread thread = threads.get(name);
        if (thread == null) {
            thread = createLooper(name, null);
        }
        // HandlerThread.getLooper blocks until the thread has prepared its loop, so the first call
        // for a name may wait briefly.
        return thread.getLooper();
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Returns false if no live thread has this name; otherwise it returns what Handler.post
     * returns.
     */
    public boolean post(String name, Runnable runnable) {
        HandlerThread thread = threads.get(name);
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        Handler handler = ((LooperThread) thread).handler;
        if (handler == null) {
            // just started: wait for its looper rather than drop the task
            handler = new Handler(thread.getLooper());
        }
        return handler.post(runnable);
    }

    private static class LooperThread extends HandlerThread {
        Handler handler;
        final Runnable readyCallback;

        public LooperThread(String name, Runnable readyCallback) {
            super(name);
            this.readyCallback = readyCallback;
        }

        @Override
        protected void onLooperPrepared() {
            Logger.d("LooperCenter", "the looper(name = %s) prepared!", getName());
            // This runs on the new thread before it starts looping, so both the handler and the
            // callback belong to that thread.
            handler = new Handler(getLooper());
            if (readyCallback != null)
                readyCallback.run();
        }
    }
}
