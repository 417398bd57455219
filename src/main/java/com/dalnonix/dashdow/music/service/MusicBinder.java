/*
 * Process-wide hub between the music UI and AbstractMusicRemoteService. UI-side calls (play,
 * pause, next, previous, seek, launchPlayer) become local broadcasts that the remote service's
 * receiver handles. The service reports back through the change methods. These cache title,
 * artist, album, artwork, duration, playing and seek support, show, update or close head 0 through
 * AbstractMusicService's static calls, and then notify every registered listener. Because the
 * values are cached, a listener added late can read the current track through the getters.
 */
package com.dalnonix.dashdow.music.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnonix.dashdow.music.R;
import com.dalnonix.dashdow.music.parcelable.ParcelableArtwork;
import com.dalnonix.dashdow.music.prefs.MusicPreferences;
import com.dalnonix.prefs.Preferences;

import java.util.ArrayList;
import java.util.Iterator;

public class MusicBinder {

    public static final String TAG = "MusicBinder";

    /**
     * These numbers match the RemoteControlClient play states that the remote service passes to
     * changePlaybackState.
     */
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED  = 2;
    public static final int STATE_PLAYING = 3;

    public static final int STATE_ERROR   = 9;

    public static final String ACTION_PLAY          = "com.dalnonix.dashdow.music.service.PLAY";
    public static final String ACTION_PAUSE         = "com.dalnonix.dashdow.music.service.PAUSE";
    public static final String ACTION_NEXT          = "com.dalnonix.dashdow.music.service.NEXT";
    public static final String ACTION_PREVIOUS      = "com.dalnonix.dashdow.music.service.PREVIOUS";
    public static final String ACTION_SEEK          = "com.dalnonix.dashdow.music.service.SEEK";
    public static final String ACTION_LAUNCH_PLAYER = "com.dalnonix.dashdow.music.service.LAUNCH_PLAYER";

    public static final String EXTRA_SEEK_MS        = "com.dalnonix.dashdow.music.service.SEEK_MS";

    /**
     * Created on first use. The context given to later getInstance calls is ignored, and there is
     * no locking around creation.
     */
    private static MusicBinder instance;

    public static final MusicBinder getInstance(final Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new MusicBinder(context);
            return instance;
        }
    }

    /**
     * Lists every action the remote service's receiver handles through LocalBroadcastManager. The
     * headset action is registered separately.
     */
    public static final IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_SEEK);
        filter.addAction(ACTION_LAUNCH_PLAYER);

        return filter;
    }

    private Context context;
    private Preferences prefs;
    private ArrayList<MusicBinderListener> listeners;
    private String title;
    private String artist;
    private String album;
    private Bitmap artwork;
    private boolean playing;
    private boolean seek;
    private long duration;

    private MusicBinder(final Context context) {
        this.listeners = new ArrayList<>();
        this.playing = false;
        this.seek = false;
        // Starts at 1, matching the default duration the remote service uses for metadata that
        // lacks one.
        this.duration = 1;
        this.context = context;
        this.prefs = new Preferences(context);
    }

    public Bitmap getArtwork() {
        return artwork;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekSupported() {
        return seek;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * These senders have an effect only while the remote service is running with its receiver
     * registered.
     */
    public void next() {
        Intent intent = new Intent(ACTION_NEXT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void previous() {
        Intent intent = new Intent(ACTION_PREVIOUS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void play() {
        Intent intent = new Intent(ACTION_PLAY);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void pause() {
        Intent intent = new Intent(ACTION_PAUSE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void seek(long ms) {
        Intent intent = new Intent(ACTION_SEEK).putExtra(EXTRA_SEEK_MS, ms);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void launchPlayer() {
        Intent intent = new Intent(ACTION_LAUNCH_PLAYER);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Does nothing while PREF_LINK_TO_HEADSET is off, which defaults to on.
     */
    public void changeHeadset(boolean connected) {
        if (prefs.getBool(MusicPreferences.PREF_LINK_TO_HEADSET, MusicPreferences.VALUE_LINK_TO_HEADSET)) {
            if (connected) {
                show();
            } else {
                close();
            }
        }
    }

    public void changeClient() {
        for (MusicBinderListener listener : listeners) {
            listener.onClientChange();
        }
    }

    /**
     * Caches the fields first, so the head refresh and listeners see consistent values. update
     * then reposts head 0 with the new artwork before listeners are told.
     */
    public void changeMetadata(String track, String artist, String album, Bitmap artwork, long duration) {
        this.title = track;
        this.artist = artist;
        this.album = album;
        this.artwork = artwork;
        this.duration = duration;

        update(artwork);

        for (MusicBinderListener listener : listeners) {
            listener.onMetadata(track, artist, album, artwork, duration);
        }
    }

    /**
     * state() runs before the listeners, so isPlaying already reflects the new state when they are
     * called. The overload below does the same.
     */
    public void changePlaybackState(int state) {
        state(state);

        for (MusicBinderListener listener : listeners) {
            listener.onPlaybackState(state);
        }
    }

    public void changePlaybackState(int state, long currentPosMs) {
        state(state);

        for (MusicBinderListener listener : listeners) {
            listener.onPlaybackState(state, currentPosMs);
        }
    }

    /**
     * Stores the flag that isSeekSupported returns, then forwards it.
     */
    public void changeControlSettings(boolean seek) {
        this.seek = seek;
        for (MusicBinderListener listener : listeners) {
            listener.onControlSettings(seek);
        }
    }

    public void error(Exception exception) {
        for (MusicBinderListener listener : listeners) {
            listener.onError(exception);
        }
    }

    public void addListener(MusicBinderListener listener) {
        listeners.add(listener);
    }

    /**
     * Matches by hashCode rather than identity and removes every matching entry, including
     * duplicates added twice. Null entries are skipped, and the listener argument must not be
     * null.
     */
    public void removeListener(MusicBinderListener listener) {
        Iterator<MusicBinderListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            MusicBinderListener element = itr.next();
            if ((element != null) && (element.hashCode() == listener.hashCode())) {
                itr.remove();
            }
        }
    }

    /**
     * Only PLAYING shows the head and only STOPPED closes it. PAUSED (2) and any unknown state
     * just clear the playing flag and leave the head as it is. ERROR also notifies listeners
     * through error().
     */
    public void state(int state) {
        switch (state) {
            case STATE_PLAYING:
                playing = true;
                show();
                break;
            case STATE_STOPPED:
                playing = false;
                close();
                break;
            case STATE_ERROR:
                playing = false;
                error(new Exception("Change playbackstate has an error."));
                break;
            default:
                playing = false;
                break;
        }
    }

    /**
     * Shows head 0 of the service named in the string resources, with the cached artwork. update
     * does the same with the artwork passed in.
     */
    public void show() {
        AbstractMusicService.show(context,
                context.getString(R.string.music_service_package),
                context.getString(R.string.music_service_class),
                0,
                new ParcelableArtwork().setImage(artwork));
    }

    public void update(Bitmap artwork) {
        AbstractMusicService.show(context,
                context.getString(R.string.music_service_package),
                context.getString(R.string.music_service_class),
                0,
                new ParcelableArtwork().setImage(artwork));
    }

    /**
     * Closes head 0 of the same service.
     */
    public void close() {
        AbstractMusicService.close(context,
                context.getString(R.string.music_service_package),
                context.getString(R.string.music_service_class),
                0,
                true);
    }

    /**
     * Callbacks run in registration order on the thread that called the matching change method.
     */
    public interface MusicBinderListener {

        public void onClientChange();

        public void onMetadata(String track, String artist, String album, Bitmap cover, long duration);

        public void onPlaybackState(int state);

        public void onPlaybackState(int state, long currentPosMs);

        public void onControlSettings(boolean seek);

        public void onError(Exception ex);

    }

}
