/*
 * Robolectric tests that drive the library's text dialog, preferences, image helpers and font
 * cache through their public calls. The dialog test records every listener call in one list and
 * checks content and order at the end; the preference test reads resource defaults under the hdpi
 * qualifier, then saved values; the image test checks sizes and one marked pixel.
 */
package com.dalnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnonix.dialog.TextDialog;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.utils.ImageUtils;
import com.dalnonix.utils.TypefaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The library's text dialog and helpers, called as another program calls them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textDialogHandsOnTheTypedTextOrTheCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every listener call from the three dialogs lands here, so the last assertion checks both
        // what was reported and in which order.
        final List<String> calls = new ArrayList<>();
        TextDialog.TextListener listener = new TextDialog.TextListener() {
            @Override public void onText(String text) { calls.add("text " + text); }
            @Override public void onCancel() { calls.add("cancel"); }
        };

        TextDialog dialog = new TextDialog(activity).setTitle("Name").setText("old").setColor(Color.RED)
                .setTextListener(listener);
        dialog.show();
        assertEquals("Name", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        EditText text = (EditText) dialog.findViewById(R.id.text);
        assertEquals("old", text.getText().toString());
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.accept)).getCurrentTextColor());
        // Accept must hand on the edited text, not the text set before showing, and close the
        // dialog.
        text.setText("typed");
        dialog.findViewById(R.id.accept).performClick();
        assertFalse(dialog.isShowing());

        // With no text set, accept still reports, with an empty string, which gives the entry
        // "text " with a trailing space.
        TextDialog empty = new TextDialog(activity).setTextListener(listener);
        empty.show();
        empty.findViewById(R.id.accept).performClick();
        TextDialog cancelled = new TextDialog(activity).setTextListener(listener);
        cancelled.show();
        cancelled.findViewById(R.id.cancel).performClick();
        assertFalse(cancelled.isShowing());

        assertEquals(List.of("text typed", "text ", "cancel"), calls);
    }

    @Test
    public void preferencesFallBackToResourceDefaults() {
        // hdpi scales dp by 1.5, so the head size dimension reads as 84 px and getFontSize divides
        // it back to 56.
        RuntimeEnvironment.setQualifiers("hdpi");
        Preferences prefs = new Preferences(context);
        assertEquals(context.getResources().getColor(R.color.error), prefs.getColor("c", R.color.error));
        assertEquals(84, prefs.getDimension("d", R.dimen.music_head_size));
        assertEquals("pixels back to dp", 56, prefs.getFontSize("f", R.dimen.music_head_size));
        // save returns the Preferences object so saves chain; saved values then win over the
        // resource defaults.
        prefs.save("c", Color.BLUE).save("d", 10).save("f", 12);
        assertEquals(Color.BLUE, prefs.getColor("c", R.color.error));
        assertEquals(10, prefs.getDimension("d", R.dimen.music_head_size));
        assertEquals(12, prefs.getFontSize("f", R.dimen.music_head_size));
        // Values land in the default shared-preferences file, the package name plus _preferences.
        assertEquals(10, context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE).getInt("d", 0));
    }

    @Test
    public void imageUtilsCropCorrectAndResize() {
        // For a 300 x 200 bitmap the centre 200 x 200 square starts at x 50, so the red pixel at
        // (50, 0) becomes its (0, 0).
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        wide.setPixel(50, 0, Color.RED);
        Bitmap square = ImageUtils.getSquare(wide);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        assertEquals("the centre square", Color.RED, square.getPixel(0, 0));
        // A tall 150 x 400 bitmap is cut to its width, 150.
        assertEquals(150, ImageUtils.getSquare(Bitmap.createBitmap(150, 400, Bitmap.Config.ARGB_8888)).getHeight());

        Bitmap corrected = ImageUtils.getCorrection(Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888));
        assertEquals(248, corrected.getWidth());

        // resize takes the target width and height as given, ignoring the 2:1 source ratio.
        Bitmap resized = ImageUtils.resize(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 100, 25);
        assertEquals(100, resized.getWidth());
        assertEquals(25, resized.getHeight());
    }

    @Test
    public void typefacesAreLoadedOnceFromAssets() {
        // Both calls must give the very same Typeface object, so a font is read from assets once
        // and then reused.
        assertSame(TypefaceUtils.get(context, "roboto-medium"), TypefaceUtils.get(context, "roboto-medium"));
    }
}
