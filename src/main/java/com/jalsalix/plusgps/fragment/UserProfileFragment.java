/*
 * Drives the profile screen for either the signed-in user or a friend on top of ProfileFragment.
 * onCreate gathers app-wide singletons. configure builds the ProfileDataProvider that
 * getProfileCtrl hands to the base class. onViewCreated records the distance unit so onResume can
 * reload data after it changes. Menus and level clicks depend on isMe and the friendship state,
 * and trophies are filtered against the achievements catalog and the available trophy resources
 * before display. Taps open run setup, settings, friend lists, latest activity, trophy cases or a
 * run summary.
 */
package com.jalsalix.plusgps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.UserFriendsList;
import com.jalsalix.plusgps.achievements.AchievementsCatalog;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.levels.LevelDetailsActivity;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.ProfilePreferencesActivity;
import com.jalsalix.plusgps.profile.ProfileDataProvider;
import com.jalsalix.plusgps.profile.ProfileLevelRow;
import com.jalsalix.plusgps.profile.UserLatestActivityActivity;
import com.jalsalix.plusgps.profile.UserTrophyCaseActivity;
import com.jalsalix.plusgps.running.fragment.ProfileFragment;
import com.jalsalix.plusgps.running.gui.LoadingAsyncTask;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.running.profile.AchievementsMgr;
import com.jalsalix.plusgps.running.profile.IProfileCtrl;
import com.jalsalix.plusgps.running.profile.model.DataItem;
import com.jalsalix.plusgps.running.profile.model.DataType;
import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;
import com.jalsalix.plusgps.summary.ActivitySummary;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.TrophyResourceHelper;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UserProfileFragment extends ProfileFragment implements
		ProfileLevelRow.OnLevelClick, AchievementsMgr {
	private static final String TAG = UserProfileFragment.class.getSimpleName();
	/**
	 * Request code that lets onActivityResult recognise the return from profile settings.
	 */
	private static final int PREFERENCE_REQUEST = 1001;
	private ProfileDao profileDao;
	private NslDao nslDao;
	private ProfileDataProvider profileDataProvider;
	private OnePlusNikePlusApplication onePlusApplication;
	private ProfileProvider profileProvider;
	private RunProvider runProvider;
	private UserFriendsProvider friendsProvider;
	private AchievementsCatalog achievementsCatalog;
	private View homeParent;
	private TrackManager trackManager;
	private NotificationsProvider notificationsProvider;
	/**
	 * Distance unit captured when the view was created; onResume compares it with the current
	 * setting.
	 */
	private Unit unit;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		onePlusApplication = OnePlusNikePlusApplication.getInstance(getActivity());
        profileProvider = ProfileProvider.getInstance(getActivity());
        runProvider = RunProvider.getInstance(getActivity());
        profileDao = ProfileDao.getInstance(getActivity());
        nslDao = NslDao.getInstance(getActivity());
        friendsProvider = UserFriendsProvider.getInstance(getActivity());
        achievementsCatalog = AchievementsCatalog.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
        notificationsProvider = NotificationsProvider.getInstance(getActivity());
    }

	public void onViewCreated(View view, Bundle savedInstanceState) {
		homeParent = view.findViewById(R.id.profile_activity_root);	// important to be placed before super!
		super.onViewCreated(view, savedInstanceState);
		
		// A friend's profile gets the friend's display name as the action bar title, while the
		// user's own profile keeps the existing title.
		trackManager.trackPage("profile");
		if (!isMe()) {			
			activity.getActionBar().setTitle(getFriendDisplayName());
		}
		
		unit = profileDao.getDistanceUnit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the distance unit changed while the screen was away, for example in
		// settings, so distances are shown again in the new unit.
		if(unit != profileDao.getDistanceUnit()) {
			loadProfileData();
		}
	}
	
	public void onDestroy() {
		// Drawables under the root view found in onViewCreated are unbound before the fragment
		// goes away.
		ViewMemoryHelper.unbindDrawables(homeParent);
		super.onDestroy();
	}
	
	@Override
	public void configure() {
		super.configure();
		
		// configure needs onCreate to have run first; otherwise it fails here with an explicit
		// message instead of deeper inside getUser.
		if (onePlusApplication == null) throw new NullPointerException("onePlusApplication cannot be null!!");
		profileDataProvider = new ProfileDataProvider(activity);
		profileDataProvider.initialize(getUser(), profileDao.getDistanceUnit());
	}
	
	
	public User getUser() {
			return onePlusApplication.getUser();
	}

	public boolean isAchievementInWhiteList(String achievement) {
		// The key is normalized before lookup, so "Run.Five" becomes "run_five". Locale.ROOT keeps
		// the lowercasing the same on every device language.
		achievement = achievement.replace(".", "_").toLowerCase(Locale.ROOT);
		boolean exists = achievementsCatalog.containsCelebration(achievement);
		Log.d(TAG, "checking if AchievementsCatalog contains '" + achievement + "'");
		return exists;
	}
	
	@Override
	public void onPersonalBestClick(String recordKey, int runId) {		
		trackManager.trackPage("profile>records>" + recordKey);
		// The run is loaded off the main thread, and the summary opens once loading finishes.
		new LoadRunTask(activity, runId).execute();
	}
	
	/**
	 * Fetches one run by id in the background, then, after the base class's post-execute step,
	 * starts ActivitySummary with that run as the "run" extra.
	 */
	private class LoadRunTask extends LoadingAsyncTask {
		private Run currentRun;
		private int runId;
		public LoadRunTask(Activity activity, int runId) {
			super(activity);
			this.runId = runId;
		}

		@Override
		public void executeOnBackground() {
			currentRun = runProvider.getRunById(runId);
		}

		public void onPostExecute() {
				super.onPostExecute();
				Intent summaryIntent = new Intent(activity, ActivitySummary.class);
				summaryIntent.putExtra("run", currentRun);
				UserProfileFragment.this.startActivity(summaryIntent);
		}
	}

	@Override
	public void onLevelClick() {
		startActivity(new Intent(getActivity(), LevelDetailsActivity.class));
	}

	@Override
	protected void loadLevel() {
		// Without a total distance the level section is left untouched.
		if (profileData.hasTotalDistance()) {
			LevelType level = LevelType.getType((float) profileData.getTotalDistance());
			
            // Only the exact default locales TRADITIONAL_CHINESE and GERMANY select variant 1 of
            // the level colour name; every other locale uses 0.
            boolean color24 = Locale.getDefault().equals(java.util.Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(java.util.Locale.GERMANY);
        
			String levelName = LevelType.getLevelColorName(getActivity().getApplicationContext(), level, color24 ? 1 : 0);
			List<Integer> milestones = LevelType.getAchievedMilestonesForLevel(level, (float) profileData.getTotalDistance());
			
			vwLevel.removeAllViews();
			ProfileLevelRow levelRow = new ProfileLevelRow(activity);
			// The click listener is passed only for the user's own profile, so a friend's level
			// row gets null. The row gets the level's milestone array length minus two and the
			// number of milestones reached at the current total distance.
			levelRow.buildView(isMe() ? this : null, level.color, level.milestones.length - 2, milestones.size(),  levelName, profileData.getTotalDistance(), getDistanceUnit());
			vwLevel.addView(levelRow);
			vwLevel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getNumberRuns() {
		// Reports zero runs until profileProvider has been set in onCreate.
		return (profileProvider != null) ? profileProvider.getProfileStats().getRunCount() : 0;
	}

	// ***************
	// ***************
	// ACTION BAR MENU
	// ***************
	// ***************
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = activity.getMenuInflater();
		// The menu is cleared and rebuilt on each prepare, so it follows the current friendship
		// state. A non-own profile that is neither friend nor non-friend gets an empty menu.
		menu.clear();
		if (!isMe()) {
			if (isFriend()) {
				inflater.inflate(R.menu.friend_profile_menu, menu);

			} else if (isNotFriend()) {
				inflater.inflate(R.menu.no_friend_profile, menu);

			}
		} else {
			inflater.inflate(R.menu.profile_menu, menu);
			// add notifications click
			MenuItem item = menu.findItem(R.id.menu_notification);
			// The unread count sits in the item's action view, and clicking it hands the same item
			// to onOptionsItemSelected.
			TextView unread = (TextView) item.getActionView().findViewById(R.id.unread_notification_count);
			unread.setText(String.valueOf(notificationsProvider.getUnreadNotificationCount()));
			unread.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(item);
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			homeButton();
		} else if (itemId == R.id.menu_run) {
			Intent intent = new Intent(activity, RunSetupActivity.class);
			ProfileRunTemplate template = new ProfileRunTemplate(
					profileProvider.getProfileStats(), runProvider.getLastRun(),
					profileDao.getDistanceUnit(), Unit.min);
			intent.putExtra("runTemplate", template);
			startActivity(intent);
			trackManager.trackLink("menu>run");
		} else if (itemId == R.id.menu_remove_friend) {
			removeFriend();
		} else if (itemId == R.id.menu_add_friend) {
			addFriend();
		} else if (itemId == R.id.change_photo_menu_button) {
			changePhoto();
		} else if (itemId == R.id.settings_menu_button) {
			Intent prefsIntent = new Intent(activity, ProfilePreferencesActivity.class);
			// Started for a result so that onActivityResult can refresh the avatar after the
			// settings screen closes.
			startActivityForResult(prefsIntent, PREFERENCE_REQUEST);
			trackManager.trackLink("menu>settings");
		} else if (itemId == R.id.menu_notification) {
			//the fragment is not attach to activity, ignore.
			if (getActivity() == null) return super.onOptionsItemSelected(item);
			if (getActivity() instanceof MainFragmentActivity) {
				MainFragmentActivity fca = (MainFragmentActivity) getActivity();
				fca.toggleSecondary();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PREFERENCE_REQUEST:
			// The avatar refreshes whatever the result code: a stored photo is shown with every
			// "LRG" in its URL replaced by "200", and an empty or missing photo passes null to the
			// image manager.
			if (profileDao != null && !TextUtils.isEmpty(profileDao.getUserPhoto())) {
				imageManager.displayImage(profileDao.getUserPhoto().replace("LRG", "200"), imgvwAvatar);
			} else {
				imageManager.displayImage(null, imgvwAvatar);
			}
			break;
		}
	}

	@Override
	public void handleGotoFriendsList() {
		// Opens only when the profile data holds friend entries. It passes this profile's upmid
		// and forwards the PARENT_ACTIVITY extra from the current screen's intent.
		if (profileData.contains(DataType.FRIEND)) {
			Intent intent = new Intent(activity, UserFriendsList.class);
			intent.putExtra("EXTRA_UPMID", getUserUpmid());
			intent.putExtra("PARENT_ACTIVITY", activity.getIntent().getStringExtra("PARENT_ACTIVITY"));
			startActivity(intent);
		}
	}

	@Override
	public void handleGotoFriendProfile(Friend friend) {
	}

	@Override
	public void handleGotoLatestActivitiesList() {
		Intent intent = new Intent(activity, UserLatestActivityActivity.class);
		intent.putExtra("extra_upmid", getUserUpmid());
		startActivity(intent);
	}
	
	@Override
	public void handleGotoTrophiesList() {
		if (profileData.contains(DataType.TROPHY)) {
			List<DataItem> trophies = profileData.getDataItemList(DataType.TROPHY);
			Intent intent = new Intent(activity, UserTrophyCaseActivity.class);
			// This cast requires getDataItemList to return an ArrayList; any other List type
			// throws ClassCastException here.
			intent.putExtra("extra_trophies", (ArrayList<DataItem>) trophies);
			startActivity(intent);
		}
	}
	
	@Override
	public int getImageForTrophy(String id, int count) {	
		// These trophy lookups all delegate to TrophyResourceHelper, using the host activity as
		// the context.
		return TrophyResourceHelper.getTrophyResId(activity, id, count);
	}
	
	@Override
	public String getSubtitleForTrophy(String id, int count, int year, Calendar date) {
		return TrophyResourceHelper.getTrophySubtitle(activity, id, count, year, date);
	}
	
	@Override
	public String getTitleForTrophy(String id, int count) {
		return TrophyResourceHelper.getTrophyTitle(activity, id, count);
	}
	
	@Override
	public boolean doesTrophyExist(String id, int count) {
		return TrophyResourceHelper.doesTrophyExist(activity, id, count);
	}

	@Override
	protected Unit getDistanceUnit() {
		return profileDao.getDistanceUnit();
	}

	@Override
	protected IProfileCtrl getProfileCtrl() {
		return profileDataProvider;
	}

	@Override
	protected UserFriendsProvider getFriendsProvider() {
		return friendsProvider;
	}

	@Override
	protected void setUserAvatar(String photoUrl) {
		// The new avatar URL is stored in profileDao, which is also where MenuListFragment and
		// onActivityResult read the photo.
		profileDao.setUserPhoto(photoUrl);
	}

	@Override
	protected boolean isMe() {
		// With no friend contact set, the screen is the user's own profile; otherwise it is own
		// only when the friend id equals the stored UPM id.
		if (friendContact == null) return true;
		return friendContact.getFriendId().equals(nslDao.getUPMId());
	}
	
	@Override
	protected List<DataItem> filterTrophies(List<DataItem> trophies) {
		// remove trophies missing from the catalog or without a trophy resource
		for (int i = 0; i < trophies.size(); i++) {
			// Filters the list in place and returns the same list. Each removal steps i back so
			// the element that shifted into slot i is checked too: with [missing, kept], the first
			// is removed, i drops to -1, and the next pass checks "kept" at index 0.
			String currentItem = ((TrophyDataItem) trophies.get(i)).getType();
			currentItem = currentItem.replace(".", "_").toLowerCase(Locale.ROOT);
			if (!achievementsCatalog.containsTrophy(currentItem)) {
				trophies.remove(i--);
			} else if (!doesTrophyExist(((TrophyDataItem) trophies.get(i)).getType(), ((TrophyDataItem) trophies.get(i)).getValue())) {
				trophies.remove(i--);
			}
		}
		
		return trophies;
	}
}
