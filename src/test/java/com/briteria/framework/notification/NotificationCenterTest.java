/*
 * Robolectric tests of the NotificationCenter singleton. The first registers a listener by class,
 * adds and then removes a second, and posts from a background thread. It checks that delivery
 * waits for the main looper, runs on the main thread, reaches only the remaining listener and
 * stops after unregister. The second registers two key listeners, one through register and one
 * through registerKey. It checks that dispatch under "k1" reaches both while a post under "k2"
 * reaches neither.
 */
package com.briteria.framework.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    static class Event {
    }

    @Test
    public void classEventPostedOffMainIsDeliveredOnMainToRegisteredListenersOnly() throws Exception {
        final List<Thread> threads = new ArrayList<>();
        final List<Event> got = new ArrayList<>();
        NotificationListener<Event> listener = new NotificationListener<Event>() {
            @Override
            public void onNotify(Event e) {
                threads.add(Thread.currentThread());
                got.add(e);
            }
        };
        NotificationListener<Event> removed = new NotificationListener<Event>() {
            @Override
            public void onNotify(Event e) {
                got.add(null);
            }
        };
        NotificationCenter nc = NotificationCenter.getInstance();
        nc.register(Event.class, listener);
        // Added and removed before any post, so it must never run. If it did, it would append a
        // null and break the size checks.
        nc.addListener(Event.class, removed);
        nc.removeListener(Event.class, removed);
        final Event event = new Event();
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().post(event);
                // A String is not an Event, so this post must not reach the Event listeners.
                NotificationCenter.getInstance().post("not an Event");
            }
        });
        poster.start();
        poster.join();
        // Still empty after the poster finished, because delivery is queued on the main looper
        // rather than run on the posting thread.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertSame(event, got.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        nc.unregister(Event.class, listener);
        nc.post(new Event());
        shadowOf(Looper.getMainLooper()).idle();
        // After unregister, the new Event is not delivered and the count stays at 1.
        assertEquals(1, got.size());
    }

    @Test
    public void keyEventReachesKeyListenersUnderBothNames() {
        final List<String> got = new ArrayList<>();
        NotificationCenter.getInstance().register("k1", new KeyNotificationListener<Boolean>() {
            @Override
            public void onEvent(String key, Boolean value) {
                got.add("a:" + key + "=" + value);
            }
        });
        NotificationCenter.getInstance().registerKey("k1", new KeyNotificationListener<Boolean>() {
            @Override
            public void onEvent(String key, Boolean value) {
                got.add("b:" + key + "=" + value);
            }
        });
        NotificationCenter.getInstance().dispatch("k1", Boolean.TRUE);
        NotificationCenter.getInstance().post("k2", Boolean.FALSE);
        shadowOf(Looper.getMainLooper()).idle();
        // Both listeners saw k1 in registration order, and nothing arrived for k2.
        assertEquals("[a:k1=true, b:k1=true]", got.toString());
    }
}
