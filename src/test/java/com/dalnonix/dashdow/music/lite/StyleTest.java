/*
 * Robolectric tests of the library's style tab fragment, added to Main's content view and driven
 * as a user would. Defaults shown on resume must not be saved; arrow keys on the seek bars and
 * clicks on the dark row and the second palette button save new values under keys with one shared
 * prefix; a pause and resume reads them back; and MusicService then builds its head and popup from
 * them.
 */
package com.dalnonix.dashdow.music.lite;

import static com.dalnonix.dashdow.music.lite.service.MusicServiceTest.head;
import static com.dalnonix.dashdow.music.lite.service.MusicServiceTest.idle;
import static com.dalnonix.dashdow.music.lite.service.MusicServiceTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnonix.dashdow.Head;
import com.dalnonix.dashdow.Popup;
import com.dalnonix.dashdow.music.fragments.AbstractStyle;
import com.dalnonix.dashdow.music.lite.service.MusicService;
import com.dalnonix.dashdow.music.parcelable.ParcelableArtwork;
import com.dalnonix.dashdow.music.service.AbstractMusicService;
import com.dalnonix.view.SettingsRadioButtonView;
import com.dalnonix.view.SettingsSeekbarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The library's style tab, added to the app's activity as a pager page is, then resumed. */
@RunWith(RobolectricTestRunner.class)
public class StyleTest {
    /** The caller's part: AbstractStyle has no abstract member. */
    public static class Style extends AbstractStyle {}

    /**
     * Prefix shared by every saved style key.
     */
    private static final String KEY = "com.dalnonix.dashdow.music.";
    /**
     * Colour of the second palette button, the one userChanges clicks.
     */
    private static final int RED = 0xFFF44336;

    private ActivityController<Main> controller;
    private View root;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Main.class).setup();
        Style style = new Style();
        // commitNow attaches the fragment at once, so getView is ready on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, style).commitNow();
        root = style.getView();
        // The default preferences file the style tab saves into.
        prefs = controller.get().getSharedPreferences(controller.get().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private SettingsSeekbarView bar(int id) {
        return (SettingsSeekbarView) root.findViewById(id);
    }

    /** A user's step on the bar, as the arrow keys make it. */
    private void step(int id, int keyCode) {
        // A DPAD key moves the SeekBar by its key increment and reports the change as from the
        // user, as a drag would.
        bar(id).findViewById(R.id.seekbar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private int artworkColor(int previewId) {
        // The preview's artwork background is a plain ColorDrawable holding the chosen colour.
        return ((ColorDrawable) root.findViewById(previewId).findViewById(R.id.artwork).getBackground()).getColor();
    }

    private boolean checked(int id) {
        return ((SettingsRadioButtonView) root.findViewById(id)).isChecked();
    }

    /** Theme dark, head 59 px, alpha 242/255, colour red, as a user sets them here. */
    private void userChanges() {
        root.findViewById(R.id.dark).performClick();
        step(R.id.size_dashdow, KeyEvent.KEYCODE_DPAD_RIGHT);
        step(R.id.size_border, KeyEvent.KEYCODE_DPAD_RIGHT);
        step(R.id.opacity, KeyEvent.KEYCODE_DPAD_LEFT);
        step(R.id.size_popup, KeyEvent.KEYCODE_DPAD_RIGHT);
        ((ViewGroup) root.findViewById(R.id.palette)).getChildAt(1).performClick();
    }

    @Test
    public void resumeShowsDefaultsAndUserChangesAreSavedAndRestored() {
        assertTrue(checked(R.id.light));
        assertEquals(View.VISIBLE, root.findViewById(R.id.music_preview_light).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.music_preview_dark).getVisibility());
        // Bars show a value minus an offset: head 56 px minus 40 is 16, popup 280 minus 200 is 80.
        assertEquals(56 - 40, bar(R.id.size_dashdow).getProgress());
        assertEquals(2, bar(R.id.size_border).getProgress());
        assertEquals(255, bar(R.id.opacity).getProgress());
        assertEquals(280 - 200, bar(R.id.size_popup).getProgress());
        assertEquals(56, root.findViewById(R.id.head_preview).getLayoutParams().width);
        assertEquals(96, root.findViewById(R.id.music_preview).getLayoutParams().height);
        int theme = controller.get().getResources().getColor(R.color.music_theme);
        assertEquals(theme, artworkColor(R.id.music_preview_light));
        assertEquals(theme, artworkColor(R.id.music_preview_dark));
        // Showing stored or default values must save nothing, so none of these keys exists yet.
        for (String key : new String[]{"SIZE_HEAD", "BORDER", "ALPHA", "popup.SIZE_POPUP", "COLOR"}) {
            assertFalse("setProgress and setColor(.., false) save nothing", prefs.contains(KEY + key));
        }

        userChanges();
        // THEME 1 is dark, and only the dark preview is left visible.
        assertEquals(1, prefs.getInt(KEY + "THEME", -1));
        assertEquals(View.GONE, root.findViewById(R.id.music_preview_light).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.music_preview_dark).getVisibility());
        // One right step moves the head bar from 16 to 19, so 59 px is saved and applied while the
        // value label shows the bar's 19.
        assertEquals(59, prefs.getInt(KEY + "SIZE_HEAD", -1));
        assertEquals(59, root.findViewById(R.id.head_preview).getLayoutParams().width);
        assertEquals("19", ((TextView) bar(R.id.size_dashdow).findViewById(R.id.value)).getText().toString());
        // The other steps: border 2 to 3, opacity 255 to 242 saved as the fraction 242/255 and set
        // as preview alpha, popup 280 to 287.
        assertEquals(3, prefs.getInt(KEY + "BORDER", -1));
        assertEquals(242 / 255f, prefs.getFloat(KEY + "ALPHA", -1), 1e-6);
        assertEquals(242 / 255f, root.findViewById(R.id.music_preview).getAlpha(), 1e-6);
        assertEquals(287, prefs.getInt(KEY + "popup.SIZE_POPUP", -1));
        // The preview height follows the popup size: 96 at 280, 98 at 287.
        assertEquals(98, root.findViewById(R.id.music_preview).getLayoutParams().height);
        assertEquals(RED, prefs.getInt(KEY + "COLOR", -1));
        assertEquals(RED, artworkColor(R.id.music_preview_dark));

        // After pause and resume every row is read back from the saved values, bar progress again
        // offset by 40 and 200.
        controller.pause().resume();
        assertTrue(checked(R.id.dark));
        assertEquals(59 - 40, bar(R.id.size_dashdow).getProgress());
        assertEquals(3, bar(R.id.size_border).getProgress());
        assertEquals(242, bar(R.id.opacity).getProgress());
        assertEquals(287 - 200, bar(R.id.size_popup).getProgress());
    }

    @Test
    public void themeGroupKeepsExactlyOneRowChecked() {
        // Clicking the row already checked must leave it checked, so the group never has no row
        // checked.
        root.findViewById(R.id.light).performClick();
        assertTrue("a click on the checked row leaves it checked", checked(R.id.light));
        assertFalse(checked(R.id.dark));

        root.findViewById(R.id.dark).performClick();
        assertTrue(checked(R.id.dark));
        assertFalse(checked(R.id.light));
    }

    @Test
    public void serviceBuildsHeadAndPopupFromWhatTheScreenSaved() {
        userChanges();

        // show starts the service with an intent; the shadow returns that intent so the service is
        // created and handed it as its first start command.
        AbstractMusicService.show(controller.get(), MusicService.class, 0, new ParcelableArtwork());
        MusicService service = Robolectric.buildService(MusicService.class,
                shadowOf(controller.get().getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        idle(2000);
        Head head = head(service, 0);
        Popup popup = popup(head);

        // Each saved value reaches the service: head size 59, alpha 242/255, colour and border 3
        // read by reflection from the image view's private fields, popup width 287, and the dark
        // theme's popup background.
        assertEquals(59, head.widthMeasured);
        assertEquals(242 / 255f, head.alpha, 1e-6);
        Paint background = ReflectionHelpers.getField(head.findViewById(R.id.image), "paintBackground");
        assertEquals(RED, background.getColor());
        assertEquals(3, (int) ReflectionHelpers.getField(head.findViewById(R.id.image), "border"));
        assertEquals(287, popup.widthMeasured);
        assertEquals(controller.get().getResources().getColor(R.color.popup_dark),
                ((ColorDrawable) ((View) popup.findViewById(R.id.artwork).getParent()).getBackground()).getColor());
    }
}
