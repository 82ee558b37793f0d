/*
 * Maps audio and video mime types to file extensions and back, using four in-memory tables filled
 * from two JSON assets. The singleton's create method builds the instance and runs load before
 * returning it, so the static helpers getExtension and getMimeType query tables that are already
 * loaded, or left empty if loading failed. In both directions the audio table is checked first and
 * the video table only as a fallback. Extension lookups return the extension without its leading
 * dot, while mime lookups add a dot before searching.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;

import com.vd.base.utils.AssetFileUtils;
import com.vd.base.utils.AppUtils;
import com.briteria.wink.util.Singleton;

import java.util.HashMap;
import java.util.Map;

import app.util.Logger;

import org.json.JSONArray;

public class MimeExtMap {
   /**
    * Shared instance whose create() fills the tables right after construction, before any caller
    * can use it.
    */
   private static final Singleton<MimeExtMap> holder = new Singleton<MimeExtMap>() {
      @Override
      protected MimeExtMap create() {
         MimeExtMap instance = new MimeExtMap();
         instance.load();
         return instance;
      }
   };
   /**
    * Lookups lowercase their key, so only lowercase keys in the assets can ever be matched.
    */
   private final Map<String, String> audioMimeToExt = new HashMap<>();
   private final Map<String, String> audioExtToMime = new HashMap<>();
   private final Map<String, String> videoMimeToExt = new HashMap<>(32);
   private final Map<String, String> videoExtToMime = new HashMap<>(32);

   private MimeExtMap() {
   }

   public static MimeExtMap getInstance() {
      return holder.get();
   }

   public static String getExtension(String mimeType) {
      return getInstance().findExtension(mimeType);
   }

   public static String getMimeType(String ext) {
      return getInstance().findMimeType(ext);
   }

   // Each asset is a flat JSON array of alternating mime type and extension entries.
   private void load() {
      try {
         Context context = AppUtils.getInstance().getContext();
         String audioJson = AssetFileUtils.readAsset(context, "audio_mimetype2ext.json", "utf-8");
         String videoJson = AssetFileUtils.readAsset(context, "video_mimetype2ext.json", "utf-8");
         if(!TextUtils.isEmpty(audioJson)) {
            JSONArray audioPairs = new JSONArray(audioJson);
            if(audioPairs.length() > 0) {
               // Integer division drops a trailing unpaired element, so a 5-element array yields 2
               // pairs at indices 0 to 3.
               int pairCount = audioPairs.length() / 2;

               for(int i = 0; i < pairCount; ++i) {
                  String mime = audioPairs.getString(i * 2);
                  String ext = audioPairs.getString(i * 2 + 1);
                  // A mime type or extension repeated later in the array overwrites the earlier
                  // entry in that map.
                  this.audioMimeToExt.put(mime, ext);
                  this.audioExtToMime.put(ext, mime);
               }
            }
         }

         if(!TextUtils.isEmpty(videoJson)) {
            JSONArray videoPairs = new JSONArray(videoJson);
            if(videoPairs.length() > 0) {
               int pairCount = videoPairs.length() / 2;

               for(int i = 0; i < pairCount; ++i) {
                  String mime = videoPairs.getString(i * 2);
                  String ext = videoPairs.getString(i * 2 + 1);
                  this.videoMimeToExt.put(mime, ext);
                  this.videoExtToMime.put(ext, mime);
               }
            }
         }
      } catch (Exception e) {
         // A missing asset or malformed JSON is logged and swallowed. Entries already stored are
         // kept, such as the audio tables when only the video JSON fails.
         Logger.logException(e);
      }

   }

   /**
    * A null input throws, an empty input returns "", and an unknown type returns null.
    */
   private String findExtension(String mimeType) {
      if(mimeType == null) {
         throw new IllegalArgumentException("mimeType should not null");
      } else if("".equals(mimeType)) {
         return "";
      } else {
         String ext = this.audioMimeToExt.get(mimeType.toLowerCase());
         // Video is consulted only when audio has no entry, or an empty one, for the type.
         if(TextUtils.isEmpty(ext)) {
            ext = this.videoMimeToExt.get(mimeType.toLowerCase());
         }

         // For example, "audio/mpeg" stored as ".mp3" returns "mp3".
         return ext != null && ext.startsWith(".")? ext.substring(1):ext;
      }
   }

   private String findMimeType(String ext) {
      if(TextUtils.isEmpty(ext)) {
         return "*/*";
      } else {
         if(!ext.startsWith(".")) {
            ext = "." + ext;
         }

         String mimeType = this.audioExtToMime.get(ext.toLowerCase());
         if(TextUtils.isEmpty(mimeType)) {
            mimeType = this.videoExtToMime.get(ext.toLowerCase());
         }

         return mimeType;
      }
   }
}
