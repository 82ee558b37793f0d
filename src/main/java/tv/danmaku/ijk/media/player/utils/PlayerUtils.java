/*
 * Helpers for opening a local file in another app through a chooser and for decoding the default
 * album-art bitmap from resources.
 */
package tv.danmaku.ijk.media.player.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import tv.danmaku.ijk.media.player.R;

public class PlayerUtils {

    /**
     * 用其他播放器打开文件
     */
    public static Intent getPlayByIntent(Context context, File file) {
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        String mimeType = MimeTypeUtil.getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "video/*");
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser has a null title, and the user picks the target app.
        return Intent.createChooser(intent, null);
    }

    /**
     * 默认专辑封面
     */
    public static Bitmap songArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audio_album);
    }
}
