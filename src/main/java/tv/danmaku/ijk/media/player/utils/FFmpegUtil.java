/*
 * Builds ffmpeg arguments that drop video and encode audio as MP3 with libmp3lame at quality 2,
 * overwriting the output. It returns null for a null or empty path.
 */
package tv.danmaku.ijk.media.player.utils;

import android.text.TextUtils;

public class FFmpegUtil {

    /**
     * 提取音频为 mp3 的 ffmpeg 命令
     */
    public static String[] extractAudio(String inputPath, String outputPath) {
        if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {
            return null;
        }
        return new String[]{"ffmpeg", "-y", "-i", inputPath, "-vn", "-acodec", "libmp3lame", "-q:a", "2", outputPath};
    }
}
