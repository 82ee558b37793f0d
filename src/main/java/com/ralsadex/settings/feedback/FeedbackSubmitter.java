/*
 * Sends one feedback report as a signed form POST and reports the outcome through SubmitCallback.
 * submit gathers the description, contact and app and device details, signs a subset with
 * SignUtil, and calls postFeedback. postFeedback blocks on the network call, so submit must run
 * off the main thread. cancel may be called from another thread to drop the callback and abort the
 * call in flight; call and cancelled are the state the two paths share.
 */
package com.ralsadex.settings.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import app.res.FeedbackSettings;
import app.lib.settings.util.DeviceInfo;
import app.settings.util.SignUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackSubmitter {

	private Context context;
	private String description;
	private String contact;
	private String feedbackType;
	private SubmitCallback callback;
	private Call call;
	private boolean cancelled = false;

	public FeedbackSubmitter(Context context, String description,
			String contact, String type, SubmitCallback callback) {
		this.context = context;
		this.description = description;
		this.contact = contact;
		this.callback = callback;
		// A null or empty type is sent as "0".
		feedbackType = TextUtils.isEmpty(type) ? "0" : type;
	}

	public static String getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "0" when the package info cannot be read.
		return String.valueOf(versionCode);
	}

	private boolean postFeedback(String url, HashMap<String, String> map) {
		boolean isOK = false;
		OkHttpClient client = new OkHttpClient();
		FormBody.Builder builder = new FormBody.Builder();
		// Each map entry becomes one form field; HashMap gives the fields no fixed order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		FormBody body = builder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.post(body);
		requestBuilder.header("Cache-Control", "no-cache");
		final Request request = requestBuilder.build();
		try {
			call = client.newCall(request);
			// Skips the request when cancel ran first. Success requires the JSON body's code field
			// to equal "0"; any network or parse exception returns false.
			if (!cancelled) {
				Response response = call.execute();
				JSONObject rsJson = new JSONObject(response.body().string());
				if (rsJson.getString("code").equals("0")) {
					isOK = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The call is cancelled and cleared after use, so a later cancel has nothing left to
			// abort.
			if (call != null) {
				try {
					call.cancel();
					call = null;
				} catch (Exception e) {
				}
			}
		}
		return isOK;
	}

	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private String getDefaultContact() {
		if (!TextUtils.isEmpty(FeedbackSettings.getContact()))
			return FeedbackSettings.getContact();
		if (!TextUtils.isEmpty(DeviceInfo.getPhoneNumber(context))) {
			return DeviceInfo.getPhoneNumber(context);
		}
		return null;
	}

	public void cancel() {
		// With the callback cleared, submit reports nothing once it checks the callback after this
		// point.
		callback = null;
		cancelled = true;
		if (call != null) {
			try {
				call.cancel();
				call = null;
			} catch (Exception e) {
			}
		}
	}

	public void submit() {
		String uploadURL = "https://platform.example/api/v1/feedback/upload";
		// debuggable builds post to the test server
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			uploadURL = "https://platform-test.example/api/v1/feedback/upload";
		}

		String phoneNumber = contact;
		String typeId = feedbackType;
		String packageName = context.getPackageName();

		if (packageName != null) {
			packageName = packageName.trim();
		}

		String appVersionName = getVersionName(context);
		if (appVersionName != null)
			appVersionName = appVersionName.trim();

		String appVersionCode = getVersionCode(context);
		if (appVersionCode != null)
			appVersionCode = appVersionCode.trim();

		String osVersionCode = String.valueOf(android.os.Build.VERSION.SDK_INT);

		if (osVersionCode != null)
			osVersionCode = osVersionCode.trim();

		String model = android.os.Build.MODEL;
		if (model != null)
			model = model.trim();

		// signedValues collects the values to sign in a fixed order: description and contact only
		// when non-empty, the package name when present, then type and version code. fields holds
		// every form field. Example: an empty contact with no saved contact or phone gives
		// signedValues = description, package name, "0", version code.
		ArrayList<String> signedValues = new ArrayList<String>();
		HashMap<String, String> fields = new HashMap<String, String>();

		if (!TextUtils.isEmpty(description)) {
			fields.put("description", description);
			signedValues.add(description);
		}

		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = getDefaultContact();
		}

		if (!TextUtils.isEmpty(phoneNumber)) {
			fields.put("contact", phoneNumber);
			signedValues.add(phoneNumber);
		}

		if (packageName != null) {
			fields.put("pkg", packageName);
			signedValues.add(packageName);
		}

		signedValues.add(typeId);
		signedValues.add(appVersionCode);

		fields.put("type", typeId);
		fields.put("apkVN", appVersionName);
		fields.put("apkVC", appVersionCode);
		fields.put("osVC", osVersionCode);
		fields.put("model", model);

		// The signature covers only the values in signedValues, so changing what goes into it, or its
		// order, changes the sign field.
		String sign = SignUtil.md5Strings(signedValues);
		fields.put("sign", sign);

		boolean isOK = postFeedback(uploadURL, fields);
		SubmitCallback callback = this.callback;
		if (isOK) {
			if (callback != null)
				callback.onSucceeded();
		} else if (callback != null)
			callback.onFailed();
	}

	public interface SubmitCallback {
		void onFailed();

		void onSucceeded();
	}
}
