/*
 * Builds a settings row from an inflated layout holding a ColorCheckBox and two text views, with a
 * ripple background. Tapping anywhere on the row toggles the box, which fires whatever change
 * listener is installed on it. The listener is also kept in a field, so setChecked can update the
 * box silently and call the listener itself only when asked.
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

public class SettingsCheckBoxView extends FrameLayout {

    private ColorCheckBox checkbox;
    private TypefaceTextView text;
    private TypefaceTextView subtext;

    /**
     * Kept so that setChecked can detach the box's listener and then reattach it; null means no
     * listener is installed.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public SettingsCheckBoxView(Context context) {
        this(context, null);
    }

    public SettingsCheckBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_settings_checkbox, this);
        checkbox = (ColorCheckBox) findViewById(R.id.checkbox);
        text = (TypefaceTextView) findViewById(R.id.text);
        subtext = (TypefaceTextView) findViewById(R.id.subtext);

        RippleDrawable.create(this, getResources().getColor(R.color.ripple_light));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box here fires its change listener, unlike setChecked with trigger
                // false.
                checkbox.setChecked(!checkbox.isChecked());
            }
        });

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Defaults to white when the color attribute is absent; setColor passes it only to the
        // box, not to the texts.
        setColor(a.getColor(R.styleable.com_dalnonix_color, Color.WHITE));

        final String textText = a.getString(R.styleable.com_dalnonix_text);
        // Visibility changes only when the attribute is given; otherwise the text keeps whatever
        // state the layout gives it.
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

    @Override
    public boolean isActivated() {
        // Reports the box's state rather than the row's own activated flag, which setActivated
        // never sets.
        return checkbox.isActivated();
    }

    @Override
    public void setActivated(boolean activated) {
        checkbox.setActivated(activated);
        // Clickability follows activation, so a deactivated box ignores direct taps, but the row's
        // click handler still toggles it.
        checkbox.setClickable(activated);
    }

    public boolean isChecked() {
        return checkbox.isChecked();
    }

    /**
     * When trigger is true, the stored listener is called directly, before the box changes state.
     * The box's own listener is held back meanwhile, so the listener is called once, or not at all.
     */
    public void setChecked(boolean checked, boolean trigger) {
        if (trigger && listener != null) {
            listener.onCheckedChanged(checkbox, checked);
        }

        // Detaching first stops the box's own callback from firing, and reattaching the stored
        // field restores it. For example, setChecked(true, false) with a listener set flips the
        // box with no callback at all.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(checked);
        checkbox.setOnCheckedChangeListener(listener);
    }

    public void setColor(int color) {
        checkbox.setColor(color);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setSubtextColor(int color) {
        subtext.setTextColor(color);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Stores the listener and installs it, so row taps and setChecked(..., true) both reach
        // it; passing null removes it from both.
        this.listener = listener;
        this.checkbox.setOnCheckedChangeListener(listener);
    }
}
