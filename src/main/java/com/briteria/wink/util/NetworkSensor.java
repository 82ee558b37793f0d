package com.briteria.wink.util;

import android.content.Context;

/**
 * The engine's view of the network. NetworkStatus is mapped by ordinal from
 * com.ralsadex.base.NetworkHelper.NetworkStatus, so both keep the same order.
 */
public interface NetworkSensor {

    enum NetworkStatus {
        NetworkNotReachable, NetworkReachableViaWiFi, NetworkReachableViaWWAN
    }

    interface StatusListener {
        void onStatusChanged(NetworkStatus status);
    }

    NetworkStatus getStatus();

    void start(Context context, StatusListener listener);

    void stop(Context context);
}
