/*
 * Reports the device API level and whether it reaches a given level.
 */
package com.vd.base.utils;

import android.os.Build;

public final class SdkUtils {

    public static int getSdkVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static boolean isSdkAtLeast(int sdkVersion){
        return getSdkVersion() >= sdkVersion;
    }
}
