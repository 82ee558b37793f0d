/*
 * Accepts a URL only when it parses and its authority equals the host string checked below;
 * otherwise it returns null. A path starting with "/videos/" yields a VideoMeta whose vid is the
 * whole path and whose resInfoUrl is the URL, wrapped in ProbeResult.retry with 0. Any other path
 * on that host gives ProbeResult.EMPTY, a different result from null.
 */
package com.vd.vshining.video.xhamster;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import java.net.MalformedURLException;
import java.net.URL;

import app.util.Logger;

/**
 * 探测网页中的视频链接
 */
public class XhamsterVideoProber extends BaseProber {
    @Override
    public ProbeResult probe( String url )
    {
        Logger.verbose( "XhamsterVideoProber", "probeVideo url: %s", url );

        URL urlObj = null;
        try {
            urlObj = new URL( url );
        } catch ( MalformedURLException ex ) {
            return null;
        }

        // getAuthority includes any port, so the same host written with an explicit port does not
        // match.
        if ( !"m.xhamster.com".equals( urlObj.getAuthority() ) ) {
            return null;
        }

        String path = urlObj.getPath();
        if ( path != null ) {
            if ( path.startsWith( "/videos/" ) ) {
                // 单个视频
                VideoMeta meta = new VideoMeta( VideoSource.xhamster );
                meta.vid = path;
                meta.resInfoUrl = url;

                return ProbeResult.retry( meta, 0 );
            }
        }

        return ProbeResult.EMPTY;
    }
}
