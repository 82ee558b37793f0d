/*
 * Accepts any URL containing the substring checked below anywhere in its text and returns null for
 * all others. The vid is the current time in milliseconds, so it changes on every probe.
 * resInfoUrl is the URL itself, and the meta is returned through ProbeResult.retry with 0.
 */
package com.vd.vshining.video.xnxx;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

/**
 * 探测网页中的视频链接
 */
public class XnxxVideoProber extends BaseProber {
    @Override
    public ProbeResult probe( String url )
    {
        Logger.verbose( "XnxxVideoProberextends", "probeVideo url: %s", url );

        // A null url throws NullPointerException here.
        if ( !url.contains( "xnxx.com/video" ) ) {
            return null;
        }

        VideoMeta meta = new VideoMeta( VideoSource.xnxx );
        meta.vid = String.valueOf( System.currentTimeMillis() );
        meta.resInfoUrl = url;

        Logger.verbose( "XnxxVideoProberextends", "probeVideo meta.vid: %s, videoinfoUrl: %s", meta.vid, meta.resInfoUrl );

        return ProbeResult.retry( meta, 0 );
    }
}
