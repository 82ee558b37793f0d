package tv.danmaku.ijk.media.player.content;

import android.text.TextUtils;

public class MediaUrlTool {

    public MediaUrlTool() {
    }

    public static String getNameOfUrl(String str) {
        return getNameOfUrl(str, "");
    }

    public static String getNameOfUrl(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int lastIndexOf = str.lastIndexOf('/');
        String substring = lastIndexOf >= 0 ? str.substring(lastIndexOf + 1) : null;
        if (TextUtils.isEmpty(substring)) {
            return str2;
        }
        return substring;
    }
}
