/*
 * Marker interface with one type parameter and no methods.
 */
package com.briteria.wink.dao;

public interface Identifiable<T> {
}
