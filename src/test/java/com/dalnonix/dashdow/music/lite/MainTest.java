/*
 * Launches Main under Robolectric and checks its action bar title, status bar colour, the first
 * pager page's title and font, and that all six General rows are on screen.
 */
package com.dalnonix.dashdow.music.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalnonix.utils.TypefaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: the launcher activity with its settings pager. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void mainShowsTitleTabAndGeneralRows() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertEquals(main.getString(R.string.music_app_name), main.getActionBar().getTitle().toString());
        assertEquals(main.getResources().getColor(R.color.music_theme_dark), main.getWindow().getStatusBarColor());
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals("GENERAL", pager.getAdapter().getPageTitle(0).toString());
        // The page title is the General tab string in upper case.
        assertEquals(main.getString(R.string.music_tab_general).toUpperCase(), pager.getAdapter().getPageTitle(0));

        PagerTitleStrip strip = main.findViewById(R.id.title);
        // Child 1 of the strip is the current page's label, between the previous and next labels.
        TextView label = (TextView) strip.getChildAt(1);
        assertEquals("GENERAL", label.getText().toString());
        // Same object, not just equal: the label uses the cached roboto-medium Typeface.
        assertTrue(label.getTypeface() == TypefaceUtils.get(main, "roboto-medium"));

        for (int id : new int[]{R.id.notification_access, R.id.show_on_data, R.id.link_to_headset,
                R.id.lockscreen, R.id.test, R.id.more}) {
            assertNotNull(main.findViewById(id));
            // isShown needs the view and every ancestor visible, so each row is really on screen.
            assertTrue(main.findViewById(id).isShown());
        }
    }
}
