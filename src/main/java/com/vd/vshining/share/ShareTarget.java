/*
 * One share option: the resolved activity, its sort priority, and what to send.
 */
package com.vd.vshining.share;

import android.content.pm.ResolveInfo;

import com.vd.vshining.video.Video;

public class ShareTarget {
    public ResolveInfo resolveInfo;
    public int priority;
    public ShareType type;
    public Video video;
    public String subject;
    public String text;
}
