/*
 * Contract for fetching by data of type T, with an int result and a cancel call.
 */
package com.briteria.wink.loader;

public interface UrlFetcher<T> {
    int fetch(T data, boolean force);

    void cancel();
}
