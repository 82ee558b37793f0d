package tv.danmaku.ijk.media.player;

import java.util.concurrent.atomic.AtomicBoolean;

public class FfmpegCmd {
    private static volatile AtomicBoolean isRunning = new AtomicBoolean(false);

    static {
        System.loadLibrary("ffmpegcmd");
    }

    public static void cancel() {
        if (isRunning.compareAndSet(true, false)) {
            cancelcmd();
        }
    }

    private static native void cancelcmd();

    public static boolean execute(final String[] commands, final OnHandleListener onHandleListener) {
        boolean valueOf = isRunning.compareAndSet(false, true);
        if (valueOf) {
            new Thread(new Runnable() {
                public void run() {
                    if (onHandleListener != null) {
                        onHandleListener.onBegin();
                    }
                    int handle = FfmpegCmd.handle(commands, onHandleListener);
                    if (onHandleListener != null) {
                        onHandleListener.onEnd(handle);
                    }
                    FfmpegCmd.isRunning.set(false);
                }
            }).start();
        }
        return valueOf;
    }

    private static native int handle(String[] strArr, OnHandleListener onHandleListener);

    public interface OnHandleListener {
        void onBegin();

        void onEnd(int i);

        void onProgress(float f, int i);
    }
}
