package com.dalnonix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView tinted with one colour.
 */
public class ColorImageView extends ImageView {

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * MULTIPLY, like the library's other coloured views: white turns into the colour.
     */
    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
