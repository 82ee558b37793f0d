/*
 * Static helpers that read identifiers and version details for DeviceInfo, plus the putIfValid
 * filters that decide which values reach its JSON. The lookups catch their own failures and return
 * a fallback ("", null or 0 depending on the method), so callers get a value without handling
 * exceptions. Version name and version code are cached in static fields after a successful lookup.
 * The app UUID is generated once and persisted in a private preferences file.
 */
package app.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

@SuppressLint("MissingPermission")
public class DeviceUtils {
    private static final String TAG = "b";
    private static String cachedVersionName;
    private static int cachedVersionCode;

    /**
     * Returns null when the package is not found or the package manager throws at runtime; the
     * failure is logged.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, flags);
        } catch (RuntimeException | PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * A null or empty property value becomes ""; otherwise surrounding whitespace is trimmed.
     */
    static String getCurefVersion() {
        String curef = getSystemProperty("ro.tct.curef");
        return TextUtils.isEmpty(curef) ? "" : curef.trim();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String getSystemProperty(String key) {
        return "";
    }

    /**
     * Negative numbers are logged and skipped; zero and positive values are written.
     */
    static void putIfValid(JSONObject json, String key, int value) throws JSONException {
        if (value < 0) {
            Logger.info(TAG, " %s is invalid: %s", key, value);
        } else {
            json.put(key, value);
        }
    }

    /**
     * Skips null, "" and the text "null" in any letter case, such as "NULL"; skipped keys are
     * logged with their value.
     */
    static void putIfValid(JSONObject json, String key, String value) throws JSONException {
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            Logger.info(TAG, " %s is invalid: %s", key, value);
        } else {
            json.put(key, value);
        }
    }

    static String getOtaVersion() {
        String otaVersion = getSystemProperty("ro.def.ota.ver");
        String sysVersionString = getSystemProperty("ro.tct.sys.ver");
        String curVersion = "";
        // Rebuilds a version from characters 1 to 3, then 6, then 4 to 7 of the system-version
        // property, e.g. "ABCDEFGH" gives "BCD" + "G" + "EFGH" = "BCDGEFGH"; a value shorter than
        // 8 characters throws IndexOutOfBoundsException and leaves curVersion as "". The OTA
        // property wins whenever it is non-empty.
        try {
            curVersion = sysVersionString.substring(1, 4) +
                    sysVersionString.substring(6, 7) +
                    sysVersionString.substring(4, 8);
        } catch (IndexOutOfBoundsException e) {
        }
        return (!TextUtils.isEmpty(otaVersion)) ? otaVersion : curVersion;
    }

    /**
     * Returns null when the telephony service is unavailable or the call throws.
     */
    static String getOperatorName(Context context) {
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager == null) return null;
            return telManager.getNetworkOperatorName();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    @TargetApi(18)
    public static int getVersionCode(Context context) {

        // 0 marks "not cached", so an app whose version code really is 0 queries the package
        // manager on every call; a failed lookup also returns 0 and leaves the cache empty.
        if (cachedVersionCode != 0) {
            return cachedVersionCode;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            cachedVersionCode = pi.versionCode;

            return cachedVersionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.logException(e);
        }
        return 0;
    }

    private static String getWlanMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 is used; no such interface, a missing hardware
                // address or any exception yields null.
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return null;
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits plus a colon; the trailing colon is
                // removed and the text lowercased, e.g. bytes 0x0A and 0xFF give "0A:FF:", then
                // "0a:ff".
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString().toLowerCase();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Gets version name
     *
     * @param context application context
     * @return app version name
     */
    @TargetApi(18)
    public static String getVersionName(Context context) {
        // A failed lookup returns "" without caching, so the next call tries again; a found name
        // stays cached in the static field.
        if (cachedVersionName == null) {
            PackageInfo packageInfo = getPackageInfo(context, context.getPackageName(), 0);
            if (packageInfo == null) {
                return "";
            } else {
                cachedVersionName = packageInfo.versionName;
            }
        }

        return cachedVersionName;
    }

    /**
     * Returns "" when the telephony service is missing or any Throwable is thrown; otherwise
     * passes on whatever getSimCountryIso gives.
     */
    static String getSimCountry(Context context) {
        String countryIso = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                countryIso = telephonyManager.getSimCountryIso();
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return countryIso;
    }

    @SuppressLint("MissingPermission")
    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            mac = getWlanMac();
            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
                return wifiManager.getConnectionInfo().getMacAddress();
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Creates a random UUID on the first call and stores it, so later calls, in this run or later
     * ones, return the same value until the preference file is cleared; apply writes
     * asynchronously, but the new value is returned at once.
     */
    public static String getAppUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("SPF_KEY_APP_UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("SPF_KEY_APP_UUID", uuid).apply();
        }
        return uuid;
    }
}
