/*
 * Watches the system clipboard and, when the copied text starts with the domain authority or
 * domain of a known video source, shows a notification naming that source together with the copied
 * text. onPrimaryClipChanged reads the first clip item, matches it through findSourceTitle against
 * the shared source catalog, and stops silently whenever a step yields nothing.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;

import com.vd.support.NotificationPresenter;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoSourceCatalog;

public class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
    private Context context;

    public ClipboardListener(Context context) {
        this.context = context;
    }

    /**
     * Returns the title of the first source, in catalog order, whose domain authority or domain is
     * a prefix of the text. Null entries are skipped, and empty text or no match gives an empty
     * string, which the caller treats as no match.
     */
    private String findSourceTitle(String clipUrl) {
        if (TextUtils.isEmpty(clipUrl)) {
            return "";
        }
        for (VideoSource source : VideoSourceCatalog.sources) {
            if (source != null) {
                if (clipUrl.startsWith(source.getDomainAuthority())) {
                    return source.getTitle();
                }

                if (clipUrl.startsWith(source.getDomain())) {
                    return source.getTitle();
                }
            }
        }
        return "";
    }

    @Override
    public void onPrimaryClipChanged() {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || clipboard.getPrimaryClip() == null) {
            return;
        }

        // Only the first item is examined; an item without text ends the handling.
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        if (item == null || item.getText() == null) {
            return;
        }

        String clipUrl = item.getText().toString();
        Logger.debug("VideoClipChangedListener", "ClipData %s", clipUrl);

        String title = findSourceTitle(clipUrl);
        if (TextUtils.isEmpty(title)) {
            return;
        }

        new NotificationPresenter(context).showClipFound(title, clipUrl);
    }
}
