/*
 * Draws an ImageView's drawable as a circle: onDraw rasterizes it, crops a centered square, trims
 * its left and top edges, scales it to the view and paints it through a clamped BitmapShader
 * inside a border ring and a background disc. The measure_mode attribute or setMode lets onMeasure
 * use one dimension's spec for both, keeping the view square as the circle expects.
 */
package com.dalnonix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalnonix.R;
import com.dalnonix.utils.ImageUtils;

/**
 * Circle image
 */
public class CircleImageView extends ImageView {

	public static final int MODE_NONE   = -1;
    public static final int MODE_WIDTH  = 0;
    public static final int MODE_HEIGHT = 1;

	/**
	 * border is the ring width in pixels, 0 until setBorder is called, so by default the border
	 * circle is fully covered.
	 */
	private int mode, border;

    private Bitmap image;
    private BitmapShader shader;
	private Paint paint, paintBackground, paintBorder;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		paint.setAntiAlias(true);

        paintBackground = new Paint();
        paintBackground.setAntiAlias(true);

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.WHITE);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Measure mode attribute
        setMode(a.getInt(R.styleable.com_dalnonix_measure_mode, MODE_NONE));

        a.recycle();
	}

    public void setBorder(int border){
        this.border = border;
        invalidate();
    }
	
    public void setLayerTypeSoftware(){
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paintBackground);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paintBorder);
        invalidate();
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void setBorderColor(int color){
        paintBorder.setColor(color);
        invalidate();
    }

    /**
     * Super is not called, so the view's own background stays as it was; the color only fills the
     * inner disc behind the image, seen where the image is transparent.
     */
    @Override
    public void setBackgroundColor(int color){
        paintBackground.setColor(color);
        invalidate();
    }

	@SuppressLint("DrawAllocation")
    @Override
	public void onDraw(Canvas canvas) {

        image = ImageUtils.getBitmapFromDrawable(getDrawable());

        // With no drawable nothing is painted, not even the border or background.
        if (image != null) {

            image = ImageUtils.getSquare(image);

            // It is correction black color at the edges
            image = ImageUtils.getCorrection(image);

            shader = new BitmapShader(Bitmap.createScaledBitmap(image, getWidth(), getHeight(), true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            // Center and radius come from the width alone: for width 200 and border 4, the border
            // disc has radius 100 and the background and image discs radius 96, leaving a 4-pixel
            // ring.
            float xy = (float) getWidth() / 2;

            canvas.drawCircle(xy, xy, xy, paintBorder);
            canvas.drawCircle(xy, xy, xy - border, paintBackground);
            canvas.drawCircle(xy, xy, xy - border, paint);
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// MODE_WIDTH measures both dimensions against the width spec, MODE_HEIGHT against the
		// height spec; MODE_NONE and any other value measure normally.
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
