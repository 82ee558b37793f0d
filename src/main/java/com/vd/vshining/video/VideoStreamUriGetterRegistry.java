/*
 * Maps each video source to the class that fetches its stream URLs and creates a fresh instance of
 * that class on demand. The singleton is built lazily with double-checked locking and filled with
 * all built-in mappings before it is published through the volatile field, so no thread sees a
 * partly filled registry. Getters are keyed by the enum constant's ordinal, and a source without a
 * mapping makes createGetter throw.
 */
package com.vd.vshining.video;

import android.content.Context;
import android.util.SparseArray;

import com.vd.vshining.video.dailymotion.DailyMotionStreamUriGetter;
import com.vd.vshining.video.mofosex.MofosexStreamUriGetter;
import com.vd.vshining.video.pornhost.PornhostStreamUriGetter;
import com.vd.vshining.video.pornhub.PhStreamUriGetter;
import com.vd.vshining.video.pornicom.PornicomStreamUriGetter;
import com.vd.vshining.video.soundcloud.SCStreamUriGetter;
import com.vd.vshining.video.tube.TubeStreamUriGetter;
import com.vd.vshining.video.twitter.TwitterStreamUriGetter;
import com.vd.vshining.video.vimeo.VimeoStreamUriGetter;
import com.vd.vshining.video.vine.VineStreamUriGetter;
import com.vd.vshining.video.xhamster.XhamsterStreamUriGetter;
import com.vd.vshining.video.xnxx.XnxxStreamUriGetter;
import com.vd.vshining.video.xvideos.XvideosStreamUriGetter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class VideoStreamUriGetterRegistry {
    private static volatile VideoStreamUriGetterRegistry instance;
    /**
     * Keys are VideoSource ordinals, which hold only for the enum in the running app; values are
     * classes, not instances.
     */
    private final SparseArray<Class<? extends VideoStreamUriGetter>> streamUriGetters;

    private VideoStreamUriGetterRegistry() {
        streamUriGetters = new SparseArray<>();
    }

    public static VideoStreamUriGetterRegistry getInstance() {
        // The first check skips locking once the instance exists; the second, under the lock,
        // stops two threads that both saw null from building two registries.
        if (instance == null) {
            synchronized (VideoStreamUriGetterRegistry.class) {
                if (instance == null) {
                    // publish only after all getters are registered
                    VideoStreamUriGetterRegistry registry = new VideoStreamUriGetterRegistry();
                    registry.registerGetter(VideoSource.dailymotion, DailyMotionStreamUriGetter.class);
                    registry.registerGetter(VideoSource.twitter, TwitterStreamUriGetter.class);
                    registry.registerGetter(VideoSource.vimeo, VimeoStreamUriGetter.class);
                    registry.registerGetter(VideoSource.pornhub, PhStreamUriGetter.class);
                    registry.registerGetter(VideoSource.pornicom, PornicomStreamUriGetter.class);
                    registry.registerGetter(VideoSource.xvideos, XvideosStreamUriGetter.class);
                    registry.registerGetter(VideoSource.xnxx, XnxxStreamUriGetter.class);
                    registry.registerGetter(VideoSource.tube8, TubeStreamUriGetter.class);
                    registry.registerGetter(VideoSource.pornhost, PornhostStreamUriGetter.class);
                    registry.registerGetter(VideoSource.xhamster, XhamsterStreamUriGetter.class);
                    registry.registerGetter(VideoSource.soundcloud, SCStreamUriGetter.class);
                    registry.registerGetter(VideoSource.vine, VineStreamUriGetter.class);
                    registry.registerGetter(VideoSource.mofosex, MofosexStreamUriGetter.class);
                    instance = registry;
                }
            }
        }
        return instance;
    }

    /**
     * Instantiates reflectively, preferring a public constructor taking a Context and falling back
     * to the no-arg one when there is none, so such a getter gets no context. Throws
     * IllegalStateException for an unregistered source, which MediaResourceUrlFetcher catches and
     * logs.
     */
    public VideoStreamUriGetter createGetter(Context context, VideoSource source) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Class<? extends VideoStreamUriGetter> clz = streamUriGetters.get(source.ordinal());
        if (clz == null)
            throw new IllegalStateException("not VideoStreamUriGetter implements for source " + source);
        try {
            Constructor<? extends VideoStreamUriGetter> constructor = clz.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (NoSuchMethodException e) {
            // fall back to the no-arg constructor
        }

        return clz.newInstance();
    }

    /**
     * Replaces any existing mapping for the source and returns the previous class, or null if
     * there was none.
     */
    public synchronized Class<? extends VideoStreamUriGetter> registerGetter(VideoSource source, Class<? extends VideoStreamUriGetter> clz) {
        Class<? extends VideoStreamUriGetter> prev = streamUriGetters.get(source.ordinal());
        streamUriGetters.put(source.ordinal(), clz);
        return prev;
    }

}
