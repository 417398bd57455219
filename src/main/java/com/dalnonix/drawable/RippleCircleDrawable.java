package com.dalnonix.drawable;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

/**
 * Press ripple bounded by a circle, over a view's own (round) background.
 */
public class RippleCircleDrawable {

    public static void create(View view, int color) {
        RippleDrawable.create(view, color, new ShapeDrawable(new OvalShape()));
    }
}
