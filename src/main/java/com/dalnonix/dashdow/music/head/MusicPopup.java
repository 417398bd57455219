/*
 * Shows a popup with the track's artwork, title, and artist and album line, plus previous,
 * play/pause and next buttons. Playback goes through the shared MusicBinder singleton. The
 * constructor registers a listener with that binder, and the listener writes into views that are
 * only looked up in onCreate, so onCreate has to run before any callback touches them. Artwork
 * updates can open the popup on their own when the user preference allows it. onShow reloads the
 * binder's current metadata and playing state into the views, and onDestroy unregisters the
 * listener from the singleton.
 */
package com.dalnonix.dashdow.music.head;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.PopupListener;
import com.dalnonix.dashdow.music.R;
import com.dalnonix.dashdow.music.parcelable.ParcelableArtwork;
import com.dalnonix.dashdow.music.prefs.MusicPreferences;
import com.dalnonix.dashdow.music.service.MusicBinder;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.view.ColorImageButton;
import com.dalnonix.view.SquareImageView;
import com.dalnonix.view.TypefaceTextView;

public class MusicPopup extends PopupListener {
	private MusicBinder binder;
	/**
	 * A single listener instance is both registered with the binder and called directly from
	 * onShow, so both paths update the views the same way.
	 */
	private MusicBinder.MusicBinderListener listener;
	
	private SquareImageView artwork;
	private TypefaceTextView text;
	private TypefaceTextView subtext;
	private ColorImageButton previous;
	private ColorImageButton playPause;
	private ColorImageButton next;
	
	private Preferences preferences;
	
	public MusicPopup(final Context context) {
		preferences = new Preferences(context);
		
		listener = new MusicBinder.MusicBinderListener() {
			@Override
			public void onPlaybackState(int state, long currentPosMs) {
				// The playback position is dropped; only the state picks the icon.
				onPlaybackState(state);
			}
			
			@Override
			public void onPlaybackState(int state) {
				// Only the playing state shows the pause icon; every other state shows play.
				switch (state) {
					case MusicBinder.STATE_PLAYING:
						playPause.setImageResource(R.drawable.ic_pause_circle_fill_white_48dp);
						break;
						
					default:
						playPause.setImageResource(R.drawable.ic_play_circle_fill_white_48dp);
						break;
				}
			}
			
			@Override
			public void onMetadata(String title, String artist, String album, Bitmap artwork, long duration) {
				// A null bitmap falls back to the default artwork image.
				if (artwork != null) MusicPopup.this.artwork.setImageBitmap(artwork);
				else MusicPopup.this.artwork.setImageResource(R.drawable.img_artwork_default);
				MusicPopup.this.text.setText(title == null ? context.getResources().getString(R.string.music_unknown_title) : title);
				// Missing parts are replaced one by one, e.g. a known artist with no album shows
				// "Artist - " followed by the unknown-album string.
				MusicPopup.this.subtext.setText((artist == null ? context.getResources().getString(R.string.music_unknown_artist) : artist) + " - " + (album == null ? context.getResources().getString(R.string.music_unknown_album) : album));
			}
			
			@Override
			public void onControlSettings(boolean isSession) { }
			
			@Override
			public void onError(Exception e) { }
			
			@Override
			public void onClientChange() { }
		};
		
		binder = MusicBinder.getInstance(context);
		binder.addListener(listener);
	}
	
	@Override
	public void onCreate(final Dashdow dashdow) {
		// Any stored theme value other than dark, including an unknown one, gets the light layout.
		switch (preferences.getInt(MusicPreferences.PREF_THEME, MusicPreferences.VALUE_THEME_LIGHT)) {
			case MusicPreferences.VALUE_THEME_DARK:
				dashdow.setContentView(R.layout.view_music_popup_dark);
				break;
				
			case MusicPreferences.VALUE_THEME_LIGHT:
			default:
				dashdow.setContentView(R.layout.view_music_popup_light);
				break;
		}

		artwork = (SquareImageView) dashdow.findViewById(R.id.artwork);
		artwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the artwork opens the player and then closes the popup.
				binder.launchPlayer();
				dashdow.close();
			}
		});

		text = (TypefaceTextView) dashdow.findViewById(R.id.text);
		text.setSelected(true);
		subtext = (TypefaceTextView) dashdow.findViewById(R.id.subtext);
		subtext.setSelected(true);
		
		previous = (ColorImageButton) dashdow.findViewById(R.id.previous);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binder.previous();
			}
		});
		previous.setColoringHover(preferences.getInt(MusicPreferences.PREF_COLOR, dashdow.getResources().getColor(R.color.music_theme)));
		
		playPause = (ColorImageButton) dashdow.findViewById(R.id.play_pause);
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling asks the binder for its live state at click time rather than reading
				// the icon, so the button stays correct even when the icon is stale.
				if (binder.isPlaying()) binder.pause();
				else binder.play();
			}
		});
		// Play/pause gets a plain colouring, while previous and next only get a hover colouring.
		// All three use the saved theme colour, or the resource default when none is saved.
		playPause.setColoring(preferences.getInt(MusicPreferences.PREF_COLOR, dashdow.getResources().getColor(R.color.music_theme)));
		
		next = (ColorImageButton) dashdow.findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binder.next();
			}
		});
		next.setColoringHover(preferences.getInt(MusicPreferences.PREF_COLOR, dashdow.getResources().getColor(R.color.music_theme)));
	}
	
	@Override
	public boolean onUpdate(Dashdow dashdow, Parcelable data) {
		if (data != null) {
			if (data instanceof ParcelableArtwork) {
				// Only artwork updates can pop the popup open, and only when the popup-on-data
				// preference is on (defaulting to VALUE_POPUP_ON_DATA). Any other non-null data is
				// accepted without effect.
				if (preferences.getBool(MusicPreferences.PREF_POPUP_ON_DATA, MusicPreferences.VALUE_POPUP_ON_DATA)) dashdow.show();
			}
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onShow(Dashdow dashdow) {
		// Pulls the binder's current values so an opened popup shows the latest track. Only the
		// playing state is pushed here; otherwise the icon keeps its last setting.
		listener.onMetadata(binder.getTitle(), binder.getArtist(), binder.getAlbum(), binder.getArtwork(), binder.getDuration());
		if (binder.isPlaying()) listener.onPlaybackState(MusicBinder.STATE_PLAYING);
		return super.onShow(dashdow);
	}
	
	@Override
	public boolean onDestroy(Dashdow dashdow) {
		// Unregistering first stops the singleton binder from calling into this popup after its
		// references are cleared.
		binder.removeListener(listener);
		binder = null;
		listener = null;
		preferences = null;
		return false;
	}
}
