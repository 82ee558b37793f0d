/*
 * Creates numbered threads that set their own Android thread priority when they start, for any
 * executor that takes a ThreadFactory.
 */
package com.ralsadex.base.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger();
    private final String namePrefix;
    private final int priority;

    public PriorityThreadFactory(String threadName, int threadPriority) {
        namePrefix = threadName;
        priority = threadPriority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Names run prefix-0, prefix-1 and so on, because getAndIncrement starts at zero; the
        // atomic counter keeps names distinct when threads are requested concurrently.
        return new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement()) {
            @Override
            public void run() {
                // Set inside run so the priority applies to the new thread; setting it in
                // newThread would change the calling thread instead.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        };
    }

}
