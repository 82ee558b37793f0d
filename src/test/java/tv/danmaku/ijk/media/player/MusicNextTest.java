/*
 * Walks the music path under Robolectric. It waits for three audio downloads, opens My files from
 * the main screen and clicks a song row on its Music tab. The MusicActivity that row starts is
 * bound to a MusicService built by hand. The test then presses the notification's Next action and
 * checks the player's URL after each press, and deletes the downloads at the end.
 */
package tv.danmaku.ijk.media.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.wink.AppConfig;
import com.briteria.wink.request.DownloadInfo;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.manager.MusicFragment;
import com.vd.vshining.newmain.MainActivity;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;
import tv.danmaku.ijk.media.player.music.MusicService;
import tv.danmaku.ijk.media.player.ui.AudioView;

@RunWith(RobolectricTestRunner.class)
public class MusicNextTest {

    @BeforeClass
    public static void startServer() {
        // Started once for all tests in the class, before any download is queued.
        StubServer.start();
    }

    // Three downloaded songs, one played from My files' Music tab; the notification's Next, pressed
    // four times, moves down the list and stays on the last song.
    @Test
    public void notificationNextStopsOnTheLastSong() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Every data source reports 3600000 ms, an hour, with no preparation delay, so no song
        // runs to its end during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        for (int i = 0; i < 3; i++) {
            Video video = new Video(VideoSource.vk);
            video.vid = "song" + i;
            video.title = "Song " + i;
            // The song=i query gives each of the three downloads its own URL for the same file.
            AppConfig.getDownloader().download(new MediaResource(video, "audio/mp4", "http://files.stub.example/tone.wav?song=" + i));
        }
        // Polls at most 400 times, about 10 s of sleep, until the type-1 completed list holds
        // three entries. The sleep gives the download work real time, and the idle advances the
        // main looper.
        for (int i = 0; i < 400 && count(DownloadManager.getInstance().getCompletedListByType(1)) < 3; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); // DownloadManager.reload runs after 100 ms
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.file_item_id).performClick();
        DownloadActivity files = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View decor = files.getWindow().getDecorView();
        find(decor, app.getString(R.string.file_music)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = null;
        for (Fragment tab : files.getSupportFragmentManager().getFragments()) {
            // Takes the first text containing "Song ", whichever of the three songs it is; the
            // index check below works for any of them.
            if (tab instanceof MusicFragment) row = find(tab.getView(), "Song ");
        }
        while (row.getId() != R.id.item_downloaded_container) row = (View) row.getParent();
        row.performClick();

        Intent play = shadowOf(files).getNextStartedActivity();
        // The service is created and started by hand, and its binder is registered so that a bind
        // from the activity reaches this instance.
        MusicService service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> paths = play.getStringArrayListExtra("audioPaths");
        AudioView audio = music.findViewById(R.id.audio_view);
        int index = play.getIntExtra("playIndex", -1);
        assertEquals(paths.get(index), audio.getCurPlayUrl());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int press = 0; press < 4; press++) {
            // Fires the third action of notification 1001001, then idles so the press is handled
            // before the check.
            shadowOf(nm).getNotification(1001001).actions[2].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            // Expected index after each press: from 0 it goes 1, 2, 2, 2; from 2 it stays at 2,
            // the last of the three songs.
            index = Math.min(index + 1, 2);
            assertEquals(paths.get(index), audio.getCurPlayUrl());
        }
        for (DownloadInfo song : DownloadManager.getInstance().getCompletedListByType(1)) {
            AppConfig.getDownloader().delete(song.getKey(), true); // the engine's database outlives the test
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Depth-first search that visits children in order and returns the first view whose text
     * contains the given text, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
