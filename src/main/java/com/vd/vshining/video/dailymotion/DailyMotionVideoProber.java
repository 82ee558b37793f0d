package com.vd.vshining.video.dailymotion;

import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class DailyMotionVideoProber extends BaseProber {
    public static Pattern videoPattern;
    public DailyMotionVideoProber(){
        // Anchored at the start of the path, so /video/x8abc12 matches but /embed/video/x8abc12
        // does not. The id is only checked here, not stored.
        videoPattern=Pattern.compile("^/video/([a-zA-Z0-9-_]{5,15})");
    }

    @Override
    public ProbeResult probe(String url) {
        Logger.debug("DailyMotionVideoProber", "probeVideo url: %s", url);
        URL urlObj = null;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
        }
        if(urlObj==null){
            return null;
        }
        String authority=urlObj.getAuthority();
        if(authority==null||!authority.equals("www.dailymotion.com")){
            return null;
        }
        String path = urlObj.getPath();
        if (path == null || !videoPattern.matcher(path).find()) {
            return null;
        }
        VideoMeta videoMeta = new VideoMeta(VideoSource.dailymotion);
        Video video = new Video(VideoSource.dailymotion);
        video.resInfoUrl = urlObj.toString();
        videoMeta.video = video;
        return ProbeResult.success(videoMeta);
    }
}
