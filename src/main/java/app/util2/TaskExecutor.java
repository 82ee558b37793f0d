/*
 * Gives the app one shared thread pool for background work and one lazily started HandlerThread
 * for posts that run one after another. execute and executeWithHandler pass tasks to the pool.
 * postToHandler queues tasks in order on the handler thread and starts a new thread first if there
 * is none or the old one has died.
 */
package app.util2;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    public volatile HandlerThread thread;
    public volatile Handler handler;
    private ThreadPoolExecutor executor;
    private AtomicInteger threadCounter;

    private TaskExecutor() {
        executor = createExecutor();
        threadCounter = new AtomicInteger();
    }

    private ThreadPoolExecutor createExecutor() {
        // Five core threads, up to twelve in all, extra idle threads end after 30 seconds, and the
        // queue holds two. With five busy threads the next two tasks queue, the next seven start
        // new threads, and the fifteenth task in flight is rejected.
        return new ThreadPoolExecutor(5, 12, 30L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(2), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Threads are numbered from zero in creation order, for example "MainThreadPool -
                // 0".
                String tName = "MainThreadPool - " + threadCounter.getAndIncrement();
                return new Thread(runnable, tName);
            }
        });
    }

    public static void execute(Runnable runnable) {
        getInstance();
        // With a null handler, a rejected task is dropped without notice.
        executeWithHandler(runnable, null);
    }

    public static void executeWithHandler(Runnable runnable, RejectedExecutionHandler handler) {
        try {
            getInstance().executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            if (handler != null) {
                handler.rejectedExecution(runnable, getInstance().executor);
            }
        }
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public static void postToHandler(Runnable runnable) {
        TaskExecutor tool = getInstance();
        // The unlocked check reads the volatile fields cheaply, and the check repeated under the
        // lock stops two callers from starting two threads.
        if (tool.thread == null || tool.handler == null || !tool.thread.isAlive()) {
            synchronized (TaskExecutor.class) {
                if (tool.thread == null || tool.handler == null || !tool.thread.isAlive()) {
                    tool.startHandlerThread();
                }
            }
        }

        tool.handler.post(runnable);
    }

    private void startHandlerThread() {
        thread = new HandlerThread("statisticHandler", 10);
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, so the handler is ready
        // before any post.
        handler = new Handler(thread.getLooper());
    }

    /**
     * Carries one value into run(), which a subclass reads from the public field.
     */
    public static abstract class ValueRunnable<T> implements Runnable {
        public T value;

        public ValueRunnable(T value) {
            this.value = value;
        }
    }
}
