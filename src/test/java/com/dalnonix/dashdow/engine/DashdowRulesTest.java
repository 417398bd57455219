/*
 * Robolectric tests of the floating head engine's rules: the touch history behind direction,
 * velocity and fling regression, the trash zone grown by its detector margin, screen clamping in
 * setPosition, placement of a coupled popup, spring listener counts across presses and re-shows,
 * and display sizes. Heads come from one helper that builds square heads with a shared listener
 * inflating a trash layout.
 */
package com.dalnonix.dashdow.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.dalnonix.dashdow.Head;
import com.dalnonix.dashdow.Popup;
import com.dalnonix.dashdow.Trash;
import com.dalnonix.dashdow.music.head.MusicTrash;
import com.dalnonix.dashdow.music.lite.R;
import com.dalnonix.dashdow.music.lite.service.MusicServiceTest;
import com.dalnonix.dashdow.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the head's jobs rest on: touch history, trash zone, clamping, coupling, sizes. */
@RunWith(RobolectricTestRunner.class)
public class DashdowRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private final DashdowListener listener = new DashdowListener() {
        @Override
        public void onCreate(Dashdow dashdow) {
            dashdow.setContentView(R.layout.view_music_trash);
        }
    };

    private Head head(int size, Popup popup) {
        return new Head.Builder(context, listener).setWidth(size).setHeight(size).setPopup(popup).build();
    }

    @Test
    public void touchKeepsThreeSamplesForDirectionVelocityAndRegression() {
        Dashdow.Touch touch = new Dashdow.Touch();
        // Too little history gives UNDEFINIED: no direction when empty, no velocity and no
        // regression with one sample.
        assertEquals(Dashdow.Touch.UNDEFINIED, touch.calculateDirection());
        touch.addHistory(500, 0);
        assertEquals((float) Dashdow.Touch.UNDEFINIED, touch.calculateVelocity(), 0f);
        assertFalse(touch.isRegressionNeeded());

        touch.addHistory(300, 100);
        touch.addHistory(200, 150);
        touch.addHistory(100, 200);
        // Four samples added, three kept: the oldest (500, 0) is dropped, and times are then set
        // by hand to 0, 100 and 200 ms.
        assertEquals(3, touch.history.size());
        for (int i = 0; i < 3; i++) touch.history.get(i).time = 100 * i;
        assertEquals(300, touch.history.get(0).x);
        assertEquals(Dashdow.Touch.DIRECTION_LEFT, touch.calculateDirection());
        // 200 px left and 100 px down in 0.2 s
        assertEquals(Math.sqrt(200 * 200 + 100 * 100) / 0.2, touch.calculateVelocity(), 0.5);
        assertFalse(touch.isRegressionNeeded());

        // calculateY answers UNDEFINIED until calculateRegression runs; the three samples lie on y
        // = 250 - x / 2, so x 0 gives 250, and after clearHistory there is nothing to fit.
        assertEquals(Dashdow.Touch.UNDEFINIED, touch.calculateY(0));
        touch.calculateRegression();
        assertEquals(250, touch.calculateY(0));

        touch.clearHistory();
        touch.calculateRegression();
        assertEquals(Dashdow.Touch.UNDEFINIED, touch.calculateY(0));
        touch.addHistory(100, 0);
        touch.addHistory(100, 50);
        // 50 px in 10 ms is 5000 px/s, which the test expects to count as a fling.
        touch.history.get(1).time = touch.history.get(0).time + 10;
        assertEquals("equal x counts as right", Dashdow.Touch.DIRECTION_RIGHT, touch.calculateDirection());
        assertTrue("50 px in 10 ms is a fling", touch.isRegressionNeeded());
    }

    @Test
    public void trashZoneWidenedByTheDetectorMargin() {
        // A 0.5 detector on a 100 px trash at (100, 200) adds a 50 px margin on each side.
        Trash trash = new Trash.Builder(context, new MusicTrash()).setWidth(100).setHeight(100).setDetector(0.5f).build();
        trash.position.set(100, 200);
        Head head = head(50, null);

        // Inside means the whole head within x 50..250 and y 150..350.
        head.position.set(0, 0);
        // The move result is true on entering, while inside and on the move that leaves; it is
        // false only when the head stays outside.
        assertFalse("outside", trash.dashdowMoveTouch(10, 10, head));
        assertTrue("entered", trash.dashdowMoveTouch(50, 150, head));
        head.position.set(200, 300);
        assertTrue("inside", trash.dashdowMoveTouch(200, 300, head));
        assertTrue("left", trash.dashdowMoveTouch(201, 300, head));
        // At the end the head's own position decides: x 49 is 1 px short of the zone, while x 50
        // lies on its edge and counts as inside.
        head.position.set(49, 200);
        assertFalse(trash.dashdowMoveEnd(head));
        head.position.set(50, 300);
        assertTrue(trash.dashdowMoveEnd(head));
    }

    @Test
    public void moveClampsToTheScreenAndShiftsTheOverflow() {
        Head head = head(56, null);
        int width = Utils.getDisplayWidth(context);

        // x width - 20 would push the 56 px head 36 px off the right: the window stops at width -
        // 56, the logical position keeps width - 20 and the child shifts 36 px inside the window;
        // a negative y clamps to 0.
        head.setPosition(width - 20, -30);
        assertEquals(width - 56, head.params.x);
        assertEquals(width - 20, head.position.x);
        assertEquals(36, (int) head.contentView.getChildAt(0).getX());
        assertEquals(0, head.position.y);

        // Off the left edge the window stays at 0 and the child moves to -16; y at the display
        // height clamps to height - 56.
        head.setPosition(-16, Utils.getDisplayHeight(context));
        assertEquals(0, head.params.x);
        assertEquals(-16, (int) head.contentView.getChildAt(0).getX());
        assertEquals(Utils.getDisplayHeight(context) - 56, head.position.y);
    }

    @Test
    public void popupCouplesBesideTheHeadVerticallyCentred() {
        Popup popup = new Popup.Builder(context, listener).setWidth(100).setHeight(40).build();
        Head head = head(50, popup);

        // The popup sits right of the 50 px head, at x 10 + 50 = 60, and is centred on it
        // vertically, at y 100 + (50 - 40) / 2 = 105.
        head.setPosition(10, 100);
        assertEquals(60, popup.position.x);
        assertEquals(105, popup.position.y);

        // At x 250 the popup ends at the head's left edge instead: 250 - 100 = 150.
        head.setPosition(250, 100);
        assertEquals(150, popup.position.x);
    }

    private static int listeners(com.facebook.rebound.Spring spring) {
        return ((java.util.Set<?>) ReflectionHelpers.getField(spring, "mListeners")).size();
    }

    @Test
    public void pressesAndReshowsKeepOneSpringListenerEach() {
        Head head = new Head.Builder(context, listener).setWidth(50).setHeight(50).setSnap(true).setFeedback(0.8f).build();
        head.destroy = false;
        head.show();
        MusicServiceTest.idle(2000);
        // Down, up, down, then close and re-show: each spring, counted by reflection on its
        // private listener set, must end with one listener, so repeats do not stack.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
            head.contentView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        assertEquals("press feedback", 1, listeners(head.scaleSpring));

        head.close();
        MusicServiceTest.idle(2000);
        head.show();
        MusicServiceTest.idle(2000);
        assertTrue(head.isShown());
        assertEquals("snap after showing again", 1, listeners(head.snapSpring));
    }

    @Test
    public void displaySizesLeaveTheStatusBar() {
        // 320 x 470 dp at hdpi scale 1.5 is 480 x 705 px; centres are halves, and the usable
        // height loses 37 px of status bar.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-hdpi");
        assertEquals(480, Utils.getDisplayWidth(context));
        assertEquals(240, Utils.getCenterX(context));
        assertEquals(705 - 37, Utils.getDisplayHeight(context));
        assertEquals((705 - 37) / 2, Utils.getCenterY(context));
        // A null context gives 0 rather than throwing.
        assertEquals(0, Utils.getDisplayWidth(null));
        assertEquals(0, Utils.getPixelFromDip(null, 25));
    }
}
