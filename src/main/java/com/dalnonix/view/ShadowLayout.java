/*
 * Gives a FrameLayout a background that draws a filled rounded rectangle or oval with a paint
 * shadow beneath it. The shape and shadow settings live in a ShadowShape, which a ShapeDrawable
 * wraps and which is set as the background; the setters change the shape and invalidate the
 * drawable. Padding is derived from the shadow once in the constructor so that children sit inside
 * the drawn shape, and the view renders in a software layer so the shadow appears.
 */
package com.dalnonix.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalnonix.R;
import com.dalnonix.utils.DeviceUtils;

/**
 * A Layout that has an optional shadow
 * Change the shadow attributes with {@link #setShadow(int, int, int, int)} or {@link #setColor(int)}
 *
 * Can draw rect or circle
 *
 * @see ShadowShape
 */
public class ShadowLayout extends FrameLayout {

    private ShapeDrawable shadowDrawable;
    private ShadowShape shadowShape;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Shape, color and corners
        final int type = a.getInt(R.styleable.com_dalnonix_shape_type, ShadowShape.TYPE_SQUARE);
        // Fill defaults to black, and shadow color and blur default to resources; the offsets and
        // corner radius default to zero.
        final int color = a.getColor(R.styleable.com_dalnonix_color, Color.BLACK);
        final int shadowColor
                = a.getColor(R.styleable.com_dalnonix_shadow_color, getResources().getColor(R.color.shadow_color));
        final int shadowRadius
                = a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_blur,
                getResources().getDimensionPixelSize(R.dimen.shadow_radius));
        final int shadowDx = a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_dx, 0);
        final int shadowDy = a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_dy, 0);
        final int radius = a.getDimensionPixelSize(R.styleable.com_dalnonix_corner_radius, 0);

        a.recycle();

        // Create and set shadow drawable
        shadowShape = new ShadowShape();
        shadowShape.setType(type);
        shadowShape.setColor(color);
        shadowShape.setCornerRadius(radius);
        shadowShape.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);

        shadowDrawable = new ShapeDrawable(shadowShape);
        // On many Android versions, hardware acceleration does not render shadow layers on shape
        // drawing, so the view draws in software.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowDrawable.getPaint());
        // Left and top padding leave room for the blur, and right and bottom also leave room for
        // the offset. For example, blur 8, dx 0 and dy 4 give padding 8, 8, 8, 12.
        setPadding(shadowRadius, shadowRadius, shadowRadius + shadowDx, shadowRadius + shadowDy);
        if (type == ShadowShape.TYPE_CIRCLE) {
            // For circles this replaces the padding above and pulls the top in by dy; with the
            // same numbers the top becomes 4 while the rest stays 8, 8, 12.
            setPadding(shadowRadius, shadowRadius - shadowDy,
                    shadowRadius + shadowDx, shadowRadius + shadowDy);
        }
        setBackgroundShadow(shadowDrawable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundShadow(Drawable shadowDrawable) {
        if (DeviceUtils.hasJellyBeanApi()) {
            // setBackground exists from API 16 on, and setBackgroundDrawable covers earlier
            // versions.
            setBackground(shadowDrawable);
        } else {
            setBackgroundDrawable(shadowDrawable);
        }
    }

    public void setType(int type) {
        shadowShape.setType(type);
        // These setters only redraw; padding keeps the constructor's values, so a larger shadow
        // passed later gets no extra room.
        shadowDrawable.invalidateSelf();
    }

    public void setColor(int color) {
        shadowShape.setColor(color);
        shadowDrawable.invalidateSelf();
    }

    public void setShadow(int shadowRadius, int shadowDx, int shadowDy, int shadowColor) {
        shadowShape.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
        shadowDrawable.invalidateSelf();
    }

    /**
     * {@link android.graphics.drawable.shapes.Shape} for {@link ShadowLayout}
     */
    public static class ShadowShape extends Shape {

        /** Constants */
        public static final int OFFSET = 1;
        public static final int TYPE_SQUARE = 0;
        /**
         * Any type other than TYPE_SQUARE is drawn as an oval.
         */
        public static final int TYPE_CIRCLE = 1;

        /** The paint to draw with */
        private Paint paint;

        /** Shadow attributes */
        private int shadowRadius;
        /**
         * The blur and offsets are kept apart from the paint so that draw can inset the rect by
         * them.
         */
        private int shadowDx;
        private int shadowDy;

        /** The inner rect */
        private RectF rect;

        /** The type to draw */
        private int type;

        /** The corner radius if {@link #TYPE_SQUARE} */
        private int cornerRadius;

        public ShadowShape() {
            // This paint, not the one handed to draw, carries the color and shadow; draw ignores
            // its paint argument.
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            rect = new RectF();
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public void setShadow(int shadowRadius, int shadowDx, int shadowDy, int shadowColor) {
            this.shadowRadius = shadowRadius;
            this.shadowDx = shadowDx;
            this.shadowDy = shadowDy;
            // The same values also go into the paint's shadow layer, so the drawn shadow matches
            // the inset that draw uses.
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        public void setCornerRadius(int radius) {
            cornerRadius = radius;
        }

        public Paint getPaint() {
            return paint;
        }

        /**
         * The rect comes from the canvas size, not from the size ShapeDrawable passes to resize.
         * It is inset by blur plus OFFSET on each side, and further by dx and dy on the right and
         * bottom. For example, a 100 by 60 canvas with blur 8, dx 0 and dy 4 gives rect (9, 9, 91,
         * 47).
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Create new rect
            rect.set(shadowRadius + OFFSET, shadowRadius + OFFSET,
                    canvas.getWidth() - OFFSET - shadowRadius - shadowDx,
                    canvas.getHeight() - OFFSET - shadowRadius - shadowDy);

            // Draw the shape
            if (type == TYPE_SQUARE) {
                // cornerRadius is used for both axes, and a value of 0 gives square corners.
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.paint);
            } else {
                canvas.drawOval(rect, this.paint);
            }
        }
    }
}
