/*
 * Points the shared general settings screen at the lite build's playback and remote service
 * classes.
 */
package com.dalnonix.dashdow.music.lite.fragments;

import com.dalnonix.dashdow.music.fragments.AbstractGeneral;
import com.dalnonix.dashdow.music.lite.service.MusicRemoteService;
import com.dalnonix.dashdow.music.lite.service.MusicService;
import com.dalnonix.dashdow.music.service.AbstractMusicService;

public class General extends AbstractGeneral {
	@Override
	public Class<? extends AbstractMusicService> getService() {
		return MusicService.class;
	}
	
	@Override
	public Class<? extends MusicRemoteService> getMusicServiceClass() {
		return MusicRemoteService.class;
	}
}
