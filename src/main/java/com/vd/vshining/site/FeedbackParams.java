/*
 * Builds the common key-value map sent with every feedback request. It holds an encrypted device
 * id, region, SIM country, language, package name, fixed version values and the stored login
 * token. Callers add their own fields on top of the returned map.
 */
package com.vd.vshining.site;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.core.util.device.Crypto;
import app.util2.RegionPrefs;
import app.common.base.util.PreferenceUtils;
import com.vd.base.utils.DeviceUtils;
import com.vd.base.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Locale;

public class FeedbackParams {
    /**
     * @return 反馈上传信息
     */
    public static HashMap<String, String> buildParams(Context cxt) {
        String mi = DeviceUtils.generateDeviceId(cxt);
        String language = Locale.getDefault().getLanguage();
        ScreenUtils.getVersionCode(cxt);
        ScreenUtils.getMetaDataValue(cxt, "CHANNEL");// 渠道id
        String mcc =  String.valueOf(RegionPrefs.getRegion(cxt));
        String pn = cxt.getPackageName();//包名
        HashMap<String, String> result = new HashMap<String, String>();

        // The device id is added only when non-empty, encrypted with Crypto and then Base64
        // encoded.
        if (!TextUtils.isEmpty(mi)) {
            result.put("mi", Base64.encodeToString(Crypto.encrypt(mi.getBytes()), Base64.DEFAULT));
        }

        if (!TextUtils.isEmpty(mcc)) {
            result.put("mcc", mcc);
        }
        String cc = DeviceUtils.getSimCountry(cxt);
        result.put("v", "1.1.0");
        result.put("u", String.valueOf(0));
        result.put("dit", "0");
        result.put("pn", pn);
        result.put("cc", cc);
        result.put("l", language);
        String tk = PreferenceUtils.getString(cxt, "token_key");
        // tk falls back to an empty string, so the key is present even before login.
        if (TextUtils.isEmpty(tk)) {
            tk = "";
        }
        result.put("tk",tk);
        return result;
    }
}
