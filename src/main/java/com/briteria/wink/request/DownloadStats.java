/*
 * Tracks one transfer's bytes, times and speeds. start() sets the clock and the speed window, and
 * addBytes() adds bytes to the total and to the window. updateSpeed() turns these into
 * bytes-per-second figures, and end() settles the stop code and the elapsed seconds. A stopCode of
 * Integer.MAX_VALUE means the transfer is still running. pause() or complete() replaces it with
 * the reason for stopping.
 */
package com.briteria.wink.request;

import android.os.Bundle;

/**
 * Holds download statistics for download tasks.
 *
 */
public class DownloadStats {

	public long totalBytes;
	public long currentSpeed;
	public long maxSpeed;
	public long avgSpeed;
	public long startTime;
	/**
	 * Integer.MAX_VALUE is the running marker tested by isStopped(), and complete() stores 0.
	 */
	public int stopCode = Integer.MAX_VALUE;
	public long connectStart;
	public int connectUsedTime;
	public int usedTime;
	public long lastActiveTime;

	private long lastSpeedTime;
	private int bytesSinceSpeedUpdate;

	public synchronized void updateSpeed() {
		// A zero lastSpeedTime means start() was never called or end() already ran, so no figures
		// change.
		if (lastSpeedTime == 0) return;

		long endTime = System.currentTimeMillis();
		long timeUsed = endTime - startTime;

		if (timeUsed > 0) {
			avgSpeed = (totalBytes * 1000) / timeUsed;
		}

		long speedTimeUsed = endTime - lastSpeedTime;

		if (speedTimeUsed == 0) {
			return;
		}

		// For example, 50,000 bytes over a 250 ms window gives 200,000 bytes per second.
		currentSpeed = (bytesSinceSpeedUpdate * 1000L) / speedTimeUsed;

		if (currentSpeed > maxSpeed) {
			maxSpeed = currentSpeed;
		}

		lastSpeedTime = endTime;
		bytesSinceSpeedUpdate = 0;
	}

	synchronized void end(int stopCode) {
		if (startTime == 0) {
			start();
		}

		if (!isStopped()) {
			if (stopCode != 0) {
				pause(stopCode, null);

			} else {
				complete();
			}

		} else {
			// Once stopped, a later end() only swaps the stop code and does not restamp the
			// activity times.
			if (this.stopCode != stopCode) {
				this.stopCode = stopCode;
			}
		}
		long endTime = System.currentTimeMillis();
		usedTime = (int) ((endTime - startTime) / 1000);
		updateSpeed();
		// Zeroing lastSpeedTime makes later updateSpeed() calls return early, which freezes the
		// final figures.
		lastSpeedTime = 0;
	}

	void pause(int stopCode, Bundle args) {
		boolean stop = isStopped();
		this.stopCode = stopCode;
		if (stop) {
			return;
		}
		lastActiveTime = System.currentTimeMillis();
		lastSpeedTime = lastActiveTime;

		connectUsedTime = (int) ((lastSpeedTime - startTime) / 1000);

	}

	void markConnectStart(long resumeBytes) {
		connectStart = System.currentTimeMillis();
	}

	synchronized void addBytes(int byteCount) {
		totalBytes += byteCount;
		bytesSinceSpeedUpdate += byteCount;
		lastActiveTime = System.currentTimeMillis();
	}



	boolean isStopped() {
		return stopCode != Integer.MAX_VALUE;
	}

	void complete() {
		if (isStopped()) {
			return;
		}

		this.stopCode = 0;
		lastActiveTime = System.currentTimeMillis();
		lastSpeedTime = lastActiveTime;
		connectUsedTime = (int) ((lastSpeedTime - startTime) / 1000);
	}

	void start() {
		startTime = System.currentTimeMillis();
		lastSpeedTime = startTime;
	}

}
