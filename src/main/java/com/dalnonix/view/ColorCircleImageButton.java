/*
 * An ImageButton whose background is the shape_circle drawable tinted with the color attribute or
 * setColoring, white by default, with a ripple attached through RippleCircleDrawable. Its measure
 * mode works as in CircleImageView, letting one dimension's spec size both.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dalnonix.R;
import com.dalnonix.drawable.RippleCircleDrawable;

/**
 * Circle button
 */
public class ColorCircleImageButton extends ImageButton {

	public static final int MODE_NONE   = -1;
	public static final int MODE_WIDTH  = 0;
	public static final int MODE_HEIGHT = 1;

	private int mode;
	
	public ColorCircleImageButton(Context context) {
		this(context, null);
	}

	public ColorCircleImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorCircleImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Color and measure mode attributes
        setColoring(a.getColor(R.styleable.com_dalnonix_color, Color.WHITE));
        setMode(a.getInt(R.styleable.com_dalnonix_measure_mode, MODE_NONE));

        a.recycle();
	}

	/**
	 * Set the coloring
	 *
	 * @param color
	 */
	public void setColoring(int color){
		
		setBackgroundResource(R.drawable.shape_circle);
		// MULTIPLY keeps black parts black and turns white parts into the given color; each call
		// sets a new filter on the background, replacing the earlier one.
		getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		
		// Ripple
		RippleCircleDrawable.create(this, getResources().getColor(R.color.ripple_dark));
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// For example, with MODE_WIDTH and an exact width of 96 pixels, the height is also
		// measured against that exact 96-pixel spec.
		switch (mode){
			case MODE_WIDTH:
				super.onMeasure(widthMeasureSpec, widthMeasureSpec);
				break;
			case MODE_HEIGHT:
				super.onMeasure(heightMeasureSpec, heightMeasureSpec);
				break;
			default:
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				break;
		}
	}
}
