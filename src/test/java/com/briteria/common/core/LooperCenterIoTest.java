/*
 * Checks that LooperCenter accepts a task for the "io" looper and runs it on a thread named "io".
 */
package com.briteria.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LooperCenterIoTest {

    /** The Application makes the "io" looper at start; a task posted to it runs there. */
    @Test
    public void taskPostedToIoRunsOnTheIoThread() throws Exception {
        // A latch and a one-element array carry the result back from the other thread. await gives
        // up after 5 seconds, so a lost task fails the test instead of hanging it.
        final CountDownLatch ran = new CountDownLatch(1);
        final String[] thread = new String[1];
        assertTrue(LooperCenter.getInstance().post("io", new Runnable() {
            @Override
            public void run() {
                thread[0] = Thread.currentThread().getName();
                ran.countDown();
            }
        }));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("io", thread[0]);
    }
}
