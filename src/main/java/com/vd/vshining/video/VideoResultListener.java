/*
 * Callback that receives a tagged video result with resolved, dialog and pinned flags.
 */
package com.vd.vshining.video;

public interface VideoResultListener {
    void onVideoResult(String tag, Video resultObj,boolean resolved,boolean showDialog,boolean pinned);
}
