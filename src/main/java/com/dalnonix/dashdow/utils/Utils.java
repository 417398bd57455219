/*
 * Screen-size helpers in pixels, each returning 0 for a null context. getDisplayHeight subtracts
 * 25 dp from the height, and the center helpers halve width or height.
 */
package com.dalnonix.dashdow.utils;

import android.content.Context;
import android.util.TypedValue;

public class Utils {

    public static int getCenterX(Context context) {
        return getDisplayWidth(context) / 2;
    }

    public static int getCenterY(Context context) {
        return getDisplayHeight(context) / 2;
    }

    public static int getDisplayWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        // At density 2.0 with a height of 1920, 25 dp becomes 50 px, so this returns 1870 and
        // getCenterY returns 935.
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels - getPixelFromDip(context, 25);
    }

    public static int getPixelFromDip(Context context, float dip) {
        return context == null ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

}
