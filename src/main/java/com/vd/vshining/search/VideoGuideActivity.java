/*
 * Shows a how-to page for downloading from one VideoSource, with a title, a step text and five
 * step images. start passes the source as its enum ordinal, and onContentViewReady reads it back
 * before binding the views. The views are then filled for Likee or TikTok from string templates
 * and from drawables looked up by name. Any other source leaves the views as the layout defines
 * them.
 */
package com.vd.vshining.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.ToolbarActivity;
import com.vd.vshining.video.VideoSource;
import com.videodownloader.freevideodownloadhelper.R;

public class VideoGuideActivity extends ToolbarActivity {

    private TextView guideContentView;
    private TextView guideTitleView;
    private ImageView guideImage1;
    private ImageView guideImage2;
    private ImageView guideImage3;
    private ImageView guideImage4;
    private ImageView guideImage5;
    private ImageView[] guideImages;

    /**
     * Defaults to tiktok, and readSource replaces it before bindViews uses it.
     */
    private VideoSource source = VideoSource.tiktok;

    public static void start(Context context, VideoSource source) {
        Intent intent = new Intent(context, VideoGuideActivity.class);
        // Only the ordinal is sent, so start and readSource both depend on VideoSource keeping its
        // order.
        intent.putExtra("type", source.ordinal());
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Drawables are named with the given prefix followed by 1..5
    private void loadGuideImages(String pre){
        // Relies on guideImages already being built by bindViews; for example, the prefix
        // ic_tiktok_guide gives ic_tiktok_guide1 for the first view through ic_tiktok_guide5 for
        // the fifth.
        for(int i = 0;i < guideImages.length ;i++){
            Resources resources = getResources();
            guideImages[i].setImageResource(resources.getIdentifier(pre + (i+1), "drawable", getPackageName()));
        }
    }

    private void bindViews(){
        guideImage1 = findViewById(R.id.iv_guide1);
        guideImage2 = findViewById(R.id.iv_guide2);
        guideImage3 = findViewById(R.id.iv_guide3);
        guideImage4 = findViewById(R.id.iv_guide4);
        guideImage5 = findViewById(R.id.iv_guide5);
        guideImages = new ImageView[]{guideImage1,guideImage2,guideImage3,guideImage4,guideImage5};
        guideContentView = findViewById(R.id.tv_guide);
        guideTitleView = findViewById(R.id.tv_titler);
        if(source == VideoSource.likee){
            // The source name fills the format placeholder in both the title and the step text.
            guideTitleView.setText(String.format(getString(R.string.guide_step_titler), "Likee"));
            guideContentView.setText(String.format(getString(R.string.guide_step_content1),"Likee"));
            loadGuideImages("ic_likee_guide");
        } else if(source == VideoSource.tiktok){
            guideTitleView.setText(String.format(getString(R.string.guide_step_titler), "TikTok"));
            guideContentView.setText(String.format(getString(R.string.guide_step_content1),"TikTok"));
            loadGuideImages("ic_tiktok_guide");
        }
    }

    private void readSource() {
        Intent intent = getIntent();
        if (intent != null) {
            // With an intent present, the tiktok default is replaced by values()[0] even when no
            // type extra was sent.
            source = VideoSource.values()[intent.getIntExtra("type", 0)];
        }
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
        setupBackButton();
        // readSource must run before bindViews, which picks texts and images by source.
        readSource();
        setTitle(getString(R.string.usage));
        bindViews();

    }

}
