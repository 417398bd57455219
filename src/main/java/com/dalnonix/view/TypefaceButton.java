package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn with the font of assets/fonts that its typeface attribute names.
 */
public class TypefaceButton extends Button {

    public TypefaceButton(Context context) {
        this(context, null);
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypefaceTextView.setTypeface(this, attrs, defStyle);
    }
}
