/*
 * Receives FCM callbacks. onMessageReceived logs the message when debug is on and passes only the
 * "data" entry of the data payload to FCMHelper.handlePushMessage. onNewToken reads the
 * application id of the default FirebaseApp and registers the token with device details on a
 * TaskExecutor thread. Any exception in onNewToken is logged and swallowed, so a bad token refresh
 * does not crash the service.
 */
package com.ralsadex.mibc.library.push.fcmwrapper;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;

import app.push.AppConfig;
import push.client.common.core.token.TokenManager;
import app.device.DeviceInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import app.util2.TaskExecutor;
import com.ralsadex.mibc.library.push.FCMHelper;

public class FirebaseMessagingServiceWrapper extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingServiceWrapper.class.getName();


    /**
     * Builds and registers on a background thread with the global AppConfig context rather than
     * the service; if that context is null the token is silently dropped.
     */
    private void sendTokenToServer(final String token, final String appId) {
        Logger.info(TAG, "refresh  token : %s ", token);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppConfig.getContext();
                if (context == null) {
                    return;
                }
                DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder();
                builder.setToken(token);
                builder.setAppId(appId);
                builder.fillDeviceInfo(context);

                DeviceInfo request = builder.build();
                TokenManager.getInstance().register(context, request);

            }
        });

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Logger.info(TAG, "FCM onMessageReceived");
        // The null check comes after super.onMessageReceived, so the base class receives the
        // message before it is validated.
        if (message == null) {
            Logger.error(TAG, "FCM onMessageReceived is null");
            return;
        }

        // The full message dump is built only in debug mode, so release builds skip the string
        // building.
        if (AppConfig.debug) {
            String str = "to:" + message.getTo() + "\n" +
                    "from:" + message.getFrom() + "\n" +
                    "messageId:" + message.getMessageId() + "\n" +
                    "messageType:" + message.getMessageType() + "\n" +
                    "sendTime:" + message.getSentTime() + "\n" +
                    "ttl:" + message.getTtl() + "\n" +
                    "collapseKey:" + message.getCollapseKey() + "\n" +
                    "data:" + message.getData() + "\n";

            Logger.info(TAG, "receive message:   %s ", str);

        }
        // An empty data map is rejected. If the map lacks a "data" key, Map.get returns null and
        // handlePushMessage receives null.
        if (message.getData().size() <= 0) {
            Logger.error(TAG, "FCM Message data payload data is empty");
            return;
        }

        // clients only parse the data payload
        FCMHelper.handlePushMessage(getApplicationContext(), message.getData().get("data"));

    }


    @Override
    public void onNewToken(String token) {
        try {


            // An empty token is only logged, and the code still goes on to register it.
            if (TextUtils.isEmpty(token)) {
                Logger.warn(TAG, "onNewToken  is null");
            }
            Logger.info(TAG, "onNewToken  = %s", token);
            // FirebaseApp.getInstance throws IllegalStateException when the default app is not
            // initialized; the catch below logs it and registration is skipped.
            FirebaseApp firebaseApp = FirebaseApp.getInstance();

            FirebaseOptions options = firebaseApp.getOptions();
            Logger.info(TAG, "FirebaseInstanceId getGcmSenderId: %s  ,  options getApplicationId = %s", options.getGcmSenderId(), options.getApplicationId());

            sendTokenToServer(token, options.getApplicationId());
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


}
