/*
 * Status code plus video metadata returned by a Prober. Factory methods build found, pinned, retry
 * and failed outcomes, and EMPTY is the shared "none" value that isNone detects by identity.
 * Ordering, equality and hashing use only the status, so results with different metadata but the
 * same status compare equal.
 */
package com.vd.vshining.video.asset;

import com.vd.vshining.video.VideoMeta;
import com.briteria.wink.util.NumberUtils;

// status: 0 none, 2 found, 3 retry, 4 probe failed
public class ProbeResult implements Comparable<ProbeResult> {
    public static final ProbeResult EMPTY = new ProbeResult(0, null);
    public final VideoMeta meta;
    public final int status;
    /**
     * Set only by retry, and not part of equals or hashCode.
     */
    public int retryCount;
    public boolean pinned = false;

    ProbeResult(int status, VideoMeta meta) {
        this.status = status;
        this.meta = meta;
    }

    public static ProbeResult success(VideoMeta data) {
        return new ProbeResult(2, data);
    }

    public static ProbeResult ofPinned(VideoMeta data) {
        ProbeResult result = success(data);
        result.pinned = true;
        return result;
    }

    public static ProbeResult retry(VideoMeta data, int count) {
        ProbeResult result = new ProbeResult(3, data);
        result.retryCount = count;
        return result;
    }

    public static ProbeResult failure(VideoMeta data) {
        return new ProbeResult(4, data);
    }

    public static boolean isNone(ProbeResult data) {
        return data == null || (data == ProbeResult.EMPTY);
    }

    @Override
    public int compareTo(ProbeResult another) {
        if (another == null)
            return 1;
        // A higher status sorts later, so a failure (4) ranks above a found result (2), and any
        // result ranks above null.
        return NumberUtils.compare(this.status, another.status);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (ProbeResult.class != o.getClass()))
            return false;

        ProbeResult that = (ProbeResult) o;

        return status == that.status;
    }

    public boolean isFound() {
        return status == 2 && !VideoMeta.isNullOrEmpty(meta);
    }

    /**
     * Unlike isFound, this also counts a failed probe (4) as resolved, as long as it carries
     * non-empty metadata.
     */
    public boolean isResolved() {
        return (status == 2 || status == 4)
                && !VideoMeta.isNullOrEmpty(meta);
    }

    public boolean isRetry() {
        return status == 3;
    }

    @Override
    public int hashCode() {
        return status;
    }

    @Override
    public String toString() {
        return "ProbeResult{" + "meta=" + meta + ", status=" + status + '}';
    }
}
