/*
 * Shows the share settings screen. The activity adds one PrefFragment under a tag and forwards
 * activity results to it. The fragment shows either the Facebook and Twitter sections or the QQ
 * and Weibo sections, chosen by the default locale, and enables each connect row only when
 * SocialProvider reports that network as connectable. When Facebook is not connected, onResume
 * binds SapRunServiceProvider and onStop unbinds it; an intent extra can start a Facebook login
 * whose result is reported to the service with a request id. One shared change listener tracks
 * each checkbox change and saves it through the matching DAOs.
 */
package com.jalsalix.plusgps.preference;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.SocialUser;
import com.jalsalix.plusgps.service.SapRunServiceProvider;
import com.jalsalix.plusgps.social.ConnectToExternalNetworksActivity;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.Locale;

/**
 * Preference Container Activity - Provide general preferences and settings
 * for sharing to social networks.
 */
public class SharePreferencesActivity extends NikePlusPreferenceActivity {

	/**
	 * Log tag, also used by the nested fragment.
	 */
	public static final String TAG = "SharePreferences";

	/**
	 * Tag that onActivityResult uses to find the fragment that onCreate added.
	 */
	private static final String SHARE_FRAGMENT = "frag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PrefFragment prefFragment = new PrefFragment();
		// The launching intent's extras become the fragment's arguments.
		prefFragment.setArguments(getIntent().getExtras());

		// After recreation the FragmentManager restores the earlier fragment by itself, so adding
		// this new instance would put a second copy under the same tag; in that case the new
		// instance is simply dropped.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.content_frame, prefFragment, SHARE_FRAGMENT).commit();
		}
	}

	@Override
	public void onStop() {
		// Stops the inherited spiceManager before the activity stops, but only if it was started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}

		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The lookup can return null, for example before the add transaction has run; in that case
		// the result is dropped.
		PrefFragment fragment = (PrefFragment) getFragmentManager().findFragmentByTag(SHARE_FRAGMENT);
		if (fragment != null) {
			fragment.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Callback the connect preferences use to report a change in a network's connection state to
	 * the fragment.
	 */
	public interface OnStatusChangedListener {

		public void onStatusChange(boolean isConnected);

	}

	/**
	 * Builds the preference screen from R.xml.share_preferences and keeps direct references to its
	 * rows so listeners and title updates can reach them. Every field below is filled in onCreate,
	 * apart from the run service fields, which follow the bind and unbind cycle.
	 */
	public static class PrefFragment extends PreferenceFragment {

		ShareSettingsTwitterPreference twitterPreference;

		CheckBoxPreference twitterAlwaysShareSummary;
		ShareSettingsFacebookPreference facebookPreference;
		CheckBoxPreference facebookAlwaysShareSummary;
		ShareSettingsQqPreference qqPreference;
		CheckBoxPreference qqAlwaysShareSummary;
		ShareSettingsWeiboPreference weiboPreference;
		CheckBoxPreference weiboAlwaysShareSummary;
		CheckBoxPreference includePacePref;
		CheckBoxPreference shareMapPref;

		private PreferenceCategory facebookCategory;
		private PreferenceCategory twitterCategory;
		private PreferenceCategory qqCategory;
		private PreferenceCategory weiboCategory;
		private PreferenceCategory configurationCategory;

		FacebookDao facebookDao;
		TwitterDao twitterDao;
		QqDao qqDao;
		WeiboDao weiboDao;
		TrackManager trackManager;

		SocialProvider socialProvider;
		/**
		 * Non-null only between onServiceConnected and either onServiceDisconnected or onStop.
		 */
		SapRunServiceProvider runServiceProvider = null;
		/**
		 * -1 means no request id was passed in the intent.
		 */
		private int runServiceRequestId = -1;
		/**
		 * True from bindService until unbindService, whether or not the service has connected yet.
		 */
		private boolean runServiceBound = false;

		/**
		 * Read once when the fragment is created, so a locale change only takes effect on a new
		 * fragment.
		 */
		private Locale locale = Locale.getDefault();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			Log.e(TAG, "On Create -------------------");
			super.onCreate(savedInstanceState);

			Context context = getActivity();

			socialProvider = SocialProvider.getInstance(context);
			twitterDao = TwitterDao.getInstance(context);
			facebookDao = FacebookDao.getInstance(context);
			qqDao = QqDao.getInstance(context);
			weiboDao = WeiboDao.getInstance(context);
			trackManager = TrackManager.getInstance(context);

			addPreferencesFromResource(R.xml.share_preferences);

			trackManager.trackPage("settings>share");

			facebookPreference = (ShareSettingsFacebookPreference) getPreferenceScreen().findPreference(
					"settings_share_connect_facebook");
			twitterPreference = (ShareSettingsTwitterPreference) getPreferenceScreen().findPreference("settings_share_connect_twitter");
			qqPreference = (ShareSettingsQqPreference) getPreferenceScreen().findPreference("settings_share_connect_qq");
			weiboPreference = (ShareSettingsWeiboPreference) getPreferenceScreen().findPreference("settings_share_connect_weibo");

			// SINA is the enum constant that backs the Weibo row.
			facebookPreference.setEnabled(socialProvider.isConnectable(SocialNetwork.FACEBOOK));
			twitterPreference.setEnabled(socialProvider.isConnectable(SocialNetwork.TWITTER));
			qqPreference.setEnabled(socialProvider.isConnectable(SocialNetwork.QQ));
			weiboPreference.setEnabled(socialProvider.isConnectable(SocialNetwork.SINA));

			// The four status listeners read the auto-share checkbox fields, which are assigned
			// later in this method, so they work only if no status change fires before onCreate
			// returns.
			facebookPreference.setOnStatusChangeListener(new OnStatusChangedListener() {
				@Override
				public void onStatusChange(boolean isConnected) {
					if (isConnected) {
						trackManager.trackPage("settings>share>facebook>connect>success");
					}
					// The argument is disableDependents, so preferences that depend on this row
					// are disabled while the network is disconnected and enabled once it connects.
					facebookPreference.notifyDependencyChange(!isConnected);
					updateFacebookTitle(isConnected);
					// Facebook's checkbox state comes from the static
					// FacebookProvider.isConnected(), while the other three networks ask their
					// DAO.
					facebookAlwaysShareSummary.setEnabled(FacebookProvider.isConnected());
					facebookAlwaysShareSummary.setChecked(facebookDao.isAutoShareEnabled());
					facebookPreference.setEnabled(socialProvider.isConnectable(SocialNetwork.FACEBOOK));
				}
			});

			twitterPreference.setOnStatusChangeListener(new OnStatusChangedListener() {
				@Override
				public void onStatusChange(boolean isConnected) {
					if (isConnected) {
						trackManager.trackPage("settings>share>twitter>connect>success");
					}
					twitterPreference.notifyDependencyChange(!isConnected);
					updateTwitterTitle(isConnected);
					twitterAlwaysShareSummary.setEnabled(twitterDao.isConnected());
					twitterAlwaysShareSummary.setChecked(twitterDao.isAutoShareEnabled());
					twitterPreference.setEnabled(socialProvider.isConnectable(SocialNetwork.TWITTER));
				}
			});

			qqPreference.setOnStatusChangeListener(new OnStatusChangedListener() {
				@Override
				public void onStatusChange(boolean isConnected) {
					if (isConnected) {
						trackManager.trackPage("settings>share>qq>connect>success");
					}
					qqPreference.notifyDependencyChange(!isConnected);
					updateQqTitle(isConnected);
					qqAlwaysShareSummary.setEnabled(qqDao.isConnected());
					qqAlwaysShareSummary.setChecked(qqDao.isAutoShareEnabled());
					qqPreference.setEnabled(socialProvider.isConnectable(SocialNetwork.QQ));
				}
			});

			weiboPreference.setOnStatusChangeListener(new OnStatusChangedListener() {
				@Override
				public void onStatusChange(boolean isConnected) {
					if (isConnected) {
						trackManager.trackPage("settings>share>sina_weibo>connect>success");
					}
					weiboPreference.notifyDependencyChange(!isConnected);
					updateWeiboTitle(isConnected);
					weiboAlwaysShareSummary.setEnabled(weiboDao.isConnected());
					weiboAlwaysShareSummary.setChecked(weiboDao.isAutoShareEnabled());
					weiboPreference.setEnabled(socialProvider.isConnectable(SocialNetwork.SINA));
				}
			});

			facebookCategory = (PreferenceCategory) getPreferenceScreen().findPreference("settings_share_facebook_category");
			twitterCategory = (PreferenceCategory) getPreferenceScreen().findPreference("settings_share_twitter_category");
			qqCategory = (PreferenceCategory) getPreferenceScreen().findPreference("settings_share_qq_category");
			weiboCategory = (PreferenceCategory) getPreferenceScreen().findPreference("settings_share_weibo_category");
			configurationCategory = (PreferenceCategory) getPreferenceScreen().findPreference("settings_share_configuration_category");

			includePacePref = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_share_include_pace");
			shareMapPref = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_share_map");

			includePacePref.setOnPreferenceChangeListener(checkboxPreferenceChangeListener);
			shareMapPref.setOnPreferenceChangeListener(checkboxPreferenceChangeListener);

			qqAlwaysShareSummary = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_share_qq_autoshare");

			weiboAlwaysShareSummary = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_share_weibo_autoshare");
			facebookAlwaysShareSummary = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_share_auto_share_facebook");
			twitterAlwaysShareSummary = (CheckBoxPreference) getPreferenceScreen().findPreference("settings_share_auto_share_twitter");

			// Matches only the exact language zh with country CN; any other Chinese locale, such
			// as zh_TW, takes the Facebook and Twitter branch.
			if(locale.equals(Locale.SIMPLIFIED_CHINESE)) {

				// Each category is emptied and then taken off the screen, so the hidden network's
				// rows cannot be reached.
				twitterCategory.removeAll();
				facebookCategory.removeAll();
				getPreferenceScreen().removePreference(facebookCategory);
				getPreferenceScreen().removePreference(twitterCategory);

				// The Chinese layout also drops the share-map option, so only include pace remains
				// in the configuration category.
				configurationCategory.removePreference(shareMapPref);

				// Only the visible networks' checkboxes get the change listener; the hidden ones
				// stay unwired.
				qqAlwaysShareSummary.setOnPreferenceChangeListener(checkboxPreferenceChangeListener);
				weiboAlwaysShareSummary.setOnPreferenceChangeListener(checkboxPreferenceChangeListener);
				qqAlwaysShareSummary.setEnabled(qqDao.isConnected());
				weiboAlwaysShareSummary.setEnabled(weiboDao.isConnected());



				updateQqTitle(socialProvider.isConnectedTo(SocialNetwork.QQ));
				updateWeiboTitle(socialProvider.isConnectedTo(SocialNetwork.SINA));
			}
			else {

				qqCategory.removeAll();
				weiboCategory.removeAll();
				getPreferenceScreen().removePreference(qqCategory);
				getPreferenceScreen().removePreference(weiboCategory);

				facebookAlwaysShareSummary.setOnPreferenceChangeListener(checkboxPreferenceChangeListener);
				twitterAlwaysShareSummary.setOnPreferenceChangeListener(checkboxPreferenceChangeListener);
				facebookAlwaysShareSummary.setEnabled(FacebookProvider.isConnected());
				twitterAlwaysShareSummary.setEnabled(twitterDao.isConnected());

				updateFacebookTitle(socialProvider.isConnectedTo(SocialNetwork.FACEBOOK));
				updateTwitterTitle(socialProvider.isConnectedTo(SocialNetwork.TWITTER));
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// The run service is bound only while Facebook is disconnected. onStop unbinds
			// whenever a binding was made.
			if (!FacebookProvider.isConnected()) {
				Intent runService = new Intent(getActivity(), SapRunServiceProvider.class);
				getActivity().bindService(runService, runServiceConnection, Context.BIND_AUTO_CREATE);
				// Set immediately rather than in onServiceConnected, so onStop also unbinds a
				// binding whose service has not connected yet.
				runServiceBound = true;

				Intent intent = getActivity().getIntent();
				if (intent != null) {
					String network = intent.getStringExtra("network");

					// get the runServiceRequest id if there's one
					final int tempId = intent.getIntExtra("RunServiceRequestId", -1);
					// An absent extra leaves any earlier id in place.
					if (tempId != -1) {
						runServiceRequestId = tempId;
					}

					if (network != null && network.equals("facebook")) {
						// if we don't remove the flag, the facebook login will be called again
						// when user navigates back
						intent.removeExtra("network");

						// The callbacks below report through the captured tempId rather than the
						// field. If the service has not connected yet, runServiceProvider is null
						// and the notification is skipped.
						socialProvider.connect(getActivity(), SocialNetwork.FACEBOOK, new SocialProvider.OnShareStatusChangeListener() {

							@Override
							public void onLoggedIn(SocialNetwork network) {
								Log.d(TAG, "-------- onLoggedIn.");
								// notify the run service of the config change
								if (runServiceProvider != null) {
									runServiceProvider.userConfigChanged(tempId);
								}
							}

							@Override
							public void onLoggedOut(SocialNetwork network) {
								Log.d(TAG, "-------- onLoggedOut.");
								// notify the run service of the config change
								if (runServiceProvider != null) {
									runServiceProvider.userConfigChanged(tempId);
								}
							}

							// The share events need no action on this screen.
							@Override
							public void onShareStarted(ShareMessage message) {
							}
							@Override
							public void onShareCompleted(ShareMessage message) {
							}
							@Override
							public void onShareFailed(ShareMessage message) {
							}
						});
					}
				}
			}
		}

		@Override
		public void onStop() {
			super.onStop();
			// The binding is released even if the service never connected or was already
			// disconnected.
			if (runServiceBound) {
				// Unbinding does not call onServiceDisconnected, so the provider reference is
				// cleared here by hand.
				getActivity().unbindService(runServiceConnection);
				runServiceBound = false;
				runServiceProvider = null;
			}
		}

		private ServiceConnection runServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The cast works only because SapRunServiceProvider is bound in-process and
				// returns its LocalBinder.
				SapRunServiceProvider.LocalBinder binder = (SapRunServiceProvider.LocalBinder) service;
				runServiceProvider = binder.getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				runServiceProvider = null;
			}
		};

		/**
		 * One listener serves all six checkboxes and picks a branch by reference identity.
		 * Returning true lets the CheckBoxPreference also store its new value. For example,
		 * unchecking share map tracks settings>facebook>autoshare_map>off and sets map sharing to
		 * false in all four DAOs.
		 */
		private final Preference.OnPreferenceChangeListener checkboxPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (preference == facebookAlwaysShareSummary) {
					// track the change
					trackManager.trackPage("settings>facebook>autoshare>" + ((Boolean) newValue ? "on" : "off"));
					// set the value
					facebookDao.setAutoShareEnabled((Boolean) newValue);
				} else if (preference == twitterAlwaysShareSummary) {
					trackManager.trackPage("settings>twitter>autoshare>" + ((Boolean) newValue ? "on" : "off"));
					twitterDao.setAutoShareEnabled((Boolean) newValue);
				} else if (preference == qqAlwaysShareSummary) {
					trackManager.trackPage("settings>qq>autoshare>" + ((Boolean) newValue ? "on" : "off"));
					qqDao.setAutoShareEnabled((Boolean) newValue);
				} else if (preference == weiboAlwaysShareSummary) {
					trackManager.trackPage("settings>weibo>autoshare>" + ((Boolean) newValue ? "on" : "off"));
					weiboDao.setAutoShareEnabled((Boolean) newValue);
				} else if (preference == shareMapPref) {
					// Map and pace are global options, so each is written to all four DAOs
					// whichever network sections are shown.
					trackManager.trackPage("settings>facebook>autoshare_map>" + ((Boolean) newValue ? "on" : "off"));
					facebookDao.setMapShareEnabled((Boolean) newValue);
					twitterDao.setMapShareEnabled((Boolean) newValue);
					qqDao.setMapShareEnabled((Boolean) newValue);
					weiboDao.setMapShareEnabled((Boolean) newValue);
				} else if (preference == includePacePref) {
					trackManager.trackPage("settings>share>pace>" + ((Boolean) newValue ? "on" : "off"));
					facebookDao.setIncludePace((Boolean) newValue);
					twitterDao.setIncludePace((Boolean) newValue);
					qqDao.setIncludePace((Boolean) newValue);
					weiboDao.setIncludePace((Boolean) newValue);
				}
				return true;
			}
		};

		protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request code CONNECT_DIALOG_CODE with RESULT_OK refreshes a connect view. Any
			// other result is ignored.
			if (requestCode == ConnectToExternalNetworksActivity.CONNECT_DIALOG_CODE
					&& resultCode == Activity.RESULT_OK) {
				// valueOf needs an exact constant name, for example "QQ". Any other string throws
				// IllegalArgumentException, and a missing extra throws NullPointerException.
				String snString = data.getStringExtra("SOCIAL_NETWORK");
				SocialNetwork sn = SocialNetwork.valueOf(snString);
				switch (sn) {
				case SINA:
					weiboPreference.updateStatus();
					break;
				case QQ:
					qqPreference.updateStatus();
					break;
				case FACEBOOK:
					facebookPreference.updateStatus();
					break;
				// With no break here, the TWITTER case runs on into default, which only breaks.
				case TWITTER:
					twitterPreference.updateStatus();
				default:
					break;
				}
			}

		}

		/**
		 * Sets the Facebook category title. When connected and a user is known, the title is the
		 * "as" string, a space, then the user's name; if either is missing, it falls back to the
		 * plain title.
		 */
		protected void updateFacebookTitle(boolean isConnected) {
			SocialUser user = socialProvider.getUser(SocialNetwork.FACEBOOK);
			String title = isConnected && user != null ? getString(R.string.settings_share_facebook_as) + " " + user.getName()
					: getString(R.string.settings_share_facebook);

			facebookCategory.setTitle(title);
		}

		protected void updateTwitterTitle(boolean isConnected) {
			SocialUser user = socialProvider.getUser(SocialNetwork.TWITTER);
			String title = isConnected && user != null ? getString(R.string.settings_share_twitter_as) + " " + user.getName()
					: getString(R.string.settings_share_twitter);

			twitterCategory.setTitle(title);
		}

		/**
		 * The QQ and Weibo titles switch between two fixed strings and do not include a user name.
		 */
		protected void updateQqTitle(boolean isConnected) {

			String title = !isConnected ? getString(R.string.settings_share_qq)
					: getString(R.string.settings_share_qq_as);

			qqCategory.setTitle(title);
		}

		protected void updateWeiboTitle(boolean isConnected) {

			String title = !isConnected ? getString(R.string.settings_share_weibo)
					: getString(R.string.settings_share_weibo_as);

			weiboCategory.setTitle(title);
		}
	}
}
