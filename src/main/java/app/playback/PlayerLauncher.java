/*
 * Starts the audio or video player screen for a list of file entries at a starting index, first
 * logging a file_play event whose media_type parameter tells the two kinds apart.
 */
package app.playback;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import app.stats.EventTracker;
import tv.danmaku.ijk.media.player.MusicActivity;
import tv.danmaku.ijk.media.player.VideoActivity;

public class PlayerLauncher {
    public static void launchAudio(Context context, ArrayList<String> filedata, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("media_type", "audio");
        EventTracker.logEvent("file_play", bundle);
        MusicActivity.intentTo(context, filedata, index);
    }

    public static void launchVideo(Context context, ArrayList<String> filedata, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("media_type", "video");
        EventTracker.logEvent("file_play", bundle);
        VideoActivity.intentTo(context, filedata, index);
    }

}
