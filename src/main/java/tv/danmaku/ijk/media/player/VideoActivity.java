/*
 * Full-screen video player for one or more paths. onCreate parses the launching intent into
 * videoPathUris and playIndex. For a single path with the file scheme it first asks for storage
 * write permission and defers initViews until the permission result. initViews attaches the
 * controller, sets the URLs, registers the state listener and starts playback; on an error state
 * the listener tries to open the file in another app and shows a toast. Pausing and resuming
 * follow whether video was playing when the activity was paused.
 */
package tv.danmaku.ijk.media.player;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.controller.FullScreenVideoController;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;
import tv.danmaku.ijk.media.player.ui.OnVideoViewStateChangeListener;
import tv.danmaku.ijk.media.player.ui.VideoView;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;
import com.briteria.common.util.ToastUtil;

public class VideoActivity extends AppCompatActivity {


    protected static final int FULLSCREEN_FLAGS = 4098;

    private VideoView mVideoView;

    private static final String TAG = "VideoActivity";

    private static final int REQUEST_NEED_PERMISSION_CODE = 1001;

    /**
     * Records whether video was playing at the last onPause, so onResume resumes only in that
     * case.
     */
    private boolean isCurPlayingOfActivity;

    FullScreenVideoController mFullScreenVideoController;

    ArrayList<String> videoPathUris = new ArrayList<>();
    int playIndex;
    /**
     * 隐藏虚拟按键
     */
    private void hideNavBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }

    /**
     * Called once videoPathUris is filled: from parseVideoPathsAndInitView directly, or after
     * storage permission is granted.
     */
    private void initViews() {
        mVideoView = findViewById(R.id.video_view);

        mFullScreenVideoController = new FullScreenVideoController(this);
        mVideoView.setVideoController(mFullScreenVideoController);
        if (videoPathUris != null && videoPathUris.size() > 0) {
            mVideoView.setUrls(videoPathUris, playIndex);
            mVideoView.addOnVideoViewStateChangeListener(listener);
            mVideoView.start();
        } else {
            // An empty list shows a toast and finishes the activity.
            ToastUtil.showToast(getApplicationContext(), "Cannot play back empty file.", false);
            finish();
        }
    }

    public static void intentTo(Context context, String path) {
        context.startActivity(newIntent(context, path));
    }

    public static void intentTo(Context context, ArrayList<String> paths, int playIndex) {
        context.startActivity(newIntent(context, paths, playIndex));
    }

    /**
     * A single path uses the "videoPath" key; the list overload uses "videoPaths" and "playIndex".
     */
    public static Intent newIntent(Context context, String path) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", path);
        return intent;
    }

    public static Intent newIntent(Context context, ArrayList<String> paths, int playIndex) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putStringArrayListExtra("videoPaths", paths);
        intent.putExtra("playIndex", playIndex);
        return intent;
    }

    /**
     * Same order as the music screen: VIEW data, then a SEND stream, then the "videoPath" extra,
     * then the "videoPaths" list. Unlike there, an empty list is not rejected here but in
     * initViews.
     */
    private void parseVideoPathsAndInitView() {
        Uri uri;
        Intent intent = getIntent();
        String videoPath = intent.getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = null;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_VIEW)) {
                String dataString = intent.getDataString();
                if (!TextUtils.isEmpty(dataString)) {
                    videoPath = dataString;
                }
            } else if (action.equals(Intent.ACTION_SEND) && (uri = intent.getParcelableExtra(Intent.EXTRA_STREAM)) != null) {
                videoPath = uri.toString();
            }
        }
        if (videoPath == null) {
            ArrayList<String> videoPaths = getIntent().getStringArrayListExtra("videoPaths");
            // The index is not checked against the list size, and list launches never trigger the
            // permission check.
            this.playIndex = getIntent().getIntExtra("playIndex", 0);
            if (videoPaths != null) {
                for (String path : videoPaths) {
                    this.videoPathUris.add(path);
                }
            }
        } else {
            this.videoPathUris.add(videoPath);
            this.playIndex = 0;
            if ("file".equalsIgnoreCase(Uri.parse(videoPath).getScheme()) && !requestPermissions()) {
                // Returns without creating the view, so mVideoView stays null and onPause,
                // onResume and onDestroy skip it until permission is granted.
                return;
            }
        }
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        hideNavBar(VideoActivity.this);
        parseVideoPathsAndInitView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (mVideoView != null) {
            // The listener is removed before release so no state callbacks reach a released view.
            mVideoView.removeOnVideoViewStateChangeListener(listener);
            mVideoView.release();
            mVideoView = null;
        }
    }

    private OnVideoViewStateChangeListener listener = new OnVideoViewStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {

        }

        @Override
        public void onPlayStateChanged(int playState) {
            // Only the error state is handled: it tries to hand the current URL, treated as a file
            // path, to another app.
            if (playState == BasePlayerView.STATE_ERROR) {
                try {
                    // Any failure to build or launch that intent is swallowed, so the toast below
                    // is still shown.
                    startActivity(PlayerUtils.getPlayByIntent(VideoActivity.this, new File(mVideoView.getCurPlayUrl())));
                } catch (Exception e) {

                }


                ToastUtil.showToast(getApplicationContext(), "Cannot play back the file.", false);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The assignment inside the condition also resets the flag to false when video is not
        // playing.
        if (mVideoView != null && (isCurPlayingOfActivity = mVideoView.isPlaying())) {
            mVideoView.pause();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEED_PERMISSION_CODE:
                // an interrupted request delivers an empty result array
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, so the initViews call skipped during parsing runs
                    // now.
                    initViews();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {

            if (isCurPlayingOfActivity) {
                mVideoView.resume();
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the UI flags each time the window regains focus, for example after the
        // permission dialog closes.
        if (hasFocus) {
            hideNavBar(VideoActivity.this);
        }
    }

    /**
     * Returns true when permission is already held. Otherwise it shows the request and returns
     * false, and the answer arrives in onRequestPermissionsResult under
     * REQUEST_NEED_PERMISSION_CODE.
     */
    @TargetApi(23)
    protected boolean requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_NEED_PERMISSION_CODE);
            return false;
        }
    }

}
