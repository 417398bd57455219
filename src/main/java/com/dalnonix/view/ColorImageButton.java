/*
 * An ImageButton that tints its image with a normal color and a hover color while pressed.
 * setColor re-tints the current drawable through ImageUtils.colorDrawable, and onTouchEvent
 * switches between the two colors and decides the click itself.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.dalnonix.R;
import com.dalnonix.utils.ImageUtils;

/**
 * Clicker image buttons
 */
public class ColorImageButton extends ImageButton {

    private int coloring, coloringHover;

    public ColorImageButton(Context context) {
        this(context, null);
    }

    public ColorImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Color and hover color attributes
        setColoring(a.getColor(R.styleable.com_dalnonix_color, Color.WHITE));
        // Without a color_hover attribute the hover color equals the normal color, so pressing
        // shows no change.
        setColoringHover(a.getColor(R.styleable.com_dalnonix_color_hover, coloring));

        setColor(coloring);

        a.recycle();
    }

    @Override
    public void setImageResource(int resId){
        // The new image replaces the tinted drawable, so it must be tinted again with the normal
        // color.
        super.setImageResource(resId);
        setColor(coloring);
    }

    /**
     * Apply coloring
     *
     * @param color
     */
    public void setColor(int color){

        // The current drawable is the BitmapDrawable from an earlier call, whose bitmap carries no
        // filter, so tints replace each other instead of stacking.
        setImageDrawable(ImageUtils.colorDrawable(getResources(), getDrawable(), color));
    }

    /**
     * Set the coloring.
     *
     * @param color
     */
    public void setColoring(int color){

        this.coloring = color;
        setColor(color);
    }

    /**
     * Set the coloring on hover
     *
     * @param color
     */
    public void setColoringHover(int color){
        this.coloringHover = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean pressed = false;

        // Returning true on ACTION_DOWN keeps the gesture's later events coming. On ACTION_UP the
        // click fires only inside the view: on a 100x40 button, lifting at (120,10) just restores
        // the color.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                setColor(coloringHover);
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                setColor(coloring);
                float x = event.getX();
                float y = event.getY();
                if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight()) {
                    pressed = performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setColor(coloring);
                break;
        }

        return pressed;
    }

    @Override
    public boolean performClick(){
        return super.performClick();
    }
}
