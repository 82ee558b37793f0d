// Stand-in for Firebase's RemoteMessage (Firebase is not served here): a delivered message read from
// the extras of the MESSAGING_EVENT intent (google.* fields plus the data payload).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getTo() { return bundle.getString("google.to"); }
    public String getFrom() { return bundle.getString("from"); }
    public String getMessageId() { return bundle.getString("google.message_id"); }
    public String getMessageType() { return bundle.getString("message_type"); }
    public String getCollapseKey() { return bundle.getString("collapse_key"); }
    public long getSentTime() { return bundle.getLong("google.sent_time"); }
    public int getTtl() { return bundle.getInt("google.ttl"); }

    /**
     * Unlike Firebase's RemoteMessage, which also leaves out keys starting with "gcm.", this stub
     * keeps such string extras in the data map.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object v = bundle.get(key);
            if (v instanceof String && !key.startsWith("google.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) v);
            }
        }
        return data;
    }
}
