/*
 * Builds a settings row around a ColorRadioButton and two optional texts, inflated from a layout
 * and given a ripple background. A tap on the row flips the button, and the button's change
 * listener is the only callback path. SettingsRadioGroup installs its own listener here to keep a
 * single button checked.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.dalnonix.R;
import com.dalnonix.drawable.RippleDrawable;

public class SettingsRadioButtonView extends FrameLayout {

    private ColorRadioButton radiobutton;
    private TypefaceTextView text;
    private TypefaceTextView subtext;

    public SettingsRadioButtonView(Context context) {
        this(context, null);
    }

    public SettingsRadioButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsRadioButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_settings_radiobutton, this);
        radiobutton = (ColorRadioButton) findViewById(R.id.radiobutton);
        text = (TypefaceTextView) findViewById(R.id.text);
        subtext = (TypefaceTextView) findViewById(R.id.subtext);

        RippleDrawable.create(this, getResources().getColor(R.color.ripple_light));
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // This is a plain toggle, so a tap on a checked row unchecks it; an enclosing
                // SettingsRadioGroup re-checks it through its listener.
                radiobutton.setChecked(!radiobutton.isChecked());
            }
        });

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

        // White when the color attribute is absent, and only the button takes the color, not the
        // texts.
        setColor(a.getColor(R.styleable.com_dalnonix_color, Color.WHITE));

        final String textText = a.getString(R.styleable.com_dalnonix_text);
        // Texts are shown only when their attribute is present; otherwise they keep their state
        // from the layout.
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

    public boolean isChecked() {
        return radiobutton.isChecked();
    }

    public void setChecked(boolean checked) {
        // No listener is detached here, so the installed listener sees this change.
        radiobutton.setChecked(checked);
    }

    public void setColor(int color) {
        radiobutton.setColor(color);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Replaces the button's current listener and keeps no copy, so a group that attaches later
        // overwrites it.
        radiobutton.setOnCheckedChangeListener(listener);
    }
}
