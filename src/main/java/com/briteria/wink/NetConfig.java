/*
 * Network settings the module sets through these setters during init; the engine and NetworkUtils
 * read the package-private fields directly.
 */
package com.briteria.wink;

import com.briteria.wink.util.NetworkSensor;

public class NetConfig {

    String userAgent;
    boolean debug;
    NetworkSensor networkSensor;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setNetworkSensor(NetworkSensor networkSensor) {
        this.networkSensor = networkSensor;
    }
}
