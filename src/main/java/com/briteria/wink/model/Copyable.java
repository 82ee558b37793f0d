/*
 * Lets an object copy its state into a given target of type T.
 */
package com.briteria.wink.model;

public interface Copyable<T> {

    void copyTo(T target);
}
