/*
 * Turns one DownloadInfo into a transfer that can be stopped. transfer() resumes the file with an
 * HTTP Range request, appends each buffer and feeds byte counts into DownloadStats through
 * onBytesRead. stop() raises a flag that the read loop checks before every buffer. finish() closes
 * the stats and, when the info has a Tracer, copies the times and speeds into it. The listener
 * hears about progress at most once per 2048 new bytes.
 */
package com.briteria.wink.request;

import android.content.Context;

import com.briteria.wink.ErrorCodes;
import com.briteria.wink.NetworkUtils;
import com.briteria.wink.util.HttpUtils;
import com.briteria.wink.util.IoUtils;
import com.briteria.wink.util.NumberUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Download tasks
 */
public class DownloadTask {

	public final DownloadStats stats;

	private final DownloadInfo info;
	private DownloadState state;
	private DownloadTaskListener listener;
	private int retryCount;
	private int priority = 0;
	private int progress;
	/**
	 * -1 means no baseline yet, and the first onBytesRead() sets one.
	 */
	private long lastDownloadedSize = -1;
	private boolean tracerEnabled;
	/**
	 * Read and written only through the synchronized stop() and isStopped(), so a stop from
	 * another thread is seen by the read loop.
	 */
	private boolean stopped = false;

	public DownloadTask(Context context, DownloadInfo info) {
		this.info = info;
		this.stats = new DownloadStats();
		this.progress = info.getDownloadProgress();
		this.state = stateOf(info);
	}

	/**
	 * Codes 1 to 3 all count as paused, and any code outside 0 to 5 becomes deleted.
	 */
	private static DownloadState stateOf(DownloadInfo info) {
		switch (info.getDownloadState()) {
			case 0:
				return DownloadState.intialized;

			case 1:
			case 2:
			case 3:
				return DownloadState.paused;

			case 4:
				return DownloadState.stopped;

			case 5:
				return DownloadState.completed;

			default:
				return DownloadState.deleted;
		}
	}

	/**
	 * Priority decides first, and only a tie falls back to each task's last connect start time.
	 */
	public int compareTo(DownloadTask other) {
		int res = NumberUtils.compare(priority, other.priority);
		if (res != 0) {
			return res;
		}

		return NumberUtils.compare(stats.connectStart, other.stats.connectStart);
	}

	public void flushTracer() {
		stats.updateSpeed();
		Tracer tracer = info.getTracer();
		if (tracer != null) {
			tracer.setAvgSpeed(stats.avgSpeed);
			tracer.setMaxSpeed(stats.maxSpeed);
			tracer.setSpeed(stats.currentSpeed);
		}

	}

	public void finish(int stopCode) {
		stats.end(stopCode);
		Tracer tracer = info.getTracer();
		if (tracer == null) return;

		// record stats
		tracer.setEndTime(System.currentTimeMillis());
		tracer.setConnectNetworkUsedTime(stats.connectUsedTime);
		tracer.setUsedTime(stats.usedTime);
		tracer.setMaxSpeed(stats.maxSpeed);
		tracer.setAvgSpeed(stats.avgSpeed);
		tracer.setSpeed(stats.currentSpeed);
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

	public void setListener(DownloadTaskListener listener) {
		this.listener = listener;
	}

	public void setTracerEnabled(boolean tracerEnabled) {
		this.tracerEnabled = tracerEnabled;
	}

	public synchronized void stop() {
		this.stopped = true;
	}

	void onBytesRead(int size) {
		stats.addBytes(size);
		// The first read records the info's downloaded size as the baseline that hasNewProgress()
		// measures from.
		if (lastDownloadedSize == -1) {
			lastDownloadedSize = info.getDownloadedSizeInBytes();
		}
	}

	public void clearListener() {
		this.listener = null;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public DownloadStats getStats() {
		return stats;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public DownloadTaskListener getListener() {
		return listener;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public DownloadInfo getInfo() {
		return info;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getProgress() {
		return progress;
	}

	public DownloadState getState() {
		return state;
	}

	public boolean hasNewProgress() {
		long size = info.getDownloadedSizeInBytes();
		// 16 << 7 is 2048, so with a baseline of 10,000 a size of 12,048 reports progress and
		// moves the baseline to 12,048.
		if (((int) (size - lastDownloadedSize)) >= (16 << 7)) {
			lastDownloadedSize = size;
			return true;
		}

		return false;

	}

	public void markConnectStart() {
		stats.markConnectStart(info.getDownloadedSizeInBytes());
		Tracer tracer = info.getTracer();
		// tryTimes counts every connect while a tracer exists, but the start time is recorded only
		// when tracing is enabled.
		if (tracer != null) tracer.tryTimes++;
		if (tracerEnabled && tracer != null) {
			tracer.setStartTime(stats.connectStart);
		}
	}

	public synchronized boolean isStopped() {
		return stopped;
	}

	public boolean isNetworkAllowed() {
		return NetworkUtils.isDownloadAllowed(info.getDownloadMode());
	}

	/**
	 * Fetches the info's URL into file through HttpUtils' client, asking with a Range for the part
	 * not yet in the file. Returns 0 when the body is written, or an ErrorCodes value.
	 */
	public int transfer(File file, String userAgent) throws IOException {
		// The bytes already on disk are the resume offset for the Range header.
		long done = file.exists() ? file.length() : 0;
		Request.Builder builder = new Request.Builder().url(info.getUrl());
		if (userAgent != null) {
			builder.header("User-Agent", userAgent);
		}
		if (done > 0) {
			builder.header("Range", "bytes=" + done + "-");
		}
		markConnectStart();
		Response response = HttpUtils.getClient().newCall(builder.build()).execute();
		ResponseBody body = response.body();
		try {
			if (!response.isSuccessful()) {
				throw new NetworkIOException("HTTP " + response.code(), ErrorCodes.fromHttpStatus(response.code()));
			}
			// Any other success code means the server sent the whole body, so counting restarts at
			// 0 and the file is overwritten rather than appended.
			if (response.code() != 206) {
				done = 0;
			}
			long length = body.contentLength();
			// With 1,000 bytes on disk and a Content-Length of 4,000, total is 5,000, and it is -1
			// when the length is unknown.
			long total = length < 0 ? -1 : done + length;
			info.setTotalSizeInBytes(total);
			// Only the bytes still to come are checked against the free space in the target
			// directory.
			if (length > 0 && file.getAbsoluteFile().getParentFile().getUsableSpace() < length) {
				return ErrorCodes.NO_SPACE;
			}
			info.setDownloadedSizeInBytes(done);
			if (isStopped()) {
				return ErrorCodes.CANCELED;
			}
			// The clock starts after the checks, just before reading, so the average speed leaves
			// out the connection setup.
			stats.start();
			InputStream in = body.byteStream();
			OutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// The stop flag is checked before each read, so a stop takes effect within one
				// 8192-byte buffer.
				while (!isStopped() && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					info.setDownloadedSizeInBytes(done);
					onBytesRead(n);
					if (total > 0) {
						// For example, 2,500 of 5,000 bytes gives 50, and no percentage is set
						// while the total is unknown.
						progress = (int) (done * 100 / total);
						info.setDownloadProgress(progress);
					}
					if (hasNewProgress() && listener != null) {
						listener.onProgress(this);
					}
				}
			} finally {
				IoUtils.close(out);
			}
			// A stop seen after the loop ends still reports CANCELED, even if the body was fully
			// read.
			return isStopped() ? ErrorCodes.CANCELED : 0;
		} finally {
			IoUtils.closeQuietly(body);
		}
	}

}
