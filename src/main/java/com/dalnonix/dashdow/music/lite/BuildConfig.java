package com.dalnonix.dashdow.music.lite;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
