/*
 * Builds the guide's closing slide from the shared banner layout, with a fixed image, a fixed
 * title and a visible enter button. Clicking the button calls the GuideEnterListener passed at
 * construction; GuideDialogAdapter is that listener and closes the dialog.
 */
package com.vd.vshining.splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;

public class GuideLastPage extends FrameLayout implements View.OnClickListener {

    private GuideEnterListener listener;


    public GuideLastPage(Context context, GuideEnterListener listener) {
        super(context);
        this.listener = listener;
        initLayout(context);
    }

    private void initLayout(Context context) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_adapter_banner, null);
        ImageView ivGuide = layout.findViewById(R.id.iv_guide);
        View btnEnter = layout.findViewById(R.id.btn_enter);
        TextView tvTitle = layout.findViewById(R.id.tv_titler);
        ivGuide.setImageResource(R.drawable.splash_guide4);
        tvTitle.setText(context.getString(R.string.guide_one_click_download));
        // Visibility is set explicitly here; GuidePagerAdapter inflates the same layout and never
        // touches the button.
        btnEnter.setVisibility(VISIBLE);
        btnEnter.setOnClickListener(this);
        this.addView(layout);
    }

    @Override
    public void onClick(View v) {
        // A null listener makes the click a no-op.
        if(v.getId() == R.id.btn_enter && listener!= null) {
            listener.onEnter();
        }

    }

    /**
     * Called once for each click on the enter button.
     */
    public interface GuideEnterListener {
        void onEnter();
    }
}
