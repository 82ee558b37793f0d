/*
 * Bit flags for a download's mode, plus the network check that download and runTask use to decide
 * whether a transfer may run now.
 */
package com.briteria.wink;

import com.briteria.wink.util.NetworkSensor;

/**
 * The download mode flags of a DownloadInfo: wifi only, and hidden from the lists.
 */
public final class NetworkUtils {

    public static final int MODE_WIFI_ONLY = 1;
    public static final int MODE_HIDDEN = 2;

    private NetworkUtils() {
    }

    public static boolean isHiddenMode(int mode) {
        return (mode & MODE_HIDDEN) != 0;
    }

    /**
     * With no engine or no sensor, every mode is allowed. For example, mode 1 on a reachable
     * mobile network is refused, while mode 3 over WiFi is allowed, because the hidden bit is
     * ignored here.
     */
    public static boolean isDownloadAllowed(int mode) {
        AppConfig config = AppConfig.getInstance();
        NetworkSensor sensor = config == null ? null : config.netConfig.networkSensor;
        if (sensor == null) {
            return true;
        }
        NetworkSensor.NetworkStatus status = sensor.getStatus();
        if (status == NetworkSensor.NetworkStatus.NetworkNotReachable) {
            return false;
        }
        return (mode & MODE_WIFI_ONLY) == 0 || status == NetworkSensor.NetworkStatus.NetworkReachableViaWiFi;
    }
}
