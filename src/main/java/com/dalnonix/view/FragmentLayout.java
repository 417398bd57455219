package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for fragments
 */
public class FragmentLayout extends FrameLayout  {

    public FragmentLayout(Context context) {
        super(context, null);
    }

    public FragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FragmentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Get relative X position.
     *
     * @return relative X
     */
    public float getRelativeX() {
        // X as a fraction of the layout's own width. Example: width 400 and x 200 give 0.5. Width
        // 0 gives NaN or infinity.
        return this.getX() / this.getWidth();
    }

    /**
     * Set relative X position.
     *
     * @param relativeX
     */
    public void setRelativeX(float relativeX) {
        // The inverse of getRelativeX. For example, -1 shifts the layout one full width to the
        // left.
        this.setX(this.getWidth() * relativeX);
    }

    /**
     * Get relative Y position.
     *
     * @return relative Y
     */
    public float getRelativeY() {
        // Y as a fraction of the layout's own height. Height 0 gives NaN or infinity.
        return this.getY() / this.getHeight();
    }

    /**
     * Set relative Y position.
     *
     * @param relativeY
     */
    public void setRelativeY(float relativeY) {
        this.setY(this.getHeight() * relativeY);
    }
}
