/*
 * Settings screen for the lite app, with a one-page pager whose only tab hosts the General
 * preferences fragment.
 */
package com.dalnonix.dashdow.music.lite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.dalnonix.dashdow.music.AbstractMain;
import com.dalnonix.dashdow.music.lite.fragments.General;

import java.util.Locale;

public class Main extends AbstractMain {
	@Override
	public int getTitleResource() {
		return R.string.music_app_name;
	}
	
	@Override
	public PagerAdapter getAdapter() {
		return new PreferencesPagerAdapter(getSupportFragmentManager());
	}
	
	private class PreferencesPagerAdapter extends FragmentStatePagerAdapter {
		public PreferencesPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			
			// Only position 0 maps to a fragment; getCount reports one page, so no other position
			// is asked for.
			switch (position) {
				case 0:
					fragment = new General();
					break;
			}
			
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			
			switch (position) {
				case 0:
					// The tab title is upper-cased with the device's default locale.
					title = getResources().getString(R.string.music_tab_general).toUpperCase(Locale.getDefault());
					break;
			}
			
			return title;
		}
		
		@Override
		public int getCount() {
			return 1;
		}
	}
}
