package com.vd.base.utils.net;

/**
 * A name/value pair.
 *
 */
public interface NameValuePair {

    /**
     * @return The name.
     */
    String getName();

    /**
     * @return The value.
     */
    String getValue();

}
