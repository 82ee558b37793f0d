/*
 * Reads and writes single values in the "launcher_setting" preferences file, opened in private
 * mode (0). putPref picks the typed editor method from the value's runtime type and saves through
 * EditorApplier, which calls apply found by reflection and otherwise commit. getPref picks the
 * typed getter from the default value's type.
 */
package app.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SharedPrefsHelper {
   /**
    * Types not listed are stored as their toString() string. A null value is not accepted, because
    * it reaches value.toString().
    */
   public static void putPref(Context context, String key, Object value) {
      SharedPreferences prefs = context.getSharedPreferences("launcher_setting", 0);
      Editor prefsEditor = prefs.edit();
      String valueStr;
      if(value instanceof String) {
         valueStr = (String)value;
         prefsEditor.putString(key, valueStr);
      } else if(value instanceof Integer) {
         prefsEditor.putInt(key, ((Integer)value).intValue());
      } else if(value instanceof Boolean) {
         prefsEditor.putBoolean(key, ((Boolean)value).booleanValue());
      } else if(value instanceof Float) {
         prefsEditor.putFloat(key, ((Float)value).floatValue());
      } else if(value instanceof Long) {
         prefsEditor.putLong(key, ((Long)value).longValue());
      } else {
         valueStr = value.toString();
         prefsEditor.putString(key, valueStr);
      }

      EditorApplier.applyEditor(prefsEditor);
   }

   /**
    * A null default, or one of an unlisted type, returns null without reading. Reading a key that
    * was stored with another type makes the typed getter throw ClassCastException.
    */
   public static Object getPref(Context context, String key, Object defValue) {
      SharedPreferences prefs = context.getSharedPreferences("launcher_setting", 0);
      Object result = null;
      if(defValue instanceof String) {
         result = prefs.getString(key, (String)defValue);
      } else if(defValue instanceof Integer) {
         result = prefs.getInt(key, (Integer)defValue);
      } else if(defValue instanceof Boolean) {
         result = prefs.getBoolean(key, (Boolean)defValue);
      } else if(defValue instanceof Float) {
         result = prefs.getFloat(key, (Float)defValue);
      } else if(defValue instanceof Long) {
         result = prefs.getLong(key, (Long)defValue);
      }

      return result;
   }

   // Uses Editor.apply() when it can be found, otherwise falls back to commit().
   private static class EditorApplier {
      /**
       * Looked up once, when the nested class is initialized.
       */
      private static final Method applyMethod = loadApplyMethod();

      private static Method loadApplyMethod() {
         try {
            return Editor.class.getMethod("apply");
         } catch (NoSuchMethodException ex) {
            return null;
         }
      }

      /**
       * If invoke throws one of the caught exceptions, control falls through to the synchronous
       * commit(), so the edit is still written.
       */
      public static void applyEditor(Editor editor) {
         try {
            if(applyMethod != null) {
               applyMethod.invoke(editor);
               return;
            }
         } catch (IllegalArgumentException e) {
         } catch (IllegalAccessException e) {
         } catch (InvocationTargetException e) {
         }

         editor.commit();
      }
   }
}
