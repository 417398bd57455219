/*
 * Supplies HeadService with the builders for the music head, popup, trash target and foreground
 * notification. Sizes, position, lockscreen visibility and alpha are read from Preferences with
 * MusicPreferences keys and defaults. The Preferences object lives only between onCreate and
 * onDestroy, so the build methods work only while the service is alive.
 */
package com.dalnonix.dashdow.music.service;

import android.graphics.Point;
import android.support.v4.app.NotificationCompat;

import com.dalnonix.dashdow.Head;
import com.dalnonix.dashdow.Popup;
import com.dalnonix.dashdow.Trash;
import com.dalnonix.dashdow.music.R;
import com.dalnonix.dashdow.music.head.MusicHead;
import com.dalnonix.dashdow.music.head.MusicPopup;
import com.dalnonix.dashdow.music.head.MusicTrash;
import com.dalnonix.dashdow.music.prefs.MusicPreferences;
import com.dalnonix.dashdow.service.HeadService;
import com.dalnonix.dashdow.utils.Utils;
import com.dalnonix.prefs.Preferences;

public abstract class AbstractMusicService extends HeadService {

    private Preferences preferences;

    @Override
    public void onCreate() {
        // Preferences is created before super.onCreate(), so it is already available if the base
        // class calls the build methods while it is being created.
        preferences = new Preferences(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the build methods would fail on the null preferences.
        preferences = null;
    }

    @Override
    public Head.Builder buildHead(int id) {
        // One preference gives both sides, so the head is always square.
        int headSize = preferences.getDimension(MusicPreferences.PREF_SIZE_HEAD, R.dimen.music_head_size);

        // The default position hugs the right edge and is centred vertically. For example, a
        // display 1080 wide with centre y 960 and a 150 head gives x 930 and y 885. The keys carry
        // the head id, so each head remembers its own position.
        return new Head.Builder(getApplicationContext(), new MusicHead(getApplicationContext()))
                .setWidth(headSize)
                .setHeight(headSize)
                .setPosition(new Point(preferences.getInt(MusicPreferences.PREF_X + id, Utils.getDisplayWidth(getApplicationContext()) - headSize), preferences.getInt(MusicPreferences.PREF_Y + id, Utils.getCenterY(getApplicationContext()) - headSize / 2)))
                .setLockscreen(preferences.getBool(MusicPreferences.PREF_LOCKSCREEN, MusicPreferences.VALUE_LOCKSCREEN))
                .setAlpha(preferences.getFloat(MusicPreferences.PREF_ALPHA, MusicPreferences.VALUE_ALPHA))
                .setFeedback(0.8f)
                .setSnap(true)
                .setMoveable(true)
                .setOffset(0.3f);
    }

    @Override
    public Popup.Builder buildPopup(int id) {
        // The ratio comes from the resource width and height. For example, 300 by 200 gives 1.5,
        // so a stored popup size of 450 yields a height of 300.
        float aspectRatio = (float)getResources().getDimensionPixelSize(R.dimen.music_width) / getResources().getDimensionPixelSize(R.dimen.music_height);

        return new Popup.Builder(getApplicationContext(), new MusicPopup(getApplicationContext()))
                .setWidth(preferences.getDimension(MusicPreferences.PREF_SIZE_POPUP, R.dimen.music_width))
                .setHeight((int)(preferences.getDimension(MusicPreferences.PREF_SIZE_POPUP, R.dimen.music_width) / aspectRatio))
                .setLockscreen(preferences.getBool(MusicPreferences.PREF_LOCKSCREEN, MusicPreferences.VALUE_LOCKSCREEN))
                .setAlpha(preferences.getFloat(MusicPreferences.PREF_ALPHA, MusicPreferences.VALUE_ALPHA));
    }

    @Override
    public Trash.Builder buildTrash() {
        // The trash target is 1.2 times the head size, truncated by the int cast. For example, a
        // 150 head gives 180.
        return new Trash.Builder(getApplicationContext(), new MusicTrash())
                .setWidth((int)(preferences.getDimension(MusicPreferences.PREF_SIZE_HEAD, R.dimen.music_head_size) * 1.2f))
                .setHeight((int)(preferences.getDimension(MusicPreferences.PREF_SIZE_HEAD, R.dimen.music_head_size) * 1.2f))
                .setLockscreen(preferences.getBool(MusicPreferences.PREF_LOCKSCREEN, MusicPreferences.VALUE_LOCKSCREEN))
                .setDetector(0.7f);
    }

    @Override
    public NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder) {
        // Fills in the text, color and icon of the builder passed in by the base class and returns
        // that same builder.
        return builder
                .setContentTitle(getString(R.string.music_app_name))
                .setContentText(getString(R.string.music_notification_desc))
                .setColor(getResources().getColor(R.color.music_theme))
                .setSmallIcon(R.drawable.ic_service);
    }

}
