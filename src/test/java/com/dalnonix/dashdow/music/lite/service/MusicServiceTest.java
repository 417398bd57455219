/*
 * Robolectric tests start MusicService through the same static helpers the app uses. Each intent
 * those helpers start is captured and handed to one ServiceController; the heads, popup and trash
 * are then read by reflection on private fields. Touch helpers dispatch MotionEvents in screen
 * coordinates to window content views, so tests can tap, drag and drop a head. They then check its
 * position, saved preferences, the window manager's views and whether the service stopped itself.
 * MusicBinderTest reuses idle, head and popup, which is why those are public static.
 */
package com.dalnonix.dashdow.music.lite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalnonix.dashdow.Head;
import com.dalnonix.dashdow.Popup;
import com.dalnonix.dashdow.Trash;
import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.music.lite.R;
import com.dalnonix.dashdow.music.parcelable.ParcelableArtwork;
import com.dalnonix.dashdow.music.service.AbstractMusicService;
import com.dalnonix.dashdow.service.DashdowService;
import com.dalnonix.dashdow.utils.Utils;
import com.dalnonix.view.CircleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** MusicService as the app starts it: the head, its popup and the trash, and what they do. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * The default shared preferences file is named after the package plus "_preferences".
     */
    private static final String PKG = "com.dalnonix.dashdow.music.lite";
    private static final String CLS = MusicService.class.getName();

    private Application app;
    private ServiceController<MusicService> controller;
    /**
     * Incremented on each delivery, so every start command gets a new id, as Android would give
     * it.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ParcelableArtwork.Cache.class, "instance", null);
        ReflectionHelpers.setStaticField(com.dalnonix.dashdow.music.service.MusicBinder.class, "instance", null);
    }

    public static void idle(long ms) {
        // The main looper is paused under Robolectric; idleFor moves its clock forward and runs
        // everything due by then, including delayed posts and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PKG + "_preferences", Context.MODE_PRIVATE);
    }

    /** Hands the intent that the code itself started to the service, creating it first. */
    private MusicService deliver() {
        // The controller is created once per test, with the first intent; later intents reach the
        // same instance, so a deliver must follow each helper call that starts the service.
        Intent intent = shadowOf(app).getNextStartedService();
        if (controller == null) {
            controller = Robolectric.buildService(MusicService.class, intent).create();
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        idle(2000);
        return controller.get();
    }

    private MusicService startTestHead() {
        // Head 0 is shown with an artwork whose image is null.
        AbstractMusicService.show(app, MusicService.class, 0, new ParcelableArtwork().setImage(null));
        return deliver();
    }

    @SuppressWarnings("unchecked")
    public static Head head(DashdowService service, int id) {
        // The heads sit in a SparseArray keyed by id; get returns null for a missing id, which is
        // how tests check that a head was destroyed.
        return (Head) ((SparseArray<Dashdow>) ReflectionHelpers.getField(service, "dashdows")).get(id);
    }

    public static Popup popup(Head head) {
        return ReflectionHelpers.getField(head, "popup");
    }

    static Trash trash(DashdowService service) {
        return ReflectionHelpers.getField(service, "trash");
    }

    static View content(Dashdow dashdow) {
        return ReflectionHelpers.getField(dashdow, "contentView");
    }

    private java.util.List<View> windows() {
        // The shadow window manager lists the views currently added, so tests can check which
        // windows are on screen.
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    static void touch(View view, int action, int rawX, int rawY) {
        long now = SystemClock.uptimeMillis();
        // A freshly obtained event has no offset, so its raw coordinates equal the ones given
        // here; recycle returns it to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags the head's window to (x, y), grabbing it at its centre, slowly: the touch history
     * keeps wall-clock times, and a fast drag would count as a fling.
     */
    static void drag(Head head, int x, int y) throws InterruptedException {
        View view = content(head);
        // For an 80-pixel head at (100, 200) dragged to (40, 60): down at (140, 240), step 5 at
        // (140 + (80 - 140) * 5 / 10, ...) = (110, ...), and up at (80, 100).
        int grab = head.widthMeasured / 2;
        int fromX = head.position.x + grab, fromY = head.position.y + grab;
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 10; step++) {
            idle(40);
            // idle moves only the looper clock, so the real sleep spaces the moves about 25 ms
            // apart in wall-clock time.
            Thread.sleep(25);
            touch(view, MotionEvent.ACTION_MOVE, fromX + (x + grab - fromX) * step / 10, fromY + (y + grab - fromY) * step / 10);
        }
        idle(40);
        touch(view, MotionEvent.ACTION_UP, x + grab, y + grab);
    }

    @Test
    public void testRowIntentShowsHeadPopupTrashAndNotification() {
        MusicService service = startTestHead();

        // The service runs in the foreground with a notification naming the app.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.music_app_name), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.music_notification_desc), shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_service, notification.getSmallIcon().getResId());

        Head head = head(service, 0);
        Popup popup = popup(head);
        assertSame(head, popup.head);
        assertTrue(head.isShown());
        assertTrue("shown on data", popup.isShown());
        assertTrue(windows().contains(content(head)));
        assertTrue(windows().contains(content(popup)));
        assertTrue(windows().contains(content(trash(service))));

        int size = app.getResources().getDimensionPixelSize(R.dimen.music_head_size);
        assertEquals(size, head.widthMeasured);
        // Starts at the right edge, vertically centred, then snaps with 30% of it past the edge.
        assertEquals((int) (Utils.getDisplayWidth(app) - size + 0.3 * size), head.position.x);
        // The top edge sits half a head above the screen's centre line; for a 100-pixel head with
        // a centre at 960, it is at 910.
        assertEquals(Utils.getCenterY(app) - size / 2, head.position.y);
        assertEquals(1f, content(head).getAlpha(), 0f);
        Bitmap artwork = ((BitmapDrawable) ((CircleImageView) head.findViewById(R.id.image)).getDrawable()).getBitmap();
        // With a null image, the head falls back to a 128-pixel-wide bitmap.
        assertEquals(128, artwork.getWidth());
    }

    @Test
    public void preferencesSetSizeAlphaAndCachedArtwork() {
        // Size, alpha and lock-screen flag are stored before the start, since the head reads them
        // when it is built.
        prefs().edit().putInt("com.dalnonix.dashdow.music.SIZE_HEAD", 80)
                .putFloat("com.dalnonix.dashdow.music.ALPHA", 0.5f)
                .putBoolean("com.dalnonix.dashdow.music.LOCKSCREEN", false).commit();
        Bitmap cached = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The test relies on this store reaching the artwork cache, so the null-image artwork sent
        // below still shows this exact bitmap.
        new ParcelableArtwork().setImage(cached);

        Head head = head(startTestHead(), 0);

        assertEquals(80, head.widthMeasured);
        assertEquals(0.5f, content(head).getAlpha(), 0f);
        assertFalse(head.lockscreen);
        assertSame(cached, ((BitmapDrawable) ((CircleImageView) head.findViewById(R.id.image)).getDrawable()).getBitmap());
    }

    @Test
    public void commandsFromTheStaticHelpers() {
        // create makes head 1 without attaching its window; show then attaches it, but the popup
        // stays closed with no data.
        DashdowService.create(app, PKG, CLS, 1);
        MusicService service = deliver();
        Head head = head(service, 1);
        assertFalse(head.isAttached());

        DashdowService.show(app, MusicService.class, 1);
        deliver();
        assertTrue(head.isShown());
        assertFalse(popup(head).isShown());

        // An update for id 7, which was never created, makes no head.
        DashdowService.update(app, PKG, CLS, 7, new ParcelableArtwork());
        deliver();
        assertNull("an unknown id is not created", head(service, 7));
        DashdowService.update(app, MusicService.class, 1, new ParcelableArtwork());
        deliver();
        assertTrue("artwork shows the popup", popup(head).isShown());

        // Closing head 2 without the destroy flag still removes it from the map, and leaves head 1
        // shown.
        DashdowService.show(app, PKG, CLS, 2);
        deliver();
        DashdowService.close(app, MusicService.class, 2, false);
        deliver();
        assertTrue(head(service, 1).isShown());
        assertNull("a closed head destroys itself", head(service, 2));

        View window = content(head);
        // Destroying head 1, the last one left, removes its window and makes the service stop
        // itself.
        DashdowService.destory(app, PKG, CLS, 1);
        deliver();
        assertNull(head(service, 1));
        assertFalse("destroyed, the head leaves the screen", windows().contains(window));
        assertTrue("the last head gone stops the service", shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closeWithDestroyAndEmptyMapStopTheService() {
        MusicService service = startTestHead();
        Head head = head(service, 0);
        View headWindow = content(head), popupWindow = content(popup(head));

        // With destroy true, both the head and popup windows go, and the empty map stops the
        // service.
        DashdowService.close(app, PKG, CLS, 0, true);
        deliver();
        assertNull(head(service, 0));
        assertTrue(head.isClosed());
        assertFalse(windows().contains(headWindow));
        assertFalse(windows().contains(popupWindow));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void destroyOnEmptyMapStopsTheService() {
        // Id 3 was never created; the map is empty after the command, so the service still stops
        // itself.
        DashdowService.destroy(app, MusicService.class, 3);
        assertTrue(shadowOf(deliver()).isStoppedBySelf());
    }

    @Test
    public void destroyingTheServiceRemovesEveryHead() {
        Head first = head(startTestHead(), 0);
        DashdowService.show(app, MusicService.class, 1);
        Head second = head(deliver(), 1);
        View firstWindow = content(first), secondWindow = content(second);

        // onDestroy detaches every head the service holds, not only the last one touched.
        controller.destroy();
        assertFalse(first.isAttached());
        assertFalse(second.isAttached());
        assertFalse(windows().contains(firstWindow));
        assertFalse(windows().contains(secondWindow));
    }

    @Test
    public void tapShowsPopupBesideTheHeadAndOutsideTouchClosesIt() {
        // With popup-on-data off, the popup starts closed even though the artwork counts as data.
        prefs().edit().putBoolean("com.dalnonix.dashdow.music.popup.SHOW_POPUP_ON_DATA", false).commit();
        Head head = head(startTestHead(), 0);
        Popup popup = popup(head);
        assertTrue(popup.isClosed());

        // A down and up at the same point, 10 pixels inside the head, with no move in between,
        // counts as a tap.
        int x = head.position.x + 10, y = head.position.y + 10;
        touch(content(head), MotionEvent.ACTION_DOWN, x, y);
        touch(content(head), MotionEvent.ACTION_UP, x, y);
        idle(2000);
        assertTrue(popup.isShown());
        assertTrue("head on the right: popup on its left", head.isRight());
        // The popup sits left of the head and is centred on it vertically; for a head at y 500
        // with height 100 and a popup 60 high, that gives y = 500 + 50 - 30 = 520.
        assertEquals(head.position.x - popup.widthMeasured, popup.position.x);
        assertEquals(head.position.y + head.heightMeasured / 2 - popup.heightMeasured / 2, popup.position.y);

        // A second tap on the head reaches the popup window as an outside touch first.
        touch(content(popup), MotionEvent.ACTION_OUTSIDE, x, y);
        touch(content(head), MotionEvent.ACTION_DOWN, x, y);
        touch(content(head), MotionEvent.ACTION_UP, x, y);
        idle(2000);
        assertTrue(popup.isClosed());
    }

    @Test
    public void dropElsewhereSnapsToTheNearerEdgeAndSavesThePosition() throws InterruptedException {
        MusicService service = startTestHead();
        Head head = head(service, 0);
        Trash trash = trash(service);

        View view = content(head);
        int x = head.position.x + 20, y = head.position.y + 20;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Moves of 8 and then 12 pixels both pass the 6-pixel threshold, so the touch becomes a
        // drag rather than a tap.
        touch(view, MotionEvent.ACTION_MOVE, x - 8, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 12, y);
        idle(2000);
        assertTrue("a move past 6 px closes the popup", popup(head).isClosed());
        assertTrue("and shows the trash", trash.isShown());
        touch(view, MotionEvent.ACTION_UP, x - 12, y);

        // x 40 is nearer the left edge, so after the drop the head snaps to 30% past it, for
        // example to -30 for a 100-pixel head, while y stays 60.
        drag(head, 40, 60);
        idle(3000);
        int left = (int) (-0.3 * head.widthMeasured);
        assertEquals(left, head.position.x);
        assertEquals(60, head.position.y);
        // The keys end in the head id, 0, and hold the snapped position, not the drop point.
        assertEquals(left, prefs().getInt("com.dalnonix.dashdow.music.X0", 0));
        assertEquals(60, prefs().getInt("com.dalnonix.dashdow.music.Y0", 0));
        assertTrue(trash.isClosed());

        // A new head with the same id starts from the saved position instead of the right edge.
        DashdowService.create(app, MusicService.class, 0);
        Head next = head(deliver(), 0);
        assertEquals(left, next.position.x);
        assertEquals(60, next.position.y);
    }

    @Test
    public void dropInsideTheTrashDestroysHeadAndStopsTheService() throws InterruptedException {
        MusicService service = startTestHead();
        Head head = head(service, 0);
        Trash trash = trash(service);
        View headWindow = content(head);

        // The target is bottom centre: x is the screen's centre minus half a head, and y puts the
        // head's bottom on the screen's bottom edge, inside the trash.
        drag(head, Utils.getCenterX(app) - head.widthMeasured / 2, Utils.getDisplayHeight(app) - head.heightMeasured);
        idle(3000);

        assertTrue(head.isClosed());
        assertTrue(trash.isClosed());
        assertFalse(windows().contains(headWindow));
        assertNull(head(service, 0));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
