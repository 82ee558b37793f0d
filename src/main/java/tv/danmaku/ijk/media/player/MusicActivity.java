/*
 * Plays a list of audio paths through a bound MusicService. onCreate reads the paths and start
 * index from the launching intent, builds the views, then both starts and binds the service. Once
 * the connection arrives, bindServiceThenPlay wires the AudioView, controller and notification
 * receiver to the service and starts playback, or finishes on an empty list. onDestroy releases
 * the view first, then takes the service out of the foreground and unbinds.
 */
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.controller.AudioController;
import tv.danmaku.ijk.media.player.music.MusicService;
import tv.danmaku.ijk.media.player.ui.AudioView;
import com.briteria.common.util.ToastUtil;

public class MusicActivity extends AppCompatActivity {


    protected static final int FULLSCREEN_FLAGS = 4098;

    /**
     * Set true once doBindService has asked to bind; doUnbindService checks it before unbinding
     * and resets it.
     */
    private Boolean mIsBound;

    private MusicService mMusicService;

    private AudioView mAudioView;

    /**
     * Filled once by parseAudioPaths; playIndex selects the first entry to play.
     */
    ArrayList<String> audioPathUris = new ArrayList<>();

    int playIndex;

    AudioController mAudioController;

    /**
     * The binder is cast to MusicService.LocalBinder, so the service must run in this process and
     * return that binder type.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMusicService = ((MusicService.LocalBinder) service).getInstance();
            bindServiceThenPlay();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicService = null;
        }
    };

    /**
     * Runs only from onServiceConnected, because every step below needs mMusicService to be
     * non-null; the view is given the service and controller before its URLs are set and playback
     * starts.
     */
    private void bindServiceThenPlay() {

        mMusicService.setAudioView(mAudioView);

        mAudioController = new AudioController(this);
        mAudioView.setAudioController(mAudioController);
        mAudioView.bindService(mMusicService);
        mAudioView.registerNotificationActionsReceiver(true);

        if (audioPathUris != null && audioPathUris.size() > 0) {
            mAudioView.setUrls(audioPathUris, playIndex);
            mAudioView.start();
        } else {
            // An empty list ends the activity here, which leads to onDestroy and unbinding.
            ToastUtil.showToast(this, "Cannot play back empty file.", false);
            finish();
        }
    }

    private void doBindService() {
        Intent intent = new Intent(MusicActivity.this, MusicService.class);

        // From Android O on, a background start must use startForegroundService, and the service
        // must then call startForeground soon or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // Starting and binding together keeps the service alive after unbinding; BIND_AUTO_CREATE
        // creates it if it is not yet running.
        bindService(new Intent(MusicActivity.this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    private void doUnbindService() {
        try {
            if (mIsBound) {
                if (mMusicService != null) {
                    // Leaves the foreground state and removes its notification before unbinding,
                    // then calls callNotification on the service's notification manager.
                    mMusicService.stopForeground(true);
                    mMusicService.getMusicNotificationManager().callNotification();
                }
                unbindService(mConnection);
                mIsBound = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideNavBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }

    private void initViews() {
        mAudioView = findViewById(R.id.audio_view);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    public static void intentTo(Context context, ArrayList<String> paths, int playIndex) {
        context.startActivity(newIntent(context, paths, playIndex));
    }

    public static Intent newIntent(Context context, ArrayList<String> paths, int playIndex) {
        Intent intent = new Intent(context, MusicActivity.class);
        // These two keys are the ones parseAudioPaths reads for a list launch.
        intent.putStringArrayListExtra("audioPaths", paths);
        intent.putExtra("playIndex", playIndex);
        return intent;
    }

    /**
     * Precedence: ACTION_VIEW data, then an ACTION_SEND stream, then the "audioPath" extra, and
     * only then the "audioPaths" list. For example, a VIEW intent with data "/b.mp3" and extra
     * audioPath "a.mp3" yields the list ["/b.mp3"] with index 0.
     */
    private void parseAudioPaths() {
        String dataString;
        Intent intent = getIntent();
        Uri uri = null;
        String audioPath = intent.getStringExtra("audioPath");
        // An empty extra counts as absent, so the list fallback below can still apply.
        if (TextUtils.isEmpty(audioPath)) {
            audioPath = null;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_VIEW)) {
                dataString = intent.getDataString();
                if (!TextUtils.isEmpty(dataString)) {
                    audioPath = dataString;
                }
            } else if (action.equals(Intent.ACTION_SEND) && (uri = intent.getParcelableExtra(Intent.EXTRA_STREAM)) != null) {
                audioPath = uri.toString();
            }
        }
        if (audioPath == null) {
            ArrayList<String> audioPaths = getIntent().getStringArrayListExtra("audioPaths");
            // The index is read but not checked against the list size.
            this.playIndex = getIntent().getIntExtra("playIndex", 0);
            if (audioPaths == null || audioPaths.size() == 0) {

                // Leaves the list empty; bindServiceThenPlay then shows the toast and finishes.
                return;
            } else {
                audioPathUris.addAll(audioPaths);
            }
        } else {
            this.audioPathUris.add(audioPath);
            this.playIndex = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);

        hideNavBar(MusicActivity.this);
        parseAudioPaths();

        initViews();
        // Binding comes after initViews because the connection callback uses mAudioView.
        doBindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // The view is released before the service is unbound.
        if (mAudioView != null) {
            mAudioView.release();
            mAudioView = null;
        }

        doUnbindService();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
