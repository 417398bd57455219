/*
 * Builds the style settings page, where seekbars, a theme radio group and a color picker both
 * redraw a live preview of the head bubble and popup and store the choice in Preferences. onCreate
 * reads pixel ranges and the popup aspect ratio from resources. onCreateView wires each control so
 * its progress maps onto those ranges. onResume pushes the stored values back into the controls,
 * whose listeners then redraw the previews. Seekbar and color values are saved only on user
 * changes, so restoring them does not write them back.
 */
package com.dalnonix.dashdow.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dalnonix.dashdow.music.R;
import com.dalnonix.dashdow.music.prefs.MusicPreferences;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.view.CircleImageView;
import com.dalnonix.view.ColorImageButton;
import com.dalnonix.view.SettingsColorView;
import com.dalnonix.view.SettingsRadioButtonView;
import com.dalnonix.view.SettingsRadioGroup;
import com.dalnonix.view.SettingsSeekbarView;
import com.dalnonix.view.SquareImageView;

public abstract class AbstractStyle extends Fragment {
	/**
	 * Head size bounds in pixels; seekbar progress is an offset from headMin, so it runs from 0 to
	 * headMax minus headMin.
	 */
	private int headMin;
	private int headMax;
	private int musicMin;
	private int musicMax;
	/**
	 * Popup width divided by height, used to keep the preview's proportions when its width
	 * changes.
	 */
	private float musicRatio;
	/**
	 * Full opacity on a 0 to 255 scale; held as a float so progress divided by it yields a
	 * fraction.
	 */
	private float alphaMax;

	private Preferences prefs;
	
	private View headPreview;
	private CircleImageView headImage;
	private FrameLayout musicPreview;
	private View musicPreviewLight;
	private SquareImageView artworkLight;
	private ColorImageButton btnPreviousLight;
	private ColorImageButton btnPlayPauseLight;
	private ColorImageButton btnNextLight;
	private View musicPreviewDark;
	private SquareImageView artworkDark;
	private ColorImageButton btnPreviousDark;
	private ColorImageButton btnPlayPauseDark;
	private ColorImageButton btnNextDark;
	private SettingsRadioGroup theme;
	private SettingsSeekbarView sizeDashdow;
	private SettingsSeekbarView sizeBorder;
	private SettingsSeekbarView opacity;
	private SettingsSeekbarView sizePopup;
	private SettingsColorView colorBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = new Preferences(getActivity());

		alphaMax = 255;
		
		headMin = getResources()
				.getDimensionPixelSize(R.dimen.music_head_size_min);
		headMax = getResources()
				.getDimensionPixelSize(R.dimen.music_head_size_max);

		musicMin = getResources().getDimensionPixelSize(
				R.dimen.music_popup_size_min);
		musicMax = getResources().getDimensionPixelSize(
				R.dimen.music_popup_size_max);
		
		// The float cast avoids integer division: 300 by 200 gives 1.5 rather than 1.
		musicRatio = getResources()
				.getDimensionPixelSize(R.dimen.music_width)
				/ (float) getResources().getDimensionPixelSize(
						R.dimen.music_height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_music_style, container, false);

		headPreview = root.findViewById(R.id.head_preview);
		// Found inside the head preview, so border and color changes land on the preview's own
		// image.
		headImage = (CircleImageView) headPreview.findViewById(R.id.image);
		
		musicPreview = (FrameLayout) root.findViewById(R.id.music_preview);
		// Both theme variants sit inside musicPreview, so size and alpha set on that container
		// affect whichever is visible.
		musicPreviewLight = root.findViewById(R.id.music_preview_light);
		artworkLight = (SquareImageView) musicPreviewLight.findViewById(R.id.artwork);
		btnPreviousLight = (ColorImageButton) musicPreviewLight.findViewById(R.id.previous);
		btnPlayPauseLight = (ColorImageButton) musicPreviewLight.findViewById(R.id.play_pause);
		btnNextLight = (ColorImageButton) musicPreviewLight.findViewById(R.id.next);
		musicPreviewDark = root.findViewById(R.id.music_preview_dark);
		artworkDark = (SquareImageView) musicPreviewDark.findViewById(R.id.artwork);
		btnPreviousDark = (ColorImageButton) musicPreviewDark.findViewById(R.id.previous);
		btnPlayPauseDark = (ColorImageButton) musicPreviewDark.findViewById(R.id.play_pause);
		btnNextDark = (ColorImageButton) musicPreviewDark.findViewById(R.id.next);

		theme = (SettingsRadioGroup) root.findViewById(R.id.theme);
		theme.setOnCheckedChangeListener(new SettingsRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChange(SettingsRadioButtonView radioButton,
					int checkedId) {
				// Only one preview variant is visible at a time; ids other than light and dark
				// change nothing.
				if (checkedId == R.id.light) {
					prefs.save(MusicPreferences.PREF_THEME, MusicPreferences.VALUE_THEME_LIGHT);
					musicPreviewLight.setVisibility(View.VISIBLE);
					musicPreviewDark.setVisibility(View.GONE);
				} else if (checkedId == R.id.dark) {
					prefs.save(MusicPreferences.PREF_THEME, MusicPreferences.VALUE_THEME_DARK);
					musicPreviewLight.setVisibility(View.GONE);
					musicPreviewDark.setVisibility(View.VISIBLE);
				}
			}
		});
		
		sizeDashdow = (SettingsSeekbarView) root.findViewById(R.id.size_dashdow);
		sizeDashdow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headPreview.getLayoutParams();
				// Example: headMin 40 px and progress 20 give a 60 px square preview, and 60 is
				// what gets stored, not 20.
				int size = progress + headMin;
				params.width = size;
				params.height = size;
				headPreview.setLayoutParams(params);
				// fromUser is false for setProgress calls made in onResume, so restoring a value
				// redraws the preview without saving it again.
				if (fromUser) {
					prefs.save(MusicPreferences.PREF_SIZE_HEAD, size);
				}
			}
		});
		// The range is the span between the bounds, so the far end of the bar maps exactly to
		// headMax.
		sizeDashdow.setMax(headMax - headMin);
		sizeBorder = (SettingsSeekbarView) root.findViewById(R.id.size_border);
		sizeBorder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Border width comes straight from progress, 0 to 10, with no offset.
				headImage.setBorder(progress);
				if (fromUser) {
					prefs.save(MusicPreferences.PREF_BORDER, progress);
				}
			}
		});
		sizeBorder.setMax(10);
		opacity = (SettingsSeekbarView) root.findViewById(R.id.opacity);
		opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Example: progress 128 gives about 0.5, applied to both previews and stored as
				// that fraction rather than the progress.
				float alpha = progress / alphaMax;
				headPreview.setAlpha(alpha);
				musicPreview.setAlpha(alpha);
				if (fromUser) {
					prefs.save(MusicPreferences.PREF_ALPHA, alpha);
				}
			}
		});
		opacity.setMax((int) alphaMax);
		sizePopup = (SettingsSeekbarView) root.findViewById(R.id.size_popup);
		sizePopup.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) musicPreview.getLayoutParams();
				int size = progress + musicMin;
				params.width = size;
				// Height follows from width and ratio: width 300 with ratio 1.5 gives height 200;
				// the cast drops any fraction.
				params.height = (int) (size / musicRatio);
				musicPreview.setLayoutParams(params);
				if (fromUser) {
					prefs.save(MusicPreferences.PREF_SIZE_POPUP, size);
				}
			}
		});
		// As with the head bar, progress 0 maps to musicMin and the maximum to musicMax.
		sizePopup.setMax(musicMax - musicMin);
		colorBackground = (SettingsColorView) root.findViewById(R.id.backgroundcolor);
		colorBackground.setOnColorChangedListener(new SettingsColorView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int selectedColor, boolean fromUser) {
				// Both themes' artwork and buttons are recolored, so switching theme later shows
				// the chosen color without another change.
				headImage.setBackgroundColor(selectedColor);
				artworkLight.setBackgroundColor(selectedColor);
				artworkDark.setBackgroundColor(selectedColor);
				btnPreviousLight.setColoringHover(selectedColor);
				btnPreviousDark.setColoringHover(selectedColor);
				btnPlayPauseLight.setColoring(selectedColor);
				btnPlayPauseDark.setColoring(selectedColor);
				btnNextLight.setColoringHover(selectedColor);
				btnNextDark.setColoringHover(selectedColor);
				// onResume passes false, so restoring the stored color redraws the previews
				// without saving it again.
				if (fromUser) {
					prefs.save(MusicPreferences.PREF_COLOR, selectedColor);
				}
			}
		});
		CircleImageView image = (CircleImageView) root.findViewById(R.id.image);
		image.setImageResource(R.drawable.img_artwork_default);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Stored values other than light or dark fall back to light, the same as when nothing is
		// stored.
		switch (prefs.getInt(MusicPreferences.PREF_THEME, MusicPreferences.VALUE_THEME_LIGHT)) {
		case MusicPreferences.VALUE_THEME_LIGHT:
			theme.setChecked(R.id.light);
			break;
		case MusicPreferences.VALUE_THEME_DARK:
			theme.setChecked(R.id.dark);
			break;
		default:
			theme.setChecked(R.id.light);
			break;
		}
		// Subtracting headMin turns the stored pixel size back into progress: 60 px stored with
		// headMin 40 gives progress 20.
		sizeDashdow
				.setProgress(prefs.getDimension(MusicPreferences.PREF_SIZE_HEAD, R.dimen.music_head_size)
						- headMin);
		sizeBorder.setProgress(prefs.getDimension(MusicPreferences.PREF_BORDER,
				R.dimen.music_head_border));
		// The popup size is stored as a width, converted back with the same offset from musicMin.
		sizePopup.setProgress(prefs.getDimension(MusicPreferences.PREF_SIZE_POPUP, R.dimen.music_width)
				- musicMin);
		// The stored fraction is scaled back to 0 to 255: 0.5 becomes 127 after the int cast
		// truncates 127.5.
		opacity.setProgress((int) (prefs.getFloat(MusicPreferences.PREF_ALPHA,
				MusicPreferences.VALUE_ALPHA) * alphaMax));
		colorBackground.setColor(prefs.getColor(MusicPreferences.PREF_COLOR,
				R.color.music_theme), false);
	}
}
