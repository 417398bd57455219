/*
 * Tests the lite MusicRemoteService by creating it through Robolectric and tolerating the
 * exception its onCreate throws under this SDK. They then call its notification callback, its
 * receiver field and its client callbacks directly. Results are read from the activities and
 * services the shadow application recorded, and from a listener on the shared MusicBinder
 * singleton, which setUp clears before each test. Posted notifications decide which player
 * ACTION_LAUNCH_PLAYER opens, while headset plug broadcasts and client updates are handed on to
 * the binder.
 */
package com.dalnonix.dashdow.music.lite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RemoteControlClient;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.dalnonix.dashdow.music.service.MusicBinder;
import com.dalnonix.dashdow.service.DashdowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lite remote service. Under SDK 35 its onCreate ends in the KitKat-only synchronisation
 * set-up's own exception, after the binder, controller and player list are set; what follows is
 * driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRemoteServiceTest {
    /**
     * Known to the package manager only in tests that call installPlayer.
     */
    private static final String PLAYER = "com.example.player";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the binder so headset state and listeners from one test cannot reach the next.
        ReflectionHelpers.setStaticField(MusicBinder.class, "instance", null);
    }

    private MusicRemoteService create() {
        ServiceController<MusicRemoteService> controller = Robolectric.buildService(MusicRemoteService.class);
        try {
            // Every RuntimeException is swallowed, so a test still goes on if onCreate fails for
            // some other reason; get returns the instance buildService made either way.
            controller.create();
        } catch (RuntimeException expected) {
            // IRemoteControlDisplay is absent under SDK 35
        }
        return controller.get();
    }

    private void installPlayer() {
        // Registers an activity whose filter has MAIN with the APP_MUSIC and LAUNCHER categories,
        // so the shadow package manager resolves it as a launchable music app.
        ComponentName activity = new ComponentName(PLAYER, PLAYER + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_MUSIC);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private static StatusBarNotification notification(String packageName) {
        // Only the posting package changes between calls; the id is 1, the tag null, and the uid
        // and user are this process's.
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0, 0,
                new Notification(), Process.myUserHandle(), 0);
    }

    @Test
    public void notifyingPlayerIsLaunched() {
        installPlayer();
        MusicRemoteService service = create();

        // A notification from an app that is not a player comes first, yet the player's package is
        // the one launched.
        service.onNotificationPosted(notification("com.example.other"));
        service.onNotificationPosted(notification(PLAYER));
        // Calling the receiver field directly skips broadcast delivery and filter registration.
        service.receiver.onReceive(app, new Intent(MusicBinder.ACTION_LAUNCH_PLAYER));

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(PLAYER, launched.getComponent().getPackageName());
    }

    @Test
    public void withoutPlayerAnyMusicAppIsLaunched() {
        MusicRemoteService service = create();
        // With no music app installed, the launch falls back to a bare MAIN intent with the
        // APP_MUSIC category, not to a package.
        service.onNotificationPosted(notification("com.example.other"));
        service.receiver.onReceive(app, new Intent(MusicBinder.ACTION_LAUNCH_PLAYER));

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launched.getAction());
        assertTrue(launched.hasCategory(Intent.CATEGORY_APP_MUSIC));
    }

    @Test
    public void headsetPlugReachesTheBinder() {
        MusicRemoteService service = create();

        // The "state" extra of 1 means plugged and reaches the binder as a show, 0 reaches it as a
        // close, and a missing extra starts nothing.
        service.receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(DashdowService.ACTION_SHOW_UPDATE, shadowOf(app).getNextStartedService().getAction());
        service.receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(DashdowService.ACTION_CLOSE, shadowOf(app).getNextStartedService().getAction());
        service.receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void clientUpdatesReachTheBinderAndItsListeners() {
        MusicRemoteService service = create();
        MusicBinder binder = MusicBinder.getInstance(app);
        final StringBuilder calls = new StringBuilder();
        binder.addListener(new MusicBinder.MusicBinderListener() {
            @Override public void onClientChange() { calls.append("client "); }
            @Override public void onMetadata(String t, String ar, String al, android.graphics.Bitmap c, long d) { }
            @Override public void onPlaybackState(int state) { calls.append("state ").append(state).append(' '); }
            @Override public void onPlaybackState(int state, long pos) { calls.append("state ").append(state).append(" at ").append(pos).append(' '); }
            @Override public void onControlSettings(boolean seek) { calls.append("seek ").append(seek).append(' '); }
            @Override public void onError(Exception ex) { }
        });

        // The one-argument form reaches listeners as "state 3"; the four-argument form below
        // passes its third argument, 4200, on as the position.
        service.onClientPlaybackStateUpdate(MusicBinder.STATE_PLAYING);
        assertTrue(binder.isPlaying());
        service.onClientPlaybackStateUpdate(MusicBinder.STATE_PAUSED, 0, 4200, 1f);
        assertFalse(binder.isPlaying());
        // A flag set that includes FLAG_KEY_MEDIA_POSITION_UPDATE reports seek support as true;
        // PLAY alone reports it as false.
        service.onClientTransportControlUpdate(RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE | RemoteControlClient.FLAG_KEY_MEDIA_PLAY);
        service.onClientTransportControlUpdate(RemoteControlClient.FLAG_KEY_MEDIA_PLAY);
        // The boolean is not passed on; listeners only hear onClientChange.
        service.onClientChange(false);

        assertEquals("state 3 state 2 at 4200 seek true seek false client ", calls.toString());
    }
}
