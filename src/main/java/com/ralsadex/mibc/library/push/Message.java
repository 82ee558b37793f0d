/*
 * Holds one push message. parse fills the fields from a JSON payload, and writeToParcel with the
 * Parcel constructor carries the message between Android components. Parsing gives each missing
 * key a default and shifts show times by the device's raw timezone offset. It merges the
 * customData and activityExtras objects into their maps, then builds the activity intent and
 * records any service or broadcast action. Subclasses change how the start intent is built by
 * overriding the resolve methods that parse calls. The write and read paths depend on the same
 * field order, so they must change together.
 */
package com.ralsadex.mibc.library.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Message implements Parcelable {
    /**
     * Format number for this class; MessageV2 declares its own static value 2, which hides this
     * one rather than overriding it.
     */
    static final int MESSAGE_VERSION = 1;

    /**
     * Values for messageType; parse turns a missing messageType into MESSAGETYPE_NORMAL.
     */
    public static final int MESSAGETYPE_NORMAL = 0;
    public static final int MESSAGETYPE_BIGTEXTSTYLE = 1;
    public static final int MESSAGETYPE_BIGPICTURESTYLE = 2;
    public static final int MESSAGETYPE_HANGUP = 3;

    // 消息序列号
    public Integer id;
    // 标题
    public String title;
    // 简短描述
    public String content;
    // 消息到达时是否铃声提醒
    public boolean ring = true;
    // 消息到达时是否振动提醒
    public boolean vibrate = true;
    // 消息是否可清除
    public boolean clearable = true;
    // 当客户端成功接收到一条消息后做什么
    public int action = 1;
    // 消息内容版本
    public int protocolVersion = -1;
    // 是否需要非 WiFi 网络用户确认
    public boolean nonWifiConfirm = false;
    // 消息展示开始时间
    public long startShowTime = -1;
    // 消息展示结束时间
    public long endShowTime = -1;

    // 跳转Url
    public String url;
    // App自定义数据
    public Map<String, String> customData = new HashMap<>();
    // 消息等级
    public String level;
    // 锁屏显示
    public boolean showOnLockScreen;
    // 通知图标地址
    public String iconUrl;
    // 消息类型 0 常规  1 样式：Text  2 样式：Pic  3 不主动展示
    public int messageType;
    // 大图地址
    public String imageUrl;

    /**
     * Built by parse and written into the Parcel like the other fields; the transient modifier
     * plays no part in the Parcel transfer.
     */
    public transient Intent startActivityIntent;
    /**
     * These hold only the action string from the service or broadcast object, not a full intent.
     */
    public String startServiceIntent;
    public String startBroadcastIntent;

    // 跳转到App时指定的Activity
    public String activity;
    // Activity extras数据
    public Map<String, String> activityExtras = new HashMap<>();

    /**
     * Only the resolve methods in parse set these to true, and parse never resets them, so a
     * second parse on the same instance keeps an earlier true.
     */
    public boolean isStartService = false;
    public boolean isStartBroadcast = false;

    public Message() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
     * read onto the wrong bytes.
     */
    protected Message(Parcel in) {
        // readValue pairs with writeValue, so a null id comes back as null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        content = in.readString();
        ring = in.readByte() != 0;
        vibrate = in.readByte() != 0;
        clearable = in.readByte() != 0;
        action = in.readInt();
        protocolVersion = in.readInt();
        nonWifiConfirm = in.readByte() != 0;
        startShowTime = in.readLong();
        endShowTime = in.readLong();
        activity = in.readString();
        // Each map arrives as its entry count followed by alternating key and value strings; the
        // count also presizes the HashMap.
        int size = in.readInt();
        activityExtras = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            activityExtras.put(key, value);
        }
        url = in.readString();
        size = in.readInt();
        customData = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            customData.put(key, value);
        }
        level = in.readString();
        showOnLockScreen = in.readByte() != 0;
        iconUrl = in.readString();
        imageUrl = in.readString();
        // A null written by writeParcelable reads back as null here.
        startActivityIntent = in.readParcelable(Intent.class.getClassLoader());
        messageType=in.readInt();
        startServiceIntent = in.readString();
        startBroadcastIntent = in.readString();
        isStartService = in.readByte() != 0;
        isStartBroadcast = in.readByte() != 0;
    }

    /**
     * Subtracts the default zone's raw offset, which ignores daylight saving, while -1 (unset) and
     * 0 pass through unchanged. With a UTC+8 zone, 100000000 becomes 100000000 - 28800000 =
     * 71200000.
     */
    private long applyTimezoneOffset(long time) {
        if (time == -1 || time == 0) {
            return time;
        }

        return time - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Targets one component by package and class name. NEW_TASK lets the intent start from a
     * context that is not an activity, and CLEAR_TOP drops activities above an existing instance
     * of the target in its task.
     */
    public static Intent createExplicitIntent(String packageName, String className) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns null when the package manager has no launch intent for this app's package, and in
     * that case no flags are set.
     */
    public static Intent createLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * A null or empty packageName leaves the intent free to match components in any package.
     */
    private void resolveIntentPackage(Intent intent, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
    }

    /**
     * Iterates categoryList directly, so the list must not be null; an empty list adds no
     * categories.
     */
    Intent createImplicitIntent(String packageName, String action, List<String> categoryList) {
        Intent intent = new Intent();
        intent.setAction(action);
        for (String category : categoryList) {
            intent.addCategory(category);
        }
        resolveIntentPackage(intent, packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected void parse(Context context, JSONObject jsonObject) {
        // A missing id becomes -1, so id is null only on a message that was never parsed or that
        // was parceled with a null id.
        id = jsonObject.optInt("id", -1);
        title = jsonObject.optString("title", "");
        content = jsonObject.optString("content", "");
        ring = jsonObject.optBoolean("ring", true);
        vibrate = jsonObject.optBoolean("vibrate", true);
        clearable = jsonObject.optBoolean("clearable", true);
        action = jsonObject.optInt("action", 1);
        // Defaults to 1 here, while the field initializer is -1, so -1 marks a message that never
        // went through parse.
        protocolVersion = jsonObject.optInt("protocolVersion", 1);
        nonWifiConfirm = jsonObject.optBoolean("nonWifiConfirm", false);
        // Missing times stay -1 because applyTimezoneOffset passes -1 through unchanged.
        startShowTime = applyTimezoneOffset(jsonObject.optLong("startShowTime", -1));
        endShowTime = applyTimezoneOffset(jsonObject.optLong("endShowTime", -1));
        url = jsonObject.optString("url", "");
        // Entries are merged into the existing map rather than replacing it, and a repeated key
        // takes the new value.
        parseIntoMap(customData, jsonObject, "customData");
        level = jsonObject.optString("level", "app");
        showOnLockScreen = jsonObject.optBoolean("showOnLockScreen", true);
        iconUrl = jsonObject.optString("iconUrl", "");
        // Read from the key imgUrl, not imageUrl.
        imageUrl = jsonObject.optString("imgUrl", "");
        // Must run before resolveStartActivityIntent below, which copies activityExtras into the
        // intent's extras.
        parseIntoMap(activityExtras, jsonObject, "activityExtras");
        activity = jsonObject.optString("activity", "");
        startActivityIntent = resolveStartActivityIntent(context, jsonObject);
        // These two calls also set isStartService and isStartBroadcast as a side effect.
        startServiceIntent = resolveStartServiceIntent(context, jsonObject);
        startBroadcastIntent = resolveStartBroadcastIntent(context, jsonObject);
        messageType = jsonObject.optInt("messageType",0);
    }

    /**
     * Accepts the named value either as a nested JSON object or as a string that contains JSON.
     * getJSONObject throws for a string, so the catch retries by parsing the string's text. If
     * that also fails, the stack trace is printed and target stays as it was. A missing name does
     * nothing.
     */
    void parseIntoMap(Map<String, String> target, JSONObject jsonObject, String name) {
        if (jsonObject.has(name)) {
            try {
                JSONObject object = jsonObject.getJSONObject(name);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values that are not strings are stored as their text, so a number 1 becomes
                    // the string 1.
                    String value = object.optString(key, "");
                    target.put(key, value);
                }
            } catch (JSONException e) {
                try {
                    String string = jsonObject.getString(name);
                    JSONObject object = new JSONObject(string);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = object.optString(key, "");
                        target.put(key, value);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty or missing activity gives the app's launch intent. Otherwise the name is used as a
     * class in this app's own package. Extras come from activityExtras as parse has already filled
     * it.
     */
    protected Intent resolveStartActivityIntent(Context context, JSONObject jsonObject) {
        Intent intent;
        String activity = jsonObject.optString("activity", "");
        if (TextUtils.isEmpty(activity)) {
            intent = createLaunchIntent(context);
        } else {
            String packageName = context.getPackageName();
            intent = createExplicitIntent(packageName, activity);
        }
        for (Map.Entry<String, String> entry : activityExtras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    /**
     * Returns an empty string both when there is no broadcast object and when the object has no
     * action, so only isStartBroadcast tells the two cases apart.
     */
    protected String resolveStartBroadcastIntent(Context context, JSONObject jsonObject) {
        String action = "";
        JSONObject broadcast = jsonObject.optJSONObject("broadcast");
        if (broadcast != null) {
            isStartBroadcast = true;
            action = broadcast.optString("action", "");
        }
        return action;
    }

    /**
     * Unlike the broadcast case, a missing service object yields null, while a service object
     * without an action yields an empty string.
     */
    protected String resolveStartServiceIntent(Context context, JSONObject jsonObject) {
        JSONObject service = jsonObject.optJSONObject("service");
        String action = null;
        if (service != null) {
            isStartService = true;
            action = service.optString("action", "");
        }
        return action;
    }

    @Override
    public String toString() {
        // Includes every field except isStartService and isStartBroadcast.
        return "Message{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", ring=" + ring +
                ", vibrate=" + vibrate +
                ", clearable=" + clearable +
                ", action=" + action +
                ", protocolVersion=" + protocolVersion +
                ", nonWifiConfirm=" + nonWifiConfirm +
                ", startShowTime=" + startShowTime +
                ", endShowTime=" + endShowTime +
                ", activity='" + activity + '\'' +
                ", activityExtras=" + activityExtras +
                ", url='" + url + '\'' +
                ", customData=" + customData +
                ", level='" + level + '\'' +
                ", showOnLockScreen=" + showOnLockScreen +
                ", iconUrl='" + iconUrl + '\'' +
                ", messageType='" + messageType + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", startServiceIntent='" + startServiceIntent + '\'' +
                ", startBroadcastIntent='" + startBroadcastIntent + '\'' +
                ", startActivityIntent=" + startActivityIntent +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag, so a null id can be written and restored.
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeByte((byte) (ring ? 1 : 0));
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeByte((byte) (clearable ? 1 : 0));
        dest.writeInt(action);
        dest.writeInt(protocolVersion);
        dest.writeByte((byte) (nonWifiConfirm ? 1 : 0));
        dest.writeLong(startShowTime);
        dest.writeLong(endShowTime);
        dest.writeString(activity);
        // Each map goes out as its size followed by key and value pairs, matching the read loops
        // in the constructor.
        dest.writeInt(activityExtras.size());
        for (Map.Entry<String, String> entry : activityExtras.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(url);
        dest.writeInt(customData.size());
        for (Map.Entry<String, String> entry : customData.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(level);
        dest.writeByte((byte) (showOnLockScreen ? 1 : 0));
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        // A null startActivityIntent is written as a null marker that reads back as null.
        dest.writeParcelable(startActivityIntent, flags);
        dest.writeInt(messageType);
        dest.writeString(startServiceIntent);
        dest.writeString(startBroadcastIntent);
        dest.writeByte((byte) (isStartService ? 1 : 0));
        dest.writeByte((byte) (isStartBroadcast ? 1 : 0));
    }

    /**
     * Parcelable requires this to rebuild instances; createFromParcel always constructs a plain
     * Message.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
