/*
 * Shows the about screen: the version name, a header built from the app name, and two underlined
 * links that open TermsAndPolicyActivity. onContentViewReady sets the title and back button, then
 * setupViews fills the text and wires the links. The only data passed on is the "terms_or_policy"
 * extra, and its two values must match the cases TermsAndPolicyActivity switches on.
 */
package com.vd.vshining.settings;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.ToolbarActivity;

import com.vd.base.utils.ScreenUtils;
import com.videodownloader.freevideodownloadhelper.R;

public class AboutActivity extends ToolbarActivity {

    private void setupViews() {
        final TextView versionView = findViewById(R.id.about_version_text);
        final TextView headerTextView = findViewById(R.id.about_header_text);
        String versionName = ScreenUtils.getVersionName(this);
        versionView.setText(getString(R.string.about_version, versionName));
        headerTextView.setText(getString(R.string.legend, getString(R.string.app_name)));

        TextView tv_privacy_policy = findViewById(R.id.tv_privacy);
        // setFlags replaces every paint flag with the underline flag alone, which also drops
        // anti-aliasing, so the next line turns it back on; the service link below repeats the
        // same pair.
        tv_privacy_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy_policy.getPaint().setAntiAlias(true);
        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "privacy_policy" selects the privacy title and text in TermsAndPolicyActivity;
                // any value not matched there leaves its content empty.
                startActivity(new Intent(AboutActivity.this, TermsAndPolicyActivity.class)
                        .putExtra("terms_or_policy", "privacy_policy"));
            }
        });
        TextView tv_service = findViewById(R.id.tv_service);
        tv_service.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_service.getPaint().setAntiAlias(true);
        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, TermsAndPolicyActivity.class)
                        .putExtra("terms_or_policy", "terms_of_use"));
            }
        });


    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
        setTitle(R.string.settings_about);
        setupBackButton();
        setupViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_about;
    }

}
