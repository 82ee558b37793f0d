/*
 * Checks VideoActivity under ShadowMediaPlayer. launch registers a 5000 ms clip at PATH, starts
 * the player through PlayerLauncher from a bare activity, and idles until the clip is prepared.
 * The tests then check first playback, a replay from the position reached, and audio focus across
 * pause and resume.
 */
package tv.danmaku.ijk.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.playback.PlayerLauncher;
import tv.danmaku.ijk.media.player.ui.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static final String PATH = "/sdcard/Download/clip.mp4";

    private static ActivityController<VideoActivity> launch() {
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, so the idle in
        // launch is enough for the player to be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity downloads = Robolectric.buildActivity(Activity.class).setup().get();

        PlayerLauncher.launchVideo(downloads, new ArrayList<>(Arrays.asList(PATH)), 0);
        // The intent PlayerLauncher started is taken from the shadow and used to build
        // VideoActivity.
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void launchingADownloadedVideoPlaysItFullScreen() {
        VideoView videoView = launch().get().findViewById(R.id.video_view);
        assertEquals(PATH, videoView.getCurPlayUrl());
        assertTrue(videoView.isPlaying());
        assertEquals(5000, videoView.getDuration());
    }

    @Test
    public void videoPreparedAgainAtItsPositionPlaysOnFromThere() {
        VideoView videoView = launch().get().findViewById(R.id.video_view);
        // Two seconds of looper time move the shadow player's clock, so the position reaches at
        // least 2000 of the 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(videoView.getCurrentPosition() >= 2000);

        videoView.replay(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videoView.isPlaying());
        // replay(false) must keep the position already reached rather than start again at 0.
        assertTrue(videoView.getCurrentPosition() >= 2000);
    }

    @Test
    public void playbackResumedAfterLeavingThePlayerAsksForAudioFocusAgain() {
        ActivityController<VideoActivity> controller = launch();
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        ShadowAudioManager.AudioFocusRequest first = audio.getLastAudioFocusRequest();
        assertNotNull(first);

        controller.pause();
        // Pausing the activity must abandon the audio focus.
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
        controller.resume();
        assertTrue(((VideoView) controller.get().findViewById(R.id.video_view)).isPlaying());
        // Compared by identity: a new focus request object after resume shows that focus was asked
        // for again rather than kept.
        assertNotSame(first, audio.getLastAudioFocusRequest());
    }
}
