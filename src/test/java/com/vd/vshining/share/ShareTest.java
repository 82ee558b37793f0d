/*
 * Registers an app that accepts video shares, opens the share popup for a downloaded video, and
 * taps the first entry of the popup's first grid page. The popup is found through Robolectric's
 * latest popup window, and its pages live in a ViewPager. The chosen app's send intent is then
 * read from the EXTRA_INTENT of the intent that the host activity started.
 */
package com.vd.vshining.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share panel: its grid lists the other apps that take the share, a tap hands it to the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    // A downloaded video goes to an ordinary app as its link; only the file-transfer apps get the file.
    @Test
    public void downloadedVideoReachesAnOrdinaryAppAsItsLink() throws Exception {
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        IntentFilter takes = new IntentFilter(Intent.ACTION_SEND);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        takes.addDataType("video/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, takes);

        // A plain Activity is enough as host; the popup is anchored to its decor view.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareTarget target = new ShareTarget();
        target.type = ShareType.video;
        target.video = new Video(VideoSource.vk);
        target.video.title = "VK clip";
        target.video.watchLink = "https://m.vk.com/video-1_456";
        // The text holds the downloaded file's path, yet the assertions below expect the link
        // rather than the file.
        target.text = "/sdcard/Download/VK clip.mp4";
        SharePopup.show(host, host.getWindow().getDecorView(), target);
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.view_pager);
        // The first page's grid; the test expects the registered app at position 0.
        GridView grid = (GridView) pages.getChildAt(0);
        // Clicks item 0 with a freshly inflated row, which is enough to drive the grid's
        // item-click listener.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(chat, send.getComponent());
        // The type is text/plain and there is no stream extra, so the file itself is not attached.
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text must end with the title, a fixed sign-off line and the watch link, separated by
        // newlines.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("VK clip\nShared from Video Downloader\nhttps://m.vk.com/video-1_456"));
    }
}
