/*
 * Saves and reads the feedback contact string in shared preferences. init must be called first,
 * because both accessors use the stored application context.
 */
package app.res;

import android.content.Context;

public class FeedbackSettings {
   private static Context appContext;

   public static void setContact(String contact) {
      SharedPrefsHelper.putPref(appContext, "setting_info_feedback_contact", contact);
   }

   public static String getContact() {
      return (String)SharedPrefsHelper.getPref(appContext, "setting_info_feedback_contact", "");
   }

   public static void init(Context context) {
      appContext = context.getApplicationContext();
   }
}
