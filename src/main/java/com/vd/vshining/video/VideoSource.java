/*
 * Lists the supported video sources, each with a URL scheme, host, host suffix and display title,
 * and guesses a source from a URL in three ways: by a scheme-and-host prefix, by a suffix anywhere
 * in the string, or by the end of the parsed authority. Each guess skips unknown, returns the
 * first match in declaration order, and falls back to unknown for empty or unmatched URLs.
 */
package com.vd.vshining.video;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public enum VideoSource {
    /**
     * Fallback with an empty host and suffix; the guess methods skip it, because an empty suffix
     * would match any URL.
     */
    unknown("http","unknown","",""),
    
    dailymotion("https", "www.dailymotion.com", "dailymotion.com","Dailymotion"),
    vk("https", "m.vk.com", "vk.com","VK"),
    instagram("https", "www.instagram.com", "instagram.com","Instagram"),
    facebook("https", "m.facebook.com", "facebook.com","Facebook"),
    twitter("https", "mobile.twitter.com", "twitter.com","Twitter"),
    tiktok("https", "t.tiktok.com", "tiktok.com","TikTok"),
    likee("https", "l.likee.video", "likee.video","Likee"),
    vimeo("https", "vimeo.com", "vimeo.com","Vimeo"),
    liveleak("https", "www.liveleak.com", "liveleak.com","Liveleak"),
    vine("https", "vine.co", "vine.co","Vine"),
    toutiao("https", "m.toutiaoimg.com", "m.toutiaoimg","toutiao"),
    toutiao_web("https", "m.ixigua.com", "ixigua.com","toutiao"),
    xhamster("http","m.xhamster.com", "xhamster.com", "Xhamster"),
    pornhub("http","www.pornhub.com", "pornhub.com", "Pornhub"),
    youporn("https","www.youporn.com", "youporn.com", "Youporn"),
    xnxx("http","www.xnxx.com", "xnxx.com", "Xnxx"),
    mofosex("https","www.mofosex.com", "mofosex.com", "Mofosex"),
    pornicom("https","www.pornicom.com", "pornicom.com", "Pornicom"),
    pornhost("http","m.pornhost.com", "pornhost.com", "Pornhost"),
    xvideos("http","www.xvideos.com", "xvideos.com", "Xvideos"),
    tube8("http","www.tube8.com", "tube8.com", "Tube8"),
    soundcloud("https", "m.soundcloud.com", "soundcloud.com", "SC"),
    bilibili("https", "m.bilibili.com", "bilibili.com", "bilibili"),
    ninegag("https", "m.9gag.com", "9gag.com", "9Gag"),
    ted("https", "www.ted.com", "ted.com","Ted"),
    imdb("https", "m.imdb.com", "imdb.com","Imdb"),
    odnok("https", "m.ok.ru", "ok.ru","Odnok"),
    redtube("https","www.redtube.com", "redtube.com", "Redtube"),
    xtube("https","www.xtube.com", "xtube.com", "Xtube"),
    ;

    private final String protocol;

    private final String domain;

    private final  String title;
    private VideoSource(String protocol, String domain, String hostSuffix,String title) {
        this.protocol = protocol;
        this.domain = domain;
        this.hostSuffix = hostSuffix;
        this.title = title;
    }
    
    /**
     * Needs the exact scheme and host as a prefix, so a URL using http does not match a source
     * declared with https.
     */
    public static VideoSource guessSourceFromURL(String url) {
        if(TextUtils.isEmpty(url)) {
            return unknown;
        }
        for(VideoSource s : values()){
            if(s.equals(unknown)){
                continue;
            }
            if(url.startsWith(s.getDomainAuthority())){
                return s;
            }
        }
        return unknown;
    }
    public  String getDomain() {
        return domain;
    }

    /**
     * Scheme and host joined with ://, which is the prefix guessSourceFromURL tests.
     */
    public  String getDomainAuthority() {
        return protocol + "://" + domain;
    }

    /**
     * Looks up a fixed table of 20 values by ordinal. unknown at ordinal 0 gets 60, and ordinals
     * 20 and above also get 60.
     */
    public int minimumProgressForShow() {
        final int[] progress = {60,20,40,40,30,30,30,30,30,30,30,30,30,10,20,30,30,30,30,30};
        if(ordinal() >= progress.length) return 60;
        return progress[ordinal()];
    }

    public String getProtocol() {
        return protocol;
    }

    public String getTitle() {
        return title;
    }

    private final String hostSuffix;

    public String getHostSuffix() {
        return hostSuffix;
    }

    /**
     * Matches the suffix anywhere in the URL, path and query included, so it is looser than the
     * authority check.
     */
    public static VideoSource guessSourceFromURLBySuffix(String url) {
        if(TextUtils.isEmpty(url)) {
            return unknown;
        }
        for(VideoSource s : values()){
            if(s.equals(unknown)){
                continue;
            }
            if(url.contains(s.getHostSuffix())){
                return s;
            }
        }
        return unknown;
    }

    public static VideoSource guessSourceFromURLByAuthority(String url) throws MalformedURLException {
        if(TextUtils.isEmpty(url)) {
            return unknown;
        }
        // new URL throws MalformedURLException for text it cannot parse, and the exception
        // propagates; an empty authority ends in IllegalStateException.
        URL u = new URL(url);
        String auth = u.getAuthority();
        if(TextUtils.isEmpty(auth)){
            throw new IllegalStateException("never got here");
        }
        // Lowercased before matching, because every declared suffix is lower case.
        auth = auth.toLowerCase();
        for(VideoSource s : values()){
            if(s.equals(unknown)){
                continue;
            }
            if(auth.endsWith(s.getHostSuffix())){
                return s;
            }
        }
        return unknown;
    }
}
