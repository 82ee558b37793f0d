/*
 * Puts a launcher shortcut to an app activity on the home screen. addShortcutCompat uses the
 * pin-request API on API 26 and up, and skips the request when a pinned shortcut with the same ID
 * already exists. Older releases get the INSTALL_SHORTCUT broadcast, which is sent only when the
 * launcher's favorites provider has no row with the app's title. That provider's URI is found by
 * scanning installed providers for launcher permissions, then falling back to stock launcher
 * authorities.
 */
package app.util2;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.videodownloader.freevideodownloadhelper.R;

import java.util.List;
import java.util.regex.Pattern;

import app.util.Logger;

public class ShortcutHelper {


    /**
     * Holds the favorites URI from getFavoritesUri; it is computed on the first shortcutExists
     * call and reused for the rest of the process.
     */
    private static String cachedFavoritesUri = null; //桌面数据库提供者

    /**
     * Tries the stock launcher permission first, then the default home app's own READ_SETTINGS
     * permission, then a fixed authority chosen by platform level. For example, on API 19 or later
     * with no match, the result points at the launcher3 settings authority.
     */
    public static String getFavoritesUri(Context context) {
        String launcherAuthority = getDefaultLauncherAuthority(context);
        if (null != launcherAuthority && !launcherAuthority.trim().equals("")) {
        } else {
            String homePackageName = getHomePackageName(context);
            launcherAuthority = findLauncherAuthority(context, homePackageName + ".permission.READ_SETTINGS");
        }
        if (TextUtils.isEmpty(launcherAuthority)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                launcherAuthority = "com.android.launcher.settings";
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                launcherAuthority = "com.android.launcher2.settings";
            else {
                launcherAuthority = "com.android.launcher3.settings";
            }
        }

        return "content://" + launcherAuthority + "/favorites?notify=true";
    }

    /**
     * Scans each installed package's content providers for one whose read or write permission
     * equals readPermission. It returns that provider's authority only if its read permission also
     * matches the launcher READ_SETTINGS pattern, and the first such provider wins. No match, an
     * empty argument or any exception all give "".
     */
    public static String findLauncherAuthority(Context context, String readPermission) {
        if (TextUtils.isEmpty(readPermission)) {
            return "";
        }
        try {
            // Without GET_PROVIDERS, p.providers stays null for every package and nothing is
            // found.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packages == null) {
                return "";
            }
            for (PackageInfo p : packages) {
                ProviderInfo[] providers = p.providers;
                if (providers == null) {
                    continue;
                }
                for (ProviderInfo provider : providers) {
                    if (readPermission.equals(provider.readPermission) || readPermission.equals(provider.writePermission)) {
                        String authority = provider.authority;
                        if (!TextUtils.isEmpty(authority)) {
                            // Pattern.matches needs the whole string to match and is
                            // case-sensitive, so com.android.launcher3.permission.READ_SETTINGS
                            // passes.
                            if (Pattern.matches(".*launcher.*READ_SETTINGS", provider.readPermission)) {
                                return authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Passes a fixed ID, a fixed extra name and value, and the app icon.
     */
    public static boolean addShortcut(Context context, Class clazz) {
        return addShortcutCompat(context, clazz, "FREETUBE_SHORTCUT_ID_AND_LABEL", "FREETUBE_SHORT_CUT_ACTION_NAME",
                "FREETUBE_SHORT_CUT_ACTION", R.mipmap.ic_launcher);
    }

    /**
     * This is the path below API 26. It broadcasts INSTALL_SHORTCUT with the app name, the icon
     * resource and a launch intent carrying actionName=action. It returns true even when the
     * broadcast is skipped because a shortcut exists, and false only if building or sending
     * throws.
     */
    @SuppressWarnings("deprecation")
    private static boolean addShortcutLegacy(Context context, Class clazz, String id, String actionName, String action, int resId) {
        try {

            // 创建快捷方式的Intent
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 获取快捷方式的图标
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, resId);
            // 获取快捷方式的名称

            String name = context.getResources().getString(R.string.app_name);
            // 设置属性
            shortcut.putExtra("duplicate", false); // 不允许重复创建
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // 设置点击快捷方式后所启动的程序
            Intent intent = new Intent();

            // The target component uses a fixed package name, so clazz must be an activity of that
            // package.
            intent.setClassName("com.videodownloader.freevideodownloadhelper", clazz.getName());
            intent.putExtra(actionName, action);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //判断快捷方式是否已经创建
            if (!shortcutExists(context, name, intent)) {
                Logger.logFormat("ShortcutUtils", "sendShortcutBroadcast", new Object[0]);
                context.sendBroadcast(shortcut);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports whether the launcher's favorites table has a row whose title equals name. A null
     * context or an empty name gives false, while a query exception gives true, so a failed lookup
     * stops the legacy broadcast.
     */
    public static boolean shortcutExists(Context context, String name, Intent intent) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }

        if (TextUtils.isEmpty(cachedFavoritesUri)) {
            cachedFavoritesUri = ShortcutHelper.getFavoritesUri(context);
        }

        ContentResolver resolver = context.getContentResolver();
        if (TextUtils.isEmpty(cachedFavoritesUri)) {
            return false;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(cachedFavoritesUri);
            cursor = resolver.query(uri, new String[]{"title", "iconResource"}, "title=? ", new String[]{name}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
            return true;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Looks for a provider guarded by the stock launcher's READ_SETTINGS permission.
     */
    public static String getDefaultLauncherAuthority(Context context) {
        String launcherAuthority;
        launcherAuthority = findLauncherAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
        return launcherAuthority;
    }

    /**
     * This is the path for API 26 and up. It returns true at once if a pinned shortcut with this
     * ID exists, and false if the launcher cannot take pin requests. Otherwise it returns
     * requestPinShortcut's result, which tells only whether the request reached the launcher, not
     * whether the user accepted it.
     */
    @TargetApi(26)
    private static boolean addPinnedShortcut(Context context, Class clazz, String id, String actionName, String action, int iconResId) {
        boolean success = false;
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();
        if (null != shortcuts) {
            if (shortcutExist(shortcuts, id)) {
                Logger.log("ShortcutUtils", "该快捷方式已经存在");
                return true;
            }
        }

        if (shortcutManager.isRequestPinShortcutSupported()) {

            ShortcutInfo shortcut;
            Intent intent = new Intent(context, clazz);

            if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(actionName)) {
                intent.putExtra(actionName, action);
            }
            String title = context.getResources().getString(R.string.app_name);
            intent.putExtra("duplicate", true);
            // ShortcutInfo.Builder.setIntent rejects an intent that has no action, so an action is
            // set before building.
            intent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, id);
            shortcut = builder.setIcon(Icon.createWithResource(context, iconResId)).setShortLabel(title).setIntent(intent).build();
            Intent pinnedShortcutCallbackIntent = new Intent(context, ShortcutCreateReceiver.class);
            // The launcher fires this broadcast to ShortcutCreateReceiver once the shortcut is
            // created; request code 0 with UPDATE_CURRENT reuses one PendingIntent across calls.
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                success = shortcutManager.requestPinShortcut(shortcut, successCallback.getIntentSender());
            } catch (Exception e) {
                Logger.logException(e);
                success = false;
            }
        }

        return success;
    }

    /**
     * 获取手机的默认Launcher包名
     */
    public static String getHomePackageName(Context context) {
        // When several launchers are installed and none is the default, resolveActivity returns
        // the system chooser, whose package is "android". That case and no match both give "".
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final PackageManager packageManager = context.getPackageManager();
        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null || null == resolveInfo.activityInfo) {
            return "";
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        if (activityInfo.packageName.equals("android")) {
            return "";
        }
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Searches the pinned list by ID, skipping null entries.
     */
    @TargetApi(26)
    private static boolean shortcutExist(List<ShortcutInfo> shortcuts, String newId) {
        for (ShortcutInfo shortcut : shortcuts) {
            if (null == shortcut) {
                continue;
            }
            if (shortcut.getId().equals(newId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Dispatches on API 26: the pin-request path from that level up, the broadcast path below it.
     */
    public static boolean addShortcutCompat(Context context, Class activityClass, String shortcutId, String actionName, String actionValue, int iconResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return addPinnedShortcut(context, activityClass, shortcutId, actionName, actionValue, iconResId);
        }
        return addShortcutLegacy(context, activityClass, shortcutId, actionName, actionValue, iconResId);
    }
}
