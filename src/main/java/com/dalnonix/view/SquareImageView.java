/*
 * ImageView that lets the platform measure it normally, then copies the measured height onto the
 * width.
 */
package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView measured square: its height decides, and the width follows it.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The normal pass must run first so getMeasuredHeight is set; a view measured 120 px tall
        // then ends up 120 x 120 whatever width it was offered.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
