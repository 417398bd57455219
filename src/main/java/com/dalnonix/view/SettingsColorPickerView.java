/*
 * Wraps a HoloColorPicker ColorPicker with four optional bars that are chosen through XML
 * attributes. Each bar is made visible and linked to the picker only when its boolean attribute is
 * true, so any combination of bars, or none, is possible. Colors go in through setColor and come
 * out through the picker's own change listener.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalnonix.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

@Deprecated
public class SettingsColorPickerView extends FrameLayout {

    private ColorPicker picker;
    private OpacityBar opacityBar;
    private SaturationBar saturationBar;
    private SVBar svBar;
    private ValueBar valueBar;

    public SettingsColorPickerView(Context context) {
        this(context, null);
    }

    public SettingsColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_settings_color_picker, this);
        picker = (ColorPicker) findViewById(R.id.picker);
        opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
        saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
        svBar = (SVBar) findViewById(R.id.svbar);
        valueBar = (ValueBar) findViewById(R.id.valuebar);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Bars
        if (a.getBoolean(R.styleable.com_dalnonix_opacity_bar, false)) {
            // The attribute defaults to false, so a bar is never linked unless the XML asks for
            // it. Linking connects the bar to the picker.
            opacityBar.setVisibility(VISIBLE);
            picker.addOpacityBar(opacityBar);
        }
        if (a.getBoolean(R.styleable.com_dalnonix_saturation_bar, false)) {
            // Same pattern as the opacity bar: the bar is shown and linked only when its attribute
            // is true.
            saturationBar.setVisibility(VISIBLE);
            picker.addSaturationBar(saturationBar);
        }
        if (a.getBoolean(R.styleable.com_dalnonix_sv_bar, false)) {
            svBar.setVisibility(VISIBLE);
            picker.addSVBar(svBar);
        }
        if (a.getBoolean(R.styleable.com_dalnonix_value_bar, false)) {
            valueBar.setVisibility(VISIBLE);
            picker.addValueBar(valueBar);
        }

        a.recycle();

        // Set default state
        picker.setShowOldCenterColor(false);
    }

    public void setColor(int color) {
        picker.setColor(color);
    }

    public void setOnColorChangeListener(ColorPicker.OnColorChangedListener listener) {
        // Replaces any earlier listener, and the picker reports color changes through this one.
        picker.setOnColorChangedListener(listener);
    }
}
