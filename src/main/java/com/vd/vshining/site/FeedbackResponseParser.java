/*
 * Turns the feedback server's JSON reply into a RequestResult, copying result into code.
 */
package com.vd.vshining.site;

import android.text.TextUtils;

import app.util.Logger;
import com.vd.vshining.main.HttpRequestTask;
import com.vd.vshining.main.RequestResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackResponseParser implements HttpRequestTask.ResponseParser<Object> {
    @Override
    public RequestResult<Object> parse(String content) throws IOException {
        // Empty content is reported as an IOException instead of a result.
        if (TextUtils.isEmpty(content)) {
            throw new IOException("invalid results from content");
        }

        RequestResult<Object> results = new RequestResult<Object>();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
            int res = jsonObject.getInt("result");
            if (res == 0) {
                results.code = res;
            } else {
                // A non-zero result is kept as the code; the message is read but not kept.
                results.code = res;
                jsonObject.getString("message");//请求错误的相关信息
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing result key is logged, and the unfilled result is still
            // returned.
            Logger.error(e);
        }

        return results;
    }
}
