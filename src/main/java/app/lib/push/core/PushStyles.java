package app.lib.push.core;

import com.videodownloader.freevideodownloadhelper.R;

/**
 * Style ids of the push screens.
 */
public final class PushStyles {
    public static final int consentStyle = R.style.PushConsentTheme;
}
