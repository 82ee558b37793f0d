/*
 * Lightweight description of a video (source, title, watch link, resource info URL, vid and an
 * optional attached Video) that toVideo turns into a Video, with EMPTY as a shared placeholder.
 */
package com.vd.vshining.video;

public class VideoMeta {
    /**
     * Emptiness is identity with this instance, so a separately built VideoMeta(null, null) equals
     * EMPTY but is not empty.
     */
    public final static VideoMeta EMPTY = new VideoMeta(null, null);
    public final VideoSource source;
    public String title;
    public String watchLink;
    public String resInfoUrl;
    public String vid;

    public Video video;


    public VideoMeta(VideoSource source) {
        this.source = source;
    }

    public VideoMeta(String title, String watchLink) {
        this.title = title;
        this.watchLink = watchLink;
        this.source = VideoSource.guessSourceFromURL(watchLink);
    }

    public static boolean isNullOrEmpty(VideoMeta meta) {
        return meta == null || meta.isEmpty();
    }

    /**
     * Throws for null or EMPTY; returns the attached video as is when present, otherwise a new
     * Video filled from source, vid, watchLink, title and resInfoUrl.
     */
    public static Video toVideo(VideoMeta videoMeta) {
        if (isNullOrEmpty(videoMeta)) {
            throw new IllegalArgumentException("empty meta!!");
        }
        Video video = videoMeta.video;
        if (video==null) {
            video = new Video(videoMeta.source);
            video.vid = videoMeta.vid;
            video.watchLink = videoMeta.watchLink;
            video.title = videoMeta.title;
            video.resInfoUrl = videoMeta.resInfoUrl;
        }
        return video;
    }

    public boolean isEmpty() {
        return EMPTY == this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || VideoMeta.class != o.getClass()) {
            return false;
        }

        VideoMeta videoMeta = (VideoMeta) o;

        if (title != null ? !title.equals(videoMeta.title) : videoMeta.title != null) {
            return false;
        }
        return watchLink != null ? watchLink.equals(videoMeta.watchLink) : videoMeta.watchLink == null;
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (watchLink != null ? watchLink.hashCode() : 0);
        return result;
    }
}
