/*
 * Toggles the two rows of the notification choice screen and checks their effect on push messages
 * and finished downloads. The choice screen is built from the intent that the settings screen
 * starts when its notification row is clicked, and each row click flips one choice. push()
 * delivers a message to the messaging service, and download() starts a download and waits for it.
 * The shadow NotificationManager then shows what was posted. The test assumes both choices start
 * switched on, since the first click of each row is expected to silence it.
 */
package com.vd.vshining.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briteria.wink.AppConfig;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;
import com.ralsadex.mibc.library.push.fcmwrapper.FirebaseMessagingServiceWrapper;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationChoiceTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    // Settings -> Notifications: general off hides push messages, download off hides download notifications.
    @Test
    public void choicesSilenceOrRestorePushAndDownloadNotifications() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.notification_container).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity choice = Robolectric.buildActivity(NotificationSelectActivity.class, next).setup().get();
        NotificationManager nm = (NotificationManager) choice.getSystemService(Context.NOTIFICATION_SERVICE);

        // First click turns general notifications off, so push 7 must not be posted; the second
        // click turns them back on, so push 8 must appear.
        choice.findViewById(R.id.ll_general_notification).performClick();
        push(7);
        assertNull(shadowOf(nm).getNotification(7));
        choice.findViewById(R.id.ll_general_notification).performClick();
        push(8);
        assertNotNull(shadowOf(nm).getNotification(8));

        // Clears the pushes, so that the counts below count only download notifications.
        nm.cancelAll();
        choice.findViewById(R.id.ll_download_notification).performClick();
        download("tone.wav");
        assertEquals(0, shadowOf(nm).size());
        choice.findViewById(R.id.ll_download_notification).performClick();
        download("update.apk");
        assertEquals(1, shadowOf(nm).size());
    }

    /**
     * The id in the JSON payload becomes the notification id looked up above (7 or 8). create()
     * and then startCommand(0, 1) run the service's onCreate and onStartCommand on the test
     * thread.
     */
    private static void push(int id) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("data", "{\"protocolVersion\":1,\"id\":" + id + ",\"title\":\"News\",\"content\":\"Hello\"}");
        Robolectric.buildService(FirebaseMessagingServiceWrapper.class, intent).create().startCommand(0, 1);
    }

    private static void download(String name) throws Exception {
        // The nanoTime query makes this URL differ from any earlier download of the same file
        // name, so an old completed entry cannot satisfy done().
        SimpleURLResource res = new SimpleURLResource("http://files.stub.example/" + name + "?n=" + System.nanoTime());
        assertEquals(0, AppConfig.getDownloader().download(res));
        // Polls for up to 400 × 50 ms = 20 s and stops as soon as the key shows up among the
        // completed downloads.
        for (int i = 0; i < 400 && !done(res.getKey()); i++) {
            Thread.sleep(50);
        }
        // Advances the main looper two seconds, so that a notification posted there after
        // completion is visible to the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Linear scan of the completed downloads for an entry whose key matches.
     */
    private static boolean done(String key) {
        for (DownloadInfo info : AppConfig.getInstance().getCompletedDownloads()) {
            if (key.equals(info.getKey())) return true;
        }
        return false;
    }
}
