/*
 * Robolectric tests that click the rows of Main's General tab and check what each saves, shows or
 * starts. A fresh Main is built and resumed before every test; pause and resume cycles play the
 * return from other screens, and Robolectric shadows record started activities and services and
 * supply the running-service list.
 */
package com.dalnonix.dashdow.music.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dalnonix.dashdow.music.lite.service.MusicRemoteService;
import com.dalnonix.dashdow.music.lite.service.MusicService;
import com.dalnonix.dashdow.music.parcelable.ParcelableArtwork;
import com.dalnonix.dashdow.service.DashdowService;
import com.dalnonix.dialog.AcceptDialog;
import com.dalnonix.view.SettingsCheckBoxView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The General tab of Main, clicked as a user clicks its rows. */
@RunWith(RobolectricTestRunner.class)
public class GeneralTest {
    private Application app;
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    /**
     * The same default preferences file the rows write to.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private SettingsCheckBoxView row(int id) {
        return (SettingsCheckBoxView) main.findViewById(id);
    }

    private int textColor(int rowId) {
        // Each row holds a text view with id text, whose colour marks the row's state.
        return ((TextView) main.findViewById(rowId).findViewById(R.id.text)).getCurrentTextColor();
    }

    @Test
    public void togglesSaveTheirKeysAndAreRestoredOnResume() {
        // ids and keys line up by index.
        int[] ids = {R.id.show_on_data, R.id.link_to_headset, R.id.lockscreen};
        String[] keys = {"com.dalnonix.dashdow.music.popup.SHOW_POPUP_ON_DATA",
                "com.dalnonix.dashdow.music.service.LINK_TO_HEADSET", "com.dalnonix.dashdow.music.LOCKSCREEN"};
        for (int i = 0; i < ids.length; i++) {
            // A key never stored reads as checked; one click stores false and a second stores
            // true.
            assertTrue("checked when never stored", row(ids[i]).isChecked());
            row(ids[i]).performClick();
            assertFalse(row(ids[i]).isChecked());
            assertFalse(prefs().getBoolean(keys[i], true));
            row(ids[i]).performClick();
            assertTrue(prefs().getBoolean(keys[i], false));
        }

        // Rows are re-read on resume: keys 0 and 2 are set false without touching the rows, key 1
        // stays true.
        prefs().edit().putBoolean(keys[0], false).putBoolean(keys[2], false).commit();
        controller.pause().resume();
        assertFalse(row(ids[0]).isChecked());
        assertTrue(row(ids[1]).isChecked());
        assertFalse(row(ids[2]).isChecked());
        // setChecked with false as second argument changes the box without calling back, so the
        // stored true survives.
        row(ids[1]).setChecked(false, false);
        assertTrue("set without trigger: nothing saved", prefs().getBoolean(keys[1], false));
    }

    @Test
    public void notificationAccessOpensSettingsAndGrantShowsDialog() {
        // With no listed MusicRemoteService the access row starts unchecked, its text in the error
        // colour.
        assertFalse(row(R.id.notification_access).isChecked());
        assertEquals(main.getResources().getColor(R.color.error), textColor(R.id.notification_access));

        // A click opens the system notification-listener settings screen.
        row(R.id.notification_access).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());

        // Nothing changed: no dialog on the next resume.
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());

        // Listing MusicRemoteService as running is what the next resume reads as access granted.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MusicRemoteService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        controller.pause().resume();

        // Granted access checks the row, gives its text the dark colour and opens an AcceptDialog
        // with the activation title and text and an accept button in the theme colour.
        assertTrue(row(R.id.notification_access).isChecked());
        assertEquals(main.getResources().getColor(R.color.text_dark), textColor(R.id.notification_access));
        AcceptDialog dialog = (AcceptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.music_setting_notification_activated_text),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(main.getString(R.string.music_setting_notification_activated_subtext),
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        assertEquals(main.getResources().getColor(R.color.music_theme),
                ((TextView) dialog.findViewById(R.id.accept)).getCurrentTextColor());
    }

    @Test
    public void acceptDialogButtonsDismissAndReachTheListener() {
        // Calls are appended in order, so the final string proves exactly one accept and then one
        // cancel.
        final StringBuilder calls = new StringBuilder();
        AcceptDialog.AcceptListener listener = new AcceptDialog.AcceptListener() {
            @Override public void onAccept() { calls.append("accept "); }
            @Override public void onCancel() { calls.append("cancel "); }
        };
        AcceptDialog accept = new AcceptDialog(main).setAcceptListener(listener);
        accept.show();
        // Either button both dismisses the dialog and calls its listener.
        accept.findViewById(R.id.accept).performClick();
        assertFalse(accept.isShowing());

        AcceptDialog cancel = new AcceptDialog(main).setAcceptListener(listener);
        cancel.show();
        cancel.findViewById(R.id.cancel).performClick();
        assertFalse(cancel.isShowing());
        assertEquals("accept cancel ", calls.toString());
    }

    @Test
    public void testRowStartsMusicServiceWithArtwork() {
        // A click starts MusicService as a show-or-update for id 0, carrying a ParcelableArtwork
        // as its data.
        main.findViewById(R.id.test).performClick();

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), intent.getComponent().getClassName());
        assertEquals(DashdowService.ACTION_SHOW_UPDATE, intent.getAction());
        assertEquals(0, intent.getIntExtra(DashdowService.EXTRA_ID, -1));
        assertTrue(intent.getParcelableExtra(DashdowService.EXTRA_DATA) instanceof ParcelableArtwork);
    }

    @Test
    public void moreRowOpensTheStoreSearch() {
        // The more row opens a store search by publisher through an ACTION_VIEW intent.
        main.findViewById(R.id.more).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:Example Studio", intent.getDataString());
    }
}
