package push.client.common.core.token;

import android.content.Context;

import com.google.firebase.FirebaseOptions;

import org.json.JSONObject;

import app.device.DeviceInfo;
import app.push.client.PushClient;
import app.util.Logger;

/**
 * Registers the device's push token and fetches the Firebase options from the push server.
 */
public class TokenManager {
    private static final String TAG = "TokenManager";
    private static final TokenManager INSTANCE = new TokenManager();

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    /** Blocking; the options the server holds for the package, or null. */
    public FirebaseOptions getOptions(String pkg) {
        try {
            JSONObject json = new JSONObject(PushClient.getApi().getOptions(pkg));
            return new FirebaseOptions.Builder()
                    .setApiKey(json.optString("apiKey"))
                    .setApplicationId(json.optString("applicationId"))
                    .setDatabaseUrl(json.optString("databaseUrl"))
                    .setGcmSenderId(json.optString("gcmSenderId"))
                    .setStorageBucket(json.optString("storageBucket"))
                    .build();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /** Blocking; sends the device record and keeps the registration code the server answers with. */
    public void register(Context context, DeviceInfo request) {
        try {
            JSONObject reply = new JSONObject(PushClient.getApi().register(request.toJson()));
            int code = reply.optInt("registrationCode", -1);
            context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE).edit()
                    .putInt("SPF_KEY_TOKEN_REGISTRATION_CODE", code).apply();
            Logger.info(TAG, "registered, code %d", code);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
