/*
 * Derives a record's lookup key of type K from the record.
 */
package com.briteria.wink.dao;

public interface KeyExtractor<K, E> {
	
	public K extractKey(E e);
}
