package com.dalnonix.dashdow.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.dalnonix.dashdow.utils.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Dashdow - composition with android window system.
 *
 */
public abstract class Dashdow {

    public static final String TAG = "Dashdow";

    /**
     * The default id
     *
     */
    public static final int DEFAULT_ID = -1;

    /**
     * Special value for the width or height meaning to match the device size.
     *
     */
    public final static int FIT_SCREEN = -1;

    /**
     * Special value for the width or height meaning to match the parent size.
     *
     */
    public final static int MATCH_PARENT = -1;

    /**
     * Special value for the width or height meaning to match the content size.
     *
     */
    public final static int WRAP_CONTENT = -2;

    /**
     * Special value for the sizes unmeasured yet.
     *
     */
    public final static int UNMEASURED = -1;

    /**
     * Auto pivot mode.
     */
    public static final int PIVOT_AUTO = 0;

    /**
     * Manual pivot mode.
     */
    public static final int PIVOT_MANUAL = 1;

    /**
     * Fully visible Dashdow.
     */
    public final int VISIBLE = 1;

    /**
     * Invisible Dashdow, not intercepting touch events.
     */
    public final int INVISIBLE = 2;

    /**
     * Dashdow is translating to the visible state.
     */
    public final int TRANSLATING_TO_VISIBLE = 3;

    /**
     * Dashdow is translating to the invisible state.
     */
    public final int TRANSLATING_TO_INVISIBLE = 4;

    /**
     * Constant for disabling the 'touch feedback' behavior.
     */
    private final float NO_FEEDBACK = -1f;

    /**
     * The full scale Dashdow.
     */
    private final float SCALE_FULL = 1f;

    /**
     * No scale Dashdow.
     */
    private final float SCALE_NONE = 0f;

    /**
     * Spring constants for the scale animation.
     */
    private final float SPRING_SCALE_TENSION = 600;

    /**
     * Tension 600 with friction 40 drives scaleSpring only; create() also enables overshoot
     * clamping, so the scale never passes its end value.
     */
    private final float SPRING_SCALE_FRICTION = 40;

    /**
     * Distance in pixels a touch has to travel before it counts as a move.
     */
    private final int DETECTOR = 6;

    /**
     * Listener interface for the Dashdow service.
     */
    public interface ServiceListener {

        /**
         * Receives this Dashdow's id from destroy(), after the view is detached and before any
         * reference is cleared.
         */
        void onDestroy(int childId);
    }

    /**
     * The touch history.
     */
    public static class TouchHistory {

        /**
         * time is wall-clock milliseconds. x and y are window positions, not raw pointer points,
         * because ACTION_MOVE subtracts the grab offset before recording.
         */
        public long time;
        public int x;
        public int y;
    }

    /**
     * The Dashdow touch logic.
     */
    public static class Touch {

        /**
         * Sentinel for "no value". calculateVelocity returns it as a float, so -2147483648f there
         * also means fewer than two samples.
         */
        public static final int UNDEFINIED = Integer.MIN_VALUE;

        public static final int DIRECTION_LEFT = 0;
        public static final int DIRECTION_RIGHT = 1;

        /**
         * Speed in pixels per second above which snap() follows the fling direction and fitted
         * path instead of the nearest edge.
         */
        public static final float VELOCITY_REGRESSION = 1750f;

        public long start;
        public long end;
        public int lastX;
        public int lastY = UNDEFINIED;
        public int firstX;
        public int firstY;
        public int diffX;
        public int diffY;
        public boolean moving;
        public ArrayList<TouchHistory> history = new ArrayList<>();
        public SimpleRegression regression;

        /**
         * Keeps a sliding window of at most three samples, dropping the oldest first, so velocity
         * and direction reflect only the last three moves.
         */
        public void addHistory(int x, int y) {

            if (history.size() >= 3) {
                history.remove(0);
            }

            TouchHistory entry = new TouchHistory();

            entry.x = x;
            entry.y = y;
            entry.time = System.currentTimeMillis();

            history.add(entry);
        }

        public void clearHistory() {

            // Called on every ACTION_DOWN so a new gesture never reuses the previous fit or
            // samples.
            regression = null;

            history.clear();
        }

        /**
         * Fits y against x over the kept samples. On an empty history nothing is rebuilt, so after
         * clearHistory calculateY keeps reporting UNDEFINIED.
         */
        public void calculateRegression() {

            if (!history.isEmpty()) {

                regression = new SimpleRegression();

                for (TouchHistory e : history) {
                    regression.addData(e.x, e.y);
                }
            }
        }

        public int calculateY(int x) {

            return (regression == null) ? UNDEFINIED : (int) regression.predict(x);
        }

        /**
         * Compares the oldest and newest x; equal x counts as right. Example: x going from 300 to
         * 120 gives DIRECTION_LEFT.
         */
        public int calculateDirection() {

            return history.isEmpty() ? UNDEFINIED : (history.get(0).x > history.get(history.size() - 1).x) ? DIRECTION_LEFT : DIRECTION_RIGHT;
        }

        /**
         * Straight-line speed between the oldest and newest sample. Example: 90 px right and 120
         * px down over 50 ms gives 150 / 0.05 = 3000 px/s, above VELOCITY_REGRESSION.
         */
        public float calculateVelocity() {

            float velocity;

            // One sample has no interval. UNDEFINIED is negative, so isRegressionNeeded is false
            // for it.
            if (history.isEmpty() || history.size() == 1) {

                velocity = UNDEFINIED;

            } else {

                float dX = history.get(history.size() - 1).x - history.get(0).x;
                float dY = history.get(history.size() - 1).y - history.get(0).y;

                // When both samples share a millisecond, dT is 0 and the float division gives
                // Infinity, counted as a fling, or NaN for zero distance, not counted.
                float dT = (history.get(history.size() - 1).time - history.get(0).time) / 1000f;

                velocity = Math.abs((float) Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2)) / dT);
            }

            return velocity;
        }

        public boolean isRegressionNeeded() {

            return calculateVelocity() > VELOCITY_REGRESSION;
        }
    }

    /**
     * The listener for the Dashdow actions.
     */
    public DashdowListener listener;

    /**
     * The listener for the service actions.
     */
    public ServiceListener serviceListener;

    /**
     * The context.
     */
    protected Context context;

    /**
     * The content view containing Dashdow's view.
     */
    protected FrameLayout contentView;

    /**
     * The window manager.
     */
    protected WindowManager windowManager;

    /**
     * The layout params of the view.
     */
    protected WindowManager.LayoutParams params;

    /**
     * The spring system for a simple animations.
     */
    protected SpringSystem springSystem;

    /**
     * The spring for the scale animation.
     */
    protected Spring scaleSpring;

    /**
     * The spring for the position animation.
     */
    protected Spring snapSpring;

    /**
     * The helper for the touch logic.
     */
    protected Touch touch;

    /**
     * The flag for the attached state of the Dashdow.
     */
    protected boolean attached;

    /**
     * The flag for the destroyed state of the Dashdow.
     */
    protected boolean destroyed;

    /**
     * The Dashdow identifier.
     */
    public int id = DEFAULT_ID;

    /**
     * The Dashdow width.
     */
    public int width = WRAP_CONTENT;

    /**
     * The Dashdow max width.
     */
    public int widthMax = MATCH_PARENT;

    /**
     * The Dashdow measured width.
     */
    public int widthMeasured = UNMEASURED;

    /**
     * The Dashdow height.
     */
    public int height = WRAP_CONTENT;

    /**
     * The Dashdow max height.
     */
    public int heightMax = MATCH_PARENT;

    /**
     * The Dashdow measured height.
     */
    public int heightMeasured = UNMEASURED;

    /**
     * The Dashdow alpha.
     */
    public float alpha = 1f;

    /**
     * The feedback property for the touch effect.
     */
    public float feedback = NO_FEEDBACK;

    /**
     * The Dashdow position.
     */
    public Point position = new Point();

    /**
     * Whether the view may slide partially beyond the horizontal screen edges.
     */
    public boolean overflow;

    /**
     * The Dashdow current state.
     */
    protected int state = INVISIBLE;

    /**
     * The configuration properties.
     */
    public boolean attach;

    /**
     * When false, dragging still updates position and history through moveTouch, but move() is not
     * called until a snap or another move().
     */
    public boolean moveable;

    /**
     * Must agree with FLAG_NOT_FOCUSABLE in params. After create(), change it through
     * focusable(boolean), since getLayoutParams reads it only once.
     */
    public boolean focusable;

    /**
     * Read in closed(): the Dashdow destroys itself after the close animation.
     */
    public boolean destroy;

    /**
     * Snaps after a drag and after the show animation, and keeps the same side on configuration
     * change.
     */
    public boolean snap;

    /**
     * Read only when create() builds params; selects TYPE_SYSTEM_ERROR instead of TYPE_PHONE.
     */
    public boolean lockscreen;

    /**
     * Sets SOFT_INPUT_ADJUST_RESIZE. With focusable false, touches are also ignored while the
     * input method is accepting text.
     */
    public boolean keyboard;

    /**
     * Fraction of the measured width left past the screen edge when snapped. Example: width 200
     * and offset 0.25 put the left end at -50.
     */
    public double offset;

    /**
     * Creates the Dashdow with the given context.
     */
    public Dashdow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        springSystem = SpringSystem.create();
        // snapSpring keeps rebound's default config; only scaleSpring is configured, in create().
        scaleSpring = springSystem.createSpring();
        snapSpring = springSystem.createSpring();
        touch = new Touch();
    }

    /**
     * Create the view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void create() {

        // onCreate must inflate at least one child into contentView. pivot, move and the scale
        // listeners all use getChildAt(0).
        if (listener == null) {
            throw new RuntimeException("No listener has been set. Use Builder to set listener.");
        }

        contentView = new FrameLayout(context);
        // Built before onCreate runs, from the lockscreen, focusable and keyboard values set at
        // this point.
        params = getLayoutParams();

        listener.onCreate(this);

        if (contentView.getChildCount() == 0) {
            throw new RuntimeException("No view has been set. Use onCreate to set view.");
        }

        contentView.setAlpha(alpha);

        // Fills widthMeasured and heightMeasured before any pivot or position math. Nothing
        // reaches the window yet because updateLayout needs attached.
        size();

        scaleSpring.setSpringConfig(new SpringConfig(SPRING_SCALE_TENSION, SPRING_SCALE_FRICTION));
        scaleSpring.setOvershootClampingEnabled(true);

        contentView.setOnTouchListener(new View.OnTouchListener() {

            // Captured once per gesture at ACTION_DOWN. UP and MOVE use the same test, so a
            // gesture is either fully handled or fully ignored.
            private boolean acceptingText;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                // Handled only when fully shown, so no click, drag or press feedback happens
                // during the show or close animation.
                if (state == VISIBLE) {

                    touch(event);

                    // Read before this event updates lastX and lastY, so the threshold below sees
                    // the previous MOVE position, one event behind.
                    int diffX = touch.lastX - touch.firstX;
                    int diffY = touch.lastY - touch.firstY;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Touches are ignored while a non-focusable window's keyboard is accepting text.
                            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // noinspection ConstantConditions
                            acceptingText = manager.isAcceptingText();

                            if (!(!focusable && keyboard && acceptingText)) {

                                touch.start = System.currentTimeMillis();
                                touch.lastX = (int) event.getRawX();
                                touch.lastY = (int) event.getRawY();
                                touch.firstX = touch.lastX;
                                touch.firstY = touch.lastY;
                                // Grab offset from the finger to the window's top-left corner. It
                                // is subtracted on every move so the window keeps its place under
                                // the finger.
                                touch.diffX = (int) event.getRawX() - position.x;
                                touch.diffY = (int) event.getRawY() - position.y;

                                touch.clearHistory();
                            }

                            break;

                        case MotionEvent.ACTION_UP:

                            if (!(!focusable && keyboard && acceptingText)) {
                                acceptingText = false;
                                touch.end = System.currentTimeMillis();

                                if (touch.moving) {
                                    moveEnd();
                                } else {
                                    // A press held over 1000 ms without crossing DETECTOR is a
                                    // long click. The time is judged only at release.
                                    if ((touch.end - touch.start) > 1000) {
                                        longClick();
                                    } else {
                                        click();
                                    }
                                }

                                touch.moving = false;
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:

                            if (!(!focusable && keyboard && acceptingText)) {

                                touch.lastX = (int) event.getRawX();
                                touch.lastY = (int) event.getRawY();

                                // Once moving, every later MOVE is applied. Before that the finger
                                // must have travelled DETECTOR (6) px on either axis from the DOWN
                                // point.
                                if (touch.moving || Math.abs(diffX) >= DETECTOR || Math.abs(diffY) >= DETECTOR) {

                                    if (!touch.moving) {
                                        moveStart();
                                    }

                                    touch.moving = true;

                                    // Multi-pointer events skip the position update but still
                                    // reach move() with the last position.
                                    if (event.getPointerCount() == 1) {

                                        int x = (int) event.getRawX() - touch.diffX;
                                        int y = (int) event.getRawY() - touch.diffY;

                                        // History records the grab-adjusted position, the same
                                        // value moveTouch stores.
                                        moveTouch(x, y);
                                        touch.addHistory(x, y);
                                    }

                                    if (moveable) {
                                        move();
                                    }
                                }
                            }

                            break;

                        // Delivered because params carry FLAG_WATCH_OUTSIDE_TOUCH. Like the other
                        // cases, it is handled only while VISIBLE.
                        case MotionEvent.ACTION_OUTSIDE:

                            outsideClick();

                            break;

                        case MotionEvent.ACTION_CANCEL:

                            acceptingText = false;
                            touch.moving = false;

                            break;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Update the view size and the layout parameters.
     */
    public void size() {

        // Measures the child at the configured size, capped by widthMax and heightMax (the display
        // size for MATCH_PARENT). The result goes into params unless onSize returns true.
        if (!destroyed) {

            int wMax = (widthMax == MATCH_PARENT) ? Utils.getDisplayWidth(context) : widthMax;
            int hMax = (heightMax == MATCH_PARENT) ? Utils.getDisplayHeight(context) : heightMax;

            // WRAP_CONTENT measures AT_MOST the cap. Any other width, including MATCH_PARENT (same
            // value as FIT_SCREEN), measures EXACTLY. Example: WRAP_CONTENT on a 1080 px display
            // gives AT_MOST 1080.
            int wType = (width == WRAP_CONTENT) ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
            int hType = (height == WRAP_CONTENT) ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;

            int wSize;
            int hSize;

            if (width == WRAP_CONTENT || width == MATCH_PARENT) {
                wSize = wMax;
            } else {
                wSize = width;
            }

            if (height == WRAP_CONTENT || height == MATCH_PARENT) {
                hSize = hMax;
            } else {
                hSize = height;
            }

            int wIn = View.MeasureSpec.makeMeasureSpec(wSize, wType);
            int hIn = View.MeasureSpec.makeMeasureSpec(hSize, hType);

            contentView.measure(wIn, hIn);

            int measuredWidth = contentView.getMeasuredWidth();
            int measuredHeight = contentView.getMeasuredHeight();

            // A true result from onSize keeps params and the measured sizes unchanged, so later
            // clamp and pivot math uses the old size.
            if (!listener.onSize(this, measuredWidth, measuredHeight)) {

                params.width = contentView.getMeasuredWidth();
                params.height = contentView.getMeasuredHeight();

                // move, snap and pivot read these. They stay UNMEASURED (-1) until this line first
                // runs.
                widthMeasured = params.width;
                heightMeasured = params.height;

                updateLayout();
            }
        }
    }

    /**
     * Set whether the view can get the focus and the input events.
     *
     * @param flag if true is set.
     */
    public void focusable(boolean flag) {

        if (!destroyed) {

            // Keeps the field and FLAG_NOT_FOCUSABLE in step; the window is updated only if
            // attached.
            focusable = flag;

            if (flag) {
                params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            updateLayout();
        }
    }

    /**
     * Update the window layout.
     */
    public void updateLayout() {
        // updateViewLayout requires an added view. Changes made earlier stay in params and are
        // applied by addView.
        if (!destroyed && attached) {
            windowManager.updateViewLayout(contentView, params);
        }
    }

    /**
     * Attach the view to the window.
     */
    public void attach() {
        // Precondition: not attached, since WindowManager rejects adding the same view twice. The
        // view goes in hidden (GONE); show() makes it visible.
        if (!destroyed) {
            if (!listener.onAttach(this)) {
                contentView.setVisibility(View.GONE);
                windowManager.addView(contentView, params);
                attached = true;
            }
        }
    }

    /**
     * Detach the view from the window.
     */
    public void detach() {
        if (!destroyed) {
            if (!listener.onDetach(this)) {
                // Clearing attached makes updateLayout stop calling updateViewLayout.
                contentView.setVisibility(View.GONE);
                windowManager.removeView(contentView);
                attached = false;
            }
        }
    }

    /**
     * Show the Dashdow.
     */
    public void show() {

        // Ignored while visible or opening. It is allowed while closing: replacing the listeners
        // below turns the shrink into a grow from the current scale.
        if (!destroyed && !isShown() && !isShowing()) {

            // Attaches on demand only when the attach flag is set; otherwise the caller must have
            // attached already.
            if (!attached && attach) {
                attach();
            }

            if (!listener.onShow(this)) {

                // Size and position are refreshed before the view becomes visible, so pivot() uses
                // current measurements.
                size();
                move();

                contentView.setVisibility(View.VISIBLE);

                pivot();

                // Drops the close or press-feedback listeners so only this animation sets state.
                scaleSpring.removeAllListeners();
                scaleSpring.addListener(new SimpleSpringListener() {

                    @Override
                    public void onSpringUpdate(Spring spring) {
                        if (contentView != null) {
                            // state becomes TRANSLATING_TO_VISIBLE on the first spring frame, not
                            // when show() is called.
                            state = TRANSLATING_TO_VISIBLE;

                            View contentLayout = contentView.getChildAt(0);

                            float scale = (float) spring.getCurrentValue();

                            contentLayout.setScaleX(scale);
                            contentLayout.setScaleY(scale);
                        }
                    }

                    @Override
                    public void onSpringAtRest(Spring spring) {
                        // Rebound sets the value to the end value when it comes to rest, so the
                        // exact comparison holds. A rest at any other value does not call
                        // showed().
                        if (spring.getCurrentValue() == SCALE_FULL) {
                            state = VISIBLE;
                            Dashdow.this.showed();
                        }
                    }
                });

                scaleSpring.setEndValue(SCALE_FULL);
            }
        }
    }

    /**
     * Close the View.
     */
    public void close() {

        // Ignored while closed or closing; works from the opening state as well.
        if (!destroyed && !isClosed() && !isClosing()) {

            if (!listener.onClose(this)) {

                pivot();

                scaleSpring.removeAllListeners();
                scaleSpring.addListener(new SimpleSpringListener() {

                    @Override
                    public void onSpringUpdate(Spring spring) {
                        if (contentView != null) {
                            state = TRANSLATING_TO_INVISIBLE;

                            View contentLayout = contentView.getChildAt(0);

                            float scale = (float) spring.getCurrentValue();

                            contentLayout.setScaleX(scale);
                            contentLayout.setScaleY(scale);
                        }
                    }

                    @Override
                    public void onSpringAtRest(Spring spring) {
                        if (spring.getCurrentValue() == SCALE_NONE) {
                            state = INVISIBLE;
                            // Hidden at scale 0 so the window draws nothing; closed() may then
                            // detach and destroy.
                            contentView.setVisibility(View.GONE);
                            closed();
                        }
                    }
                });

                scaleSpring.setEndValue(SCALE_NONE);
            }
        }
    }

    /**
     * Update the Dashdow with the extra data.
     */
    public void update(Parcelable data) {
        // Only forwards data to onUpdate; nothing else changes here.
        if (!destroyed) {
            listener.onUpdate(this, data);
        }
    }

    /**
     * Listen the touch events and change the state of the Dashdow.
     *
     * @param event The touch event.
     */
    public void touch(MotionEvent event) {

        if (!destroyed) {

            // If no intent, scale the view for the 'touch effect'.
            if (!listener.onTouch(this, event)) {

                // With feedback set, a press scales the child to feedback on DOWN and back to
                // SCALE_FULL on UP.
                if (feedback != NO_FEEDBACK) {

                    View contentLayout = contentView.getChildAt(0);

                    // This listener only writes scale and leaves state untouched, so press
                    // feedback never changes VISIBLE. Earlier listeners are dropped first, so each
                    // event leaves one.
                    scaleSpring.removeAllListeners();
                    scaleSpring.addListener(new SimpleSpringListener() {

                        @Override
                        public void onSpringUpdate(Spring spring) {
                            if (contentView != null) {
                                View contentLayout = contentView.getChildAt(0);

                                float scale = (float) spring.getCurrentValue();

                                contentLayout.setScaleX(scale);
                                contentLayout.setScaleY(scale);
                            }
                        }
                    });

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Center pivot so the press effect scales evenly. Example: width 200
                            // gives pivot 100, unlike the edge pivots from pivot().
                            contentLayout.setPivotX(widthMeasured / 2);
                            contentLayout.setPivotY(heightMeasured / 2);

                            scaleSpring.setEndValue(feedback);

                            break;

                        case MotionEvent.ACTION_UP:

                            contentLayout.setPivotX(widthMeasured / 2);
                            contentLayout.setPivotY(heightMeasured / 2);

                            scaleSpring.setEndValue(SCALE_FULL);

                            break;
                    }
                }
            }
        }
    }

    /**
     * Set the new position of the Dashdow.
     */
    public void move() {
        // Clamps the window to the screen and writes the result into params. A true result from
        // onMove skips all of it.
        if (!destroyed && !listener.onMove(this, position.x, position.y)) {

            View contentLayout = contentView.getChildAt(0);

            // With overflow, the window stays on screen and the child shifts inside it by the
            // overhang. Example: display 1080, width 200, x 980 gives child x 100 and params.x
            // 880.
            if (overflow) {
                if (position.x < 0) {
                    contentLayout.setX(position.x);
                } else if (position.x > Utils.getDisplayWidth(context) - widthMeasured) {
                    contentLayout.setX(position.x - (Utils.getDisplayWidth(context) - widthMeasured));
                } else {
                    contentLayout.setX(0);
                }
            }

            // position.x keeps its unclamped value so the overhang stays known; position.y is
            // clamped in place.
            params.x = Math.min(Math.max(position.x, 0), Utils.getDisplayWidth(context) - widthMeasured);
            params.y = position.y = Math.min(Math.max(position.y, 0), Utils.getDisplayHeight(context) - heightMeasured);

            updateLayout();
        }
    }

    /**
     * Snap the Dashdow to the left or the right screen edge.
     */
    public void snap() {
        if (!destroyed) {

            // The fit is taken once, from the last samples of the drag that just ended.
            touch.calculateRegression();

            // Replaces the listener of an earlier snap, so only this one moves the window.
            snapSpring.removeAllListeners();
            snapSpring.addListener(new SimpleSpringListener() {

                @Override
                public void onSpringUpdate(Spring spring) {

                    int x = (int) spring.getCurrentValue();
                    int y = position.y;

                    // The history is frozen during the animation, so this test gives the same
                    // answer on every frame.
                    if (touch.isRegressionNeeded()) {

                        // Predicted at the previous frame's x; move() clamps the resulting y to
                        // the screen.
                        int predicted = touch.calculateY(position.x);

                        if (predicted != Touch.UNDEFINIED) {
                            y = predicted;
                        }
                    }

                    if (!snapMove(x, y)) {

                        position.x = x;
                        position.y = y;

                        move();
                    }
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    snapEnd();
                }
            });

            // Starts the spring at the window's current x so there is no jump.
            snapSpring.setCurrentValue(position.x);

            // Example: display 1080, width 200, offset 0.25 gives lEnd -50 and rEnd 1080 - 200 +
            // 50 = 930.
            double lEnd = -offset * widthMeasured;
            double rEnd = Utils.getDisplayWidth(context) - widthMeasured + (offset * widthMeasured);
            // Nearest edge by window center. Example: x 300 gives center 400 < 540, so left.
            double end = ((position.x + widthMeasured / 2) < (Utils.getDisplayWidth(context) / 2)) ? lEnd : rEnd;

            // A fast fling overrides the nearest edge with its direction.
            if (touch.isRegressionNeeded() && touch.calculateDirection() != Touch.UNDEFINIED) {
                end = (touch.calculateDirection() == Touch.DIRECTION_LEFT) ? lEnd : rEnd;
            }

            // A true result from onSnapStart leaves the end value unset, so the spring does not
            // move.
            if (!snapStart()) {
                snapSpring.setEndValue(end);
            }
        }
    }

    /**
     * Destroy all the references holding by the object and release system resources.
     */
    public void destroy() {
        // Detaches while windowManager and listener still exist, notifies the service, then marks
        // destroyed and drops references. Methods that check destroyed return early from then on.
        if (!destroyed && !listener.onDestroy(this)) {

            if (attached) {
                detach();
            }

            if (serviceListener != null) {
                serviceListener.onDestroy(id);
            }

            destroyed = true;

            scaleSpring.removeAllListeners();
            snapSpring.removeAllListeners();
            springSystem.removeAllListeners();

            scaleSpring = null;
            snapSpring = null;
            springSystem = null;

            listener = null;
            serviceListener = null;

            contentView.setOnTouchListener(null);
            contentView.destroyDrawingCache();
            contentView = null;
            params = null;
            windowManager = null;
            context = null;
        }
    }

    /**
     * Calculate the pivot points for the scale animation.
     */
    public void pivot() {
        // Scales around the center when fully inside the screen, otherwise around the nearer edge.
        // Example: display 1080, width 200: x -50 gives pivot 0, x 930 gives 200, x 400 gives 100.
        if (!destroyed) {

            View contentLayout = contentView.getChildAt(0);

            if (position.x > 0 && position.x < Utils.getDisplayWidth(context) - widthMeasured) {
                contentLayout.setPivotX(widthMeasured / 2);
            } else {
                contentLayout.setPivotX((position.x + widthMeasured / 2 < Utils.getDisplayWidth(context) / 2) ? 0 : widthMeasured);
            }

            if (position.y > 0 && position.y < Utils.getDisplayHeight(context) - heightMeasured) {
                contentLayout.setPivotY(heightMeasured / 2);
            } else {
                contentLayout.setPivotY((position.y + heightMeasured / 2 < Utils.getDisplayHeight(context) / 2) ? 0 : heightMeasured);
            }
        }
    }

    /**
     * Update the view after configuration changes.
     */
    public void configChanged(Configuration newConfig) {

        if (!destroyed) {

            // Drops the callbacks of any snap in flight before remeasuring for the new screen.
            snapSpring.removeAllListeners();

            size();

            if (snap) {
                if (isLeft()) {
                    // Matches snap()'s lEnd: -width × offset.
                    position.x = (int) (-widthMeasured * offset);
                } else if (isRight()) {
                    // Right end from the new screen width in dp times density, mirroring snap()'s
                    // rEnd.
                    position.x = (int) (newConfig.screenWidthDp * getResources().getDisplayMetrics().density - widthMeasured + widthMeasured * offset);
                }
            }

            move();
        }
    }

    /**
     * Get the attached state.
     */
    public boolean isAttached() {
        return attached;
    }

    /**
     * Get the detached state.
     */
    public boolean isDetached() {
        return !attached;
    }

    /**
     * Gets the shown state of the scale animation.
     */
    public boolean isShown() {
        return state == VISIBLE;
    }

    /**
     * Gets the showing state of the scale animation.
     */
    public boolean isShowing() {
        return state == TRANSLATING_TO_VISIBLE;
    }

    /**
     * Gets the closed state of the scale animation.
     */
    public boolean isClosed() {
        return state == INVISIBLE;
    }

    /**
     * Gets the closing state of the scale animation.
     */
    public boolean isClosing() {
        return state == TRANSLATING_TO_INVISIBLE;
    }

    /**
     * Gets whether the Dashdow is at the left edge of the screen.
     */
    public boolean isLeft() {
        // A center exactly on the screen center counts as left; isLeft and isRight are always
        // opposites.
        return (position.x + widthMeasured / 2) <= Utils.getCenterX(context);
    }

    /**
     * Gets whether the Dashdow is at the right edge of the screen.
     */
    public boolean isRight() {
        return (position.x + widthMeasured / 2) > Utils.getCenterX(context);
    }

    /**
     * Finds a view that was identified by the id attribute from the XML.
     */
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Set the view for the Dashdow.
     */
    public void setContentView(int layoutResource) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates straight into contentView, so it works only after create() has built it, as in
        // onCreate.
        inflater.inflate(layoutResource, contentView, true);
    }

    /**
     * Gets the touch object holding the history of touch events.
     */
    public Touch getTouch() {
        return touch;
    }

    /**
     * Gets the context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Gets the resources.
     */
    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Sets the position of the Dashdow.
     */
    public void setPosition(int x, int y) {

        position.x = x;
        position.y = y;

        // move() clamps, so position.y may come back changed.
        move();
    }

    /**
     * Sets the width of the Dashdow.
     */
    public void setWidth(int width) {

        this.width = width;

        // Remeasures at once; needs create() to have run, since size() uses contentView and
        // listener.
        size();
    }

    /**
     * Sets the height of the Dashdow.
     */
    public void setHeight(int height) {

        this.height = height;

        size();
    }

    /**
     * Sets the width max of the Dashdow.
     */
    public void setWidthMax(int widthMax) {

        this.widthMax = widthMax;

        size();
    }

    /**
     * Sets the height max of the Dashdow.
     */
    public void setHeightMax(int heightMax) {

        this.heightMax = heightMax;

        size();
    }

    /**
     * Create the layout parameters for the window.
     */
    private WindowManager.LayoutParams getLayoutParams() {

        // Starts non-focusable. FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows
        // below, and FLAG_WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                lockscreen ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        if (focusable) {
            // XOR clears the bit only because it was set just above.
            params.flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // params.x and params.y become offsets from the top-start corner, matching position.
        params.gravity = Gravity.TOP | Gravity.START;

        if (keyboard) {
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

        return params;
    }

    /**
     * Get the listener when the snap action begins.
     * <p>If no intent, simply snap the object.</p>
     */
    protected boolean snapStart() {
        return listener.onSnapStart(this);
    }

    /**
     * Get the listener on the snap action on each frame.
     * <p>If no intent, set the new position.</p>
     */
    protected boolean snapMove(int x, int y) {
        return listener.onSnapMove(this, x, y);
    }

    /**
     * Get the listener on the snap action has ended.
     */
    protected boolean snapEnd() {
        return listener.onSnapEnd(this);
    }

    /**
     * Called when snap action is canceled.
     */
    protected void snapCancel() {
        // Removing the listeners stops position updates; the spring itself still runs to its end
        // value.
        snapSpring.removeAllListeners();
    }

    /**
     * Get the listener on the move action started.
     * <p>If no intent, cancel the running snap animation.</p>
     */
    protected void moveStart() {
        // Stops callbacks from a snap still running from an earlier gesture, so it does not move
        // the window during the drag.
        if (!listener.onMoveStart(this)) {
            snapSpring.removeAllListeners();
        }
    }

    /**
     * Called when dragging the view in the user move action.
     * <p>This method is called even if move action is blocked. Use it to make use of the touch event like drawing lines, etc.</p>
     */
    protected void moveTouch(int x, int y) {
        position.x = x;
        position.y = y;
    }

    /**
     * Get the listener when the move action has ended.
     * <p>If no intent, snap the Dashdow.</p>
     */
    protected void moveEnd() {
        if (!listener.onMoveEnd(this)) {
            if (snap) {
                snap();
            }
        }
    }

    /**
     * Get the listener when the view is clicked.
     * <p>If no intent, just nothing.</p>
     */
    protected void click() {
        listener.onClick(this);
    }

    /**
     * Get the listener when the view is long pressed.
     * <p>If no intent, just nothing.</p>
     */
    protected void longClick() {
        listener.onLongClick(this);
    }

    /**
     * Get the listener when the touch event has happened outside of the window.
     * <p>If no intent, just nothing.</p>
     */
    protected void outsideClick() {
        listener.onOutsideClick(this);
    }

    /**
     * Get the listener when the Dashdow is shown.
     * <p>If no intent, restore the scale animation and snap the view if set.</p>
     */
    protected void showed() {
        // Removing the show listener keeps a later scale animation from calling showed() again.
        if (!listener.onShowed(this)) {
            scaleSpring.removeAllListeners();
            if (snap) {
                snap();
            }
        }
    }

    /**
     * Get the listener when the Dashdow is closed.
     * <p>If no intent, restore the scale animation and detach and destroy if set.</p>
     */
    protected void closed() {
        // detach() is tied to the attach flag, matching show()'s on-demand attach. destroy() then
        // finds attached false and does not detach twice.
        if (!listener.onClosed(this)) {
            scaleSpring.removeAllListeners();
            if (attach) {
                detach();
            }
            if (destroy) {
                destroy();
            }
        }
    }
}
