/*
 * Reports whether GET_ACCOUNTS is granted, treating it as granted below API 23, where permissions
 * are granted at install time.
 */
package app.settings.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {
   /**
    * Returns true on API 23 (M) itself as well as above it.
    */
   public static boolean isAboveMarshmallow() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
   }

   @TargetApi(23)
   public static boolean hasAccountsPermission(Context ctx) {
      if(!isAboveMarshmallow()) {
         return true;
      } else {
         int result = ctx.checkSelfPermission("android.permission.GET_ACCOUNTS");
         return result == PackageManager.PERMISSION_GRANTED;
      }
   }
}
