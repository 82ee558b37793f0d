/*
 * Derives a name from a URL string by taking the text after its last slash.
 */
package tv.danmaku.ijk.media.player.content;

import android.text.TextUtils;

public class MediaUrlTool {

    public MediaUrlTool() {
    }

    public static String getNameOfUrl(String url) {
        return getNameOfUrl(url, "");
    }

    /**
     * A null or empty url gives "" whatever defaultName is; "abc" (no slash) or "a/b/" give
     * defaultName; "a/b.mp3" gives "b.mp3".
     */
    public static String getNameOfUrl(String url, String defaultName) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int slash = url.lastIndexOf('/');
        String name = slash >= 0 ? url.substring(slash + 1) : null;
        if (TextUtils.isEmpty(name)) {
            return defaultName;
        }
        return name;
    }
}
