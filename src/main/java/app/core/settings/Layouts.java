package app.core.settings;

import com.videodownloader.freevideodownloadhelper.R;

/**
 * Layout ids of the settings, feedback and push screens.
 */
public final class Layouts {
    public static final int activity_title = R.layout.activity_title;
    public static final int layout_feedback_title_submit = R.layout.layout_feedback_title_submit;
    public static final int content_feedback = R.layout.content_feedback;
    public static final int activity_webview = R.layout.activity_webview;
}
