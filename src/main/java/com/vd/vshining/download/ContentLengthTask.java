/*
 * Finds the total byte size of a media resource off the main thread by sending one ranged HTTP
 * request and reading the total from the Content-Range header. doInBackground checks the URL and
 * its scheme, then calls fetchTotalLength, which builds the request with browser-like headers and
 * WebView cookies. On success it stores the size in the resource's sizeInBytes and returns 0;
 * otherwise it returns an error code. onPostExecute reports the result to the weakly held
 * listener. cancelRequest, called from another thread, cancels the task and also aborts the okhttp
 * call kept in a field.
 */
package com.vd.vshining.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vd.base.utils.DeviceUtils;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.request.NetworkIOException;
import com.briteria.wink.util.IoUtils;
import app.util.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;

public class ContentLengthTask
	extends AsyncTask<MediaResource, Integer, Integer>
{
	private static final String LOG_TAG = "LengthRequest";
	
	private MediaResource resource;
	/**
	 * The listener is held weakly, so a pending task does not keep it alive. If it has been
	 * collected, the result is dropped.
	 */
	private final WeakReference<LengthListener> listenerRef;
	/**
	 * This is the call currently executing, or null. It is stored so that cancelRequest on another
	 * thread can abort a blocking execute.
	 */
	private okhttp3.Call call;
	
	public ContentLengthTask(LengthListener l) {
		this(l, null);
	}
	
	public ContentLengthTask(LengthListener l, MediaResource resource) {
		this.listenerRef = new WeakReference<LengthListener>(l);
		this.resource = resource;
	}
	
	private int toErrorCode(int httpCode) {
		return ErrorCodes.fromHttpStatus(httpCode);
	}
	
	private Request buildRequest(String uri) {
		Request.Builder builder = new Request.Builder();
		// Asks for a single byte ("bytes=1-1"). A server that supports ranges answers with a
		// Content-Range header that carries the full size, without sending the whole body.
		String range = "bytes=" + 1 + "-" + 1;
		builder.header("Range", range);
		builder.url(uri);
		String userAgent = DeviceUtils.getUserAgent();
		if (!TextUtils.isEmpty(userAgent)) {
			builder.header("User-Agent", userAgent);
		}
		Video v = resource.getOwner();
		builder.header("Origin", v.getSource().getDomainAuthority());
		if (!TextUtils.isEmpty(v.resInfoUrl)) {
			builder.header("Referer", v.resInfoUrl);
		}
		builder.header("Cache-Control", "no-cache");
		builder.header("Pragma", "no-cache");
		builder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		try {
			String cookie = CookieManager.getInstance().getCookie(uri);
			if (!TextUtils.isEmpty(cookie)) {
				Logger.debug(LOG_TAG, "cookie attached");
				builder.addHeader("cookie", cookie);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		Logger.debug(LOG_TAG, "create okhttp length request for url %s", uri);
		return builder.build();
	}
	
	/**
	 * Returns the total size, or -1 when the reply has no Content-Range or its total cannot be
	 * parsed. A non-2xx status is thrown as a NetworkIOException carrying the mapped error code.
	 */
	private long fetchTotalLength(String url) throws IOException {
		Request request = buildRequest(url);
		okhttp3.Call call = DeviceUtils.getHttpClient().newCall(request);
		// Checked before the call is stored, so a cancel that arrives before this point stops the
		// request from ever being sent.
		if (isCancelled()) {
			throw new NetworkIOException("Canceled", ErrorCodes.CANCELED);
		}
		this.call = call;
		Response response = call.execute();
		this.call = null;
		Logger.debug(LOG_TAG, "fetchTotalLength result: %d", response.code());
		try {
			if (response.isSuccessful()) {
				long totalLength = -1;
				String contentRange = response.header("Content-Range", null);
				if (TextUtils.isEmpty(contentRange)) {
					Logger.warn(LOG_TAG, "not support ranges");
				} else {
					Logger.debug(LOG_TAG, "Content-Range: %s", contentRange);
					// For "bytes 1-1/52428800" the text after the last '/' is "52428800", which
					// parses to that length. A total of "*" fails to parse, so the result stays
					// -1.
					int index = contentRange.lastIndexOf('/');
					if (index >= 0) {
						try {
							totalLength = Long.parseLong(contentRange.substring(index + 1));
						} catch (Exception ig) {
							// Nothing to do here
						}
					}
				}
				return totalLength;
			} else {
				throw new NetworkIOException("fetchTotalLength failed!", toErrorCode(response.code()));
			}
		} finally {
			// Runs on both the success and the failure branch, so the connection is always
			// released.
			IoUtils.closeQuietly(response.body());
		}
	}
	
	@Override
	protected Integer doInBackground(MediaResource... params) {
		// Reconciles the resource given to the constructor with the one passed to execute. When
		// both are present and differ, the execute argument wins. When both are null, this throws.
		MediaResource resource = params[0];
		if (this.resource == null && resource != null) {
			this.resource = resource;
		} else if (this.resource != null && resource == null) {
			resource = this.resource;
		} else if (this.resource == resource && resource == null) {
			throw new IllegalStateException("no params for it!");
		} else if (this.resource != resource) {
			this.resource = resource;
		}
		
		if (TextUtils.isEmpty(resource.getUrl())) {
			throw new IllegalStateException("cannot get length for media resource for none url");
		}
		
		try {
			URL url = new URL(resource.getUrl());
			if (!("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))) {
				// A scheme other than http or https returns -10; the adapter handles that code as
				// an unsupported protocol.
				return -10;
			}
		} catch (MalformedURLException ignore) {
			Logger.logException(ignore);
			return ErrorCodes.UNKNOWN;
		}
		
		if (isCancelled()) {
			return ErrorCodes.CANCELED;
		}
		// Starts as CANCELED, so an InterruptedIOException, or an IOException whose message is
		// "Canceled", ends with CANCELED. Every other path overwrites the value.
		int retCode = ErrorCodes.CANCELED;
		try {
			long totalLength = fetchTotalLength(resource.getUrl());
			Logger.debug(LOG_TAG, "fetch the total length: %d", totalLength);
			// A length of zero or less, including -1 when there is no usable Content-Range,
			// becomes -3.
			if (totalLength > 0) {
				resource.sizeInBytes = totalLength;
				retCode = 0;
			} else {
				retCode = -3;
			}
		} catch (SocketTimeoutException e) {
			Logger.logException(e);
			retCode = ErrorCodes.TIMEOUT;
		} catch (InterruptedIOException e) {
			Logger.logException(e);
		} catch (NetworkIOException e) {
			Logger.logException(e);
			retCode = e.code();
		} catch (IOException e) {
			Logger.logException(e);
			if (!"Canceled".equals(e.getMessage())) {
				retCode = ErrorCodes.NETWORK;
			}
		}
		return retCode;
	}
	
	/**
	 * cancel(true) interrupts the worker thread. The stored okhttp call is then canceled so that a
	 * blocking execute returns at once. Repeat calls return early.
	 */
	public void cancelRequest() {
		if (isCancelled()) {
			return;
		}
		cancel(true);
		okhttp3.Call call = this.call;
		if (call != null && !call.isCanceled()) {
			call.cancel();
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A result of 0 means sizeInBytes was set. Any other value is passed on as the error code.
		LengthListener l = listenerRef.get();
		if (l != null) {
			if (result == 0) {
				l.onLengthReady(this, resource);
			} else {
				l.onLengthError(this, result, resource);
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	public interface LengthListener {
		
		void onLengthReady(ContentLengthTask task, MediaResource resource);
		
		void onLengthError(ContentLengthTask task, int errorCode, MediaResource resource);
	}
}
