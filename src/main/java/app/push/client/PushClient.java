/*
 * Sends JSON to the push server through one shared OkHttpClient on a single instance and returns
 * the reply body as text. register posts to "token", uploadPushLog posts to "log", and getOptions
 * asks for "options" with the package as a query parameter. Every call blocks on the caller's
 * thread, so Android will not allow it on the main thread, and any non-2xx status is thrown as an
 * IOException that carries the code.
 */
package app.push.client;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the push server: token registration, Firebase options and push logs.
 */
public class PushClient {
    static final String BASE_URL = "http://push.example/api/v1/push/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final PushClient API = new PushClient();
    private final OkHttpClient client = new OkHttpClient();

    public static PushClient getApi() {
        return API;
    }

    public String uploadPushLog(String json) throws IOException {
        return post("log", json);
    }

    public String register(String json) throws IOException {
        return post("token", json);
    }

    public String getOptions(String pkg) throws IOException {
        return call(new Request.Builder().url(BASE_URL + "options?pkg=" + pkg).build());
    }

    private String post(String path, String json) throws IOException {
        return call(new Request.Builder().url(BASE_URL + path).post(RequestBody.create(JSON, json)).build());
    }

    private String call(Request request) throws IOException {
        // try-with-resources closes the response, which frees its connection, whether the body was
        // read or the status was rejected.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("push server: " + response.code());
            }
            return response.body().string();
        }
    }
}
