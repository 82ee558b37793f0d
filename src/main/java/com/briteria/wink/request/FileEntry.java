/*
 * Groups a key, a value and a file, and the factory builds entries from entities.
 */
package com.briteria.wink.request;

import java.io.File;

public class FileEntry<E> {
    String key;
    E value;
    File file;

    public interface FileEntryFactory<T> {
        FileEntry<T> create(T entity);
    }
}
