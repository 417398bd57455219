/*
 * Draws a filled rounded rectangle or oval with a paint shadow directly in onDraw, sized from the
 * canvas. Each setter updates the paint or a field and then invalidates, so the next draw uses the
 * new values. The view sets no padding; the shape is only inset within its own bounds to leave
 * room for the shadow.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalnonix.R;

@Deprecated
public class ShadowView extends View {

    public static final int TYPE_SQUARE = 0;
    public static final int TYPE_CIRCLE = 1;

    private Paint paint;
    private RectF rect;

    private int color;
    private int shadowColor;
    private float radius;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int type;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // A software layer makes the paint's shadow layer render; setLayerTypeSoftware applies the
        // same setting again later.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);

        // Without attributes, all fields keep Java defaults: square type and zero corner radius
        // and shadow, with no shadow layer or color set on the paint.
        if (attrs != null) {
            // Load attributes
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

            // Shadow
            shadowRadius =
                    a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_blur,
                            getResources().getDimensionPixelSize(R.dimen.shadow_radius));
            shadowDx = a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_dx, 0);
            shadowDy = a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_dy, 0);
            // The shadow color defaults to black here, not to the resource that ShadowLayout uses.
            shadowColor = a.getColor(R.styleable.com_dalnonix_shadow_color, Color.BLACK);
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

            // Shape, color and corners
            type = a.getInt(R.styleable.com_dalnonix_shape_type, TYPE_SQUARE);
            color = a.getColor(R.styleable.com_dalnonix_color, Color.BLACK);
            paint.setColor(color);
            // Read as a float dimension, so fractional pixels are kept, unlike ShadowLayout's
            // whole-pixel corner radius.
            radius = a.getDimension(R.styleable.com_dalnonix_corner_radius, 0);

            a.recycle();
        }
    }

    public void setLayerTypeSoftware() {
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
        invalidate();
    }

    public void setShadow(float shadowRadius, float shadowDx, float shadowDy, int shadowColor) {
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;
        // The stored fields feed both the paint's shadow layer and the inset in onDraw.
        paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // No extra one-pixel offset is applied here, unlike ShadowLayout. For example, a 100 by 60
        // canvas with blur 8, dx 0 and dy 4 gives rect (8, 8, 92, 48).
        rect.set(shadowRadius, shadowRadius,
                 canvas.getWidth() - shadowRadius - shadowDx,
                 canvas.getHeight() - shadowRadius - shadowDy);
        if (type == TYPE_SQUARE) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            // Any type other than TYPE_SQUARE draws an oval.
            canvas.drawOval(rect, paint);
        }
    }
}
