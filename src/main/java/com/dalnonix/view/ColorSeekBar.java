/*
 * SeekBar tinted by setColor, which puts an SRC_IN filter on both the progress drawable and the
 * thumb, so their shapes stay and only their colour changes.
 */
package com.dalnonix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar whose bar and thumb take one colour.
 */
public class ColorSeekBar extends SeekBar {

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // The platform seekBarStyle default keeps the stock bar look when no style is given.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(int color) {
        getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
