package com.vd.vshining.video;

import com.briteria.common.SafeProguard;

public interface VideoStreamUriGetter extends SafeProguard {
     boolean isCancelled();
    int fetchVideoSteams(Video video);
    void cancel();
}
