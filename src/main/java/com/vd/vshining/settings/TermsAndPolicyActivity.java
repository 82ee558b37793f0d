/*
 * Shows either the privacy policy or the terms of use, chosen by the "terms_or_policy" extra.
 * onContentViewReady finds the text view and then switches on the extra. The privacy branch joins
 * string resources and renders them as HTML; the terms branch builds styled text with a bold title
 * and a tappable privacy-policy link. The link starts a new instance of this same activity with
 * "privacy_policy", so the policy screen stacks on top of the terms.
 */
package com.vd.vshining.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.activity.ToolbarActivity;

import com.videodownloader.freevideodownloadhelper.R;

public class TermsAndPolicyActivity extends ToolbarActivity {
    private TextView tv_terms_and_policy_content;

    /**
     * Joins 23 resources in section order, 0_1 through 13_3. getString drops resource styling, so
     * any formatting has to come from markup in the text, which showPrivacyPolicy parses.
     */
    private String getPrivacyPolicyContent() {
        Resources res = getResources();
        SpannableStringBuilder sp = new SpannableStringBuilder();
        String privacy_0_1 = res.getString(R.string.privacy_0_1);
        String privacy_0_2 = res.getString(R.string.privacy_0_2);
        String privacy_0_3 = res.getString(R.string.privacy_0_3);
        String privacy_1_1 = res.getString(R.string.privacy_1_1);
        String privacy_2_1 = res.getString(R.string.privacy_2_1);
        String privacy_3_1 = res.getString(R.string.privacy_3_1);
        String privacy_4_1 = res.getString(R.string.privacy_4_1);
        String privacy_4_2 = res.getString(R.string.privacy_4_2);
        String privacy_5_1 = res.getString(R.string.privacy_5_1);
        String privacy_6_1 = res.getString(R.string.privacy_6_1);
        String privacy_7_1 = res.getString(R.string.privacy_7_1);
        String privacy_8_1 = res.getString(R.string.privacy_8_1);
        String privacy_9_1 = res.getString(R.string.privacy_9_1);
        String privacy_10_1 = res.getString(R.string.privacy_10_1);
        String privacy_10_2 = res.getString(R.string.privacy_10_2);
        String privacy_10_3 = res.getString(R.string.privacy_10_3);
        String privacy_10_4 = res.getString(R.string.privacy_10_4);
        String privacy_10_5 = res.getString(R.string.privacy_10_5);
        String privacy_11_1 = res.getString(R.string.privacy_11_1);
        String privacy_12_1 = res.getString(R.string.privacy_12_1);
        String privacy_13_1 = res.getString(R.string.privacy_13_1);
        String privacy_13_2 = res.getString(R.string.privacy_13_2);
        String privacy_13_3 = res.getString(R.string.privacy_13_3);
        sp.append(privacy_0_1).append(privacy_0_2).append(privacy_0_3).append(privacy_1_1).append(privacy_2_1).append(privacy_3_1).append(privacy_4_1).append(privacy_4_2).append(privacy_5_1).append(privacy_6_1).append(privacy_7_1).append(privacy_8_1).append(privacy_9_1).append(privacy_10_1).append(privacy_10_2).append(privacy_10_3).append(privacy_10_4).append(privacy_10_5).append(privacy_11_1).append(privacy_12_1).append(privacy_13_1).append(privacy_13_2).append(privacy_13_3);
        return sp.toString();
    }

    private void showPrivacyPolicy() {
        String privacyPolicyContent = getPrivacyPolicyContent();
        // Html.fromHtml turns tags in the joined text into styling instead of showing them
        // literally.
        tv_terms_and_policy_content.setText(Html.fromHtml(privacyPolicyContent));
    }

    private void showTermsOfUse() {
        Resources res = getResources();
        SpannableStringBuilder sp = new SpannableStringBuilder();
        SpannableString title = new SpannableString(res.getString(R.string.text_terms_of_use));
        // Exclusive-exclusive bounds keep the bold from spreading onto text appended right after
        // the title.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(title);
        sp.append("\n\n");
        // getText, unlike getString, keeps styling defined in the resource, so formatted parts of
        // these paragraphs survive.
        sp.append(res.getText(R.string.terms_of_use_content_one));
        sp.append(res.getText(R.string.terms_of_use_content_two));
        sp.append(res.getText(R.string.terms_of_use_content_three));
        sp.append("\n\n");
        sp.append(res.getString(R.string.more_info));

        SpannableString span_privacy_policy = new SpannableString(res.getString(R.string.text_privacy_policy));
        // The span covers the whole link string; updateDrawState only calls the default, so the
        // text keeps the standard underlined link look.
        span_privacy_policy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TermsAndPolicyActivity.this, TermsAndPolicyActivity.class).putExtra("terms_or_policy", "privacy_policy"));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
            }
        }, 0, span_privacy_policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sp.append(span_privacy_policy);
        sp.append(".");
        tv_terms_and_policy_content.setText(sp);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpan, and the
        // link would not respond.
        tv_terms_and_policy_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes this screen and returns to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_terms_and_policy;
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
        // This title is only interim: both switch cases replace it, and an unmatched extra leaves
        // it in place over an empty text view.
        setTitle(R.string.settings_about);
        setupBackButton();
        tv_terms_and_policy_content = findViewById(R.id.tv_terms_and_policy);
        String termsOrPolicy = getIntent().getStringExtra("terms_or_policy");
        // A missing extra gives null, and switching on a null String throws NullPointerException,
        // so every caller must supply the extra.
        switch (termsOrPolicy) {
            case "terms_of_use":
                setTitle(R.string.text_terms_of_use);
                showTermsOfUse();
                break;
            case "privacy_policy":
                setTitle(R.string.text_privacy_policy);
                showPrivacyPolicy();
                break;
        }
    }
}
