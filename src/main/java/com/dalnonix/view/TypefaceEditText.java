/*
 * EditText whose constructors all end in the three-argument one, which hands its attributes and
 * default style to TypefaceTextView.setTypeface.
 */
package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn with the font of assets/fonts that its typeface attribute names.
 */
public class TypefaceEditText extends EditText {

    public TypefaceEditText(Context context) {
        this(context, null);
    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        // editTextStyle as default keeps the platform's editable look when no style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypefaceTextView.setTypeface(this, attrs, defStyle);
    }
}
