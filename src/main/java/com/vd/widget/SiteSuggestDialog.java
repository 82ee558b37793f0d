/*
 * Shows a dialog that collects a site name and an address and sends them as feedback. Confirm with
 * both fields filled builds a SuggestSite, then posts work through TaskExecutor that serializes it
 * with Gson and submits it through a FeedbackSubmitter, and dismisses the dialog. Cancel and the
 * close icon only dismiss. The outcome of a submission is reported with a toast.
 */
package com.vd.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.util2.TaskExecutor;

import com.google.gson.Gson;
import com.ralsadex.settings.feedback.FeedbackSubmitter;
import com.briteria.common.util.ToastUtil;
import com.videodownloader.freevideodownloadhelper.R;

import java.io.Serializable;

public class SiteSuggestDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText siteNameInput;
    private EditText addressInput;
    /**
     * Written from the posted runnable, and always holds the latest submitter, so a new submission
     * can cancel one still in progress.
     */
    private volatile FeedbackSubmitter feedbackTask;

    public SiteSuggestDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext = context;

        setupView();
    }

    private void submitSuggestion(){
        // Both fields are read here, before posting, so the runnable works on a snapshot rather
        // than the live EditTexts.
        final SuggestSite site = new SuggestSite(siteNameInput.getText().toString(), addressInput.getText().toString());
        TaskExecutor.postToHandler(new Runnable() {
            @Override
            public void run() {
                if (feedbackTask != null) {
                    feedbackTask.cancel();
                }
                // With Gson's default field naming, the JSON uses the field names, for example
                // {"siteName":"a","address":"b"}.
                feedbackTask = new FeedbackSubmitter(getContext(), new Gson().toJson(site), null, "1", new FeedbackSubmitter.SubmitCallback() {
                    @Override
                    public void onSucceeded() {
                        ToastUtil.showToast(getContext(), R.string.feedback_success, false);
                    }

                    @Override
                    public void onFailed() {
                        ToastUtil.showToast(getContext(), R.string.feedback_fail, false);
                    }
                });
                feedbackTask.submit();
            }
        });
    }


    /**
     * Routes both buttons and the close icon to this dialog's onClick, which tells them apart by
     * view id.
     */
    private void bindViews(View view) {
        siteNameInput = (EditText) view.findViewById(R.id.et_site_name);
        addressInput = (EditText) view.findViewById(R.id.et_address);

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(this);
    }

    private void setupView() {
        setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_site_suggest, null);
        bindViews(view);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // TextUtils.isEmpty is true for null or zero-length text, so whitespace-only input
                // still counts as filled.
                if (TextUtils.isEmpty(siteNameInput.getText()) || TextUtils.isEmpty(addressInput.getText())) {
                    ToastUtil.showToast(getContext(), R.string.toast_no_suggest_content, false);
                } else {
                    // The submission is posted before dismiss, and its callbacks use the dialog's
                    // own context for their toasts.
                    submitSuggestion();
                    dismiss();
                }
            default:
        }
    }

    private class SuggestSite implements Serializable{
        private String siteName;
        private String address;

        public SuggestSite(String siteName, String address) {
            this.siteName = siteName;
            this.address = address;
        }
    }
}
