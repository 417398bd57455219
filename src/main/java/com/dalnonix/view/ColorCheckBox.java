package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dalnonix.R;

/**
 * Themed CheckBox
 */
public class ColorCheckBox extends CheckBox {
	
	public ColorCheckBox(Context context) {
		this(context, null);
	}

	public ColorCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ColorCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Clickable
		this.setClickable(true);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Color attribute
        setColor(a.getColor(R.styleable.com_dalnonix_color, Color.WHITE));

        a.recycle();
	}


	/**
	 * Set the color.
	 *
	 * @param color
	 */
	public void setColor(int color){
		// The selector is reloaded on each call before tinting. MULTIPLY turns white areas into
		// the color and keeps black black. Without an attribute the tint is white, which leaves
		// the selector as drawn. mutate() keeps the tint off the state that other
		// instances of the selector share.
		Drawable drawable = getResources().getDrawable(R.drawable.selector_checkbox).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		setButtonDrawable(drawable);
	}
}
