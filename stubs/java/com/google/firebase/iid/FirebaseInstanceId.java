// Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here): asks the push stand-in
// server (stubserver.PushApis, host fcm.stub.example) for the registration token of this instance.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class FirebaseInstanceId {
    static final String TOKEN_URL = "http://fcm.stub.example/token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * A new random id in each process, whereas Firebase keeps the instance id across app restarts
     * until it is deleted.
     */
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Blocking: returns the token the server holds for (instance, sender, app, scope). */
    public String getToken(String senderId, String scope) throws IOException {
        String body = "iid=" + enc(id) + "&sender=" + enc(senderId) + "&scope=" + enc(scope)
                + "&app=" + enc(FirebaseApp.getInstance().getOptions().getApplicationId());
        HttpURLConnection conn = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != 200) throw new IOException("token request failed: " + conn.getResponseCode());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[1024];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            return buf.toString("UTF-8").trim();
        } finally {
            conn.disconnect();
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
