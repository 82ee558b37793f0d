/*
 * Checks that the Downloads screen's title menu pauses and then resumes every running download.
 * The screen is reached through MainActivity's file_item_id, and both downloads point at a local
 * ServerSocket that never accepts, so their connections hang and they stay active until the menu
 * acts. States are read straight from the engine through find and polled by awaitStates.
 */
package com.vd.vshining.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briteria.wink.AppConfig;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;
import com.vd.vshining.newmain.MainActivity;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PauseResumeAllTest {

    // With My files open, two downloads from a server that never answers stay running (okhttp gives up
    // after 10 s); its menu pauses both, then resumes both.
    @Test
    public void pauseAllThenResumeAllReachEveryRunningDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An active Wi-Fi network is set and broadcast before MainActivity is built, so the app
        // starts out seeing a connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.file_item_id).performClick();
        // Built from the intent MainActivity started, since Robolectric does not launch it on its
        // own.
        DownloadActivity files = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Port 0 picks a free port, and the backlog of 10 lets both connections queue without ever
        // being accepted; try-with-resources closes the socket after the test body.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            String[] keys = new String[2];
            for (int i = 0; i < 2; i++) {
                Video video = new Video(VideoSource.vk);
                // Fixed vids and titles, so each download is deleted below before the socket
                // closes.
                video.vid = "clip" + i;
                video.title = "Clip " + i;
                MediaResource res = new MediaResource(video, "video/mp4", "http://localhost:" + silent.getLocalPort() + "/clip" + i + ".mp4");
                assertEquals(0, AppConfig.getDownloader().download(res));
                keys[i] = res.getKey();
            }
            awaitStates(keys, DownloadState.active);

            clickMenuItem(files, 1); // Pause all
            awaitStates(keys, DownloadState.paused);
            clickMenuItem(files, 0); // Resume all
            for (String key : keys) {
                int state = find(key).getDownloadState();
                // Right after resume either state is accepted, since a resumed download may still
                // be waiting to start.
                assertTrue(state == DownloadState.ready.value() || state == DownloadState.active.value());
                AppConfig.getDownloader().delete(key, true); // the engine's database outlives the test
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void clickMenuItem(DownloadActivity files, int index) {
        // Opens the title menu, idles so its popup shows, then clicks the popup RecyclerView child
        // at index.
        files.getWindow().getDecorView().findViewById(R.id.iv_title_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RecyclerView) content.findViewById(R.id.rl_pop_menu)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitStates(String[] keys, DownloadState state) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s, until both downloads report state; the assertions
        // below then fail with the state actually reached.
        for (int i = 0; i < 200 && (find(keys[0]).getDownloadState() != state.value() || find(keys[1]).getDownloadState() != state.value()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state.value(), find(keys[0]).getDownloadState());
        assertEquals(state.value(), find(keys[1]).getDownloadState());
    }

    private static DownloadInfo find(String key) {
        // Linear scan of all engine downloads; returns null when the key is absent.
        for (DownloadInfo info : AppConfig.getDownloader().getAllDownloads()) {
            if (info.getKey().equals(key)) return info;
        }
        return null;
    }
}
