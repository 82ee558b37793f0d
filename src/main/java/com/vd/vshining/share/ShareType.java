/*
 * The kind of content being shared; it picks the MIME filter and the message that is built.
 */
package com.vd.vshining.share;

public enum ShareType {
    unknown,

    video,

    audio,

    url,

    app,

    ;

}
