/*
 * Gives the trash target its layout when created.
 */
package com.dalnonix.dashdow.music.head;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.DashdowListener;
import com.dalnonix.dashdow.music.R;

public class MusicTrash extends DashdowListener {
	@Override
	public void onCreate(Dashdow dashdow) {
		dashdow.setContentView(R.layout.view_music_trash);
	}
}
