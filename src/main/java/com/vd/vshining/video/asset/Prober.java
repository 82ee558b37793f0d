/*
 * Turns a web page URL into a ProbeResult for any video found.
 */
package com.vd.vshining.video.asset;

public interface Prober {

    ProbeResult probe(String webPageURL);
}
