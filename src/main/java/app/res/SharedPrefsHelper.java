package app.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SharedPrefsHelper {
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

   public static Object getPref(Context context, String key, Object object) {
      SharedPreferences prefs = context.getSharedPreferences("launcher_setting", 0);
      Object result = null;
      if(object instanceof String) {
         String defaultValue = (String)object;
         result = prefs.getString(key, defaultValue);
      } else if(object instanceof Integer) {
         int defaultValue1 = ((Integer)object).intValue();
         defaultValue1 = prefs.getInt(key, defaultValue1);
         result = Integer.valueOf(defaultValue1);
      } else if(object instanceof Boolean) {
         boolean defaultValue2 = ((Boolean)object).booleanValue();
         defaultValue2 = prefs.getBoolean(key, defaultValue2);
         result = Boolean.valueOf(defaultValue2);
      } else if(object instanceof Float) {
         float defaultValue3 = ((Float)object).floatValue();
         float f = prefs.getFloat(key, defaultValue3);
         result = Float.valueOf(f);
      } else if(object instanceof Long) {
         long defaultValue4 = ((Long)object).longValue();
         long defaultValue5 = prefs.getLong(key, defaultValue4);
         result = Long.valueOf(defaultValue5);
      }

      return result;
   }

   // Uses Editor.apply() when it can be found, otherwise falls back to commit().
   private static class EditorApplier {
      private static final Method applyMethod = loadApplyMethod();

      private static Method loadApplyMethod() {
         try {
            Class e = Editor.class;
            Class[] params = new Class[0];
            return e.getMethod("apply", params);
         } catch (NoSuchMethodException ex) {
            return null;
         }
      }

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
