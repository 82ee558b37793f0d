package app.res;

import android.content.Context;

public class FeedbackSettings {
   private static Context appContext;

   static {
      Integer.valueOf(0);
      Long.valueOf(0L);
   }

   public static void setContact(String contact) {
      SharedPrefsHelper.putPref(appContext, "setting_info_feedback_contact", contact);
   }

   public static String getContact() {
      String pref = (String)SharedPrefsHelper.getPref(appContext, "setting_info_feedback_contact", "");
      return pref;
   }

   public static void init(Context context) {
      appContext = context.getApplicationContext();
   }
}
