/*
 * Static checks of the running device's API level: each method returns true when
 * Build.VERSION.SDK_INT is at or above the named release, so callers can guard calls to platform
 * APIs that older releases lack.
 */
package com.dalnonix.utils;

import android.os.Build;

public class DeviceUtils {

    /** Lollipop API **/
    public static boolean hasLollipopApi (){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /** KitKatWatch API **/
    public static boolean hasKitKatWatchApi (){
        // KITKAT_WATCH is API 20, between KITKAT and LOLLIPOP, so a device passing this check also
        // passes hasKitKatApi.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH);
    }

    /** Kitkat API **/
    public static boolean hasKitKatApi (){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    /** JellyBean 2 API **/
    public static boolean hasJellyBeanMR2Api (){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /** JellyBean 1 API **/
    public static boolean hasJellyBeanMR1Api (){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /** JellyBean API **/
    public static boolean hasJellyBeanApi (){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }
}
