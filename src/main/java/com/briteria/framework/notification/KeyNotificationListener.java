/*
 * Receives NotificationCenter events posted under a String key, together with that key.
 */
package com.briteria.framework.notification;

public interface KeyNotificationListener<T> {
    void onEvent(String key, T value);
}
