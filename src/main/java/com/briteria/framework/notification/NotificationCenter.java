/*
 * A process-wide event bus whose listeners sit in one map, keyed either by an event Class or by a
 * String. A post is always handed to the main-thread Handler, even when it comes from the main
 * thread. The listener list is copied under the lock when delivery runs, so listeners may register
 * or unregister while being called.
 */
package com.briteria.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event bus: listeners register by event class or by a String key; posts from any thread are
 * delivered on the main thread after the poster returns.
 */
public class NotificationCenter {

    private static final NotificationCenter instance = new NotificationCenter();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Class keys and String keys share this map, and a key of one kind never equals one of the
     * other, so the two families of listeners never mix. The map is guarded by this object's lock.
     */
    private final Map<Object, List<Object>> listeners = new HashMap<>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    /**
     * register and addListener are the same operation, and so are unregister and removeListener.
     */
    public <T> void register(Class<T> clazz, NotificationListener<T> listener) {
        add(clazz, listener);
    }

    public <T> void addListener(Class<T> clazz, NotificationListener<T> listener) {
        add(clazz, listener);
    }

    public <T> void unregister(Class<T> clazz, NotificationListener<T> listener) {
        remove(clazz, listener);
    }

    public <T> void removeListener(Class<T> clazz, NotificationListener<T> listener) {
        remove(clazz, listener);
    }

    public <T> void register(String key, KeyNotificationListener<T> listener) {
        add(key, listener);
    }

    public <T> void registerKey(String key, KeyNotificationListener<T> listener) {
        add(key, listener);
    }

    public <T> void unregister(String key, KeyNotificationListener<T> listener) {
        remove(key, listener);
    }

    /**
     * Listeners are found by the event's exact runtime class, so a listener registered for a
     * superclass or an interface is not called. A null event is dropped.
     */
    public void post(final Object event) {
        if (event == null)
            return;
        runOnMain(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // The snapshot is taken when the Runnable runs, so a listener added between the
                // post and its delivery still gets the event.
                for (Object l : snapshot(event.getClass()))
                    ((NotificationListener<Object>) l).onNotify(event);
            }
        });
    }

    public void post(final String key, final Object value) {
        runOnMain(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                for (Object l : snapshot(key))
                    ((KeyNotificationListener<Object>) l).onEvent(key, value);
            }
        });
    }

    public void dispatch(String key, Object value) {
        post(key, value);
    }

    private synchronized void add(Object key, Object listener) {
        List<Object> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        // Duplicates are compared with equals, so a listener registered twice is called once.
        if (!list.contains(listener))
            list.add(listener);
    }

    private synchronized void remove(Object key, Object listener) {
        List<Object> list = listeners.get(key);
        // A list emptied by removal stays in the map and just yields an empty snapshot.
        if (list != null)
            list.remove(listener);
    }

    private synchronized List<Object> snapshot(Object key) {
        List<Object> list = listeners.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void runOnMain(Runnable r) {
        mainHandler.post(r);
    }
}
