/*
 * Extends Message for payloads whose activity key holds an object that describes the start intent;
 * all other parsing comes from Message.parse, which calls this override.
 */
package com.ralsadex.mibc.library.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class MessageV2 extends Message {
    /**
     * Hides Message.MESSAGE_VERSION; because the field is static, the value read depends on the
     * class named, not on the instance.
     */
    static final int MESSAGE_VERSION = 2;
    /**
     * When activity is an object, builds the intent from its action, targetPackageName (defaulting
     * to this app), className, categories and extras; activityExtras is not copied here, unlike in
     * Message. A missing activity, or one given as a plain string, falls back to the launch
     * intent.
     */
    @Override
    protected Intent resolveStartActivityIntent(Context context, JSONObject jsonObject) {
        Intent intent = new Intent();
        JSONObject activity = jsonObject.optJSONObject("activity");
        if (activity != null) {
            String action = activity.optString("action");
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }

            String targetPackageName = activity.optString("targetPackageName", "");
            if (TextUtils.isEmpty(targetPackageName)) {
                targetPackageName = context.getPackageName();
            }
            // The package is always set, so even without className the intent only resolves inside
            // that package.
            intent.setPackage(targetPackageName);

            String className = activity.optString("className", "");
            if (!TextUtils.isEmpty(className)) {
                ComponentName componentName = new ComponentName(targetPackageName, className);
                intent.setComponent(componentName);
            }

            JSONArray array = activity.optJSONArray("categories");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String category = array.optString(i);
                    // Empty category entries are skipped.
                    if (!TextUtils.isEmpty(category)) {
                        intent.addCategory(category);
                    }
                }
            }

            JSONObject extras = activity.optJSONObject("extras");
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every extra is put as a String, whatever its JSON type.
                    String value = extras.optString(key, "");
                    intent.putExtra(key, value);
                }
            }
        } else {
            intent = createLaunchIntent(context);
        }
        // Applies on both branches and replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String toString() {
        return "MessageV2{} " + super.toString();
    }

}
