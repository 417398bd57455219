/*
 * Bridges the system's remote media controls and the app's MusicBinder singleton. It registers a
 * RemoteController in onCreate and turns each client callback (state, metadata, transport flags)
 * into a MusicBinder change call. In the other direction, one receiver takes MusicBinder's local
 * broadcasts and turns them into media key events, seeks or a player launch. The same receiver
 * also takes the system headset-plug broadcast. Posted notifications are matched against installed
 * music players to remember which player to launch. All fields are set in onCreate, so the other
 * methods assume it has run, and onDestroy undoes both receiver registrations and the controller
 * registration.
 */
package com.dalnonix.dashdow.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.dalnonix.dashdow.music.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * RemoteController registration requires an enabled notification listener, which is why this class
 * extends NotificationListenerService even though it ignores most notification content.
 */
public abstract class AbstractMusicRemoteService extends NotificationListenerService implements RemoteController.OnClientUpdateListener {

    public static final String TAG = "MusicService";

    /**
     * Artwork size in pixels requested from the remote client through setArtworkConfiguration.
     */
    private static final int BITMAP_WIDTH = 512;
    private static final int BITMAP_HEIGHT = 512;

    private Context context;
    private RemoteController remoteController;
    private MusicBinder binder;

    // Get all possible music player packages name
    private List<String> availablePlayerPackages;

    // Save current player package
    private String actualPlayerPackage;

    /**
     * One instance is registered twice: with LocalBroadcastManager for MusicBinder's actions, and
     * with the context for the headset broadcast. onDestroy must therefore unregister it from
     * both.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (MusicBinder.ACTION_PLAY.equals(action)) {
                sendPlayKey();
            } else if (MusicBinder.ACTION_PAUSE.equals(action)) {
                sendPauseKey();
            } else if (MusicBinder.ACTION_NEXT.equals(action)) {
                sendNextKey();
            } else if (MusicBinder.ACTION_PREVIOUS.equals(action)) {
                sendPreviousKey();
            } else if (MusicBinder.ACTION_SEEK.equals(action)) {
                // A seek intent without the extra seeks to position 0.
                seekTo(intent.getLongExtra(MusicBinder.EXTRA_SEEK_MS, 0));
            } else if (MusicBinder.ACTION_LAUNCH_PLAYER.equals(action)) {
                // actualPlayerPackage stays null until a notification arrives from a known player.
                // getLaunchIntentForPackage can return null for a package without a launcher
                // activity, and then nothing is started.
                if (actualPlayerPackage != null) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(actualPlayerPackage);
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                } else {
                    // Fallback when no player has been seen: open the generic music-app activity.
                    // FLAG_ACTIVITY_NEW_TASK is required because this starts an activity from a
                    // service context.
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The "state" extra is 0 when unplugged and 1 when plugged. A missing extra reads
                // as -1 and is ignored.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        binder.changeHeadset(false);
                        break;
                    case 1:
                        binder.changeHeadset(true);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters: binder, controller and registerController all depend on context being
        // set first. registerController also needs remoteController.
        this.context = getApplicationContext();
        this.binder = MusicBinder.getInstance(context);
        this.remoteController = new RemoteController(context, this);
        // The player list is built once. A player installed later is not recognised until the
        // service is created again.
        this.availablePlayerPackages = getAvailablePlayerPackages();

        // Throws RuntimeException if AudioManager refuses the controller or the reflective sync
        // setup fails, which aborts onCreate.
        registerController();

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, MusicBinder.getIntentFilter());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Headset plug is a system broadcast, so it goes through the context's registerReceiver
        // rather than the local manager.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterController();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        unregisterReceiver(receiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // If the package is a known player it becomes the current one. Notifications from any
        // other app leave the value unchanged, and onNotificationRemoved does not reset it.
        for (String packageName : availablePlayerPackages) {
            if (sbn.getPackageName().equals(packageName)) {
                actualPlayerPackage = packageName;
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    /**
     * Registers the controller, then configures artwork size and position sync. The last two only
     * take effect on a registered controller.
     */
    public void registerController() throws RuntimeException {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (!manager.registerRemoteController(remoteController)) {
            throw new RuntimeException("Error while registering RemoteController!");
        }

        remoteController.setArtworkConfiguration(BITMAP_WIDTH, BITMAP_HEIGHT);

        setSynchronizationMode(remoteController, RemoteController.POSITION_SYNCHRONIZATION_CHECK);
    }

    /**
     * Checks that the mode is one of the two known constants. It then reflectively calls
     * AudioManager's hidden remoteControlDisplayWantsPlaybackPositionSync with the controller's
     * private display object. The call passes true for either accepted mode.
     */
    private void setSynchronizationMode(RemoteController controller, int sync) {
        if ((sync != RemoteController.POSITION_SYNCHRONIZATION_NONE)
                && (sync != RemoteController.POSITION_SYNCHRONIZATION_CHECK)) {
            throw new IllegalArgumentException("Unknown synchronization mode " + sync);
        }

        // Each failing reflective step is rethrown as a RuntimeException whose message names the
        // member involved.
        Class<?> rcdClass = null;
        try {
            rcdClass = Class.forName("android.media.IRemoteControlDisplay");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
        }

        Method remoteControlDisplayWantsPlaybackPositionSyncMethod = null;
        try {
            remoteControlDisplayWantsPlaybackPositionSyncMethod = AudioManager.class.getDeclaredMethod(
                    "remoteControlDisplayWantsPlaybackPositionSync", new Class[]{rcdClass, boolean.class});
            remoteControlDisplayWantsPlaybackPositionSyncMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() doesn't exist, can't access it with reflection");
        }

        Object rcDisplay = null;
        try {
            // The private mRcd field is read from the remoteController field, not the controller
            // argument. The only caller passes that same object.
            Field rcDisplayField = RemoteController.class.getDeclaredField("mRcd");
            rcDisplayField.setAccessible(true);
            rcDisplay = rcDisplayField.get(remoteController);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Field mRcd doesn't exist, can't access it with reflection");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Field mRcd can't be accessed - access denied");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
        }

        AudioManager am = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        try {
            // rcdClass.cast throws ClassCastException if the field holds something that is not an
            // IRemoteControlDisplay.
            remoteControlDisplayWantsPlaybackPositionSyncMethod.invoke(am, rcdClass.cast(rcDisplay), true);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - access denied");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid arguments");
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid invocation target");
        }
    }

    public void unregisterController() {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.unregisterRemoteController(remoteController);
    }

    /**
     * Each send method returns true only when both the down and up events were accepted.
     */
    public boolean sendNextKey() {
        return sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public boolean sendPreviousKey() {
        return sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public boolean sendPauseKey() {
        // The dedicated PAUSE key is tried first. If it is rejected, the PLAY_PAUSE toggle is sent
        // instead. sendPlayKey follows the same pattern.
        return sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE) || sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public boolean sendPlayKey() {
        return sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY) || sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * Position in milliseconds, as estimated by RemoteController.
     */
    public long getEstimatedPosition() {
        return remoteController.getEstimatedMediaPosition();
    }

    public boolean seekTo(long ms) {
        return remoteController.seekTo(ms);
    }

    @Override
    public void onClientChange(boolean clearing) {
        // The clearing flag is dropped. Listeners are told about a client change in both cases.
        binder.changeClient();
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        binder.changePlaybackState(state);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        // stateChangeTimeMs and speed are dropped. Only the state and the position in milliseconds
        // reach the binder.
        binder.changePlaybackState(state, currentPosMs);
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        // Seeking counts as supported only when the client sets the position-update flag. Flags
        // containing FLAG_KEY_MEDIA_POSITION_UPDATE give true, and any other set of flags gives
        // false.
        binder.changeControlSettings((transportControlFlags & RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE) != 0);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        // Missing title, artist and album fall back to localized "unknown" strings. Missing
        // artwork stays null, and a missing duration becomes 1, the same value MusicBinder starts
        // with.
        binder.changeMetadata(
                metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, getResources().getString(R.string.music_unknown_title)),
                metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, getResources().getString(R.string.music_unknown_artist)),
                metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, getResources().getString(R.string.music_unknown_album)),
                metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null),
                metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1));
    }

    /**
     * Sends a press followed by a release for the given key code.
     */
    private boolean sendKeyEvent(int keyCode) {
        boolean success;

        KeyEvent downEv = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        success = remoteController.sendMediaKeyEvent(downEv);

        // The up event is always sent, even when the down event failed
        KeyEvent upEv = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        // The result is true only if both events were accepted. For example, a rejected down and
        // an accepted up give false.
        success = remoteController.sendMediaKeyEvent(upEv) && success;

        return success;
    }

    /**
     * Collects the package of every activity that answers a main intent in the music-app category.
     * A package with several such activities appears more than once, which does not affect
     * matching. Entries with a null package are skipped, and an entry that throws is logged and
     * skipped.
     */
    private List<String> getAvailablePlayerPackages() {
        List<String> list = new ArrayList<>();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MUSIC);
        for (final ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            try {
                final String packageName = info.activityInfo.applicationInfo.packageName;
                if (packageName != null) {
                    list.add(packageName);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

}
