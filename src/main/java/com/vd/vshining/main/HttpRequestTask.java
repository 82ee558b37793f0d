/*
 * Runs one HTTP call off the main thread with OkHttp and hands a RequestResult to a callback on
 * the main thread. The URL is the first execute argument. Non-empty params are sent as a
 * URL-encoded POST form; otherwise the call is a GET. A successful body goes to onContentReceived
 * and then to the parser. The result code records success, failure, timeout or cancellation.
 */
package com.vd.vshining.main;

import android.os.AsyncTask;

import app.util.Logger;
import com.briteria.wink.util.HttpUtils;
import com.briteria.wink.util.IoUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequestTask<T> extends AsyncTask<String, Void, RequestResult<T>> {
    private static final int MODE_SLIENT = 1;
    private static final int ERROR_NONE = 0;
    private static final int ERROR_TASK_FAILT = -4;
    private static final int ERROR_TASK_CANCELED = -5;
    private static final int ERROR_TASK_TIMEOUT = -7;

    /**
     * Held weakly so the task does not keep the caller alive. If the callback is collected, the
     * result is dropped.
     */
    protected final WeakReference<ResultCallback<T>> listenerRef;
    protected final WeakReference<ResponseParser<T>> parserRef;
    /**
     * Reaches the callback as nonSlientMode, computed as mode != MODE_SLIENT.
     */
    protected int mode = MODE_SLIENT;
    /**
     * Unique per task and attached to the built request as its tag.
     */
    private final Object requestTag = new Object();
    private static final MediaType FORM_CONTENT_TYPE = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");
    private HashMap<String, String> params;


    public HttpRequestTask(int mode, HashMap<String, String> params, ResultCallback<T> cb, ResponseParser<T> parser) {
        this.listenerRef = new WeakReference<ResultCallback<T>>(cb);
        this.mode = mode;
        this.parserRef = new WeakReference<ResponseParser<T>>(parser);
        this.params = params;
    }

    public HttpRequestTask(HashMap<String, String> params, ResultCallback<T> cb, ResponseParser<T> parser) {
        // Mode 0 differs from MODE_SLIENT, so results from this constructor are reported as
        // non-silent.
        this(0, params, cb, parser);
    }

    public interface ResultCallback<T> {
        void onResult(RequestResult<T> result, boolean nonSlientMode);
    }

    public interface ResponseParser<T> {
        RequestResult<T> parse(String content) throws IOException;
    }

    protected RequestResult<T> doRequest(String url) {
        RequestResult<T> result = null;
        // Starts as a failure, so any path that sets nothing else, such as a non-2xx response or
        // an unmatched IOException, reports ERROR_TASK_FAILT.
        int code = ERROR_TASK_FAILT;

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        reqBuilder.tag(requestTag);
        if (this.params == null || this.params.isEmpty()) {
            reqBuilder.get();
        } else {
            try {
                Set<String> keys = this.params.keySet();
                int size = keys.size();
                StringBuilder form = new StringBuilder(size);
                Iterator<String> iterator = keys.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Puts a separator before every pair but the first. Only values are
                    // URL-encoded, so {a=1, b="x y"} gives "a=1&b=x+y", in HashMap iteration
                    // order.
                    if (index > 0 && index < size) {
                        form.append("&");
                    }
                    form.append(String.format("%s=%s", key, URLEncoder.encode(this.params.get(key), "utf-8")));
                    index++;
                }
                reqBuilder.post(RequestBody.create(FORM_CONTENT_TYPE, form.toString()));
            } catch (UnsupportedEncodingException e) {
                // The form is not set on this path, so the builder keeps OkHttp's default GET.
                Logger.error(e);
            }
        }

        Request request = reqBuilder.build();

        okhttp3.Call call = HttpUtils.getClient().newCall(request);

        Response res = null;
        ResponseBody body = null;
        try {
            // Checked before the blocking execute, so a task cancelled before it runs makes no
            // network call. The finally block still runs on this return.
            if (isCancelled()) {
                result = new RequestResult<T>();
                result.code = ERROR_TASK_CANCELED;
                return result;
            }
            res = call.execute();
            body = res.body();
            Logger.log(TAG, "response: %s", res);

            // A non-2xx status leaves result null and code at ERROR_TASK_FAILT.
            if (res.isSuccessful()) {
                String content = body.string();
                Logger.log(TAG, "content: %s", content);
                onContentReceived(content);

                ResponseParser<T> parser = parserRef.get();
                if (parser != null) {
                    // The parser's result is returned as-is, including its own code. If the parser
                    // returns null, the result is built below with code ERROR_NONE and no items.
                    result = parser.parse(content);
                    code = ERROR_NONE;
                } else {
                    code = ERROR_TASK_CANCELED;
                }

            }
        } catch (SocketTimeoutException e) {
            Logger.error(e);
            code = ERROR_TASK_TIMEOUT;
        } catch (InterruptedIOException e) {
            Logger.error(e);
            code = ERROR_TASK_CANCELED;
        } catch (IOException e) {
            Logger.error(e);
            // Only an IOException whose message is exactly "Canceled" counts as a cancellation.
            // Other I/O and parser errors stay ERROR_TASK_FAILT.
            if ("Canceled".equals(e.getMessage())) {
                code = ERROR_TASK_CANCELED;
            }
        } finally {
            // Closes the body on every path, including the early cancelled return.
            IoUtils.closeQuietly(body);
        }
        // a failed request on a cancelled task counts as cancelled
        if (code != ERROR_NONE && code != ERROR_TASK_CANCELED && isCancelled()) {
            code = ERROR_TASK_CANCELED;
        }

        if (result == null) {
            result = new RequestResult<T>();
            result.code = code;
        }
        return result;
    }

    @Override
    protected RequestResult<T> doInBackground(String... args) {
        // Only the first argument is used, so execute needs at least one URL.
        String url = args[0];
        return doRequest(url);
    }

    @Override
    protected void onPostExecute(RequestResult<T> result) {
        ResultCallback<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onResult(result, mode != MODE_SLIENT);
        }
    }

    private static final String TAG = "CommonTask";

    /**
     * Runs on the worker thread with the raw body, before parsing.
     */
    protected void onContentReceived(String content) {
        // Hook for subclasses
    }
}
