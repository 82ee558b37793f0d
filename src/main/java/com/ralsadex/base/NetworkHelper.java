/*
 * Process-wide network status. getNetworkStatus reads ConnectivityManager on each call. After
 * init, a connectivity broadcast receiver notifies listeners only when the status differs from the
 * last one seen. Before init, status reads use the application context from AppContextHolder.
 * Listeners are kept in a copy-on-write list, so they can be added or removed while a notification
 * is running.
 */
package com.ralsadex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network state from ConnectivityManager; listeners hear of each change of status
 * (CONNECTIVITY_ACTION broadcasts, delivered on the main thread).
 */
public class NetworkHelper {

    /**
     * Ordinals are shared with com.briteria.wink.util.NetworkSensor.NetworkStatus, which is mapped by
     * ordinal (com.vd.support.NetworkMonitor): 0 NetworkNotReachable, 1 NetworkReachableViaWiFi,
     * 2 NetworkReachableViaWWAN. Keep both in this order.
     */
    public enum NetworkStatus {
        NetworkNotReachable, NetworkReachableViaWiFi, NetworkReachableViaWWAN
    }

    public interface NetworkListener {
        void onNetworkStatusChanged(NetworkStatus status);
    }

    private static final NetworkHelper instance = new NetworkHelper();

    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    /**
     * The last status handed to listeners. init sets it, so the first broadcast notifies only on a
     * real change.
     */
    private NetworkStatus lastStatus;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            NetworkStatus status = getNetworkStatus();
            // Repeated broadcasts with an unchanged status, such as the sticky one delivered right
            // after registering, are dropped here.
            if (status == lastStatus)
                return;
            lastStatus = status;
            for (NetworkListener l : listeners)
                l.onNetworkStatusChanged(status);
        }
    };

    public static NetworkHelper getInstance() {
        return instance;
    }

    public synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        // Calling init again with the same application does nothing, so the receiver is registered
        // once.
        if (context == app)
            return;
        context = app;
        lastStatus = getNetworkStatus();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private NetworkInfo activeInfo() {
        Context ctx = context != null ? context : com.briteria.common.core.AppContextHolder.getContext();
        // A missing context or connectivity service leads getNetworkStatus to report
        // NetworkNotReachable.
        if (ctx == null)
            return null;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public NetworkStatus getNetworkStatus() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected())
            return NetworkStatus.NetworkNotReachable;
        // Any connected network that is not Wi-Fi, such as mobile or Ethernet, reports
        // NetworkReachableViaWWAN.
        return info.getType() == ConnectivityManager.TYPE_WIFI
                ? NetworkStatus.NetworkReachableViaWiFi : NetworkStatus.NetworkReachableViaWWAN;
    }

    public boolean isConnected() {
        return getNetworkStatus() != NetworkStatus.NetworkNotReachable;
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }

    public boolean isWifiConnected() {
        return getNetworkStatus() == NetworkStatus.NetworkReachableViaWiFi;
    }

    public void addListener(NetworkListener listener) {
        // addIfAbsent keeps a listener that is registered twice from being notified twice.
        listeners.addIfAbsent(listener);
    }

    public void registerListener(NetworkListener listener) {
        addListener(listener);
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }
}
