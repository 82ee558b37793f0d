/*
 * Base for fetchers that download a video's info page over OkHttp and hand the body to a subclass
 * parser. fetchVideoStreams builds a GET request, adds WebView cookies through headerIntercept,
 * runs the call synchronously and maps the outcome to a result code. cancel, called from another
 * thread, sets a shared flag, interrupts the recorded IO thread and cancels the in-flight Call
 * held in mCall. debugContent dumps fetched text to external storage when the write permission is
 * granted.
 */
package com.vd.vshining.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.briteria.wink.ErrorCodes;
import com.briteria.wink.util.HttpUtils;
import com.briteria.wink.util.IoUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AbstractStreamUriGetter implements VideoStreamUriGetter {
    /**
     * Holds the application context, so keeping this object alive does not keep an Activity alive.
     */
    private final Context mContext;

    private Thread mIoThread;
    /**
     * Only cancel sets this flag and nothing clears it, so once cancelled an instance stays
     * cancelled for every later fetch.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private Call mCall;

    public AbstractStreamUriGetter(Context context) {
        mContext = context.getApplicationContext();
    }

    public static String mediaTypeToMime(MediaType mt) {
        // Drops any parameters, so text/html; charset=utf-8 becomes text/html.
        return mt.type() + "/" + mt.subtype();
    }

    protected void buildStreamRequestWith(Request.Builder builder, Video video)  {
        builder.header("X-Requested-With",
                getContext().getPackageName());
        builder.header("User-Agent",
                "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MTC19T; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.117 Mobile Safari/537.36");
        builder.url(video.resInfoUrl);
        builder.get();
    }

    @Override
    public void cancel() {
        if (Thread.currentThread() == mIoThread) {
            throw new IllegalStateException("cannot cancel network io in the same thread!");
        }

        mCancelled.set(true);
        if (null != mIoThread) {
            mIoThread.interrupt();
        }

        try {
            // mCall is read into a local once, so if another thread resets it to null between the
            // check and cancel(), no NullPointerException occurs.
            final Call call = mCall;
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    protected void debugContent(VideoSource source, String text, String ext) {

        if (TextUtils.isEmpty(text)) return;

        String tag = getClass().getSimpleName();

        if (android.support.v4.content.ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "Video Downloader");
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                Logger.error(tag, "DEBUGGER > failed to mkdir");
                return;
            }
        }
        // The name comes from the source and the extension: a source that prints as X with ext
        // json gives X_source.json. Because append is false, each dump overwrites the previous
        // one.
        File file = new File(dir, source + "_source." + ext);
        boolean append = false;
        FileOutputStream w = null;
        try {
            w = new FileOutputStream(file, append);
            w.write(text.getBytes("utf-8"));
            Logger.verbose(tag, "DEBUGGER > write %s result to %s", ext, file);
        } catch (IOException e) {
            Logger.printException(e);
        } finally {
            IoUtils.closeQuietly(w);
        }
    }

    protected void debugHtml(VideoSource source, String html) {
        debugContent(source, html, "html");
    }

    protected void debugJson(VideoSource source, String json) {
        debugContent(source, json, "json");
    }

    @Override
    public int fetchVideoStreams(Video video) {

        final String tag = getClass().getSimpleName();
        Logger.debug(tag, "fetchVideoStreams");

        // 0 ok, -1 bad request, -4 failed, -5 cancelled, -7 timeout
        int finalResult = 0;

        Request.Builder reqBuilder = new Request.Builder();
        try {
            // Any exception while building the request, such as an invalid URL, returns -1 before
            // any network work.
            buildStreamRequestWith(reqBuilder, video);
        } catch (Exception e) {
            Logger.printException(e);
            return -1;
        }

        headerIntercept(video, reqBuilder);
        final Request request = reqBuilder.build();

        OkHttpClient client =  getOkHttpClient();
        Call call = client.newCall(request);

        ResponseBody body = null;

        try {
            // Checked after the request is built, so a cancel that arrived earlier skips the
            // network call entirely.
            if (isCancelled()) {
                mCall = null;
                mIoThread = null;
                return ErrorCodes.CANCELED;
            }

            mCall = call;
            Response resp = mCall.execute();
            Logger.info(tag, "response: %s", resp);

            body = resp.body();

            mCall = null;

            if (resp.isSuccessful()) {
                MediaType mt = body.contentType();
                Logger.info(tag, "content-type: %s", mt);
                // The whole body is read here. An IOException from parseContent lands in the
                // general catch below and is reported as a network error unless its message is
                // Canceled.
                parseContent(body.string(), mt, video);

            } else {
                finalResult = ErrorCodes.NETWORK;
            }

        } catch (SocketTimeoutException ste) {
            // SocketTimeoutException extends InterruptedIOException, so this catch must stay above
            // the next one or timeouts would be reported as cancellations.
            Logger.printException(ste);
            finalResult = ErrorCodes.TIMEOUT;

        } catch (InterruptedIOException iie) {
            Logger.printException(iie);
            finalResult = ErrorCodes.CANCELED;

        } catch (Exception e) {
            Logger.printException(e);
            // OkHttp reports a cancelled call with an IOException whose message is Canceled, so
            // that message maps to a cancellation.
            if ("Canceled".equals(e.getMessage())) {
                finalResult = ErrorCodes.CANCELED;
            } else {
                finalResult = ErrorCodes.NETWORK;
            }

        } finally {
            // The body is closed on every path, including when parseContent throws.
            IoUtils.closeQuietly(body);
        }

        // a failure after cancel() counts as a cancellation
        if ((finalResult != 0 && finalResult != ErrorCodes.CANCELED) && isCancelled()) {
            // For example, if cancel() cancels the call and execute then fails with a network
            // error, the result becomes CANCELED instead of NETWORK.
            finalResult = ErrorCodes.CANCELED;
        }

        mCall = null;
        mIoThread = null;

        return finalResult;
    }

    public Context getContext() {
        return mContext;
    }

    public OkHttpClient getOkHttpClient() {
        return HttpUtils.getClient();
    }

    public void headerIntercept(Video video, Request.Builder reqBuilder) {
        try {
            // Reuses any cookies the WebView cookie store holds for the same URL. A failure here
            // is logged, and the request goes out without cookies.
            String cookie = android.webkit.CookieManager.getInstance().getCookie(video.resInfoUrl);
            if (!TextUtils.isEmpty(cookie)) {
                reqBuilder.addHeader("cookie", cookie);
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    @Override
    public boolean isCancelled() {
        return mCancelled.get();
    }

    protected abstract void parseContent(final String content, MediaType mt, Video video) throws IOException;
}
