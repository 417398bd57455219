/*
 * Lite build's music service, inheriting all behaviour from its base.
 */
package com.dalnonix.dashdow.music.lite.service;

import com.dalnonix.dashdow.music.service.AbstractMusicService;

public class MusicService extends AbstractMusicService {}
