/*
 * Hosts a paged music settings screen whose pages come from the subclass's adapter, gives the
 * title strip the music colors and a custom font, and reapplies the music colors to the action and
 * status bars on every resume.
 */
package com.dalnonix.dashdow.music;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalnonix.activity.GeneralActivity;
import com.dalnonix.utils.TypefaceUtils;

public abstract class AbstractMain extends GeneralActivity {
	private PagerAdapter adapter;
	private PagerTitleStrip titleStrip;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_main);

		// The adapter is requested before the pager is looked up, so subclasses must build it
		// without these views.
		adapter = getAdapter();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		titleStrip = (PagerTitleStrip) findViewById(R.id.title);
		titleStrip.setTextColor(Color.WHITE);
		titleStrip.setBackgroundColor(getResources()
				.getColor(R.color.music_theme));

		Typeface font = TypefaceUtils.get(this, "roboto-medium");
		// Only TextView children of the strip get the font; any other child is left unchanged.
		for (int i = 0; i < titleStrip.getChildCount(); i++) {
			if (titleStrip.getChildAt(i) instanceof TextView) {
				((TextView) titleStrip.getChildAt(i)).setTypeface(font);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The subclass title resource is applied here rather than in onCreate, so it is reapplied
		// each time the activity returns to the front.
		setActionBar(getTitleResource(), R.color.music_theme);
		setStatusBar(R.color.music_theme_dark);
	}

	public abstract PagerAdapter getAdapter();
	public abstract int getTitleResource();
}
