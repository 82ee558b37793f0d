// Stand-in for the app's own servers: the update API (platform.updates.example), feedback uploads
// (platform.example, platform-test.example), the push server (push.example: token registration,
// Firebase options, push logs) and the FCM token service behind the FirebaseInstanceId stand-in
// (fcm.stub.example), the config keys service (api.config-service.example) and the site suggestions
// (api.sitehost.example). Answers from its own tables below and keeps what it is sent.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushApis {
    private static final String PKG = "com.videodownloader.freevideodownloadhelper";

    /** Latest release per package: versionCode, versionName, upgradeType, url. */
    public static final Map<String, Object[]> RELEASES = new HashMap<>();
    /** Firebase options per package: apiKey, applicationId, databaseUrl, gcmSenderId, storageBucket. */
    private static final Map<String, String[]> OPTIONS = new HashMap<>();

    /** Remote config values by key. */
    private static final Map<String, String> CONFIG = new HashMap<>();

    static {
        CONFIG.put("key_website_more", "true");
        RELEASES.put(PKG, new Object[]{12, "1.2", 0, "http://files.stub.example/update.apk"});
        OPTIONS.put(PKG, new String[]{"stub-api-key-2", "1:100000000002:android:0000000000000002",
                "https://stub-db.example", "100000000002", "stub-bucket.example"});
    }

    /** Feedback forms received, each as its field map. */
    public static final List<Map<String, String>> FEEDBACK = new CopyOnWriteArrayList<>();
    /** Site suggestions accepted, each as its field map. */
    public static final List<Map<String, String>> SUGGESTIONS = new CopyOnWriteArrayList<>();
    /** Push logs received ({"type","messageId"}). */
    public static final List<JSONObject> PUSH_LOGS = new CopyOnWriteArrayList<>();
    /** Registered devices by uuid ("ud") and FCM tokens by instance|sender|app|scope. */
    private static final Map<String, Integer> DEVICES = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();

    private PushApis() {
    }

    interface Api {
        void handle(HttpExchange ex) throws Exception;
    }

    private static HttpHandler wrap(Api api) {
        return ex -> {
            try {
                api.handle(ex);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                StubServer.send(ex, 400, String.valueOf(e));
            }
        };
    }

    public static void install() {
        StubServer.route("platform.updates.example", "/api/v1/upgrade/apk", wrap(PushApis::upgrade));
        HttpHandler feedback = wrap(PushApis::feedback);
        StubServer.route("platform.example", "/api/v1/feedback/upload", feedback);
        StubServer.route("platform-test.example", "/api/v1/feedback/upload", feedback);
        StubServer.route("push.example", "/api/v1/push/token", wrap(PushApis::token));
        StubServer.route("push.example", "/api/v1/push/options", wrap(PushApis::options));
        StubServer.route("push.example", "/api/v1/push/log", wrap(PushApis::log));
        StubServer.route("fcm.stub.example", "/token", wrap(PushApis::fcmToken));
        StubServer.route("api.config-service.example", "/api/v1/config/keys", wrap(PushApis::config));
        StubServer.route("api.sitehost.example", "/commons/api/feedback", wrap(PushApis::suggestion));
    }

    private static void upgrade(HttpExchange ex) throws Exception {
        Map<String, String> form = form(body(ex));
        Object[] r = RELEASES.get(form.get("pkg"));
        if (r == null || form.get("apkVC") == null || form.get("sign") == null) {
            json(ex, new JSONObject().put("code", 1).put("msg", "unknown package or missing fields"));
            return;
        }
        JSONObject data = new JSONObject().put("versionCode", r[0]).put("versionName", r[1])
                .put("upgradeType", r[2]).put("url", r[3]).put("prompt", "");
        json(ex, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private static void feedback(HttpExchange ex) throws Exception {
        Map<String, String> form = form(body(ex));
        for (String field : new String[]{"description", "pkg", "type", "sign"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                json(ex, new JSONObject().put("code", "1").put("msg", "missing " + field));
                return;
            }
        }
        FEEDBACK.add(form);
        json(ex, new JSONObject().put("code", "0").put("msg", "ok"));
    }

    /** A site suggestion needs a signed-in token, the package and an http(s) address in o. */
    private static void suggestion(HttpExchange ex) throws Exception {
        Map<String, String> form = form(body(ex));
        String site = form.get("o");
        if (site == null || !site.matches("(?i)https?://[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?")) {
            json(ex, new JSONObject().put("result", 1).put("message", "not a web address: " + site));
        } else if (form.get("tk") == null || form.get("tk").isEmpty() || form.get("pn") == null) {
            json(ex, new JSONObject().put("result", 2).put("message", "not signed in"));
        } else {
            SUGGESTIONS.add(form);
            json(ex, new JSONObject().put("result", 0).put("message", "ok"));
        }
    }

    private static void token(HttpExchange ex) throws Exception {
        JSONObject device = new JSONObject(body(ex));
        if (device.optString("tok").isEmpty() || device.optString("ud").isEmpty()) {
            json(ex, new JSONObject().put("code", 1).put("msg", "missing token or device"));
            return;
        }
        int code;
        synchronized (DEVICES) {
            Integer known = DEVICES.get(device.getString("ud"));
            code = known != null ? known : DEVICES.size() + 1;
            DEVICES.put(device.getString("ud"), code);
        }
        json(ex, new JSONObject().put("code", 0).put("registrationCode", code));
    }

    private static void options(HttpExchange ex) throws Exception {
        String q = ex.getRequestURI().getRawQuery();
        String[] o = OPTIONS.get(form(q == null ? "" : q).get("pkg"));
        if (o == null) {
            StubServer.send(ex, 404, "unknown package");
            return;
        }
        json(ex, new JSONObject().put("apiKey", o[0]).put("applicationId", o[1]).put("databaseUrl", o[2])
                .put("gcmSenderId", o[3]).put("storageBucket", o[4]));
    }

    private static void log(HttpExchange ex) throws Exception {
        JSONObject entry = new JSONObject(body(ex));
        String type = entry.optString("type");
        if (!type.equals("receive") && !type.equals("show") && !type.equals("click")) {
            StubServer.send(ex, 400, "bad type " + type);
            return;
        }
        PUSH_LOGS.add(entry);
        json(ex, new JSONObject().put("code", 0));
    }

    private static void fcmToken(HttpExchange ex) throws Exception {
        Map<String, String> form = form(body(ex));
        if (form.get("sender") == null || form.get("sender").isEmpty() || form.get("app") == null) {
            StubServer.send(ex, 400, "missing sender or app");
            return;
        }
        String key = form.get("iid") + "|" + form.get("sender") + "|" + form.get("app") + "|" + form.get("scope");
        String token;
        synchronized (TOKENS) {
            token = TOKENS.get(key);
            if (token == null) {
                token = form.get("sender") + ":" + UUID.randomUUID();
                TOKENS.put(key, token);
            }
        }
        StubServer.send(ex, 200, token);
    }

    private static void config(HttpExchange ex) throws Exception {
        JSONArray items = new JSONArray();
        for (String key : form(body(ex)).get("keys").split("\\|")) {
            if (CONFIG.containsKey(key)) {
                items.put(new JSONObject().put("key", key).put("value", CONFIG.get(key)));
            }
        }
        json(ex, new JSONObject().put("code", "0").put("data", new JSONObject().put("configuration", items)));
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, JSONObject json) throws IOException {
        byte[] b = json.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }
}
