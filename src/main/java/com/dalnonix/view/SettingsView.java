/*
 * Builds a plain settings row with a title, a subtitle and a ripple background, with no control of
 * its own. Texts come from XML attributes or from the two setters.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalnonix.R;
import com.dalnonix.drawable.RippleDrawable;

public class SettingsView extends FrameLayout {

    private TypefaceTextView text;
    private TypefaceTextView subtext;

    public SettingsView(Context context) {
        this(context, null);
    }

    public SettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_settings, this);
        text = (TypefaceTextView) findViewById(R.id.text);
        subtext = (TypefaceTextView) findViewById(R.id.subtext);

        RippleDrawable.create(this, getResources().getColor(R.color.ripple_light));

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

        final String textText = a.getString(R.styleable.com_dalnonix_text);
        // An absent attribute skips the setter, so that text keeps its state from the layout.
        if (textText != null) {
            setText(textText);
        }

        final String subtextText = a.getString(R.styleable.com_dalnonix_subtext);
        if (subtextText != null) {
            setSubtext(subtextText);
        }

        a.recycle();
    }

    public void setText(String text) {
        this.text.setText(text);
        // Any call, even one with an empty string, makes the view visible, and nothing in this
        // class hides it again.
        this.text.setVisibility(VISIBLE);
    }

    public void setSubtext(String subtext) {
        this.subtext.setText(subtext);
        this.subtext.setVisibility(VISIBLE);
    }
}
