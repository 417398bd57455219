package com.dalnonix.utils;

import android.graphics.Color;

/**
 * Color Utils
 */
public class ColorUtils {

    /**
     * The same color with its brightness (HSV value) lowered by a fifth; alpha is kept.
     */
    public static int getDarkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;

        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
