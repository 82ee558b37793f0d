/*
 * A centered overlay that shows one of three panels at a time: a seek panel with an icon and text,
 * a brightness progress panel, or a volume progress panel. The constructor inflates the layout
 * into this view and caches the child views. After that, callers pick a panel with
 * setCenterVisiable and feed it values through the setters. Hiding the view plays the
 * anim_center_view animation.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.widget.LightProgressView;
import tv.danmaku.ijk.media.player.widget.VolumeProgressView;

public class CenterView extends LinearLayout {
    private ImageView ivIcon;
    private View mLight;
    private View flyt_volume;
    private TextView tvPercent;
    private View mSeek;
    private LightProgressView mLightProgressView;
    private VolumeProgressView volume_progress;

    public CenterView(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化View
     */
    private void init() {
        setGravity(Gravity.CENTER);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the lookups below search those children.
        View  viewCenter = LayoutInflater.from(getContext()).inflate(R.layout.layout_center_window, this);
        ivIcon = viewCenter.findViewById(R.id.iv_icon);
        tvPercent = viewCenter.findViewById(R.id.tv_percent);
        mSeek = viewCenter.findViewById(R.id.llyt_seek);
        mLight = viewCenter.findViewById(R.id.flyt_light);
        flyt_volume = viewCenter.findViewById(R.id.flyt_volume);
        mLightProgressView = viewCenter.findViewById(R.id.light_progress);
        volume_progress = viewCenter.findViewById(R.id.volume_progress);
    }

    public void setIcon(int iconSrc) {
        if (ivIcon != null) ivIcon.setImageResource(iconSrc);
    }

    /**
     * Exactly one panel is made visible and the other two become GONE. The switch covers every
     * Type value, so the default branch does nothing.
     */
    public void setCenterVisiable(Type type) {
        switch (type) {
            case Seek:
                mSeek.setVisibility(VISIBLE);
                mLight.setVisibility(GONE);
                flyt_volume.setVisibility(GONE);
                break;
            case Light:
                mSeek.setVisibility(GONE);
                mLight.setVisibility(VISIBLE);
                flyt_volume.setVisibility(GONE);
                break;
            case Volume:
                mSeek.setVisibility(GONE);
                mLight.setVisibility(GONE);
                flyt_volume.setVisibility(VISIBLE);
                break;
            default:
        }
    }

    public void setLightProgress(float percent) {
        if (mLightProgressView != null) mLightProgressView.setProgress(percent);
    }

    public void setTextView(String txt) {
        if (tvPercent != null) tvPercent.setText(txt);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_center_view);
            startAnimation(animation);
        }
    }

    public void setVolumeProgress(float percent) {
        if (volume_progress != null) volume_progress.setProgress(percent);
    }

    /**
     * Picks the panel that setCenterVisiable shows.
     */
    public enum Type{
        Light,Volume,Seek
    }
}
