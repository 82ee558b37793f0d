/*
 * Collects a suggested video site URL and optional contact details and sends them as feedback.
 * Typing in either field re-checks the send button, which is enabled only while the trimmed URL is
 * non-empty, and focus changes recolor the underline under each field. A click sends the feedback
 * when a stored token exists and asks for a login otherwise. Results arrive as FeedbackEvent
 * notifications: type 0 submits, and type 1, which FeedbackSender posts after success, closes the
 * page.
 */
package com.vd.vshining.site;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.activity.ToolbarActivity;
import app.ui.ThemeColors;
import app.common.base.util.PreferenceUtils;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;

import java.util.HashMap;

public class SuggestSitesActivity extends ToolbarActivity implements NotificationListener<FeedbackEvent> {

    private EditText urlInput;
    private EditText contactInput;
    private Button sendButton;

    private View urlLine;
    private View contactLine;

    /**
     * Uses the theme's colorPrimary for the focused field's underline and the divider color
     * otherwise, so only the active field's line stands out.
     */
    private void setLineFocused(View v, boolean isFocused) {
        final Resources resource = getResources();
        int colorValue;
        if (isFocused) {
            colorValue = ThemeColors.getThemeColor(this, R.attr.colorPrimary);
        } else {
            colorValue = resource.getColor(R.color.setting_divider_line);
        }
        v.setBackgroundColor(colorValue);
    }

    /**
     * One listener serves both inputs and picks the underline from the focused view's id; a view
     * with any other id is ignored.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()){
                case R.id.edit_url: {
                    setLineFocused(urlLine, hasFocus);
                    break;
                }

                case R.id.edit_contact: {
                    // focus changed
                    setLineFocused(contactLine, hasFocus);
                }

            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Attached to both fields but reads only the URL field, so typing a contact alone never
        // enables sending.
        @Override
        public void afterTextChanged(Editable s) {
            //当video url输入时，可点击发送按钮
            Resources resource = getResources();
            boolean isEnableBtnSend = false;
            String urlInputText = urlInput.getText().toString().trim();
            if (TextUtils.isEmpty(urlInputText)){
                sendButton.setTextColor(resource.getColor(R.color.disabled_text_color));
                sendButton.setBackgroundDrawable(resource.getDrawable(R.drawable.feedback_press_shape));
                isEnableBtnSend = false;
            } else {
                sendButton.setTextColor(resource.getColor(R.color.color_item_holo));
                int drawableId;
                // API 21 and above get a ripple background; older versions fall back to a selector
                // drawable.
                if (Build.VERSION.SDK_INT >= 21) {
                    drawableId = R.drawable.download_ripple;
                } else {
                    drawableId = R.drawable.download_tv_selector;
                }
                sendButton.setBackgroundDrawable(resource.getDrawable(drawableId));
                isEnableBtnSend = true;
            }

            // The enabled state follows the same empty check as the colors, so the button's look
            // and clickability always agree.
            sendButton.setEnabled(isEnableBtnSend);
        }
    };

    /**
     * Builds the request map from FeedbackParams, adds the URL and contact fields, and hands it to
     * FeedbackSender; an empty trimmed URL sends nothing.
     */
    private void submitFeedback() {

        String videoUrl = urlInput.getText().toString().trim();
        String contactInfo = contactInput.getText().toString().trim();

        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        boolean isPhoneNumber = contactInfo.matches("[0-9]+");
        HashMap<String, String> params = FeedbackParams.buildParams(this);
        if (isPhoneNumber) {
            params.put("t", contactInfo);
            params.put("e", "");
        } else {
            params.put("t", "");
            params.put("e", contactInfo);
        }
        // The URL is sent twice, under o and tt.
        params.put("o", videoUrl);
        params.put("tt", videoUrl);
        // The result callback inside FeedbackSender captures this context, so it holds the
        // application rather than this activity.
        FeedbackSender.sendFeedback(getApplicationContext(), params);
    }

    private void findViews() {
        urlInput = (EditText) findViewById(R.id.edit_url);
        contactInput = (EditText) findViewById(R.id.edit_contact);
        sendButton = (Button) findViewById(R.id.btn_send);

        urlLine = findViewById(R.id.input_url_line);
        contactLine = findViewById(R.id.contact_info_line);
    }

    private void setListeners() {
        urlInput.addTextChangedListener(textWatcher);
        contactInput.addTextChangedListener(textWatcher);

        urlInput.setOnFocusChangeListener(focusListener);
        contactInput.setOnFocusChangeListener(focusListener);

        sendButton.setOnClickListener(new View.OnClickListener() {

            // Counts successful submissions: after the first one, further clicks are ignored, so a
            // double tap cannot send the same feedback twice. The login branch leaves the count at
            // 0; the sign-in then hands on a type 0 FeedbackEvent, which sends.
            int clickCount = 0;

            @Override
            public void onClick(View v) {
                if (clickCount > 0){
                    return;
                }
                hideKeyboard();
                // A missing or empty token_key is treated as not logged in; FeedbackParams reads
                // the same key again and sends it as tk.
                String token = PreferenceUtils.getString(SuggestSitesActivity.this, "token_key");
                if (TextUtils.isEmpty(token)) {
                    LoginLauncher.requestLogin(SuggestSitesActivity.this);
                } else {
                    submitFeedback();
                    clickCount += 1;
                }
            }
        });

    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
        setTitle(R.string.suggest_site);
        findViews();
        setListeners();
        setupBackButton();
        NotificationCenter.getInstance().register(FeedbackEvent.class, this);
    }

    @Override
    public void onNotify(FeedbackEvent event) {
        // 0: submit the feedback
        if (event.type == 0) {
            // Submitting here does not go through the send button's click counter, so every type 0
            // event sends again.
            submitFeedback();
        }
        
        // 1: feedback was sent, close the page
        if (event.type == 1) {
            // FeedbackSender posts type 1 after a response with code 0, so a successful send
            // closes this page.
            finish();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_suggest_sites;
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onContentViewReady, so FeedbackEvent notifications stop
        // once the page is destroyed.
        NotificationCenter.getInstance().unregister(FeedbackEvent.class, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
