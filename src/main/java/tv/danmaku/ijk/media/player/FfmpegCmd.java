/*
 * Runs a command array through the native ffmpegcmd library on a new background thread, with an
 * atomic flag allowing one run at a time. execute claims the flag, calls onBegin, passes the
 * commands and listener to native handle, reports its exit code through onEnd, then clears the
 * flag. cancel calls the native cancel only if it flips the flag from running to idle.
 */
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
        boolean started = isRunning.compareAndSet(false, true);
        if (started) {
            new Thread(new Runnable() {
                public void run() {
                    if (onHandleListener != null) {
                        onHandleListener.onBegin();
                    }
                    int exitCode = FfmpegCmd.handle(commands, onHandleListener);
                    if (onHandleListener != null) {
                        onHandleListener.onEnd(exitCode);
                    }
                    FfmpegCmd.isRunning.set(false);
                }
            }).start();
        }
        // False means a run was already active and no thread was started.
        return started;
    }

    private static native int handle(String[] commands, OnHandleListener onHandleListener);

    public interface OnHandleListener {
        void onBegin();

        void onEnd(int exitCode);

        void onProgress(float bytes, int percent);
    }
}
