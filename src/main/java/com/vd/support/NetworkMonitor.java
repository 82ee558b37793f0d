/*
 * Adapts the helper's network status and change callbacks to the NetworkSensor interface, mapping
 * statuses between the two enums by ordinal position. start initializes the helper and subscribes;
 * stop drops the listener and unsubscribes.
 */
package com.vd.support;

import android.content.Context;

import com.ralsadex.base.NetworkHelper;
import com.briteria.wink.util.NetworkSensor;

public class NetworkMonitor implements NetworkSensor, NetworkHelper.NetworkListener {

    final NetworkHelper helper = NetworkHelper.getInstance();

    StatusListener listener;

    /**
     * Assumes both enums list their statuses in the same order. An ordinal at or beyond this
     * enum's length throws IllegalStateException.
     */
    private NetworkStatus convertStatus(NetworkHelper.NetworkStatus status) {
        int val = status.ordinal();
        NetworkStatus[] values = NetworkStatus.values();
        if (values.length > val) {
            return values[val];
        } else {
            throw new IllegalStateException("invalid network status");
        }
    }

    @Override
    public NetworkStatus getStatus() {
        NetworkHelper.NetworkStatus status = helper.getNetworkStatus();
        return convertStatus(status);
    }

    @Override
    public void stop(Context context) {
        listener = null;
        NetworkHelper.getInstance().removeListener(this);
    }

    @Override
    public void start(Context context, StatusListener listener) {
        helper.init(context);
        this.listener = listener;
        helper.addListener(this);
    }

    @Override
    public void onNetworkStatusChanged(NetworkHelper.NetworkStatus status) {
        // Reads the field once, so a stop that sets it to null between the check and the call
        // cannot cause a null dereference.
        StatusListener current = this.listener;
        if (current != null) {
            current.onStatusChanged(convertStatus(status));
        }
    }
}
