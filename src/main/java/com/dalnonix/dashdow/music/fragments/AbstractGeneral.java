/*
 * Builds the general music settings page. Three checkboxes save booleans through Preferences as
 * they change. One row opens the system notification-listener settings, one shows a sample popup
 * through the service class the subclass names, and one opens a market search. onResume reloads
 * every checkbox from storage and treats the subclass's remote service being among the running
 * services as notification access being on. The created flag, set at the end of onResume, keeps
 * the confirmation dialog from appearing on the first resume.
 */
package com.dalnonix.dashdow.music.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dalnonix.dashdow.music.R;
import com.dalnonix.dashdow.music.parcelable.ParcelableArtwork;
import com.dalnonix.dashdow.music.prefs.MusicPreferences;
import com.dalnonix.dashdow.music.service.AbstractMusicRemoteService;
import com.dalnonix.dashdow.music.service.AbstractMusicService;
import com.dalnonix.dialog.AcceptDialog;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.view.SettingsCheckBoxView;
import com.dalnonix.view.SettingsView;

public abstract class AbstractGeneral extends Fragment {
	/**
	 * Stays false until the first onResume finishes, which lets later resumes be told apart from
	 * the first display.
	 */
	private boolean created;

	private Preferences prefs;

	private SettingsCheckBoxView notificationAccess;
	private SettingsCheckBoxView showOnData;
	private SettingsCheckBoxView linkToHeadset;
	private SettingsCheckBoxView lockscreen;
	private SettingsView example;
	private SettingsView more;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before onCreateView runs, so the checkbox listeners and onResume can use it.
		prefs = new Preferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_music_general, container, false);

		notificationAccess = (SettingsCheckBoxView) root
				.findViewById(R.id.notification_access);
		notificationAccess.setActivated(false);
		// A click only opens the system screen; the checked state is set in onResume from the
		// running-service check, not from the click.
		notificationAccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
			}
		});

		showOnData = (SettingsCheckBoxView) root.findViewById(R.id.show_on_data);
		showOnData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				prefs.save(MusicPreferences.PREF_POPUP_ON_DATA, isChecked);
			}
		});
		
		linkToHeadset = (SettingsCheckBoxView) root
				.findViewById(R.id.link_to_headset);
		linkToHeadset
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						prefs.save(MusicPreferences.PREF_LINK_TO_HEADSET, isChecked);
					}
				});
		lockscreen = (SettingsCheckBoxView) root.findViewById(R.id.lockscreen);
		lockscreen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						prefs.save(MusicPreferences.PREF_LOCKSCREEN, isChecked);
					}
				});
		example = (SettingsView) root.findViewById(R.id.test);
		example.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service class comes from getService, so each subclass previews with its own
				// popup service.
				AbstractMusicService.show(getActivity(), getService(), 0, new ParcelableArtwork().setImage(null));
			}
		});
		more = (SettingsView) root.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:Example Studio")));
			}
		});

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Access is not queried from system settings; it is inferred from whether the subclass's
		// remote service is running.
		boolean notificationService = isRun(getMusicServiceClass());
		
		// At this point the checkbox still holds the previous resume's state, so the dialog
		// appears only when access was off before and is on now, never on the first resume.
		if (created && !notificationAccess.isChecked() && notificationService) {
			new AcceptDialog(getActivity())
					.setColor(getResources().getColor(R.color.music_theme))
					.setTitle(
							getString(R.string.music_setting_notification_activated_text))
					.setText(
							getString(R.string.music_setting_notification_activated_subtext))
					.show();
		}
		
		// Error-colored text flags a missing listener; dark text is used otherwise.
		notificationAccess.setChecked(notificationService, false);
		if (notificationService) {
			notificationAccess.setTextColor(getResources().getColor(R.color.text_dark));
		} else {
			notificationAccess.setTextColor(getResources().getColor(R.color.error));
		}
		// The MusicPreferences defaults apply when nothing has been stored yet.
		showOnData.setChecked(prefs.getBool(MusicPreferences.PREF_POPUP_ON_DATA, MusicPreferences.VALUE_POPUP_ON_DATA), false);
		linkToHeadset.setChecked(prefs.getBool(MusicPreferences.PREF_LINK_TO_HEADSET, MusicPreferences.VALUE_LINK_TO_HEADSET), false);
		lockscreen.setChecked(prefs.getBool(MusicPreferences.PREF_LOCKSCREEN, MusicPreferences.VALUE_LOCKSCREEN), false);
		created = true;
	}
	
	private boolean isRun(Class c) {
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// Compares fully qualified class names; with no match, or no running services, the
			// method returns false.
			if (c.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public abstract Class<? extends AbstractMusicService> getService();
	public abstract Class<? extends AbstractMusicRemoteService> getMusicServiceClass();
}
