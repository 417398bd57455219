package com.dalnonix.drawable;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.dalnonix.utils.DeviceUtils;

/**
 * Press ripple in one colour over a view's own background.
 */
public class RippleDrawable {

    /**
     * The ripple stays within the view's bounds.
     */
    public static void create(View view, int color) {
        create(view, color, new ColorDrawable(Color.WHITE));
    }

    /**
     * The mask bounds the ripple. Ripples exist from Lollipop on; before it the view keeps its
     * plain background.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void create(View view, int color, Drawable mask) {
        if (DeviceUtils.hasLollipopApi()) {
            view.setBackground(new android.graphics.drawable.RippleDrawable(
                    ColorStateList.valueOf(color), view.getBackground(), mask));
        }
    }
}
