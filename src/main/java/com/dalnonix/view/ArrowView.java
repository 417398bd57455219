/*
 * Fills a right triangle spanning the view's bounds with an anti-aliased paint, white by default
 * and changed through setColor. The arrow_type attribute, read once in the constructor, picks
 * which half of the rectangle is filled, and draw rebuilds the path from the current size on every
 * pass.
 */
package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dalnonix.R;

/**
 * Arrows
 */
public class ArrowView extends View {

    public final static int TYPE_LEFT  = 0;
    public final static int TYPE_RIGHT = 1;

    private int type;
    private Paint paint;
    private Path path = new Path();

	public ArrowView(Context context) {
		this(context, null);
	}

	public ArrowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        path.setFillType(Path.FillType.EVEN_ODD);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Arrow type attribute
        this.type = a.getInt(R.styleable.com_dalnonix_arrow_type, TYPE_LEFT);

        a.recycle();
	}

    public void setColor(int color){
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {

        path.reset();

        // After reset the path starts at (0,0). TYPE_LEFT fills (0,0),(w,h),(w,0), the upper-right
        // half; TYPE_RIGHT fills (0,0),(w,0),(0,h), the upper-left half. Any other type leaves the
        // path empty and nothing is drawn.
        switch (this.type){
            case TYPE_LEFT:
                path.lineTo(0f, 0f);
                path.lineTo(getWidth(), getHeight());
                path.lineTo(getWidth(), 0f);
                path.close();
                break;
            case TYPE_RIGHT:
                path.lineTo(getWidth(), 0f);
                path.lineTo(0f, getHeight());
                path.lineTo(0f, 0f);
                path.close();
                break;
        }

        canvas.drawPath(path, paint);
    }
}
