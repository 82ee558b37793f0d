/*
 * Keeps one JavaScript bridge per video source, keyed by the source's enum ordinal, and adds them
 * to or removes them from a WebView as named interfaces. createDefault builds the full set, and
 * register stores each bridge under its tag, which becomes the name that page scripts call it by.
 * attachToWebView exposes every bridge not yet attached and gives it the result listener.
 * detachFromWebView removes the attached bridges and clears their listeners. The attached flag on
 * each entry keeps the two methods in step, so a bridge is not added or removed twice.
 */
package com.vd.vshining.video.asset;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.webkit.WebView;

import com.vd.vshining.video.VideoResultListener;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.dailymotion.DailyMotionJsBridge;
import com.vd.vshining.video.facebook.FacebookJsHandler;
import com.vd.vshining.video.imdb.ImdbHandler;
import com.vd.vshining.video.instagram.InstagramHandler;
import com.vd.vshining.video.likee.LikeeHandler;
import com.vd.vshining.video.liveleak.LiveleakJsBridge;
import com.vd.vshining.video.mofosex.MofosexJsHandler;
import com.vd.vshining.video.ninegag.NineGagJsBridge;
import com.vd.vshining.video.odnok.OdnokJsBridge;
import com.vd.vshining.video.pornhost.PornhostHandler;
import com.vd.vshining.video.pornhub.PornhubJsBridge;
import com.vd.vshining.video.pornicom.PornicomJsBridge;
import com.vd.vshining.video.redtube.RedtubeHandler;
import com.vd.vshining.video.ted.TedHandler;
import com.vd.vshining.video.tiktok.TikTokJsBridge;
import com.vd.vshining.video.toutiao.ToutiaoJsBridge;
import com.vd.vshining.video.tube.TubeJsBridge;
import com.vd.vshining.video.twitter.TwitterJsBridge;
import com.vd.vshining.video.vimeo.VimeoHandler;
import com.vd.vshining.video.vine.VineJsBridge;
import com.vd.vshining.video.vk.VkJsBridge;
import com.vd.vshining.video.xhamster.XhamsterJsBridge;
import com.vd.vshining.video.xnxx.XnxxJsBridge;
import com.vd.vshining.video.xtube.XtubeJsBridge;
import com.vd.vshining.video.xvideos.XvideosJsBridge;
import com.vd.vshining.video.youporn.YoupornJsBridge;
import com.vd.vshining.video.bilibili.BilibiliJsHandler;

import com.briteria.wink.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProberRegistry {
    /**
     * Pairs a bridge with the interface name it is exposed under and records whether it is
     * currently added to a WebView.
     */
    static class RegistryEntry {
        String name;
        Object bridge;
        boolean attached;
    }

    /**
     * Keyed by VideoSource ordinal, so registering a second bridge for the same source replaces
     * the first.
     */
    private final SparseArray<RegistryEntry> probers;

    private ProberRegistry() {
        probers = new SparseArray<>();
    }

    /**
     * Registers twenty-seven sources. A source left out, such as soundcloud, makes getBridgeName
     * return null.
     */
    public static ProberRegistry createDefault() {
        ProberRegistry registry = new ProberRegistry();
        registry.register(VideoSource.vk, new VkJsBridge());
        registry.register(VideoSource.twitter, new TwitterJsBridge());
        registry.register(VideoSource.tiktok, new TikTokJsBridge());
        registry.register(VideoSource.likee, new LikeeHandler());
        registry.register(VideoSource.facebook, new FacebookJsHandler());
        registry.register(VideoSource.instagram, new InstagramHandler());
        registry.register(VideoSource.liveleak, new LiveleakJsBridge());
        registry.register(VideoSource.vimeo, new VimeoHandler());
        registry.register(VideoSource.toutiao, new ToutiaoJsBridge());
        registry.register(VideoSource.vine, new VineJsBridge());
        registry.register(VideoSource.bilibili, new BilibiliJsHandler());
        registry.register(VideoSource.xhamster, new XhamsterJsBridge());
        registry.register(VideoSource.pornhub, new PornhubJsBridge());
        registry.register(VideoSource.youporn, new YoupornJsBridge());
        registry.register(VideoSource.mofosex, new MofosexJsHandler());
        registry.register(VideoSource.pornicom, new PornicomJsBridge());
        registry.register(VideoSource.pornhost, new PornhostHandler());
        registry.register(VideoSource.xvideos, new XvideosJsBridge());
        registry.register(VideoSource.tube8, new TubeJsBridge());
        registry.register(VideoSource.xnxx, new XnxxJsBridge());
        registry.register(VideoSource.dailymotion, new DailyMotionJsBridge());
        registry.register(VideoSource.ninegag, new NineGagJsBridge());
        registry.register(VideoSource.ted, new TedHandler());
        registry.register(VideoSource.imdb, new ImdbHandler());
        registry.register(VideoSource.odnok, new OdnokJsBridge());
        registry.register(VideoSource.redtube, new RedtubeHandler());
        registry.register(VideoSource.xtube, new XtubeJsBridge());
        return registry;
    }

    public String getBridgeName(VideoSource source) {
        // Looked up by ordinal; a source that was never registered gives null.
        RegistryEntry entry = probers.get(source.ordinal());
        if (entry == null) {
            return null;
        }
        return entry.name;
    }

    @SuppressLint("JavascriptInterface")
    public Collection<Object> attachToWebView(WebView webView, VideoResultListener listener) {
        final int size = this.probers.size();
        List<Object> bridges = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            RegistryEntry entry = this.probers.valueAt(i);
            if (entry == null) {
                continue;
            }
            if (!entry.attached) {
                entry.attached = true;
                webView.addJavascriptInterface(entry.bridge, entry.name);
                bridges.add(entry.bridge);
                Object o = entry.bridge;
                // register accepts only JsBridge, so in practice every entry receives the listener
                // here.
                if (o instanceof JsBridge) {
                    ((JsBridge) o).setListener(listener);
                }
            }
        }
        return bridges;
    }

    /**
     * The flags do not record which WebView was used, so interfaces are removed from whichever
     * view is passed in.
     */
    public void detachFromWebView(WebView webView) {
        final int size = this.probers.size();
        for (int i = 0; i < size; i++) {
            RegistryEntry entry = this.probers.valueAt(i);
            if (entry.attached) {
                entry.attached = false;
                webView.removeJavascriptInterface(entry.name);
                Object o = entry.bridge;
                if (o instanceof JsBridge) {
                    ((JsBridge) o).setListener(null);
                }
            }
        }
    }

    /**
     * Rejects a null bridge or a null tag. The tag becomes both the entry name and the WebView
     * interface name.
     */
    public synchronized void register(VideoSource source, JsBridge bridge) {
        ObjectUtils.requireNonNull(bridge);
        ObjectUtils.requireNonNull(bridge.getTag(), "bridger name must not null");
        RegistryEntry entry = new RegistryEntry();
        entry.name = bridge.getTag();
        entry.bridge = bridge;
        this.probers.put(source.ordinal(), entry);
    }
}
