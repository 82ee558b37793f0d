/*
 * Lets observers typed by T be added to or removed from a source.
 */
package com.ralsadex.base.thread;

public interface ObservableSource<T> {
    void addObserver(Observer<T> observer);

    void removeObserver(Observer<T> observer);
}
