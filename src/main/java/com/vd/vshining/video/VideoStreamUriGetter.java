/*
 * Contract for fetching streams for a video, with cancel and cancelled-state queries.
 */
package com.vd.vshining.video;

import com.briteria.common.SafeProguard;

public interface VideoStreamUriGetter extends SafeProguard {
     boolean isCancelled();
    int fetchVideoStreams(Video video);
    void cancel();
}
