/*
 * Configures the download engine. configure registers DAO and downloader factories for videos and
 * media resources, plus the download callback, the notification presenter and a no-op request
 * listener. configureNetwork applies one fixed browser-style user agent to both the network config
 * and DeviceUtils, and installs NetworkMonitor as the network sensor.
 */
package com.vd.support;

import android.content.Context;

import com.vd.base.utils.DeviceUtils;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.MediaResourceDao;
import com.vd.vshining.video.MediaResourceDownloader;
import com.vd.vshining.video.NoOpRequestListener;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoDao;
import com.briteria.wink.AppConfig;
import com.briteria.wink.NetConfig;
import com.briteria.wink.module.WinkModule;

public class TubeWinkModule implements WinkModule {

    @Override
    public void configure(Context context, AppConfig config) {
        config.register(Video.class, new VideoDao.VideoDaoFactory(context));

        // MediaResource gets two registrations: a downloader factory here and a DAO factory on the
        // next line.
        config.register(MediaResource.class, new MediaResourceDownloader.MediaResourceDownloaderFactory());
        config.register(MediaResource.class, new MediaResourceDao.MediaResourceDaoFactory(context));

        config.register(new DownloadCallback());
        config.register(new NotificationPresenter(context));
        config.register(new NoOpRequestListener());
    }

    @Override
    public void configureNetwork(Context context, NetConfig config) {
        String userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MTC19T; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.117 Mobile Safari/537.36";
        config.setUserAgent(userAgent);
        config.setDebug(true);
        // The same user agent string is stored in DeviceUtils, so other code reading it there sees
        // the value the engine uses.
        DeviceUtils.setUserAgent(userAgent);

        config.setNetworkSensor(new NetworkMonitor());
    }
}
