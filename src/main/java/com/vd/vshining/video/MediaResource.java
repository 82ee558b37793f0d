/*
 * Describes one downloadable rendition of a Video: its URL, MIME type, derived file extension,
 * codecs, size, quality and an audio/video bitmask. Setting the MIME type or the codecs recomputes
 * the extension and avType. A lazily built key combines the owner's key with these attributes and
 * drives equals and hashCode. Duration falls back to the owner Video when this resource has none,
 * and copyTo copies the fields into another instance along with a new copy of the owner.
 */
package com.vd.vshining.video;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.media.MimeExtMap;
import com.vd.base.utils.DurationFormatter;
import com.briteria.wink.Resource;
import com.briteria.wink.model.Copyable;
import lib.core.util.key.KeyUtils;
import app.util.Logger;
import lib.core.util.text.EncodingUtils;

import java.io.UnsupportedEncodingException;

public class MediaResource implements Resource, Copyable<MediaResource> {
    public int id;
    String mimeType;
    public String url;

    public String name;
    public String localFilePath;
    public String ext;

    public VideoQuality quality = VideoQuality.auto;
    public String codec;
    /**
     * -1 marks the duration as unknown, which makes getDurationSeconds fall back to the owner's
     * value.
     */
    int durationSeconds = -1;
    String duration;
    private String audioCodec;
    private String videoCodec;
    public int avType;
    public int fps;
    public int width;
    public int height;
    public int bitrate;
    public long sizeInBytes;
    public String key;

    /**
     * Bit flags: audio is 1, video is 2 and lock is 4. The AV_TYPE constants combine the first
     * two, so AV_TYPE_ALL is 3.
     */
    public static final int AV_FLAG_AUDIO = 0x01;
    public static final int AV_FLAG_VIDEO = 0x01 << 1;
    public static final int AV_FLAG_LOCK = 0x01 << 2;

    public static final int AV_TYPE_OTHER = 0;
    public static final int AV_TYPE_ONLY_AUDIO = AV_FLAG_AUDIO;
    public static final int AV_TYPE_ONLY_VIDEO = AV_FLAG_VIDEO;
    public static final int AV_TYPE_ALL = AV_FLAG_AUDIO | AV_FLAG_VIDEO;

    Video owner;

    public MediaResource() {}

    public MediaResource(Video owner) {
        this.owner = owner;
    }

    public MediaResource(Video owner, String mimeType, String url) {
        this(owner);
        this.url = url;
        setMimeType(mimeType);
    }

    private String buildKey() {
        // Needs a non-null owner. Attributes are joined with underscores, and only non-empty or
        // positive ones are added. For example, owner key K, quality printing as auto, ext mp4 and
        // a size of 1280 by 720 give K_auto_mp4_1280x720 before encoding.
        StringBuilder sb = new StringBuilder(owner.getKey());
        sb.append("_").append(quality);

        // The extension wins over the MIME type; the MIME type is used only when no extension was
        // derived.
        if (!TextUtils.isEmpty(ext)) {
            sb.append("_").append(ext);

        } else if (!TextUtils.isEmpty(mimeType)) {
            sb.append("_").append(mimeType);
        }

        if (!TextUtils.isEmpty(name)) {
            sb.append("_").append(name);
        }

        if (!TextUtils.isEmpty(codec)) {
            sb.append("_").append(codec);
        }

        if (fps > 0) {
            sb.append("_").append(fps);
        }

        if (width > 0 && height > 0) {
            sb.append("_").append(width);
            sb.append("x").append(height);
        }

        if (bitrate > 0) {
            sb.append("_").append(bitrate);
        }

        String key = sb.toString();
        // If utf-8 is reported as unsupported, the raw joined string is kept as the key.
        try {
            key = KeyUtils.toKey(EncodingUtils.encode(key, "utf-8"));
        } catch (UnsupportedEncodingException ignored) {
        }

        return key;
    }


    void registerWithOwner() {
        getOwner().markDownloaded(this);
    }

    void setOwner(Video owner) {
        this.owner = owner;
    }

    void updateAvType() {
        if (TextUtils.isEmpty(mimeType)) return;
        int avType = AV_TYPE_OTHER;
        if (onlyAudio()) {
            avType = AV_TYPE_ONLY_AUDIO;

        } else if (isVideo()) {
            avType = AV_TYPE_ONLY_VIDEO;
            // A video with a codec string but no audio codec is video-only. A video with no codec
            // string at all, or with a parsed audio codec, counts as audio plus video.
            if (!TextUtils.isEmpty(codec) && TextUtils.isEmpty(audioCodec)) {
            } else {
                avType = AV_TYPE_ALL;
            }
        }
        this.avType = avType;
    }

    public boolean containAV() {
        return isVideo()
                && (TextUtils.isEmpty(codec)
                        || !TextUtils.isEmpty(audioCodec)) ;
    }

    public void copyTo(MediaResource dst) {
        if(this == dst) {
            return;
        }

        dst.id = this.id;
        dst.key = this.key;
        dst.ext = this.ext;
        dst.name = this.name;
        dst.mimeType = this.mimeType;
        dst.url = this.url;
        dst.quality = this.quality;
        dst.codec = this.codec;
        dst.durationSeconds = this.durationSeconds;
        dst.audioCodec = this.audioCodec;
        dst.videoCodec = this.videoCodec;
        dst.avType = this.avType;
        dst.fps =this.fps;
        dst.width = this.width;
        dst.height = this.height;
        dst.bitrate = this.bitrate;
        dst.sizeInBytes = this.sizeInBytes;
        dst.durationSeconds = this.durationSeconds;
        dst.duration = this.duration;
        // dst gets a new Video filled by owner.copyTo rather than the same owner reference, which
        // requires this.owner to be non-null.
        dst.owner = new Video();
        this.owner.copyTo(dst.owner);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(obj == null || MediaResource.class != obj.getClass()) {
            return false;
        }

        final MediaResource m = (MediaResource) obj;
        // Ids decide only when both are positive and differ; in every other case equality falls to
        // the key.
        if(id > 0 && m.id > 0 && id != m.id) {
            return false;
        }

        return getKey().equals(m.getKey());
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getDuration() {
        return TextUtils.isEmpty(duration) ? owner.duration : duration;
    }

    public int getDurationSeconds() {
        // On first read, while the value is still -1, it adopts the owner's seconds. If the owner
        // also reports -1, the fallback is repeated on the next call.
        if (durationSeconds == -1) {
            durationSeconds = owner.durationSeconds;
        }

        return durationSeconds;
    }

    @Override
    public String getKey() {
        // Built once on first use and cached, so later changes to quality, ext or codecs do not
        // change the key unless key is reset to null.
        if (key == null) {
            key = buildKey();
        }

        return key;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Video getOwner() {
        return owner;
    }

    public VideoQuality getQuality() {
        return quality;
    }

    @Override
    public String getTitle() {
        return owner.getTitle();
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public boolean isMP4() {
        return "video/mp4".equals(mimeType);
    }

    public boolean isStreamedVideo() {
        return "m3u8".equals(ext) || "ts".equals(ext);
    }

    public boolean isVideo() {
        // Streams known only by an m3u8 or ts extension count as video even when the MIME type
        // does not start with video/.
        return mimeType.startsWith("video/") || isStreamedVideo();
    }

    public boolean onlyAudio() {
        return mimeType.startsWith("audio/");
    }

    public void setCodecs(String codecs) {
        if (TextUtils.isEmpty(codecs)) return;
        codec = codecs;
        // A combined value such as avc1.4d401f, mp4a.40.2 splits at the first comma-space into
        // video avc1.4d401f and audio mp4a.40.2. A single codec is filed as video or audio
        // depending on the MIME type.
        int indexOfComma = codecs.indexOf(", ");
        if (indexOfComma > 0) {
            videoCodec = codecs.substring(0, indexOfComma);
            audioCodec = codecs.substring(indexOfComma + 2);
        } else if (isVideo()) {
            videoCodec = codecs;
        } else {
            audioCodec = codecs;
        }

        updateAvType();
    }

    public void setDurationSeconds(int durationSeconds) {
        // An unchanged value returns early. Zero or negative values are stored but leave the
        // formatted duration text unchanged.
        if (this.durationSeconds == durationSeconds) return;
        this.durationSeconds = durationSeconds;

        if (durationSeconds > 0) {
            duration = DurationFormatter.formatDuration(durationSeconds);
        }
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
        if (!TextUtils.isEmpty(mimeType)) {
            // The app's own MIME map is tried first, then the platform MimeTypeMap. If both fail,
            // ext stays empty and an error is logged.
            this.ext = MimeExtMap.getExtension(mimeType);
            if(TextUtils.isEmpty(this.ext)) {
                this.ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }

            if (TextUtils.isEmpty(ext)) {
                Logger.error("MediaResource", "cannot find ext for mime %s", mimeType);
            }
        }

        // This also runs for an empty or null MIME type, where updateAvType returns at once and
        // leaves avType unchanged.
        updateAvType();
    }

    public void setQuality(VideoQuality quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        return "MediaResource{" +
                "name='" + name + '\'' +
                ", ext='" + ext + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", url='" + url + '\'' +
                ", quality=" + quality +
                ", codec='" + codec + '\'' +
                ", fps=" + fps +
                '}';
    }
}
