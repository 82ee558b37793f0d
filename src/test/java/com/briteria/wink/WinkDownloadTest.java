/*
 * Robolectric tests of the AppConfig download engine against a local StubServer, with expected
 * bytes read from stubs/data. Each test builds fresh resource URLs, starts downloads and polls the
 * engine's lists through await while idling the main looper. They cover a completed download found
 * again after the engine is re-initialised, and resuming a paused download from bytes already on
 * disk. They also cover deleting entries with and without their file, a failing URL, refusal with
 * no active network, and per-download finish notifications. Calling AppConfig.init again rebuilds
 * the engine and reloads its stored lists.
 */
package com.briteria.wink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.SimpleURLResource;
import com.vd.support.DownloadEvent;
import com.vd.support.TubeWinkModule;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WinkDownloadTest {

    private static final File DATA = new File("stubs/data");

    private Application app;
    /**
     * Taken from getInstance before each test and replaced when a test calls AppConfig.init.
     */
    private AppConfig engine;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void startEngine() {
        app = RuntimeEnvironment.getApplication();
        engine = AppConfig.getInstance(); // started by the Application
    }

    @Test
    public void downloadsAFileAndFindsItAfterARestart() throws Exception {
        final List<DownloadState> states = new ArrayList<>();
        // Records every non-null state from DownloadEvent posts, so the test can check that active
        // and completed both occurred.
        NotificationListener<DownloadEvent> listener = new NotificationListener<DownloadEvent>() {
            @Override
            public void onNotify(DownloadEvent event) {
                if (event.state != null) states.add(event.state);
            }
        };
        NotificationCenter.getInstance().register(DownloadEvent.class, listener);
        SimpleURLResource res = resource("tone.wav");
        assertEquals(0, engine.download(res));
        // Starting the same resource again while it runs returns 4097 instead of 0, and after
        // completion another start returns 4096.
        assertEquals(4097, engine.download(res));
        DownloadInfo info = await(res.getKey(), DownloadState.completed);
        // The saved file must match the served file byte for byte.
        assertArrayEquals(read(new File(DATA, "tone.wav")), read(new File(info.getLocalFilePath())));
        assertEquals(4096, engine.download(res));
        assertTrue(notified(R.string.notification_download_finish));
        NotificationCenter.getInstance().unregister(DownloadEvent.class, listener);
        assertTrue(states.containsAll(Arrays.asList(DownloadState.active, DownloadState.completed)));

        // A fresh engine must still list the completed entry with the same path and URL.
        engine = AppConfig.init(app, new TubeWinkModule());
        DownloadInfo again = find(engine.getDownloadedList(), res.getKey());
        assertEquals(info.getLocalFilePath(), again.getLocalFilePath());
        assertEquals(res.getUrl(), again.getResource().getUrl());
    }

    @Test
    public void pausedDownloadResumesWithTheMissingPartOnly() throws Exception {
        SimpleURLResource res = resource("update.apk");
        assertEquals(0, engine.download(res));
        // Paused right after starting, the entry stays in the downloading list with the paused
        // state value.
        engine.pause(res.getKey());
        DownloadInfo info = find(engine.getDownloadingList(), res.getKey());
        assertEquals(DownloadState.paused.value(), info.getDownloadState());
        // Gives the pausing transfer time to settle before its file is overwritten below.
        Thread.sleep(300);
        // the first half is on disk already; zeros show that it is kept, not fetched again
        byte[] data = read(new File(DATA, "update.apk"));
        int half = data.length / 2;
        File file = new File(info.getLocalFilePath());
        // Replaces the file with exactly half the expected length in zero bytes, for example 500
        // zeros for a 1000-byte file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[half]);
        }
        assertEquals(0, engine.download(res));
        await(res.getKey(), DownloadState.completed);
        byte[] got = read(file);
        // Resuming must keep the first half as written and fetch only the rest, so the result is
        // zeros followed by the served file's second half.
        assertArrayEquals(new byte[half], Arrays.copyOf(got, half));
        assertArrayEquals(Arrays.copyOfRange(data, half, data.length), Arrays.copyOfRange(got, half, got.length));
    }

    @Test
    public void deleteDropsTheEntryWithOrWithoutItsFile() throws Exception {
        SimpleURLResource kept = resource("tone.wav");
        SimpleURLResource removed = resource("update.apk");
        engine.download(kept);
        engine.download(removed);
        File keptFile = new File(await(kept.getKey(), DownloadState.completed).getLocalFilePath());
        File removedFile = new File(await(removed.getKey(), DownloadState.completed).getLocalFilePath());
        // With false the file stays on disk, and with true it is deleted. Either way the entry is
        // gone, even from a re-created engine.
        engine.delete(kept.getKey(), false);
        engine.delete(removed.getKey(), true);
        assertTrue(keptFile.exists());
        assertFalse(removedFile.exists());

        engine = AppConfig.init(app, new TubeWinkModule());
        assertEquals(null, find(engine.getAllDownloads(), kept.getKey()));
        assertEquals(null, find(engine.getAllDownloads(), removed.getKey()));
    }

    @Test
    public void refusedUrlStopsWithAnErrorAndNoNetworkIsRefused() throws Exception {
        // A local URL this test expects to fail. The nanoTime suffix makes every run use a new
        // URL, and the download must end stopped and raise the error notification.
        SimpleURLResource refused = new SimpleURLResource("http://localhost:9/none-" + System.nanoTime() + ".bin");
        assertEquals(0, engine.download(refused));
        await(refused.getKey(), DownloadState.stopped);
        assertTrue(notified(R.string.notification_download_error));

        // With no active network, a new download is refused at once with -6.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-6, engine.download(resource("tone.wav")));
    }

    // Each finished download's notification opens the Downloads screen with that download's key.
    @Test
    public void eachFinishedNotificationCarriesItsOwnKey() throws Exception {
        SimpleURLResource first = resource("tone.wav");
        SimpleURLResource second = resource("update.apk");
        for (SimpleURLResource res : new SimpleURLResource[]{first, second}) {
            assertEquals(0, engine.download(res));
            await(res.getKey(), DownloadState.completed);
        }
        // Each finish notification is found by its text and file-name title. The key extra in its
        // saved content intent must belong to that download, not to whichever finished last.
        assertEquals(first.getKey(), shadowOf(notification(R.string.notification_download_finish, "tone.wav").contentIntent).getSavedIntent().getStringExtra("key"));
        assertEquals(second.getKey(), shadowOf(notification(R.string.notification_download_finish, "update.apk").contentIntent).getSavedIntent().getStringExtra("key"));
    }

    private static SimpleURLResource resource(String name) {
        // The nanoTime query gives every call a different URL for the same served file.
        return new SimpleURLResource("http://files.stub.example/" + name + "?n=" + System.nanoTime());
    }

    /**
     * Polls up to 400 rounds, idling the main looper and then sleeping 25 ms, and returns the
     * entry once its state value matches. Otherwise it fails the test after about 10 seconds of
     * sleeping.
     */
    private DownloadInfo await(String key, DownloadState state) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DownloadInfo info = find(engine.getAllDownloads(), key);
            if (info != null && info.getDownloadState() == state.value()) return info;
            Thread.sleep(25);
        }
        fail(key + " never got " + state);
        return null;
    }

    /**
     * Linear search by key. It returns null when no entry matches.
     */
    private static DownloadInfo find(List<DownloadInfo> list, String key) {
        for (DownloadInfo info : list) {
            if (info.getKey().equals(key)) return info;
        }
        return null;
    }

    private boolean notified(int textId) throws InterruptedException {
        return notification(textId, null) != null;
    }

    // The notification with the text, and the title unless that is null.
    private Notification notification(int textId, String title) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 100 rounds, each advancing the main looper's clock by 500 ms so delayed
        // notification posts come due, then scanning every posted notification.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // String.valueOf turns a missing extra into "null", so the comparison never
                // throws.
                if (app.getString(textId).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                        && (title == null || title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))) return n;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }
}
