/*
 * Fetches remote string settings for a set of registered keys at most once a day and saves them in
 * shared preferences. refresh first registers the default keys in a static map. fetchIfNeeded then
 * checks the stored last-fetch time, connectivity and the fetching flag before it starts a
 * background thread. That thread runs fetchConfig, which signs device fields, POSTs them as a form
 * body through requestConfig and keeps only returned items whose key was asked for; saveConfig
 * then stores them. The defaults map and the fetching flag are static, so every caller in the
 * process shares them.
 */
package com.briteria.common.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briteria.common.util.DeviceInfo;
import com.briteria.common.util.PrefsUtil;
import com.briteria.common.util.SignUtil;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudConfig {

    /**
     * One day in milliseconds (86,400,000); no new request is made until more than this has passed
     * since the stored fetch time.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    /**
     * True while a fetch thread runs; it is claimed with compareAndSet so at most one fetch is in
     * flight, and that thread clears it when done.
     */
    public static AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * Only the key set is used here, as the list of keys that refresh asks the server for.
     */
    private static final HashMap<String, String> defaults = new HashMap<>(16);

    /**
     * Builds "k=v" pairs joined by "&" in the map's iteration order, so {keys=a, pkg=p} can give
     * "keys=a&pkg=p" or the reverse. Each pair gets a leading "&" that substring(1) cuts from the
     * first, so params must hold at least one entry or substring throws.
     */
    public static String buildQuery(HashMap<String, String> params) {
        String str = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            str = str + "&" + entry.getKey() + "=" + entry.getValue();
        }
        Logger.d("Cloud_Service",str.substring(1));
        return str.substring(1);
    }

    /**
     * Returns null for a null or empty set; otherwise it joins the names with "|" in the set's
     * iteration order, e.g. {"a","b"} gives "a|b".
     */
    private static String joinKeys(Set<String> keys) {
        if (null == keys || keys.size() == 0) {
            return null;
        }

        StringBuilder s = new StringBuilder();
        for (String name : keys) {
            s.append(name);
            s.append("|");
        }

        // Every name was followed by "|", so dropping the last one leaves separators only between
        // names.
        s.deleteCharAt(s.lastIndexOf("|"));

        return s.toString();
    }

    /**
     * Registers the default keys and fetches their remote values when due.
     *
     * @param context Android Context
     */
    public static void refresh(Context context) {
        applyDefaults(context);
        fetchIfNeeded(context, defaults.keySet());
    }

    /**
     * Puts the request fields into map, plus a signature over keyList, country, model and package
     * name. The signature takes them in exactly that list order.
     */
    public static void addCommonParams(Context context, String keyList, HashMap<String, String> map) {
        String model = DeviceInfo.getModel();
        String country = DeviceInfo.getSimCountry(context);
        String pkg = context.getPackageName();
        if (pkg != null) {
            pkg = pkg.replace(" ", "");
        }

        List<String> paramsList = new ArrayList<>();
        paramsList.add(keyList);
        paramsList.add(country);
        paramsList.add(model);
        paramsList.add(pkg);
        String sign = SignUtil.signParams(paramsList);

        map.put("keys", keyList);
        map.put("model", model);
        map.put("country", country);
        map.put("pkg", pkg);
        map.put("sign", sign);
    }

    /**
     * 按需加载广告配置,防止频繁调用
     *
     * @param context
     */
    private static void fetchIfNeeded(final Context context, final Set<String> keys) {
        if (keys == null || keys.size() <= 0) {
            return;
        }

        long lastFetch = PrefsUtil.getPref(context, "KEY_LAST_GET_ADCONFIG_TIME", 0L);
        // The flag is tested last, so it is claimed only when the time and network checks have
        // passed. If it were claimed first and a check then failed, it would stay true with no
        // thread to clear it. On first run lastFetch is 0, so the elapsed time is far over one
        // day.
        if ((System.currentTimeMillis() - lastFetch > UPDATE_INTERVAL_MS) &&
                isNetworkAvailable(context) && fetching.compareAndSet(false, true)) {

            // The time is saved before the thread starts, so a request that fails or returns
            // nothing still holds off the next attempt for a full day.
            PrefsUtil.putPref(context, "KEY_LAST_GET_ADCONFIG_TIME", System.currentTimeMillis());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //do network
                    saveConfig(context, fetchConfig(context, keys));
                    // Cleared on the worker thread after the results are stored, so the next due
                    // fetch can claim the flag.
                    fetching.set(false);
                }
            }).start();
        }
    }

    private static void putDefault(String key, String value) {
        defaults.put(key, value);
    }

    /**
     * 从远端获取广告配置
     *
     * @param context
     * @param keys
     */
    public static ArrayList<ConfigItem> fetchConfig(Context context, Set<String> keys) {

        String keyList = joinKeys(keys);
        // With no keys there is nothing to request, so the method returns null and makes no
        // network call.
        if (keyList == null) {
            return null;
        }

        HashMap<String, String> map = new HashMap<>();
        addCommonParams(context, keyList, map);

        ArrayList<ConfigItem> items = requestConfig(map);
        ArrayList<ConfigItem> result = new ArrayList<>();
        // requestConfig never returns null; on failure it gives an empty or partial list. Items
        // with a null key, or a key that was not requested, are dropped.
        for (ConfigItem item : items) {
            if (item.key != null && keys.contains(item.key)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * A key/value pair from the response; its fields are package-private and only the constructor
     * sets them.
     */
    public static class ConfigItem {
        String key;
        String value;

        public ConfigItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Returns the items parsed so far. An error status, a code other than "0", or any exception
     * yields an empty or partly filled list, never null.
     */
    private static ArrayList<ConfigItem> requestConfig(HashMap<String,String> params) {
        HttpURLConnection conn= null;
        InputStream in = null;
        ArrayList<ConfigItem> result = new ArrayList<>();
        ByteArrayOutputStream baos = null;
        try {
            String urlPath = "https://api.config-service.example/api/v1/config/keys";
            URL url = new URL(urlPath);
            conn= (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 5000 ms; the resulting exception is
            // caught and the list built so far is returned.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            conn.setRequestMethod("POST");//POST方式提交

            // The form body must be written before getResponseCode, because that call sends the
            // request and reads the status.
            conn.getOutputStream().write(buildQuery(params).getBytes());

            // 响应状态码
            int code = conn.getResponseCode();
            // Integer division groups statuses by hundreds. 200 and 204 give 2 and go on; 304
            // gives 3 and 500 gives 5, and both return the empty list.
            int groupCode = code / 100;
            if (groupCode != 2) {
                //错误响应码
                Logger.d("Cloud_Service",code+"");
                return result;
            }

            in = conn.getInputStream();
            //存放数据的小池子
            baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];//1K
            int len;
            while ((len=in.read(buff))!=-1) {
                baos.write(buff, 0, len);//放进小池子
            }
            // The body is read in 1024-byte chunks and then decoded as UTF-8 in one step.
            JSONObject jsonObject = new JSONObject(baos.toString("UTF-8"));
            Logger.d("Cloud_Service",jsonObject.toString());
            baos.close();

            String resultCode = jsonObject.getString("code");
            // Success is a "code" of "0". The items are read from data.configuration, an array of
            // objects with "key" and "value" strings.
            if (resultCode.equals("0")) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("configuration");
                int length = jsonArray.length();
                // If an element lacks "key" or "value", getString throws, and the items added
                // before it stay in the returned list.
                for(int i=0;i< length;i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String key = item.getString("key");
                    String value = item.getString("value");
                    result.add(new ConfigItem(key, value));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including the early return on a bad status, so
            // streams and the connection are released each time.
            if(baos!=null){
                try {
                    baos.close();
                } catch (Exception e) {}
            }
            if(in!=null){
                try {
                    in.close();
                } catch (Exception e) {}
            }
            if(conn!=null){
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * 初始化默认值
     *
     * @param context
     */
    private static void applyDefaults(Context context) {
        // Registers the only default key; its value is not written to preferences here.
        putDefault("key_website_more", "false");
    }

    /**
     * 保存到pref
     *
     * @param context
     * @param data
     */
    private static void saveConfig(Context context, List<ConfigItem> data) {

        if (context == null) {
            return;
        }

        // Each value is stored as a String preference under its own key and overwrites any older
        // value.
        for (ConfigItem item : data) {
            PrefsUtil.putPref(context, item.key, item.value);
        }
    }

    /**
     * Any active NetworkInfo counts as available. The call needs the ACCESS_NETWORK_STATE
     * permission; the annotation only silences lint.
     */
    @SuppressLint("MissingPermission")
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return true;
        }
    }
}
