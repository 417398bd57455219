/*
 * Robolectric tests drive the MusicBinder singleton through its change methods and check three
 * outputs: the listener callbacks recorded in order, the intents the binder starts toward
 * MusicService, and the popup that a MusicService builds from such an intent. The popup checks
 * also cover the local broadcasts its buttons send. setUp clears the static instance fields of the
 * binder and the artwork cache before each test, so getInstance returns a new binder whose only
 * listener is the recorder. Looper idling and reflective access to the head and its popup are
 * borrowed from MusicServiceTest.
 */
package com.dalnonix.dashdow.music.lite.service;

import static com.dalnonix.dashdow.music.lite.service.MusicServiceTest.head;
import static com.dalnonix.dashdow.music.lite.service.MusicServiceTest.idle;
import static com.dalnonix.dashdow.music.lite.service.MusicServiceTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonix.dashdow.Popup;
import com.dalnonix.dashdow.music.lite.R;
import com.dalnonix.dashdow.music.parcelable.ParcelableArtwork;
import com.dalnonix.dashdow.music.service.MusicBinder;
import com.dalnonix.dashdow.service.DashdowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MusicBinder, the hub between the remote service and the popup that MusicService builds. */
@RunWith(RobolectricTestRunner.class)
public class MusicBinderTest {
    private Application app;
    private MusicBinder binder;
    /**
     * Each callback appends one string, so a test can compare the exact order and arguments of the
     * notifications; JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    final MusicBinder.MusicBinderListener recorder = new MusicBinder.MusicBinderListener() {
        @Override public void onClientChange() { calls.add("client"); }
        @Override public void onMetadata(String track, String artist, String album, Bitmap cover, long duration) { calls.add("metadata " + track); }
        @Override public void onPlaybackState(int state) { calls.add("state " + state); }
        // The two overloads format differently, "state 2" against "state 2 at 1500", so the
        // expected lists show which one the binder called.
        @Override public void onPlaybackState(int state, long currentPosMs) { calls.add("state " + state + " at " + currentPosMs); }
        @Override public void onControlSettings(boolean seek) { calls.add("seek " + seek); }
        @Override public void onError(Exception ex) { calls.add("error"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without clearing both singletons, getInstance would hand back a binder from an earlier
        // test, still holding its listeners and playback state.
        ReflectionHelpers.setStaticField(ParcelableArtwork.Cache.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicBinder.class, "instance", null);
        binder = MusicBinder.getInstance(app);
        binder.addListener(recorder);
    }

    /** The action of the next intent that the binder sent to MusicService, or null. */
    private String nextServiceAction() {
        // getNextStartedService removes the intent from the shadow's queue, so successive calls
        // walk through the started intents in order; null means nothing was started since the last
        // read.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) return null;
        assertEquals(MusicService.class.getName(), intent.getComponent().getClassName());
        // The -1 default makes this fail when EXTRA_ID is absent, so every intent read here must
        // target head 0.
        assertEquals(0, intent.getIntExtra(DashdowService.EXTRA_ID, -1));
        return intent.getAction();
    }

    private Popup popupOfServiceStartedByBinder() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Runs onCreate and one start command with the binder's intent, then idles two seconds of
        // looper time so posted work finishes before head 0 and its popup are read.
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
        idle(2000);
        return popup(head(service, 0));
    }

    /** The colour of the popup layout, light or dark. */
    private static int background(Popup popup) {
        // The artwork view's parent is the layout root; the cast throws ClassCastException if its
        // background is not a plain ColorDrawable.
        return ((ColorDrawable) ((View) popup.findViewById(R.id.artwork).getParent()).getBackground()).getColor();
    }

    private static boolean showsPauseIcon(Popup popup) {
        ImageView playPause = (ImageView) popup.findViewById(R.id.play_pause);
        // pause: a square covering (13, 13); play: a triangle that leaves it clear
        return ((BitmapDrawable) playPause.getDrawable()).getBitmap().getPixel(13, 13) != 0;
    }

    @Test
    public void metadataShowsThePopupWhoseButtonsSendTheBroadcasts() {
        // Artist and cover are null here; the asserts below show the subtext falling back to
        // "Unknown artist" and the artwork to a 128-pixel-wide bitmap.
        binder.changeMetadata("Song", null, "Album", null, 200);
        assertEquals("Song", binder.getTitle());
        assertEquals(200, binder.getDuration());
        assertEquals(Arrays.asList("metadata Song"), calls);

        Popup popup = popupOfServiceStartedByBinder();
        assertTrue(popup.isShown());
        assertEquals(app.getResources().getColor(R.color.popup_light), background(popup));
        assertEquals("Song", ((TextView) popup.findViewById(R.id.text)).getText().toString());
        assertEquals("Unknown artist - Album", ((TextView) popup.findViewById(R.id.subtext)).getText().toString());
        assertEquals(128, ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.artwork)).getDrawable()).getBitmap().getWidth());
        assertFalse(showsPauseIcon(popup));

        // No idle follows, so the play/pause icon changes as soon as the binder's state does.
        binder.changePlaybackState(MusicBinder.STATE_PLAYING);
        assertTrue(showsPauseIcon(popup));

        final List<String> sent = new ArrayList<>();
        // Registering with the binder's own filter records only the actions the popup buttons
        // send.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, MusicBinder.getIntentFilter());
        popup.findViewById(R.id.previous).performClick();
        popup.findViewById(R.id.play_pause).performClick();
        // The same play/pause button sent PAUSE while playing; after this change to paused it
        // sends PLAY, as the expected list shows.
        binder.changePlaybackState(MusicBinder.STATE_PAUSED);
        assertFalse(showsPauseIcon(popup));
        popup.findViewById(R.id.play_pause).performClick();
        popup.findViewById(R.id.next).performClick();
        popup.findViewById(R.id.artwork).performClick();
        // LocalBroadcastManager delivers on the main looper rather than inside sendBroadcast, so
        // the list stays empty until the looper runs.
        idle(2000);
        assertEquals(Arrays.asList(MusicBinder.ACTION_PREVIOUS, MusicBinder.ACTION_PAUSE, MusicBinder.ACTION_PLAY,
                MusicBinder.ACTION_NEXT, MusicBinder.ACTION_LAUNCH_PLAYER), sent);
        assertTrue("the artwork closes the popup", popup.isClosed());
    }

    @Test
    public void darkThemeBuildsTheDarkPopup() {
        // The theme value must be stored before the metadata change, because the popup is only
        // built when the service starts below.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putInt("com.dalnonix.dashdow.music.THEME", 1).commit();
        binder.changeMetadata("Song", "Artist", "Album", null, 200);

        Popup popup = popupOfServiceStartedByBinder();
        assertEquals(app.getResources().getColor(R.color.popup_dark), background(popup));
        assertEquals("Artist - Album", ((TextView) popup.findViewById(R.id.subtext)).getText().toString());
    }

    @Test
    public void playbackStatesShowCloseOrReportAnError() {
        // The expected list at the end fixes the values: playing is 3, paused 2, stopped 1 and
        // error 9, and error also calls onError first.
        binder.changePlaybackState(MusicBinder.STATE_PLAYING);
        assertTrue(binder.isPlaying());
        assertEquals(DashdowService.ACTION_SHOW_UPDATE, nextServiceAction());

        binder.changePlaybackState(MusicBinder.STATE_PAUSED, 1500);
        assertFalse(binder.isPlaying());
        assertNull("paused leaves the head as it is", nextServiceAction());

        binder.changePlaybackState(MusicBinder.STATE_STOPPED);
        // peek leaves the intent queued, so nextServiceAction can still check and consume it after
        // its extra is read.
        Intent close = shadowOf(app).peekNextStartedService();
        assertTrue(close.getBooleanExtra(DashdowService.EXTRA_DESTROY, false));
        assertEquals(DashdowService.ACTION_CLOSE, nextServiceAction());

        // An error starts no service command, unlike stopped, which closes the head.
        binder.changePlaybackState(MusicBinder.STATE_ERROR);
        assertNull(nextServiceAction());
        assertEquals(Arrays.asList("state 3", "state 2 at 1500", "state 1", "error", "state 9"), calls);
    }

    @Test
    public void headsetShowsAndClosesOnlyWhileLinked() {
        // With the link preference unset, plugging shows the head and unplugging closes it; once
        // it is false, neither starts anything.
        binder.changeHeadset(true);
        assertEquals(DashdowService.ACTION_SHOW_UPDATE, nextServiceAction());
        binder.changeHeadset(false);
        assertEquals(DashdowService.ACTION_CLOSE, nextServiceAction());

        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("com.dalnonix.dashdow.music.service.LINK_TO_HEADSET", false).commit();
        binder.changeHeadset(true);
        binder.changeHeadset(false);
        assertNull(nextServiceAction());
    }

    @Test
    public void removedListenerHearsNothing() {
        // After removal no callback reaches the recorder, yet changeControlSettings still stores
        // the seek flag that isSeekSupported returns.
        binder.removeListener(recorder);
        binder.changeClient();
        binder.changeControlSettings(true);
        binder.error(new Exception());
        assertTrue(calls.isEmpty());
        assertTrue(binder.isSeekSupported());
    }
}
