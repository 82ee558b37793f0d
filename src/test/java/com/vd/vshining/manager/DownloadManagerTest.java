/*
 * Exercises the download manager and its screens against the StubServer: real downloads through
 * the engine from AppConfig.getDownloader(), then the Downloads, search and vault screens built
 * with Robolectric. Each test waits in awaitCompleted until its downloads appear in
 * DownloadManager's completed list, then drives views through row, chooseFromMore and longPress
 * and checks text with shows. In every test but the first, URLs and video ids carry a
 * System.nanoTime() suffix so records never collide, and downloads are removed at the end, through
 * the engine or through the screen's delete.
 */
package com.vd.vshining.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.wink.AppConfig;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;
import com.vd.vshining.lock.ComboViewActivity;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import stubserver.StubServer;
import tv.danmaku.ijk.media.player.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @BeforeClass
    public static void startServer() {
        // Started before any test so the download URLs can be fetched.
        StubServer.start();
    }

    // The app's start sets up the engine and DownloadManager.reload(); a download that finishes
    // afterwards must show up in the completed list and on the Downloads screen.
    @Test
    public void finishedDownloadIsListedAsCompleted() throws Exception {
        // Advances the main looper by 200 ms, so tasks queued during application start, delayed
        // ones included, run before the download begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SimpleURLResource res = new SimpleURLResource("http://files.stub.example/tone.wav");
        awaitCompleted(res);
        // Nothing may still be pending once the completed list holds the file.
        assertEquals(0, DownloadManager.getInstance().getPendingCount());

        DownloadActivity screen = Robolectric.setupActivity(DownloadActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The row shows the bare file name, which shows must match exactly.
        assertTrue(shows(screen.getWindow().getDecorView(), "tone.wav"));
    }

    // After the update APK and a video have finished, searching the finished files lists the video
    // alone for a keyword matching both, and shows the empty result for one matching only the APK.
    @Test
    public void searchOfFinishedFilesListsMediaOnly() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // One suffix shared by both downloads of this test.
        long n = System.nanoTime();
        Video video = new Video(VideoSource.vk);
        video.vid = "search" + n;
        video.title = "Sample clip";
        Resource[] finished = {new SimpleURLResource("http://files.stub.example/update.apk?n=" + n),
                new MediaResource(video, "video/mp4", "http://files.stub.example/sample.mp4?n=" + n)};
        for (Resource res : finished) awaitCompleted(res);

        // "update" matches only the APK, so a search that lists media alone finds nothing and
        // shows item_no_content.
        View apkOnly = search("update");
        assertEquals(View.VISIBLE, apkOnly.findViewById(R.id.item_no_content).getVisibility());
        assertFalse(shows(apkOnly, "update.apk"));
        // "e" occurs in both update.apk and Sample clip; only the clip may be listed.
        View both = search("e");
        assertEquals(View.GONE, both.findViewById(R.id.item_no_content).getVisibility());
        assertTrue(shows(both, "Sample clip"));
        assertFalse(shows(both, "update.apk"));
        for (Resource res : finished) AppConfig.getDownloader().delete(res.getKey(), true); // the engine's database outlives the test
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A plain file's row menu (lock, share, delete, go to website): share shows the share popup,
    // go to website does nothing, and delete removes the file after the confirmation.
    @Test
    public void plainFileMenuSharesSkipsTheWebsiteAndDeletes() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SimpleURLResource res = new SimpleURLResource("http://files.stub.example/update.apk?n=" + System.nanoTime());
        awaitCompleted(res);
        DownloadActivity screen = Robolectric.setupActivity(DownloadActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Each action below looks its row up again rather than keeping a View from before the last
        // change.
        View list = screen.getCurrentFragment().getView();

        // Menu indices follow the order lock 0, share 1, delete 2, go to website 3.
        chooseFromMore(row(list, "update.apk"), 1);
        // The share popup is recognised by its view_pager.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.view_pager));
        chooseFromMore(row(list, "update.apk"), 3);
        // Null here means choosing go to website started no activity from this screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        chooseFromMore(row(list, "update.apk"), 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listed(res.getKey()));
        assertFalse(shows(list, "update.apk"));
    }

    // With a plain file among the finished downloads, tapping a finished video plays it.
    @Test
    public void videoPlaysWhileAPlainFileIsListed() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The plain file sits beside the video, so the tap has to reach the video's own row.
        Resource[] finished = {new SimpleURLResource("http://files.stub.example/tone.wav?n=" + System.nanoTime()), clip("Played clip")};
        for (Resource res : finished) awaitCompleted(res);
        DownloadActivity screen = Robolectric.setupActivity(DownloadActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        row(screen.getCurrentFragment().getView(), "Played clip").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertNotNull(player);
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        for (Resource res : finished) AppConfig.getDownloader().delete(res.getKey(), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A long press on a finished video, on the Download tab and on the Video tab, selects its row
    // for deleting and plays nothing.
    @Test
    public void longPressSelectsTheRowWithoutPlayingIt() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MediaResource res = clip("Pressed clip");
        awaitCompleted(res);
        DownloadActivity screen = Robolectric.setupActivity(DownloadActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // Tab 0 is the Download tab and tab 1 the Video tab.
        for (int tab = 0; tab < 2; tab++) {
            ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            longPress(row(screen.getCurrentFragment().getView(), "Pressed clip"));
            // Null means the long press started no player.
            assertNull(shadowOf(screen).getNextStartedActivity());
            TextView delete = screen.findViewById(R.id.delete_btn);
            assertTrue(delete.isEnabled());
            // The bracketed count is the number of selected rows, here only the pressed one.
            assertEquals(screen.getString(R.string.files_delete) + " (1)", delete.getText().toString());
            // Back leaves the selection before the other tab is tried.
            screen.onBackPressed();
        }
        AppConfig.getDownloader().delete(res.getKey(), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A video moved to the private vault is listed once the vault is unlocked, and stays unselected:
    // a later long press on another video selects that one alone.
    @Test
    public void unlockingTheVaultSelectsNothing() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Resource[] finished = {clip("Private clip"), clip("Open clip")};
        for (Resource res : finished) awaitCompleted(res);
        DownloadActivity screen = Robolectric.setupActivity(DownloadActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View videos = screen.getCurrentFragment().getView();
        View privateIcon = screen.getWindow().getDecorView().findViewById(R.id.iv_video_private);

        longPress(row(videos, "Private clip"));
        privateIcon.performClick(); // in edit mode: moves the selection to private
        shadowOf(Looper.getMainLooper()).idle();
        // Back ends edit mode, so the next click on the same icon opens the vault instead of
        // moving a selection.
        screen.onBackPressed();
        privateIcon.performClick();
        // The vault is built from the intent the screen started, since Robolectric does not launch
        // it on its own.
        ComboViewActivity vault = Robolectric.buildActivity(ComboViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        List<PatternView.Cell> pattern = Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1), PatternView.Cell.of(1, 1));
        vault.onPatternDetected(pattern); // Robolectric draws no pattern: new pattern, then its confirmation
        vault.onPatternDetected(pattern);
        vault.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(vault.findViewById(R.id.recycle_view), "Private clip"));
        vault.finish();

        longPress(row(videos, "Open clip"));
        // A count of 1 shows the moved clip did not stay selected alongside Open clip.
        assertEquals(screen.getString(R.string.files_delete) + " (1)", ((TextView) screen.findViewById(R.id.delete_btn)).getText().toString());
        screen.onBackPressed();
        for (Resource res : finished) AppConfig.getDownloader().delete(res.getKey(), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the download expecting 0 from download, then polls every 50 ms for up to 20 s until
     * the key appears in the completed list, idling the main looper each round so work posted
     * there can run.
     */
    private static void awaitCompleted(Resource res) throws InterruptedException {
        assertEquals(0, AppConfig.getDownloader().download(res));
        long end = System.currentTimeMillis() + 20000;
        while (!listed(res.getKey()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(listed(res.getKey()));
    }

    /**
     * Opens FilesSearchActivity with the keyword in the search_key extra and returns its whole
     * window, so callers can look for text and for item_no_content.
     */
    private static View search(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesSearchActivity.class).putExtra("search_key", keyword);
        FilesSearchActivity screen = Robolectric.buildActivity(FilesSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getWindow().getDecorView();
    }

    /**
     * The video id is unique for each call and also ends the URL's query, so each clip gets its
     * own URL.
     */
    private static MediaResource clip(String title) {
        Video video = new Video(VideoSource.vk);
        video.vid = "clip" + System.nanoTime();
        video.title = title;
        return new MediaResource(video, "video/mp4", "http://files.stub.example/sample.mp4?n=" + video.vid);
    }

    // The row (item_downloaded_container) that shows the title.
    private static View row(View list, String title) {
        // Depth-first search for a TextView whose text equals title exactly; returns null when
        // none does.
        if (list instanceof TextView && title.contentEquals(((TextView) list).getText())) {
            View row = list;
            while (row.getId() != R.id.item_downloaded_container) row = (View) row.getParent();
            return row;
        }
        if (list instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                View row = row(((ViewGroup) list).getChildAt(i), title);
                if (row != null) return row;
            }
        }
        return null;
    }

    private static void chooseFromMore(View row, int index) {
        // item_right_container opens the row's menu popup, whose items live in rl_pop_menu.
        row.findViewById(R.id.item_right_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RecyclerView) content.findViewById(R.id.rl_pop_menu)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Held down past the long-press timeout, then released.
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Touches at (1, 1) inside the view and reuses the same down time for the release.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the looper clock past the timeout runs the posted long-press check while the
        // touch is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; a partial match does not
     * count, which keeps search checks such as update.apk precise.
     */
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
        // A null completed list counts as not listed.
        if (list != null) {
            for (DownloadInfo info : list) {
                if (key.equals(info.getKey())) return true;
            }
        }
        return false;
    }
}
