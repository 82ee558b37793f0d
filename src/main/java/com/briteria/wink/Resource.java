package com.briteria.wink;

/**
 * Something the engine can download: a key that names it, a title and the URL to fetch.
 */
public interface Resource {

    String getKey();

    String getTitle();

    String getUrl();
}
