/*
 * Fixed lists of video sources for the UI and search: sources is the full ordered list,
 * sourceIcons holds the icon for each entry at the same index, and the smaller arrays group
 * sources by category. buildSiteQuery turns the full list into a site-restricted search string,
 * and indexOfSource maps a source back to its position, which is also its icon index.
 */
package com.vd.vshining.video;

import com.videodownloader.freevideodownloadhelper.R;

public class VideoSourceCatalog {
    /**
     * Order matters: sourceIcons is parallel to this array, so inserting or moving an entry here
     * needs the same change there.
     */
    public static final VideoSource[] sources = new VideoSource[]{
            VideoSource.dailymotion,

            VideoSource.vk,
            VideoSource.instagram,
            VideoSource.facebook,
            VideoSource.twitter,

            VideoSource.vimeo,

            VideoSource.liveleak,
            VideoSource.tiktok,
            VideoSource.likee,

            VideoSource.ninegag,
            VideoSource.ted,
            VideoSource.toutiao,
            VideoSource.toutiao_web,

            VideoSource.xhamster,
            VideoSource.pornhub,
            VideoSource.youporn,
            VideoSource.xnxx,
            VideoSource.mofosex,
            VideoSource.xvideos,
            VideoSource.tube8,
            VideoSource.pornicom,
            VideoSource.pornhost,

            VideoSource.soundcloud,

            VideoSource.bilibili,
            VideoSource.imdb,
            VideoSource.odnok,
    };

    /**
     * Same length as sources; entries without a specific icon use ic_default.
     */
    public static final int[] sourceIcons = new int[]{
            R.drawable.ic_dailymotion,
            R.drawable.ic_vk,
            R.drawable.ic_instagram,
            R.drawable.ic_facebook,
            R.drawable.ic_twitter,
            R.drawable.ic_vimeo,
            R.drawable.ic_liveleak,
            R.drawable.ic_tiktok,
            R.drawable.ic_likee,
            R.drawable.ic_ninegag,
            R.drawable.ic_ted,
            R.drawable.ic_toutiao,
            R.drawable.ic_toutiao,
            R.drawable.ic_default,
            R.drawable.ic_default,
            R.drawable.ic_default,
            R.drawable.ic_default,
            R.drawable.ic_default,
            R.drawable.ic_default,
            R.drawable.ic_default,
            R.drawable.ic_default,
            R.drawable.ic_default,
            R.drawable.ic_soundcloud,
            R.drawable.ic_bilibili,
            R.drawable.ic_imdb,
            R.drawable.ic_odnok,
    };

    public static final VideoSource[] popularSources = new VideoSource[]{
            VideoSource.facebook,
            VideoSource.instagram,
            VideoSource.vk,
            VideoSource.twitter,
            VideoSource.tiktok,
            VideoSource.likee,
            VideoSource.odnok,
    };

    public static final VideoSource[] embedSources = new VideoSource[]{
            VideoSource.vimeo,
            VideoSource.ninegag,
            VideoSource.ted,
    };

    public static final VideoSource[] restrictedSources = new VideoSource[]{
            VideoSource.liveleak,
            VideoSource.imdb,
    };

    /**
     * Joins "site:" plus the domain of every source except the one given, separated by "+OR+", and
     * always ends with "+"; e.g. sources a and b with except null give "site:a+OR+site:b+", since
     * equals never matches null.
     */
    public static String buildSiteQuery(VideoSource except) {
        int n = sources.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; ++i) {
            VideoSource src = sources[i];
            if (src.equals(except)) {
                continue;
            }

            if (sb.length() > 0) {
                sb.append("+OR+");
            }
            sb.append("site:")
                    .append(src.getDomain());
        }
        sb.append("+");
        return sb.toString();
    }

    /**
     * Linear search with equals; returns -1 when the source is absent or null.
     */
    public static int indexOfSource(VideoSource source) {
        int idx = -1;
        if (sources.length == 0) {
            return idx;
        }

        for (int i = 0; i < sources.length; ++i) {
            VideoSource src = sources[i];
            if (src.equals(source)) {
                return i;
            }
        }

        return idx;
    }
}
