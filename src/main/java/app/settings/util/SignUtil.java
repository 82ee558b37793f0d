/*
 * Produces MD5 signatures as 32-character lowercase hex strings. md5Strings joins the non-empty
 * list items with "&", appends a fixed salt and hashes the result.
 */
package app.settings.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SignUtil {
   private static String separator = "&";
   private static String salt = "SIGN_SALT_PLACEHOLDER";

   public static String md5(String info) {
      // A null or empty input returns "" without hashing.
      if(TextUtils.isEmpty(info)) {
         return "";
      } else {
         try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            byte[] results = digest.digest(info.getBytes());
            String resultString = "";
            int length = results.length;

            for(int i = 0; i < length; ++i) {
               byte b = results[i];
               String hex = Integer.toHexString(b & 255);
               // Pads single-digit bytes, so 0x0a becomes "0a" instead of "a", keeping the output
               // at 32 characters.
               if(hex.length() == 1) {
                  hex = "0" + hex;
               }

               resultString = resultString + hex;
            }

            return resultString;
         } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
         }
      }
   }

   // Joins the non-empty strings with the separator, appends the salt and hashes the result.
   public static String md5Strings(List<String> strings) {
      StringBuilder signInfo = new StringBuilder();

      // For example, ["a", "", "b"] builds "a&b&" followed by the salt. Empty or null items are
      // skipped, and a null list throws.
      for(String string : strings) {
         if(!TextUtils.isEmpty(string)) {
            signInfo.append(string);
            signInfo.append(separator);
         }
      }

      signInfo.append(salt);
      String signString = signInfo.toString();
      return md5(signString);
   }
}
