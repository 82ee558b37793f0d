/*
 * Models a video from one source together with its media resources, and picks the resource to play
 * on the current screen. Resources are attached through addResource, which sets their owner. The
 * chosen resource is kept in preferred and supplies getUrl. Identity rests on vid, watchLink and
 * source, and getKey joins the source name and vid, so source must be set before a key is
 * requested.
 */
package com.vd.vshining.video;

import android.content.Context;
import android.graphics.Point;

import com.vd.base.utils.ScreenUtils;
import com.briteria.wink.Resource;
import com.briteria.wink.model.Copyable;
import com.briteria.wink.util.ObjectUtils;

import app.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Video implements Resource, Copyable<Video>{
    public String duration;
    public int durationSeconds;

    public String resInfoUrl;

    private VideoSource source;
    public String thumbnailUrl;
    public String thumbnailSpareUrl;
    public String title;
    public String vid;

    public String watchLink;

    public int id;

    public String announcer;

    public String publishTime;
    /**
     * Orders resources so that the most wanted one compares smallest, for use with
     * Collections.min.
     */
    private static class PreferredResourceComparator implements Comparator<MediaResource>{
        final VideoQuality preferredQuality;

        public PreferredResourceComparator(VideoSource src, VideoQuality preferredRes) {
            this.preferredQuality = preferredRes;
        }

        /**
         * Breaks ties by codec, ignoring case, and then by quality.
         */
        private int compareByCodecAndQuality(MediaResource r1, MediaResource r2) {
            int r = ObjectUtils.compare(r1.codec, r2.codec, String.CASE_INSENSITIVE_ORDER);
            if(r == 0) {
                 r = compareQuality(r1.getQuality(),r2.getQuality());
            }
            return r;
        }
        @Override
        public int compare(MediaResource o1, MediaResource o2) {
            // Video resources come before others. Among videos, ones containing both audio and
            // video come first, and among those MP4 comes first, then quality decides. Non-video
            // and non-AV groups fall back to codec, then quality.
            final boolean o1Video = o1.isVideo();
            if(o1Video != o2.isVideo()){
                return o1Video ? -1 : 1;
            }
            if(!o1Video) {
                return compareByCodecAndQuality(o1,o2);
            }
            final boolean o1ContainAV = o1.containAV();
            if(o1ContainAV != o2.containAV()) {
                return o1ContainAV ? -1 : 1;
            }
            if(!o1ContainAV){
                return compareByCodecAndQuality(o1,o2);
            }
            // more preferred for MP4
            final boolean o1MP4 = o1.isMP4();
            if(o1MP4 != o2.isMP4()){
                return o1MP4 ? -1 : 1;
            }

            return compareQuality(o1.getQuality(),o2.getQuality());
        }
        private int compareQuality(VideoQuality r1, VideoQuality r2) {
            // Higher qualities come first by enum order, except that a differing preferred quality
            // wins outright. With hd720 preferred, hd1080 against hd720 returns 1, so hd720 ranks
            // first; with neither preferred, hd1080 ranks before medium.
            int r =  r2.compareTo(r1);
            if(r != 0){
                if(r1.equals(preferredQuality)){
                    return -1;
                } else if(r2.equals(preferredQuality)){
                    return 1;
                }
            }
            return r;
        }
    }



    /**
     * Every resource added through addResource, in insertion order; null until the first add.
     */
    public List<MediaResource> resources;

    /**
     * Resources recorded as downloaded, without duplicates by equals; null until the first one.
     */
    public List<MediaResource> downloades;

    /**
     * Resource chosen by preferResource or copied in by copyTo; getUrl reads its url.
     */
    public MediaResource preferred;

    /**
     * Leaves source null; cloneSelf fills every field through copyTo.
     */
    Video(){

    }

    public Video(VideoSource source) {
        this.setSource(source);
    }

    private void addDownload(MediaResource res){
        if(downloades == null) {
            downloades = new ArrayList<>();
        }
        if(!downloades.contains(res)){
            downloades.add(res);
        }
    }
    void markDownloaded(MediaResource res){
        addDownload(res);
    }
    void setSource(VideoSource source) {
        this.source = source;
    }

    public void addResource(MediaResource res) {
        ObjectUtils.checkNotNull(res,"should add valid res");
        // The resource's owner is set to this video before it is listed, and the list is not
        // checked for repeats.
        res.setOwner(this);
        if(resources == null) {
            resources = new ArrayList<>();
        }
        resources.add(res);
    }

    public Video cloneSelf(){
        Video c = new Video();
        copyTo(c);
        return c;
    }
    public void copyTo(Video dst) {
        // Copies scalar fields, and source and preferred by reference. resources and
        // thumbnailSpareUrl are not copied. The download list goes into a new list only when this
        // video has one; otherwise dst keeps its own.
        if(this == dst){
            return;
        }
        dst.id = this.id;
        dst.vid = this.vid;
        dst.title = this.title;
        dst.watchLink = this.watchLink;

        dst.resInfoUrl = this.resInfoUrl;
        dst.thumbnailUrl = this.thumbnailUrl;

        dst.source = this.source;
        dst.duration = this.duration;
        dst.durationSeconds = this.durationSeconds;

        dst.announcer = this.announcer;
        dst.publishTime = this.publishTime;
        dst.preferred = this.preferred;
        if(downloades != null) {
            dst.downloades = new ArrayList<>(downloades);
        }
    }

    /**
     * Equal when class, vid, watchLink and source all match; hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Video.class != o.getClass()) return false;

        Video that = (Video) o;

        if (vid != null ? !vid.equals(that.vid) : that.vid != null) return false;
        if (watchLink != null ? !watchLink.equals(that.watchLink) : that.watchLink != null)
            return false;
        return source == that.source;
    }

    /**
     * Joins the source name and vid, so source unknown and vid 42 give unknown_42; a null source
     * throws.
     */
    @Override
    public String getKey() {
        return source.name() + '_' + vid;
    }

    public VideoSource getSource() {
        return source;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return preferred != null ? preferred.url : null;
    }

    @Override
    public int hashCode() {
        int result = vid != null ? vid.hashCode() : 0;
        result = 31 * result + (watchLink != null ? watchLink.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }
    public MediaResource preferResource(Context ctx) {
        // Once chosen, the preferred resource is returned without sorting again, even if resources
        // change. Otherwise returns null when there are no resources, or the smallest resource
        // under the comparator built from the quality for this screen's width.
        if(preferred != null){
            return preferred;
        }
        if(CollectionUtils.isEmpty(resources)){
            return null;
        }
        final Point screenSize = ScreenUtils.getScreenSize(ctx);
        final VideoQuality preferredRes = VideoQuality.preferQualityForScreen(screenSize.x,screenSize.y);
        PreferredResourceComparator c = new PreferredResourceComparator(this.getSource(),preferredRes);

        preferred = Collections.min(resources,c);
        return preferred;
    }

    @Override
    public String toString() {
        return "Video{" +
                "duration='" + duration + '\'' +
                ", durationSeconds=" + durationSeconds +
                ", resInfoUrl='" + resInfoUrl + '\'' +
                ", source=" + source +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", title='" + title + '\'' +
                ", vid='" + vid + '\'' +
                ", watchLink='" + watchLink + '\'' +
                '}';
    }

}
