// Stand-in for Firebase's FirebaseApp (Firebase is not served here): named app instances holding their
// options; the default options come from the app's string resources google_app_id, gcm_defaultSenderId,
// google_api_key, firebase_database_url, google_storage_bucket.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> APPS = new HashMap<>();

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp getInstance() {
        synchronized (APPS) {
            FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
            if (app == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            return app;
        }
    }

    /** Initializes the default app from the string resources; returns null when they are absent. */
    public static FirebaseApp initializeApp(Context context) {
        // A second call goes on to the three-argument overload, which throws IllegalStateException
        // for the name already taken. Firebase instead returns the default app it already
        // initialized.
        String appId = resString(context, "google_app_id");
        if (appId == null) return null;
        return initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId(appId)
                .setApiKey(resString(context, "google_api_key"))
                .setGcmSenderId(resString(context, "gcm_defaultSenderId"))
                .setDatabaseUrl(resString(context, "firebase_database_url"))
                .setStorageBucket(resString(context, "google_storage_bucket"))
                .build());
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        return initializeApp(context, options, DEFAULT_APP_NAME);
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (APPS) {
            if (APPS.containsKey(name)) throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            FirebaseApp app = new FirebaseApp(options);
            APPS.put(name, app);
            return app;
        }
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    private static String resString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
