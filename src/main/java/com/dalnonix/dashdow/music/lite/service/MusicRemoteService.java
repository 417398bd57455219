/*
 * Lite build's remote music service, inheriting all behaviour from its base.
 */
package com.dalnonix.dashdow.music.lite.service;

import com.dalnonix.dashdow.music.service.AbstractMusicRemoteService;

public class MusicRemoteService extends AbstractMusicRemoteService {}
