/*
 * Fetcher that does nothing: fetch always returns 0 and cancel is empty.
 */
package com.briteria.wink.loader;

public class NoopUrlFetcher<T> implements UrlFetcher<T> {

    @Override
    public int fetch(T data, boolean force) {
        return 0;
    }

    @Override
    public void cancel() {

    }
}
