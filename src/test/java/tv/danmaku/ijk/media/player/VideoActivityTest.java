package tv.danmaku.ijk.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import app.playback.PlayerLauncher;
import tv.danmaku.ijk.media.player.ui.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void launchingADownloadedVideoPlaysItFullScreen() {
        String path = "/sdcard/Download/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity downloads = Robolectric.buildActivity(Activity.class).setup().get();

        PlayerLauncher.launchVideo(downloads, new ArrayList<>(Arrays.asList(path)), 0);
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        VideoView videoView = activity.findViewById(R.id.video_view);
        assertEquals(path, videoView.getCurPlayUrl());
        assertTrue(videoView.isPlaying());
        assertEquals(5000, videoView.getDuration());
    }
}
