/*
 * Receives the broadcast that ShortcutHelper's pin request sends back once the launcher creates
 * the shortcut, and only logs it.
 */
package app.util2;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

@TargetApi(26)
public class ShortcutCreateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //the pending intent return when shortcut is created
        Logger.log("ShortCut", "ShortCutCreateReceiver onReceive");
    }
}
