/*
 * Static entry points for push reporting. logActive forwards to the ActiveReporter singleton, and
 * reportPushMsg sends a t_push_msg event through AppConfig on the caller's thread. uploadPushMsg
 * builds a PushLogEntity and passes its JSON to PushClient's API inside a TaskExecutor task.
 */
package app.device;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.push.AppConfig;

import app.push.client.PushClient;

import app.util.Logger;

import app.util2.TaskExecutor;
import com.ralsadex.mibc.library.push.Message;

import java.util.HashMap;

public class PushStats {
    public static void logActive(int event) {
        ActiveReporter.getInstance().logActive(event);
    }

    /**
     * Message fields are sent as their String.valueOf text; showOnLockScreen maps true to "1" and
     * false to "2", and the app id falls back to "0" when nothing is stored.
     */
    public static void reportPushMsg(Context context, Message message, String result) {
        String appId = PreferenceManager.getDefaultSharedPreferences(context).getString("FIREBASEAPPLICATIONID", "0");
        HashMap<String, String> params = new HashMap<>();
        params.put("pv", "v7.0.0.0.0325.1");
        params.put("pchn", "GP");
        params.put("pnrlx", String.valueOf(message.action));
        params.put("apd", appId);
        params.put("prwbs", String.valueOf(message.id));
        params.put("pqdzsys", String.valueOf(message.messageType));
        String showOnLockScreen = "2";
        if (message.showOnLockScreen) showOnLockScreen = "1";
        params.put("spsfzs", showOnLockScreen);
        params.put("khdxxjg", result);
        AppConfig.sendEvent("t_push_msg", params);
    }

    public static void uploadPushMsg(final String type, final String messageId) {
        Logger.info("Stats", "uploadPushMsg ");
        // The work runs in a TaskExecutor task; any exception from building the JSON or from the
        // upload is logged inside the task and never reaches the caller.
        TaskExecutor.execute(new Runnable() {
            public void run() {
                try {
                    PushLogEntity.PushLogEntityBuilder builder = new PushLogEntity.PushLogEntityBuilder();
                    builder.setType(type);
                    builder.setMessageId(messageId);
                    String json = builder.build().toJson();
                    if (!TextUtils.isEmpty(json)) {
                        PushClient.getApi().uploadPushLog(json);
                        return;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }
}
