package com.vd.vshining.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.wink.AppConfig;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    // The app's start sets up the engine and DownloadManager.reload(); a download that finishes
    // afterwards must show up in the completed list and on the Downloads screen.
    @Test
    public void finishedDownloadIsListedAsCompleted() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SimpleURLResource res = new SimpleURLResource("http://files.stub.example/tone.wav");
        assertEquals(0, AppConfig.getDownloader().download(res));
        long end = System.currentTimeMillis() + 20000;
        while (!listed(res.getKey()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(listed(res.getKey()));
        assertEquals(0, DownloadManager.getInstance().getPendingCount());

        DownloadActivity screen = Robolectric.setupActivity(DownloadActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen.getWindow().getDecorView(), "tone.wav"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean listed(String key) {
        List<DownloadInfo> list = DownloadManager.getInstance().getCompletedList();
        if (list != null) {
            for (DownloadInfo info : list) {
                if (key.equals(info.getKey())) return true;
            }
        }
        return false;
    }
}
