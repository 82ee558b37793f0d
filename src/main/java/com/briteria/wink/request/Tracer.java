/*
 * Holds one download's timing and speed figures. DownloadTask fills it from DownloadStats and
 * bumps tryTimes on each connect. toString() prints the times, the attempt count and the speeds
 * formatted by FormatUtils.formatBytes, and it leaves out size, timestamp, bytesDone and speed.
 */
package com.briteria.wink.request;

import com.briteria.wink.util.FormatUtils;

public class Tracer {
	public long startTime;
	public long endTime;
	/**
	 * Whole seconds from the stats' start to pause or completion, as copied from
	 * DownloadStats.connectUsedTime.
	 */
	public int connectNetworkUsedTime;
	public int usedTime;
	/**
	 * Speed fields hold bytes per second as DownloadStats computes them.
	 */
	public long maxSpeed;
	public long avgSpeed;
	public long speed;
	/**
	 * DownloadTask increments this field directly, since no setter exists.
	 */
	public int tryTimes;
	public long size;
	public long timestamp;
	public long bytesDone;

	public void setConnectNetworkUsedTime(int connectNetworkUsedTime) {
		this.connectNetworkUsedTime = connectNetworkUsedTime;
	}

	public void setAvgSpeed(long avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public void setUsedTime(int usedTime) {
		this.usedTime = usedTime;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setMaxSpeed(long maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public String toString() {
		return "Tracer{" +
				"startTime=" + startTime +
				", endTime=" + endTime +
				", connectNetworkUsedTime=" + connectNetworkUsedTime +
				", usedTime=" + usedTime +
				", maxSpeed=" + FormatUtils.formatBytes(maxSpeed) +
				", avgSpeed=" + FormatUtils.formatBytes(avgSpeed) +
				", tryTimes=" + tryTimes +
				'}';
	}
}
