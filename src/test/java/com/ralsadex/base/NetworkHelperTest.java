/*
 * Drives the NetworkHelper singleton through fake connectivity changes and checks both its status
 * queries and its listener callbacks. Each change goes through connect, which sets Robolectric's
 * active network, sends the connectivity broadcast and drains the main looper, so the helper has
 * reacted before any assertion reads it. The listener records every status it hears, and the last
 * check compares that whole sequence.
 */
package com.ralsadex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    private Context app;
    /**
     * Statuses in the order the listener received them; the end of the test compares them as one
     * string.
     */
    private final List<NetworkHelper.NetworkStatus> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void connect(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper; without idling it the helper would still
        // report the previous network.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusAndListenerFollowNetworkChanges() {
        NetworkHelper nh = NetworkHelper.getInstance();
        NetworkHelper.NetworkListener listener = new NetworkHelper.NetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkHelper.NetworkStatus status) {
                heard.add(status);
            }
        };
        nh.registerListener(listener);

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(nh.isWifiConnected());
        assertTrue(nh.isNetworkAvailable());

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(nh.isConnected());
        assertFalse(nh.isWifiConnected());

        // A null active network means no connection at all.
        connect(null);
        assertFalse(nh.isConnected());
        assertEquals(NetworkHelper.NetworkStatus.NetworkNotReachable, nh.getNetworkStatus());

        nh.removeListener(listener);
        // Sent after removeListener, so this Wi-Fi change must not add a fourth entry to heard.
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("[NetworkReachableViaWiFi, NetworkReachableViaWWAN, NetworkNotReachable]", heard.toString());
    }
}
