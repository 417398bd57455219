/*
 * Builds a settings row of a tinted icon, a numeric label and a ColorSeekBar, configured from XML
 * attributes, with one color shared by all three parts. The label shows the progress only through
 * the wrapper installed by setOnSeekBarChangeListener, which writes the number before passing each
 * callback on.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dalnonix.R;

public class SettingsSeekbarView extends FrameLayout {

    private ColorImageView icon;
    private TypefaceTextView value;
    private ColorSeekBar seekbar;



    public SettingsSeekbarView(Context context) {
        this(context, null);
    }

    public SettingsSeekbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsSeekbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_settings_seekbar, this);
        icon = (ColorImageView) findViewById(R.id.icon);
        value = (TypefaceTextView) findViewById(R.id.value);
        seekbar = (ColorSeekBar) findViewById(R.id.seekbar);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

        // getDrawable returns null when the attribute is absent, which leaves the icon empty.
        setDrawable(a.getDrawable(R.styleable.com_dalnonix_drawable));
        setColor(a.getColor(R.styleable.com_dalnonix_color, Color.WHITE));
        // The label is hidden unless the attribute is true.
        setValueVisibile(a.getBoolean(R.styleable.com_dalnonix_value_visible, false));

        a.recycle();

    }

    public void setDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setColor(int color) {
        icon.setColor(color);
        value.setTextColor(color);
        seekbar.setColor(color);
    }

    public void setProgress(int progress) {
        seekbar.setProgress(progress);
    }

    public int getProgress() {
        return seekbar.getProgress();
    }

    public void setMax(int max) {
        seekbar.setMax(max);
    }

    public void setValueVisibile(boolean visibile) {
        // GONE rather than INVISIBLE, so a hidden label takes no space in the layout.
        value.setVisibility(visibile? VISIBLE : GONE);
    }

    public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        // The listener must not be null, because each callback is forwarded without a check; a
        // later call replaces this wrapper.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is written before the caller's callback, so the caller already sees
                // the new text; for example, progress 42 shows "42". Until a listener is
                // installed, the label is never written.
                value.setText(String.valueOf(progress));
                listener.onProgressChanged(seekBar, progress, fromUser);
            }
        });
    }
}
