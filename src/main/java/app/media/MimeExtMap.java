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
   private static final Singleton<MimeExtMap> holder = new Singleton<MimeExtMap>() {
      @Override
      protected MimeExtMap create() {
         MimeExtMap instance = new MimeExtMap();
         instance.load();
         return instance;
      }
   };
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
         String json1 = AssetFileUtils.readAsset(context, "audio_mimetype2ext.json", "utf-8");
         String json2 = AssetFileUtils.readAsset(context, "video_mimetype2ext.json", "utf-8");
         if(!TextUtils.isEmpty(json1)) {
            JSONArray pairSize = new JSONArray(json1);
            if(pairSize.length() > 0) {
               int i = pairSize.length() / 2;

               for(int mime = 0; mime < i; ++mime) {
                  String ext = pairSize.getString(mime * 2);
                  String audio = pairSize.getString(mime * 2 + 1);
                  this.audioMimeToExt.put(ext, audio);
                  this.audioExtToMime.put(audio, ext);
               }
            }
         }

         if(!TextUtils.isEmpty(json2)) {
            JSONArray pairSize1 = new JSONArray(json2);
            if(pairSize1.length() > 0) {
               int i1 = pairSize1.length() / 2;

               for(int mime1 = 0; mime1 < i1; ++mime1) {
                  String ext1 = pairSize1.getString(mime1 * 2);
                  String video = pairSize1.getString(mime1 * 2 + 1);
                  this.videoMimeToExt.put(ext1, video);
                  this.videoExtToMime.put(video, ext1);
               }
            }
         }
      } catch (Exception e) {
         Logger.logException(e);
      }

   }

   private String findExtension(String mimeType) {
      if(mimeType == null) {
         throw new IllegalArgumentException("mimeType should not null");
      } else if("".equals(mimeType)) {
         return "";
      } else {
         String ext = (String)this.audioMimeToExt.get(mimeType.toLowerCase());
         if(TextUtils.isEmpty(ext)) {
            ext = (String)this.videoMimeToExt.get(mimeType.toLowerCase());
         }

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

         String mimeType = (String)this.audioExtToMime.get(ext.toLowerCase());
         if(TextUtils.isEmpty(mimeType)) {
            mimeType = (String)this.videoExtToMime.get(ext.toLowerCase());
         }

         return mimeType;
      }
   }
}
