package com.briteria.wink.module;

import android.content.Context;

import com.briteria.wink.AppConfig;
import com.briteria.wink.NetConfig;

/**
 * Configures the engine at start: DAO and helper factories, listeners, network settings.
 */
public interface WinkModule {

    void configure(Context context, AppConfig config);

    void configureNetwork(Context context, NetConfig config);
}
