package com.dalnonix.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * SharedPreferences wrapper
 *
 */
public class Preferences {

	private SharedPreferences prefs;
	private Context context;

	/**
	 * Creates for default file
	 * package_preferences - for user preferences
	 * 
	 * @param context
	 */
	public Preferences(final Context context) {
		// Same file name the framework uses for its default preferences, so values saved here and
		// there are shared.
		this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		this.context = context;
	}

	/**
	 * Get prefs
	 * 
	 * @return SharedPreferences prefs
	 */
	public SharedPreferences getPrefs() {
		return prefs;
	}
	
	/**
	 * Get a boolean saved in preferences.
	 * The default value returned if none preference is founded.
	 * 
	 */
	public boolean getBool(final String key, final boolean def) {
		return prefs.getBoolean(key, def);
	}
	
	/**
	 * Save a boolean.
	 *
	 */
	public Preferences save(final String key, final boolean value) {
		// commit() writes to disk before returning and blocks the calling thread. Returning this
		// lets several saves be chained.
		prefs.edit().putBoolean(key, value).commit();
		return this;
	}

	/*
	 * Get a String saved in preferences.
	 * The default value returned if none preference is founded.
	 *
	 */
	public String getStr(final String key, final String def) {
		return prefs.getString(key, def);
	}
	
	/**
	 * Save a String.
	 * 
	 */
	public Preferences save(final String key, final String value) {
		prefs.edit().putString(key, value).commit();
		return this;
	}

	/**
	 * Get a int saved in preferences.
	 * The default value returned if none preference is founded.
	 *
	 */
	public int getInt(final String key, final int def) {
		return prefs.getInt(key, def);
	}
	
	/**
	 * Save a int.
	 * 
	 */
	public Preferences save(final String key, final int value) {
		prefs.edit().putInt(key, value).commit();
		return this;
	}

	/**
	 * Get a float saved in preferences.
	 * The default value returned if none preference is founded.
	 *
	 */
	public float getFloat(final String key, final float def) {
		return prefs.getFloat(key, def);
	}
	
	/**
	 * Save a float.
	 * 
	 */
	public Preferences save(final String key, final float value) {
		prefs.edit().putFloat(key, value).commit();
		return this;
	}

	/**
	 * Get a color saved in preferences.
	 * The default value returned if none preference is founded.
	 *
	 */
	public int getColor(final String key, final int defaultResId) {
		// The default color is resolved from the resource on every call, even when the key is
		// stored, because Java evaluates arguments first. A missing resource throws either way.
		return prefs.getInt(key, context.getResources().getColor(defaultResId));
	}

	/**
	 * Get a dimension saved in preferences.
	 * The default value returned if none preference is founded.
	 *
	 */
	public int getDimension(final String key, final int defaultResId) {
		// The default is the dimension rounded to whole pixels.
		return prefs.getInt(key, context.getResources().getDimensionPixelSize(defaultResId));
	}
	
	/**
	 * Get a font size (sp) saved in preferences.
	 * The default value returned if none preference is founded.
	 *
	 */
	public int getFontSize(final String key, final int defaultResId) {
		// Pixel size divided by display density, truncated toward zero. Example: 21 px at density
		// 1.5 gives 14.
		return prefs.getInt(key, (int)(context.getResources().getDimension(defaultResId) / context.getResources().getDisplayMetrics().density));
	}
}
