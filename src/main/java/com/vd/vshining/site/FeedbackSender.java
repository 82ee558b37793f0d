/*
 * Posts a feedback parameter map to the fixed feedback endpoint and reports the outcome. A code of
 * 0 shows a success toast, logs feedback_success and posts FeedbackEvent(1), which
 * SuggestSitesActivity answers by closing. Any other code logs feedback_fail and shows a failure
 * toast.
 */
package com.vd.vshining.site;

import android.content.Context;
import android.os.Bundle;

import app.stats.EventTracker;
import com.videodownloader.freevideodownloadhelper.R;
import com.vd.vshining.main.HttpRequestTask;
import com.vd.vshining.main.RequestResult;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;

import java.util.HashMap;

public class FeedbackSender {
        private static String feedbackUrl = "https://api.sitehost.example/commons/api/feedback";

        /**
         * Created on the first send and reused by every later request.
         */
        private static HttpRequestTask.ResponseParser<Object> parser;

        /**
         * Holds the latest send's callback, which HttpRequestTask keeps only weakly.
         */
        private static HttpRequestTask.ResultCallback<Object> callback;

        public static void sendFeedback(final Context context, HashMap<String, String> params) {
            callback = new HttpRequestTask.ResultCallback<Object>() {
                @Override
                public void onResult(RequestResult<Object> results, boolean isCache) {
                    // isCache is ignored, so cached and fresh results are handled alike.
                    if (results.code == 0) {
                        ToastUtil.showToast(context, context.getString(R.string.feedback_success), false);
                        Bundle bundle = new Bundle();
                        EventTracker.logEvent("feedback_success",bundle);
                        NotificationCenter.getInstance().post(new FeedbackEvent(1));
                    } else {
                        EventTracker.logEvent("feedback_fail",new Bundle());
                        ToastUtil.showToast(context, context.getString(R.string.feedback_fail),false);
                    }
                }
            };

            if (parser == null) {
                parser = new FeedbackResponseParser();
            }
            HttpRequestTask<Object> reqTask = new HttpRequestTask<Object>(params, callback, parser);

            reqTask.execute(feedbackUrl);
        }
}
