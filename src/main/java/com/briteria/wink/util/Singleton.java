/*
 * get keeps calling create until it returns non-null, then returns that instance from then on.
 */
package com.briteria.wink.util;

/** Lazily created, thread-safe single instance. */
public abstract class Singleton<T> {
    private T instance;

    protected abstract T create();

    public final synchronized T get() {
        if (instance == null)
            instance = create();
        return instance;
    }
}
