/*
 * Robolectric tests that build each control from an attribute set the way an inflated layout
 * would, then measure it, lay it out and draw it onto a bitmap-backed canvas. The canvas shadow
 * records every path, circle, oval and round rect drawn, so assertions check geometry and paint
 * colours instead of pixels. Touch tests pass MotionEvents straight to onTouchEvent and then read
 * back colour filters and counters updated by the listeners. The scroll test advances the main
 * looper so that animations finish before positions are read.
 */
package com.dalnonix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalnonix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The library's controls, set from com_dalnonix attributes as a caller's layout sets them. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own freshly
     * created activity as the context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /**
     * Takes alternating attribute ids and string values, for example attrs(R.attr.color,
     * "#FF00FF00"). An odd count fails at pairs[i + 1], and a value of the wrong type fails the
     * casts.
     */
    private static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    /**
     * The EXACTLY specs force the view to exactly width by height. Layout at the origin must run
     * before drawing so that the view's bounds are set. The returned shadow holds the calls that
     * draw made.
     */
    private static ShadowCanvas draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** Draws the shape of a ShadowLayout's background (the host records drawables by name only). */
    private static ShadowCanvas drawBackground(View view, int width, int height) {
        // The background is cast to ShapeDrawable, so any other kind of background throws here.
        // Its shape is drawn on its own with a null paint, apart from the view's layout and
        // padding.
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        ((ShapeDrawable) view.getBackground()).getShape().draw(canvas, null);
        return shadowOf(canvas);
    }

    /**
     * Reads only the first path drawn. Coordinates are cut to ints and joined as "x,y" so tests
     * can check corners with contains, whatever their order.
     */
    private static List<String> points(ShadowCanvas canvas) {
        List<String> points = new ArrayList<>();
        for (ShadowPath.Point point : shadowOf(canvas.getDrawnPath(0)).getPoints()) {
            points.add((int) point.getX() + "," + (int) point.getY());
        }
        return points;
    }

    /**
     * Expected filters are built the same way as the control's filters because assertEquals
     * compares them with equals, by colour and mode.
     */
    private static PorterDuffColorFilter multiply(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * With no arrow_type set, the 100 by 50 arrow must reach both right-hand corners and not the
     * bottom-left one. With "right" the expected corners change to top-right and bottom-left, and
     * bottom-right must be absent.
     */
    @Test
    public void arrowDrawsItsTriangleInItsColour() {
        ArrowView left = new ArrowView(activity);
        left.setColor(Color.RED);
        ShadowCanvas canvas = draw(left, 100, 50);
        assertEquals(Color.RED, canvas.getDrawnPathPaint(0).getColor());
        assertTrue(points(canvas).containsAll(List.of("100,50", "100,0")));
        assertFalse(points(canvas).contains("0,50"));

        ArrowView right = new ArrowView(activity, attrs(R.attr.arrow_type, "right"));
        assertTrue(points(draw(right, 100, 50)).containsAll(List.of("100,0", "0,50")));
        assertFalse(points(draw(right, 100, 50)).contains("100,50"));
    }

    /**
     * With measure_mode "width" the height follows the 100 px width, and with "height" the width
     * follows the 60 px height. A non-square 80 by 50 bitmap is used, so the square measure comes
     * from the view and not the image.
     */
    @Test
    public void circleImageIsMeasuredSquareAndDrawsItsBorderRing() {
        CircleImageView byWidth = new CircleImageView(activity, attrs(R.attr.measure_mode, "width"));
        byWidth.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        assertEquals(100, byWidth.getMeasuredHeight());
        CircleImageView byHeight = new CircleImageView(activity, attrs(R.attr.measure_mode, "height"));
        byHeight.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        assertEquals(60, byHeight.getMeasuredWidth());

        CircleImageView image = new CircleImageView(activity);
        image.setImageBitmap(Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888));
        image.setBorder(4);
        image.setBorderColor(Color.YELLOW);
        image.setBackgroundColor(Color.BLUE);
        // On a 100 by 100 view the expected circles are an outer ring of radius 50 (half the size)
        // in the border colour, then 46 (50 minus border 4) in the background colour, then a third
        // circle whose paint carries a shader for the image.
        ShadowCanvas canvas = draw(image, 100, 100);
        assertEquals(3, canvas.getCirclePaintHistoryCount());
        assertEquals(50f, canvas.getDrawnCircle(0).radius, 0f);
        assertEquals(Color.YELLOW, canvas.getDrawnCircle(0).paint.getColor());
        assertEquals(46f, canvas.getDrawnCircle(1).radius, 0f);
        assertEquals(Color.BLUE, canvas.getDrawnCircle(1).paint.getColor());
        assertTrue(canvas.getDrawnCircle(2).paint.getShader() != null);
    }

    @Test
    public void colorCircleButtonIsATintedCircleWithARipple() {
        ColorCircleImageButton button = new ColorCircleImageButton(activity,
                attrs(R.attr.color, "#FF00FF00", R.attr.measure_mode, "height"));
        // Layer 0 carries the tint. The layer with the mask id is expected to hold an OvalShape,
        // which limits the ripple to a circle.
        RippleDrawable ripple = (RippleDrawable) button.getBackground();
        assertEquals(multiply(Color.GREEN), ripple.getDrawable(0).getColorFilter());
        assertTrue(((ShapeDrawable) ripple.findDrawableByLayerId(android.R.id.mask)).getShape() instanceof OvalShape);

        // The measure_mode is "height", so with a 40 px height the expected width is also 40 and
        // not the 100 offered.
        button.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(40, button.getMeasuredWidth());
    }

    @Test
    public void colorButtonsTintAndTakeTheHoverTintWhilePressed() {
        ColorImageButton button = new ColorImageButton(activity,
                attrs(R.attr.color, "#FF0000FF", R.attr.color_hover, "#FFFF0000"));
        button.setImageResource(R.drawable.ic_service);
        assertEquals(multiply(Color.BLUE), button.getDrawable().getColorFilter());
        final int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        // Layout gives the button 100 by 40 bounds, and the inside and outside checks on the touch
        // events use them.
        button.layout(0, 0, 100, 40);

        long now = SystemClock.uptimeMillis();
        // A press at (50,20) lies inside, so the hover tint (red) must replace the normal tint
        // (blue).
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        assertEquals(multiply(Color.RED), button.getDrawable().getColorFilter());
        // Release at y = 45 is below the 40 px height. The tint must go back to blue and no click
        // may be counted.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 45, 0));
        assertEquals(multiply(Color.BLUE), button.getDrawable().getColorFilter());
        assertEquals("released outside: no click", 0, clicks[0]);
        // This release at (50,20) lies inside the bounds, so the click listener is expected to run
        // once.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 20, 0));
        assertEquals(1, clicks[0]);

        ColorCheckBox box = new ColorCheckBox(activity, attrs(R.attr.color, "#FF00FF00"));
        // Compound buttons are checked through getCurrent(), the state drawable now shown, for the
        // tint from the color attribute.
        assertEquals(multiply(Color.GREEN), box.getButtonDrawable().getCurrent().getColorFilter());
        ColorRadioButton radio = new ColorRadioButton(activity, attrs(R.attr.color, "#FF00FF00"));
        assertEquals(multiply(Color.GREEN), radio.getButtonDrawable().getCurrent().getColorFilter());
    }

    @Test
    public void shadowLayoutAndViewPadAndDrawTheirShape() {
        ShadowLayout square = new ShadowLayout(activity, attrs(R.attr.color, "#FFFF0000",
                R.attr.shadow_blur, "8px", R.attr.shadow_dx, "2px", R.attr.shadow_dy, "4px", R.attr.corner_radius, "5px"));
        // The expected padding is blur 8 on every side, with dx 2 added on the right (10) and dy 4
        // added on the bottom (12).
        assertEquals(List.of(8, 8, 10, 12), List.of(square.getPaddingLeft(), square.getPaddingTop(),
                square.getPaddingRight(), square.getPaddingBottom()));
        ShadowCanvas canvas = drawBackground(square, 200, 100);
        assertEquals(new RectF(9, 9, 189, 87), canvas.getDrawnRoundRect(0).rect);
        assertEquals(5f, canvas.getDrawnRoundRect(0).rx, 0f);
        assertEquals(Color.RED, canvas.getDrawnRoundRect(0).paint.getColor());

        ShadowLayout circle = new ShadowLayout(activity, attrs(R.attr.shape_type, "circle",
                R.attr.shadow_blur, "8px", R.attr.shadow_dy, "4px"));
        // For the circle shape with blur 8 and dy 4, the expected top padding is 4 and not the 8 a
        // square gets. The check is that one oval is drawn.
        assertEquals(4, circle.getPaddingTop());
        assertEquals(1, drawBackground(circle, 100, 100).getOvalPaintHistoryCount());

        ShadowView view = new ShadowView(activity, attrs(R.attr.shape_type, "circle", R.attr.color, "#FF0000FF",
                R.attr.shadow_blur, "6px", R.attr.shadow_dy, "3px"));
        canvas = draw(view, 100, 100);
        // Traced for blur 6 and dy 3 on 100 by 100: the oval is inset 6 on each side (6, 6, 94)
        // and its bottom is raised a further 3 to 91.
        assertEquals(new RectF(6, 6, 94, 91), canvas.getDrawnOval(0).oval);
        assertEquals(Color.BLUE, canvas.getDrawnOval(0).paint.getColor());
    }

    @Test
    public void fragmentLayoutMovesByFractionsOfItsSize() {
        FragmentLayout layout = new FragmentLayout(activity);
        // Layout must come first, because relative positions are fractions of the current size: -1
        // times width 400 gives x -400, and 0.5 times height 200 gives y 100.
        layout.layout(0, 0, 400, 200);
        layout.setRelativeX(-1);
        layout.setRelativeY(0.5f);
        assertEquals(-400f, layout.getX(), 0f);
        assertEquals(100f, layout.getY(), 0f);
        assertEquals(-1f, layout.getRelativeX(), 0f);
        assertEquals(0.5f, layout.getRelativeY(), 0f);
    }

    @Test
    public void fabDrawsItsColourAndIconDarkensWhilePressedAndHidesOnScrollDown() {
        FabView fab = new FabView(activity, attrs(R.attr.color, "#FF0000FF", R.attr.drawable, "@drawable/img_artwork_default"));
        final int[] actions = {0};
        fab.setAction(() -> actions[0]++);
        // The private field "bitmap" is read by reflection to check that the icon was scaled to
        // the fab_icon_size dimension.
        Bitmap icon = ReflectionHelpers.getField(fab, "bitmap");
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.fab_icon_size), icon.getWidth());
        assertEquals(Color.BLUE, draw(fab, 110, 110).getDrawnCircle(0).paint.getColor());

        long now = SystemClock.uptimeMillis();
        fab.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // While pressed, the expected circle colour is 0xFF0000CC, that is the blue channel 0xFF
        // (255) darkened to 0xCC (204), about 80 percent.
        assertEquals(0xFF0000CC, draw(fab, 110, 110).getDrawnCircle(0).paint.getColor());
        // The release at (500,500) lies far outside the 110 px view, yet the test expects the
        // colour to reset and the action to run once.
        fab.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 500, 0));
        assertEquals(Color.BLUE, draw(fab, 110, 110).getDrawnCircle(0).paint.getColor());
        assertEquals(1, actions[0]);

        ListView list = new ListView(activity);
        FabView.DirectionScrollListener scroll = new FabView.DirectionScrollListener(fab);
        // The arguments are the first visible item, the visible count and the total. The first
        // visible item rising from 0 to 3 counts as scrolling down, and the idle time lets the
        // hide animation end with the fab at the display height, within 1 px.
        scroll.onScroll(list, 0, 5, 20);
        scroll.onScroll(list, 3, 5, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, fab.getY(), 1f);
        // The first visible item falling from 3 to 2 counts as scrolling up, so after the
        // animation the fab is expected back at y 0.
        scroll.onScroll(list, 2, 5, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, fab.getY(), 0f);
    }

    @Test
    public void colorPickerRowShowsAndJoinsTheBarsItAsksFor() {
        // Only the opacity and SV bars are requested. The picker must join only those, and the
        // saturation and value bars must be GONE.
        SettingsColorPickerView row = new SettingsColorPickerView(activity,
                attrs(R.attr.opacity_bar, "true", R.attr.sv_bar, "true"));
        com.larswerkman.holocolorpicker.ColorPicker picker = row.findViewById(R.id.picker);
        assertTrue(picker.hasOpacityBar() && picker.hasSVBar());
        assertFalse(picker.hasSaturationBar() || picker.hasValueBar());
        assertEquals(View.VISIBLE, row.findViewById(R.id.opacitybar).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.svbar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.saturationbar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.valuebar).getVisibility());

        final int[] reported = {0};
        row.setOnColorChangeListener(color -> reported[0] = color);
        // setColor is expected to reach both the picker and the listener, with the same value
        // 0xFF3366CC.
        row.setColor(0xFF3366CC);
        assertEquals(0xFF3366CC, picker.getColor());
        assertEquals(0xFF3366CC, reported[0]);
    }
}
