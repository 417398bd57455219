/*
 * Draws a circular action button with a shadow, an optional centered icon and a press color, and
 * runs a Runnable when a touch ends. hide slides the view through an ObjectAnimator between the Y
 * it had at first layout and the display height, and DirectionScrollListener calls hide from an
 * AbsListView's scroll direction, hiding on downward scrolls and showing on upward ones.
 */
package com.dalnonix.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;

import com.dalnonix.R;
import com.dalnonix.utils.ColorUtils;

/**
 * FAB
 */
public class FabView extends View {
	
	private Bitmap bitmap;
    private int color;
	
	private Runnable action;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Paint buttonPaint         = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint drawablePaint       = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * -1 marks an unset position; onLayout replaces yDisplayed with the view's Y on the first
     * layout and keeps it afterwards.
     */
    private float yDisplayed = -1;
    private float yHidden    = -1;

    private boolean hidden   = false;
	
	public FabView(Context context) {
		this(context, null);
	}

	public FabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public FabView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        final TypedArray a = getContext().obtainStyledAttributes(
                attributeSet, R.styleable.com_dalnonix);

        // Button color attribute
        color = a.getColor(R.styleable.com_dalnonix_color, Color.WHITE);

        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setColor(color);

        // Shadow radius, offsets and color attributes
        int shadowRadius     = a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_blur, 10);
        int shadowOffsetX    = a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_dx, 0);
        int shadowOffsetY    = a.getDimensionPixelSize(R.styleable.com_dalnonix_shadow_dy, 0);
        int shadowColor      = a.getColor(R.styleable.com_dalnonix_shadow_color, Color.BLACK);

        buttonPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);

        // Icon drawable attribute
        Drawable drawable    = a.getDrawable(R.styleable.com_dalnonix_drawable);

        if(drawable != null){
            setDrawable(drawable);
        }

        a.recycle();

        setWillNotDraw(false);
        // On hardware-accelerated canvases before API 28, shadow layers are drawn only for text,
        // so the circle's shadow needs the software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        // The hidden Y is the display height in pixels; Y is relative to the parent, so this puts
        // the view's top that far below the parent's top.
        yHidden = size.y;
    }

    public void setAction(Runnable action){
        this.action = action;
    }
    public void setColor(int color){
        this.color = color;

        buttonPaint.setColor(color);
        invalidate();
    }

    public void setDrawable(Drawable drawable){

        // A drawable that is not a BitmapDrawable makes the cast throw ClassCastException; the
        // bitmap is scaled unfiltered to a square of fab_icon_size per side.
        bitmap = Bitmap.createScaledBitmap(((BitmapDrawable)drawable).getBitmap(),
                getResources().getDimensionPixelSize(R.dimen.fab_icon_size),
                getResources().getDimensionPixelSize(R.dimen.fab_icon_size), false);

        invalidate();
    }
	
	@Override
	protected void onDraw(Canvas canvas)
	{
        // A radius of width / 2.2 leaves room for the shadow: a 110-pixel view gets radius 50 and
        // a 5-pixel margin each side.
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                (float) (getWidth() / 2.2),
                buttonPaint);

        if (bitmap != null) {
            canvas.drawBitmap(
                    bitmap,
                    (getWidth() - bitmap.getWidth()) / 2,
                    (getHeight() - bitmap.getHeight()) / 2,
                    drawablePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(this.yDisplayed == -1){
            this.yDisplayed = getY();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // DOWN and MOVE show the darkened color and any other action restores the own color; the
        // action runs on every UP wherever the finger lifts, and returning true keeps the whole
        // gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            buttonPaint.setColor(ColorUtils.getDarkenColor(this.color));
        } else {
            buttonPaint.setColor(this.color);
        }

        if(event.getAction() == MotionEvent.ACTION_UP){
            // Run Action
            if (action != null) {
                action.run();
            }
        }

        invalidate();

        return true;
    }

    public void hide(boolean hide) {

        // Animating only on a state change stops repeated scroll callbacks from restarting the
        // animation.
        if( hidden != hide){
            hidden = hide;
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Y", hidden ? yHidden : yDisplayed);
            animator.setInterpolator(interpolator);
            animator.start();
        }
    }

    public void listenTo(AbsListView listView){
        if(listView != null) {
            // This replaces any scroll listener the list already had.
            listView.setOnScrollListener(new DirectionScrollListener(this));
        }
    }

    public static class DirectionScrollListener implements AbsListView.OnScrollListener {

        private static final int DIRECTION_CHANGE_THRESHOLD = 1;

        private final FabView fabView;
        private int prevPosition;
        private int prevTop;
        /**
         * updated stays false through the first onScroll, which only records the position, so the
         * button does not move on the initial callback.
         */
        private boolean updated;

        public DirectionScrollListener(FabView floatingActionButton){
            this.fabView = floatingActionButton;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Not reqd
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            int top = 0;

            // An empty list has no child 0, so top stays 0.
            View currentView = view.getChildAt(0);

            if (currentView != null) {
                top = currentView.getTop();
            }

            boolean scrollingDown = true;
            boolean changed = true;

            // With the same first item the top offset decides: going from prevTop -10 to top -14
            // gives difference 4, above the threshold of 1, so it counts as scrolling down; a
            // 1-pixel change is ignored. A new first item always counts, as down when its index
            // grew.
            if (prevPosition == firstVisibleItem) {
                int topDifference = prevTop - top;
                scrollingDown = top < prevTop;
                changed = Math.abs(topDifference) > DIRECTION_CHANGE_THRESHOLD;
            } else {
                scrollingDown = firstVisibleItem > prevPosition;
            }

            if (changed && updated) {
                fabView.hide(scrollingDown);
            }

            prevPosition = firstVisibleItem;
            prevTop = top;
            updated = true;
        }
    }
}
