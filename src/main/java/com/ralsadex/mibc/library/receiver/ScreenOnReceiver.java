/*
 * Logs the action of each broadcast it receives and, for screen-on, records activity through
 * PushStats.logActive(0).
 */
package com.ralsadex.mibc.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

import app.device.PushStats;

public class ScreenOnReceiver extends BroadcastReceiver {
    private final static String TAG = ScreenOnReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Logger.info(TAG, "action :  %s", action);

        // Every action other than screen-on is only logged.
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                PushStats.logActive(0);
                break;
            default:
                break;
        }
    }
}
