/*
 * Maps each VideoSource to the Prober class that examines its links and, for most sources, a
 * PageListener class that works inside the loaded page, then builds fresh instances of those
 * classes by reflection. The table is filled once, in the create method behind getInstance, by
 * register calls; createProber and createListener only read it. Both factories prefer a
 * constructor that takes a Context and fall back to the no-argument one. Reflection failures other
 * than a missing Context constructor reach the caller as checked exceptions. A listener that is a
 * JsInjector also gets its bridge name from the ProberRegistry passed in.
 */
package com.vd.vshining.video.asset;

import android.content.Context;
import android.util.SparseArray;

import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.bilibili.BilibiliJsProber;
import com.vd.vshining.video.bilibili.BilibiliVideoProber;
import com.vd.vshining.video.dailymotion.DailyMotionJsProber;
import com.vd.vshining.video.dailymotion.DailyMotionVideoProber;
import com.vd.vshining.video.facebook.FacebookJsProber;
import com.vd.vshining.video.facebook.FacebookVideoProber;
import com.vd.vshining.video.imdb.ImdbJsProber;
import com.vd.vshining.video.imdb.ImdbVideoProber;
import com.vd.vshining.video.instagram.InstagramJsProber;
import com.vd.vshining.video.instagram.InstagramVideoProber;
import com.vd.vshining.video.likee.LikeeJsProber;
import com.vd.vshining.video.likee.LikeeVideoProber;
import com.vd.vshining.video.liveleak.LiveleakJsProber;
import com.vd.vshining.video.liveleak.LiveleakVideoProber;
import com.vd.vshining.video.mofosex.MofosexJsProber;
import com.vd.vshining.video.mofosex.MofosexVideoProber;
import com.vd.vshining.video.ninegag.NineGagJsProber;
import com.vd.vshining.video.ninegag.NineGagVideoProber;
import com.vd.vshining.video.odnok.OdnokJsProber;
import com.vd.vshining.video.odnok.OdnokVideoProber;
import com.vd.vshining.video.pornhost.PornhostJsProber;
import com.vd.vshining.video.pornhost.PornhostVideoProber;
import com.vd.vshining.video.pornhub.PornhubJsProber;
import com.vd.vshining.video.pornhub.PornhubUrlMatcher;
import com.vd.vshining.video.pornicom.PornicomJsProber;
import com.vd.vshining.video.pornicom.PornicomUrlMatcher;
import com.vd.vshining.video.redtube.RedtubeJsProber;
import com.vd.vshining.video.redtube.RedtubeVideoProber;
import com.vd.vshining.video.soundcloud.SoundCloudVideoProber;
import com.vd.vshining.video.ted.TedJsProber;
import com.vd.vshining.video.ted.TedVideoProber;
import com.vd.vshining.video.tiktok.TikTokJsProber;
import com.vd.vshining.video.tiktok.TikTokVideoProber;
import com.vd.vshining.video.toutiao.ToutiaoJsProber;
import com.vd.vshining.video.toutiao.ToutiaoVideoProber;
import com.vd.vshining.video.tube.TubeJsProber;
import com.vd.vshining.video.tube.TubeVideoProber;
import com.vd.vshining.video.twitter.TwitterJsProber;
import com.vd.vshining.video.twitter.TwitterVideoProber;
import com.vd.vshining.video.vimeo.VimeoJsProber;
import com.vd.vshining.video.vimeo.VimeoVideoProber;
import com.vd.vshining.video.vine.VineJsProber;
import com.vd.vshining.video.vine.VineVideoProber;
import com.vd.vshining.video.vk.VkJsProber;
import com.vd.vshining.video.vk.VkVideoProber;
import com.vd.vshining.video.xhamster.XhamsterJsProber;
import com.vd.vshining.video.xhamster.XhamsterVideoProber;
import com.vd.vshining.video.xnxx.XnxxJsProber;
import com.vd.vshining.video.xnxx.XnxxVideoProber;
import com.vd.vshining.video.xtube.XtubeListener;
import com.vd.vshining.video.xtube.XtubeVideoProber;
import com.vd.vshining.video.xvideos.XvideosJsProber;
import com.vd.vshining.video.xvideos.XvideosVideoProber;
import com.vd.vshining.video.youporn.YoupornJsProber;
import com.vd.vshining.video.youporn.YoupornVideoProber;
import com.briteria.wink.util.Singleton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ProberFactory {

    /**
     * The factory handed out by getInstance comes from this create method, which registers every
     * source below before returning it; a source left out here makes createProber throw.
     */
    private static final Singleton<ProberFactory> instance = new Singleton<ProberFactory>() {
        @Override
        protected ProberFactory create() {
            ProberFactory r = new ProberFactory();
            r.register(VideoSource.vk, VkVideoProber.class, VkJsProber.class);
            r.register(VideoSource.twitter, TwitterVideoProber.class, TwitterJsProber.class);
            r.register(VideoSource.tiktok, TikTokVideoProber.class, TikTokJsProber.class);
            r.register(VideoSource.likee, LikeeVideoProber.class, LikeeJsProber.class);
            r.register(VideoSource.vimeo, VimeoVideoProber.class, VimeoJsProber.class);
            r.register(VideoSource.dailymotion, DailyMotionVideoProber.class, DailyMotionJsProber.class);
            r.register(VideoSource.instagram, InstagramVideoProber.class, InstagramJsProber.class);
            r.register(VideoSource.facebook, FacebookVideoProber.class, FacebookJsProber.class);
            r.register(VideoSource.toutiao, ToutiaoVideoProber.class, ToutiaoJsProber.class);
            // Two sources share the same prober and listener classes, and each still gets its own
            // instances, since every create call builds a new object.
            r.register(VideoSource.toutiao_web, ToutiaoVideoProber.class, ToutiaoJsProber.class);
            r.register(VideoSource.vine, VineVideoProber.class, VineJsProber.class);
            r.register(VideoSource.liveleak, LiveleakVideoProber.class, LiveleakJsProber.class);
            r.register(VideoSource.bilibili, BilibiliVideoProber.class, BilibiliJsProber.class);
            r.register(VideoSource.xhamster, XhamsterVideoProber.class, XhamsterJsProber.class);
            // The second argument only has to extend Prober, so a matcher class is registered in
            // the prober slot here and again for one more source below.
            r.register(VideoSource.pornhub, PornhubUrlMatcher.class, PornhubJsProber.class);
            r.register(VideoSource.youporn, YoupornVideoProber.class, YoupornJsProber.class);
            r.register(VideoSource.mofosex, MofosexVideoProber.class, MofosexJsProber.class);
            r.register(VideoSource.pornicom, PornicomUrlMatcher.class, PornicomJsProber.class);
            r.register(VideoSource.pornhost, PornhostVideoProber.class, PornhostJsProber.class);
            r.register(VideoSource.xvideos, XvideosVideoProber.class, XvideosJsProber.class);
            r.register(VideoSource.tube8, TubeVideoProber.class, TubeJsProber.class);
            r.register(VideoSource.xnxx, XnxxVideoProber.class, XnxxJsProber.class);
            // A null listener class registers no listener, so createListener returns null for this
            // source.
            r.register(VideoSource.soundcloud, SoundCloudVideoProber.class, null);
            r.register(VideoSource.ninegag, NineGagVideoProber.class, NineGagJsProber.class);
            r.register(VideoSource.ted, TedVideoProber.class, TedJsProber.class);
            r.register(VideoSource.imdb, ImdbVideoProber.class, ImdbJsProber.class);
            r.register(VideoSource.odnok, OdnokVideoProber.class, OdnokJsProber.class);
            r.register(VideoSource.redtube, RedtubeVideoProber.class, RedtubeJsProber.class);
            r.register(VideoSource.xtube, XtubeVideoProber.class, XtubeListener.class);
            return r;
        }
    };
    /**
     * Both tables are keyed by the VideoSource ordinal; a source with no entry yields null from
     * get.
     */
    private final SparseArray<Class<? extends Prober>> proberTypes = new SparseArray<>();
    private final SparseArray<Class<? extends PageListener>> listenerTypes = new SparseArray<>();

    /**
     * Private, so every caller goes through getInstance and shares the one registered table.
     */
    private ProberFactory() {
    }

    public static ProberFactory getInstance() {
        return instance.get();
    }

    public PageListener createListener(Context context, VideoSource source, ProberRegistry registry) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // A source registered without a listener, or not registered at all, gets null here rather
        // than an exception.
        Class<? extends PageListener> cls = listenerTypes.get(source.ordinal());
        if (cls == null)
            return null;
        PageListener listener;
        try {
            // The Context constructor wins. Only a NoSuchMethodException falls back to the
            // no-argument constructor, and if that one is missing or not accessible, newInstance
            // throws.
            Constructor<? extends PageListener> constructor = cls.getConstructor(Context.class);
            listener = constructor.newInstance(context);
        } catch (NoSuchMethodException ignored) {
            listener = cls.newInstance();
        }
        // setBridgeName is called only when a registry is given; with a null registry the listener
        // is returned without it.
        if ((listener != null) && listener instanceof JsInjector && registry != null) {
            ((JsInjector) listener).setBridgeName(registry.getBridgeName(source));
        }
        return listener;
    }

    public Prober createProber(Context context, VideoSource source) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Class<? extends Prober> cls = proberTypes.get(source.ordinal());
        // Unlike createListener, an unregistered source is an error here, raised as an unchecked
        // IllegalStateException.
        if (cls == null)
            throw new IllegalStateException("not URLProber implements for source " + source);
        try {
            Constructor<? extends Prober> constructor = cls
                    .getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (NoSuchMethodException ignored) {
            return cls.newInstance();
        }
    }

    /**
     * A second call for the same source replaces its prober class, but replaces the listener only
     * when the new one is non-null, so passing null keeps an earlier listener; synchronized
     * serialises concurrent register calls.
     */
    public synchronized void register(VideoSource source, Class<? extends Prober> probCls,
                                      Class<? extends PageListener> listener) {
        proberTypes.put(source.ordinal(), probCls);
        if (listener != null)
            listenerTypes.put(source.ordinal(), listener);
    }
}
