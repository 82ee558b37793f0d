/*
 * Declares an empty generic observer type that has no methods of its own.
 */
package com.ralsadex.base.thread;

public interface Observer<T> {

}
