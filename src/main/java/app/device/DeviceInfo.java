/*
 * Gathers a snapshot of device, locale, app and carrier details and serialises it to a compact
 * JSON string with short keys. DeviceInfoBuilder.fillDeviceInfo pulls most values from Android
 * APIs and DeviceUtils, while token and appId come only through their setters. build then returns
 * the builder's single instance. toJson passes each field through DeviceUtils.putIfValid, so empty
 * or "null" strings and negative numbers are left out, and equals compares two snapshots by the
 * hash of that JSON.
 */
package app.device;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.LocationUtils;

public class DeviceInfo {
    private String token;
    private String androidId;
    private String mac;
    private String imCountryCode;// 国码
    private String appId;
    private String uuid;
    private String model;
    private String language;
    private String country;
    private String locationAddress;
    private int appVersionCode;
    private String appVersionName;
    private int osVersionCode;
    private String osVersionName;
    private String screenResolution;
    private String carrierUnit;
    private String carrierUnitVersion;
    private String sdkVersion;
    private String operator;
    private String brand;

    /**
     * Content reflects the field values at call time; "prcn" is the constant 2 and is always
     * written. When no location was found locationAddress holds "", which putIfValid drops, so
     * "gs" is absent rather than empty; a version code of 0 is still written because only
     * negatives are skipped.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        DeviceUtils.putIfValid(json, "tok", token);
        DeviceUtils.putIfValid(json, "ad", androidId);
        DeviceUtils.putIfValid(json, "mc", mac);
        DeviceUtils.putIfValid(json, "apd", appId);
        DeviceUtils.putIfValid(json, "ud", uuid);
        DeviceUtils.putIfValid(json, "m", model);
        DeviceUtils.putIfValid(json, "l", language);
        DeviceUtils.putIfValid(json, "geo", country);
        DeviceUtils.putIfValid(json, "gs", locationAddress);
        DeviceUtils.putIfValid(json, "ic", imCountryCode);
        DeviceUtils.putIfValid(json, "ve", appVersionCode);
        DeviceUtils.putIfValid(json, "vn", appVersionName);
        DeviceUtils.putIfValid(json, "o", osVersionCode);
        DeviceUtils.putIfValid(json, "osv", osVersionName);
        DeviceUtils.putIfValid(json, "hw", screenResolution);
        DeviceUtils.putIfValid(json, "cu", carrierUnit);
        DeviceUtils.putIfValid(json, "cv", carrierUnitVersion);
        DeviceUtils.putIfValid(json, "prcn", 2);
        DeviceUtils.putIfValid(json, "sdv", sdkVersion);
        DeviceUtils.putIfValid(json, "nw", operator);
        DeviceUtils.putIfValid(json, "b", brand);
        return json.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on matching hashCode values of the two JSON strings, so field values
        // decide rather than identity; if either serialisation throws JSONException the result
        // falls back to Object identity.
        DeviceInfo other = (DeviceInfo) obj;
        boolean result;
        try {
            result = toJson().hashCode() == other.toJson().hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
            result = super.equals(obj);
        }
        return result;
    }

    /**
     * Holds one DeviceInfo that every setter writes into and build returns, so calls made after
     * build still change the returned object.
     */
    public static class DeviceInfoBuilder {
        private DeviceInfo deviceInfo = new DeviceInfo();

        /**
         * Fills every field except token and appId, so it can run before or after their setters in
         * any order; sdkVersion is set to a fixed string rather than read from the device.
         */
        public DeviceInfoBuilder fillDeviceInfo(Context context) {
            deviceInfo.androidId = DeviceUtils.getAndroidId(context);
            deviceInfo.mac = DeviceUtils.getMacAddress(context);
            deviceInfo.imCountryCode = DeviceUtils.getSimCountry(context);
            deviceInfo.uuid = DeviceUtils.getAppUuid(context);
            deviceInfo.model = Build.MODEL;
            deviceInfo.language = Locale.getDefault().getLanguage();
            deviceInfo.country = Locale.getDefault().getCountry();
            // Only the value LocationUtils.getCountryCode derives from the best location is kept;
            // with no location the field becomes "".
            Location location = LocationUtils.getBestLocation(context);
            if (location != null) {
                deviceInfo.locationAddress = LocationUtils.getCountryCode(context, location);
            } else {
                deviceInfo.locationAddress = "";
            }
            deviceInfo.appVersionCode = DeviceUtils.getVersionCode(context);
            deviceInfo.appVersionName = DeviceUtils.getVersionName(context);
            deviceInfo.osVersionCode = Build.VERSION.SDK_INT;
            deviceInfo.osVersionName = Build.VERSION.RELEASE;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Width then height in pixels for the current orientation, e.g. 1080 and 2340 give
            // "1080x2340".
            deviceInfo.screenResolution = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
            deviceInfo.carrierUnit = DeviceUtils.getCurefVersion();
            deviceInfo.carrierUnitVersion = DeviceUtils.getOtaVersion();
            deviceInfo.operator = DeviceUtils.getOperatorName(context);;
            deviceInfo.sdkVersion = "v7.0.0.0.0325.1";
            deviceInfo.brand = Build.BRAND;
            return this;
        }

        public DeviceInfo build() {
            return deviceInfo;
        }

        public DeviceInfoBuilder setToken(String token) {
            deviceInfo.token = token;
            return this;
        }

        public DeviceInfoBuilder setAppId(String appId) {
            deviceInfo.appId = appId;
            return this;
        }
    }

    @Override
    public String toString() {
        // Uses the label FcmRegisterEntity and prints every field except country and
        // locationAddress, with protocolVersion fixed at 2; null fields print as "null".
        return "FcmRegisterEntity{" +
                "token='" + token + '\'' +
                ", androidId='" + androidId + '\'' +
                ", mac='" + mac + '\'' +
                ", imCountryCode='" + imCountryCode + '\'' +
                ", appId='" + appId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", language='" + language +
                '\'' +
                ", appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", osVersionCode=" + osVersionCode +
                ", osVersionName='" + osVersionName + '\'' +
                ", screenResolution='" + screenResolution + '\'' +
                ", cu='" + carrierUnit + '\'' +
                ", cuVersion='" + carrierUnitVersion + '\'' +
                ", protocolVersion=" + 2+
                ", sdkVersion=" + sdkVersion +
                ", operator=" + operator+
                '}';
    }
}
