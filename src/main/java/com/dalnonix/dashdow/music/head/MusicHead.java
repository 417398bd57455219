/*
 * Shows the current track artwork as a round floating head and remembers where the head was left
 * after it snaps into place. Artwork arrives through onUpdate as a ParcelableArtwork, but the
 * bitmap itself is read from the shared artwork cache. The background colour and border come from
 * saved preferences on every update, so a change in settings shows at the next update.
 */
package com.dalnonix.dashdow.music.head;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Parcelable;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.HeadListener;
import com.dalnonix.dashdow.music.R;
import com.dalnonix.dashdow.music.parcelable.ParcelableArtwork;
import com.dalnonix.dashdow.music.prefs.MusicPreferences;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.view.CircleImageView;

public class MusicHead extends HeadListener {
	private CircleImageView image;
	
	private Preferences preferences;
	
	public MusicHead(Context context) {
		preferences = new Preferences(context);
	}
	
	@Override
	public void onCreate(Dashdow dashdow) {
		dashdow.setContentView(R.layout.view_music_head);
		image = (CircleImageView) dashdow.findViewById(R.id.image);
	}
	
	@Override
	public boolean onUpdate(Dashdow dashdow, Parcelable data) {
		if (data != null && data instanceof ParcelableArtwork) {
			ParcelableArtwork artwork = (ParcelableArtwork) data;
			
			// The colour and border are read again on each update rather than once in onCreate.
			image.setBackgroundColor(preferences.getColor(MusicPreferences.PREF_COLOR, R.color.music_theme));
			image.setBorder(preferences.getDimension(MusicPreferences.PREF_BORDER, R.dimen.music_head_border));
			// When the cache holds no artwork, the bundled default image is decoded instead, so
			// the head never stays blank.
			image.setImageBitmap(artwork.getImage() != null ? artwork.getImage() : BitmapFactory.decodeResource(dashdow.getResources(), R.drawable.img_artwork_default));
			
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean onSnapEnd(Dashdow dashdow) {
		// Coordinates are keyed by the head's id, so each head keeps its own saved X and Y, e.g.
		// key PREF_X + 3 for id 3.
		preferences.save(MusicPreferences.PREF_X + dashdow.id, dashdow.position.x);
		preferences.save(MusicPreferences.PREF_Y + dashdow.id, dashdow.position.y);
		return false;
	}
	
	@Override
	public boolean onDestroy(Dashdow dashdow) {
		preferences = null;
		return false;
	}
}
