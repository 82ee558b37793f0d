package app.settings.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public class PermissionUtil {
   public static boolean isAboveMarshmallow() {
      return Build.VERSION.SDK_INT >= 23;
   }

   @TargetApi(23)
   public static boolean hasAccountsPermission(Context ctx) {
      if(!isAboveMarshmallow()) {
         return true;
      } else {
         int result = ctx.checkSelfPermission("android.permission.GET_ACCOUNTS");
         return result == 0;
      }
   }
}
