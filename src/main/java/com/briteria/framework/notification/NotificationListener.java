/*
 * Receives NotificationCenter events whose exact class it was registered for, on the main thread.
 */
package com.briteria.framework.notification;

public interface NotificationListener<T> {
    void onNotify(T event);
}
