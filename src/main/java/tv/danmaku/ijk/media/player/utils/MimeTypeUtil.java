/*
 * Decides whether a video MIME type or file extension is playable by the platform, by reading the
 * android.media.MediaFile extension table through InvokeUtil and keeping only entries whose
 * numeric file type counts as video. defaultSupportVideoCodec builds that list on first use,
 * caches it in sCodecs, and matches the caller's values against it. For each table entry,
 * getSystemSupportVideoCodecs asks isVideoFileTypeCompat, which falls back to the range checks in
 * isVideoFileType. getMimeType separately maps a URL's extension to a MIME type through
 * MimeTypeMap.
 */
package tv.danmaku.ijk.media.player.utils;

import android.webkit.MimeTypeMap;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MimeTypeUtil {
    /**
     * Stays null until a lookup succeeds, so a failed lookup is retried on the next call; an empty
     * result is cached, and every later call then returns false.
     */
    private static List<MediaCodec> sCodecs;

    public static boolean defaultSupportVideoCodec(String mimeType, String fileType) {
        try {
            List<MediaCodec> codecs = sCodecs;
            if (codecs == null) {
                codecs = getSystemSupportVideoCodecs();
                sCodecs = codecs;
            }
            if (isEmpty(codecs)) {
                return false;
            }
            for (MediaCodec codec : codecs) {
                // Stored values are lowercased and equals is case-sensitive, so callers must pass
                // lowercase. Either field matching is enough: an unknown mimeType with a listed
                // extension still returns true.
                if (codec.mimeType.equals(mimeType)) {
                    return true;
                }
                if (codec.fileType.equals(fileType)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            return null;
        }
    }

    static class MediaCodec {
        final String mimeType;
        final String fileType;

        MediaCodec(String mimeType, String fileType) {
            this.mimeType = mimeType;
            this.fileType = fileType;
        }

        @Override
        public String toString() {
            return "MediaCodec{" +
                    "mimeType='" + mimeType + '\'' +
                    ", fileType='" + fileType + '\'' +
                    '}';
        }
    }

    // Reads the hidden android.media.MediaFile file type table via reflection.
    public static List<MediaCodec> getSystemSupportVideoCodecs() throws
            ClassNotFoundException, IllegalAccessException, NoSuchFieldException,
            InvocationTargetException {
        Class mediaFile = Class.forName("android.media.MediaFile");
        Map<String, Object> fileTypeMap = InvokeUtil.valueOfStaticField(mediaFile, "sFileTypeMap");

        List<MediaCodec> codecs = new ArrayList<>();
        for (Map.Entry<String, Object> entry : fileTypeMap.entrySet()) {
            String extension = entry.getKey();
            Object mediaFileType = entry.getValue();

            int fileType = InvokeUtil.valueOfField(mediaFileType, "fileType");
            // Non-video entries are skipped before their MIME type is read; the map key becomes
            // the extension.
            if (!isVideoFileTypeCompat(mediaFile, fileType)) {
                continue;
            }

            String mimeType = InvokeUtil.valueOfField(mediaFileType, "mimeType");
            codecs.add(new MediaCodec(
                    mimeType.toLowerCase(),
                    extension.toLowerCase()
            ));
        }
        return codecs;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return (collection == null) || collection.size() == 0;
    }


    // Falls back to the first video range only when the second range constants are absent.
    private static boolean isVideoFileType(Class mediaFile, int fileType)
            throws IllegalAccessException, NoSuchFieldException {
        // These reads sit outside the try, so a missing first range propagates to the caller
        // instead of reaching the fallback.
        int FIRST_VIDEO_FILE_TYPE = InvokeUtil.valueOfStaticField(mediaFile, "FIRST_VIDEO_FILE_TYPE");
        int LAST_VIDEO_FILE_TYPE = InvokeUtil.valueOfStaticField(mediaFile, "LAST_VIDEO_FILE_TYPE");
        try {
            int FIRST_VIDEO_FILE_TYPE2 = InvokeUtil.valueOfStaticField(mediaFile, "FIRST_VIDEO_FILE_TYPE2");
            int LAST_VIDEO_FILE_TYPE2 = InvokeUtil.valueOfStaticField(mediaFile, "LAST_VIDEO_FILE_TYPE2");
            return (fileType >= FIRST_VIDEO_FILE_TYPE &&
                    fileType <= LAST_VIDEO_FILE_TYPE) ||
                    (fileType >= FIRST_VIDEO_FILE_TYPE2 &&
                            fileType <= LAST_VIDEO_FILE_TYPE2);
        } catch (Exception e) {
            return fileType >= FIRST_VIDEO_FILE_TYPE &&
                    fileType <= LAST_VIDEO_FILE_TYPE;
        }
    }

    private static boolean isVideoFileTypeCompat(Class mediaFile, int fileType) throws IllegalAccessException, NoSuchFieldException, InvocationTargetException {
        try {
            // The platform's own check is preferred, and the cast unboxes the returned Boolean.
            // Only a missing method falls back; other reflection errors propagate.
            return (boolean) InvokeUtil.invokeStaticMethod(mediaFile, "isVideoFileType", fileType);
        } catch (NoSuchMethodException e) {
            return isVideoFileType(mediaFile, fileType);
        }
    }
}
