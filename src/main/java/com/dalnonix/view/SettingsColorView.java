/*
 * Setup happens in the constructor, which inflates the layout, looks up its views, fills the
 * palette and then applies the text and subtext attributes. Palette clicks and outside callers
 * both go through setColor, which recolours the circle and then notifies the listener if one is
 * set. The listener is the only mutable state, so calls to setColor made before it is set reach no
 * one.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalnonix.R;

/**
 * A settings row with a title, a subtitle, a circle showing the current colour and one circle
 * button for each colour of R.array.settings_colors. Clicking a button picks its colour.
 */
public class SettingsColorView extends FrameLayout {

    public interface OnColorChangedListener {

        /**
         * Palette clicks pass true for fromUser; other callers pass whatever flag they give
         * setColor.
         */
        void onColorChanged(int selectedColor, boolean fromUser);
    }

    private TypefaceTextView text;
    private TypefaceTextView subtext;
    private ColorCircleImageButton color;

    /**
     * Stays null until setOnColorChangedListener is called, and setColor checks for null.
     */
    private OnColorChangedListener listener;

    public SettingsColorView(Context context) {
        this(context, null);
    }

    public SettingsColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_settings_color, this);
        text = (TypefaceTextView) findViewById(R.id.text);
        subtext = (TypefaceTextView) findViewById(R.id.subtext);
        color = (ColorCircleImageButton) findViewById(R.id.color);

        // Palette
        LinearLayout palette = (LinearLayout) findViewById(R.id.palette);
        // Recycled once the loop ends, and an undefined entry yields colour 0.
        final TypedArray colors = getResources().obtainTypedArray(R.array.settings_colors);
        for (int i = 0; i < colors.length(); i++) {
            final int paletteColor = colors.getColor(i, 0);
            ColorCircleImageButton button = new ColorCircleImageButton(context);
            button.setColoring(paletteColor);
            // Each click handler captures its own final paletteColor, so every button reports its
            // own colour.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(paletteColor, true);
                }
            });
            // Width 0 with weight 1 gives each button an equal share of the palette, so five
            // colours get a fifth each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            palette.addView(button, params);
        }
        colors.recycle();

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Visibility only changes when the attribute is present, so without it the view keeps the
        // visibility set in the layout.
        final String textText = a.getString(R.styleable.com_dalnonix_text);
        if (textText != null) {
            text.setText(textText);
            text.setVisibility(VISIBLE);
        }

        final String subtextText = a.getString(R.styleable.com_dalnonix_subtext);
        if (subtextText != null) {
            subtext.setText(subtextText);
            subtext.setVisibility(VISIBLE);
        }

        a.recycle();
    }

    /**
     * Shows the colour and reports it with the given flag, as SettingsSeekbarView's setProgress
     * reaches its listener.
     */
    public void setColor(int color, boolean fromUser) {
        // The qualifier is needed because the parameter shadows the field.
        this.color.setColoring(color);

        if (listener != null) {
            listener.onColorChanged(color, fromUser);
        }
    }

    /**
     * Holds one listener, so each call replaces the previous one and null removes it.
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
