/*
 * Abstract friends screen that pages between a leaderboard fragment and an A-Z friends list, or
 * shows an empty state when the user has no friends. onViewCreated builds the two child fragments
 * once, attaches them to a tabbed ViewPager, then finds the layouts and wires the empty-state
 * button. Each onResume starts a timing scenario and runs LoadDataAsyncTask, which fetches the
 * friends list and two monthly leaderboards in the background, then stops the timer and picks the
 * visible layout. Many hooks return fixed defaults or do nothing, leaving the friends provider,
 * privacy state, request counts, tracking and navigation to subclasses. Accepting or rejecting an
 * invitation runs a loading task whose listener updates the A-Z list.
 */
package com.jalsalix.plusgps.running.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.common.util.metrics.PerformanceTimer;
import com.jalsalix.plusgps.common.util.metrics.Scenario;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardTime;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.friend.UserFriend;
import com.jalsalix.plusgps.model.friend.UserNonFriend;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.running.ExceptionManager;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.friends.SwitchPrivacyScreen;
import com.jalsalix.plusgps.running.friends.az.FriendsAZFragment;
import com.jalsalix.plusgps.running.gui.FixedTabsView;
import com.jalsalix.plusgps.running.gui.FriendsTabsAdapter;
import com.jalsalix.plusgps.running.gui.LoadingAsyncTask;
import com.jalsalix.plusgps.running.gui.LoadingTask;
import com.jalsalix.plusgps.running.gui.NikePlusFragmentPagerAdapter;
import com.jalsalix.plusgps.running.leaderboard.LeaderBoardRanksFragment;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Fragment containing list of friends, user invitations, features to view leaderboard status, etc.
 * 
 */
abstract public class FriendsFragment extends RoboSpiceBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Set by the first setupFragments call and never reset, so when the view is recreated the same
	 * child fragments and list are reused.
	 */
	private boolean initialized = false;

	private static final String TAG = FriendsFragment.class.getSimpleName();

	private RelativeLayout noFriendsLayout;
	private LinearLayout friendsLayout;
	protected SwitchPrivacyScreen switchPrivacyScreen;
	
	/**
	 * Page 0 is the leaderboard and page 1 the A-Z list, following the order in which
	 * setupFragments adds them.
	 */
	ViewPager contentViewPager;
	/**
	 * Page selected when the adapter is attached; a subclass can change it before onViewCreated
	 * runs.
	 */
	protected int defaultTabIndex = 0;

	FriendsAZFragment friendsAZFragment;
	LeaderBoardRanksFragment leaderBoardRanksFragment;

	private ArrayList<Fragment> fragments;
	
	/**
	 * Screen keys passed to showSwitchPrivacyScreen; the base implementation only tracks and shows
	 * the overlay, leaving the key to overrides.
	 */
	private static final String SCREEN_FRIEND_LIST = "FRIEND_LIST";
	private static final String SCREEN_FIND_FRIENDS = "FIND_FRIENDS";
	private static final String SCREEN_LEADERBOARD = "LEADERBOARD";

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.friends, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setupFragments must come before createTabs, because initViewPager hands the fragments
		// list to the pager adapter and that list is null until the first setup.
		setupFragments();
		createTabs();
		noFriendsLayout = (RelativeLayout) getView().findViewById(R.id.no_friends_layout);
		friendsLayout = (LinearLayout) getView().findViewById(R.id.friends_layout);
		switchPrivacyScreen = (SwitchPrivacyScreen) getView().findViewById(R.id.friends_switch_privacy_screen);

		// Runs after the layout fields are assigned, because its click handlers call
		// showFriendsLayout, which uses them.
		setupNoFriendsLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		PerformanceTimer.start(Scenario.FRIENDS);
		// A new task is built on every resume, so the data reloads each time the screen comes back
		// to the foreground.
		final LoadDataAsyncTask asyncTask = new LoadDataAsyncTask(activity, !initialized);
		asyncTask.execute();
		Log.w(TAG, "CALLING ASYNC DATA - BY RESUME");
		// A no-op in this class; subclasses can load leaderboards here without clearing the cache.
		fetchLeaderBoard(false);
	}


	public User getUser() {
		return null;
	}

	protected void setupFragments() {
		Log.w(TAG, "SETUP FRAGMENTS " + initialized);
		if (!initialized) {
			initialized = true;
			fragments = new ArrayList<Fragment>();
			
			leaderBoardRanksFragment = new LeaderBoardRanksFragment(this);
			friendsAZFragment = new FriendsAZFragment(this);
			friendsAZFragment.setOnItemClickListener(this);
			
			fragments.add(leaderBoardRanksFragment);
			fragments.add(friendsAZFragment);
		}
	}

	private void setupNoFriendsLayout() {
		TextView noFriendsTitle = (TextView) getView().findViewById(R.id.no_friends_title);
		noFriendsTitle.setTypeface(CustomFont.getTradegothic(activity));

		Button startAddingFriendsButton = (Button) getView().findViewById(R.id.add_friends_button);

		// With both counts at 0, the button goes straight to finding friends; with, say, 2
		// incoming requests, the description is shown and the button is relabelled to continue
		// into the friends list. The base getters return 0, so only overrides reach the first
		// branch.
		int friendsRequestCount = getFriendRequestCount();
		int friendsRequestSent = getOutgoingFriendRequestCount();
		if (friendsRequestCount > 0 || friendsRequestSent > 0) {
			TextView friendRequestsDescription = (TextView) getView().findViewById(R.id.friend_requests_description);
			friendRequestsDescription
					.setText(getFriendRequestText(friendsRequestCount, friendsRequestSent));
			friendRequestsDescription.setVisibility(View.VISIBLE);
			startAddingFriendsButton.setText(R.string.friends_continue);
			startAddingFriendsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					track("friends>find");
					if (isPrivacySettingPrivate()) {
						showSwitchPrivacyScreen(SCREEN_FRIEND_LIST);
					}
					else {
						showFriendsLayout();
						// Opening the list from the empty state gives the leaderboard empty
						// vectors and jumps the pager to page 1, the A-Z list.
						leaderBoardRanksFragment.setData(new Vector<UserLeaderboard>(), new Vector<UserLeaderboard>());
						friendsAZFragment.updateData();
						contentViewPager.setCurrentItem(1);
					}
				}
			});
		} else {
			startAddingFriendsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPrivacySettingPrivate()) {
						showSwitchPrivacyScreen(SCREEN_FIND_FRIENDS);
					}
					else {
						startFindFriendsActivity();
					}
				}
			});
		}
	}

	/**
	 * Incoming 1 and sent 3 give the singular incoming line, a newline, then the plural sent line;
	 * incoming 0 and sent 2 give only the sent line with no leading newline, because the newline
	 * is added only when text already exists.
	 */
	private String getFriendRequestText(int friendsRequestCount, int friendsRequestSent) {
		String result = "";
		if (friendsRequestCount > 0) {
			if (friendsRequestCount == 1) {
				result = getString(R.string.friends_friend_requests_description_singular, friendsRequestCount);
			} else {
				result = getString(R.string.friends_friend_requests_description_plural, friendsRequestCount);
			}
		}
		if (friendsRequestSent > 0) {
			if (result.length() > 0) {
				result += "\n";
			}
			if (friendsRequestSent == 1) {
				result += getString(R.string.friends_friend_requests_sent_description_singular, friendsRequestSent);
			} else {
				result += getString(R.string.friends_friend_requests_sent_description_plural, friendsRequestSent);
			}
		}
		return result;
	}

	/**
	 * Default is public, so the privacy overlay never appears unless a subclass overrides this.
	 */
	protected boolean isPrivacySettingPrivate() {
		return false;
	}

	public int getFriendRequestCount() {
		return 0;
	}

	public int getOutgoingFriendRequestCount() {
		return 0;
	}

	private void createTabs() {
		FixedTabsView friendsTabs = (FixedTabsView) getView().findViewById(R.id.fixed_icon_tabs);
		contentViewPager = (ViewPager) getView().findViewById(R.id.pager);
		initViewPager(2, -1, Color.BLACK);

		FriendsTabsAdapter friendsTabsAdapter = new FriendsTabsAdapter(activity);
		friendsTabs.setAdapter(friendsTabsAdapter);
		friendsTabs.setViewPager(contentViewPager);
	}

	private void initViewPager(int offscreenPageLimit, int pageMargin, int pageMarginColor) {

		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		NikePlusFragmentPagerAdapter adapter = new NikePlusFragmentPagerAdapter(getChildFragmentManager(), fragments);
		contentViewPager.setAdapter(adapter);
		contentViewPager.setCurrentItem(defaultTabIndex);
	}
	
	/**
	 * Valid only after onViewCreated, which assigns switchPrivacyScreen.
	 */
	protected void setOnSwitchPrivacyListener(SwitchPrivacyScreen.OnSwitchPrivacyListener listener) {
		switchPrivacyScreen.setOnSwitchPrivacyListener(listener);
	}
	
	protected void showSwitchPrivacyScreen(String screen) {
		track("friends>private_screen");
		switchPrivacyScreen.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hiding the overlay always reveals the friends layout, even when the empty state was showing.
	 */
	public void hideSwitchPrivacyScreen() {
		switchPrivacyScreen.setVisibility(View.GONE);
		showFriendsLayout();
	}

	public void startFindFriendsActivity() {
	}
	
	public void track(String state) {
	}

	public void handleDistanceModuleClick() {
	}

	public void handleNrRunsModuleClick() {
	}

	public void displayFriendImage(String photoURL, ImageView target, boolean isCircular) {
	}

	public String getDistanceUnit() {
		return Unit.km.name();
	}

	/**
	 * Default returns null; the data task and the invite methods call methods on the result, so a
	 * working subclass overrides this.
	 */
	public UserFriendsProvider getFriendsProvider() {
		return null;
	}

	/**
	 * Runs the three requests one after another in the background, logging how long each takes,
	 * and applies the results in onPostExecute.
	 */
	public class LoadDataAsyncTask extends LoadingAsyncTask {

        private RequestResponse<List<UserFriend>> friendsResponse;
        private RequestResponse<List<UserLeaderboard>> leaderboardDistanceResponse;
        private RequestResponse<List<UserLeaderboard>> leaderboardRunsResponse;

        public LoadDataAsyncTask(Activity activity, boolean showLoading) {
			super(activity);
		}

		@Override
		public void executeOnBackground() {
            UserFriendsProvider provider = getFriendsProvider();
			long start = System.currentTimeMillis();
            friendsResponse = provider.fetchNikeFriends(null, null);
			long elapsed = System.currentTimeMillis() - start;
			// Integer division logs whole seconds, truncated; for example, 1999 ms logs as 1.
			Log.d(TAG, "Time to fetchNikeFriends: " + (elapsed / 1000));

			start = System.currentTimeMillis();
            // Both leaderboards cover the current month; setData receives them in the order
            // distance, then runs.
            leaderboardDistanceResponse = provider.fetchFriendLeaderboard(LeaderboardFrequency.MONTH, LeaderboardType.TOTAL_DISTANCE, LeaderboardTime.CURRENT, null, null);
			elapsed = System.currentTimeMillis() - start;
			Log.d(TAG, "Time to fetchFriendLeaderboard: " + (elapsed / 1000));

			start = System.currentTimeMillis();
            leaderboardRunsResponse = provider.fetchFriendLeaderboard(LeaderboardFrequency.MONTH, LeaderboardType.TOTAL_RUNS, LeaderboardTime.CURRENT, null, null);
			elapsed = System.currentTimeMillis() - start;
			Log.d(TAG, "Time to fetchFriendLeaderboard 2: " + (elapsed / 1000));
		}

		@Override
		public void onPostExecute() {
			super.onPostExecute();
			PerformanceTimer.stop(Scenario.FRIENDS);
			// Only the friends result decides the layout: a null or empty list shows the empty
			// state even if the leaderboards loaded. The leaderboard results are passed on as they
			// are, possibly null.
			if (friendsResponse.result != null && friendsResponse.result.size() > 0) {
				noFriendsLayout.setVisibility(View.GONE);
				friendsLayout.setVisibility(View.VISIBLE);
				
				leaderBoardRanksFragment.setData(leaderboardDistanceResponse.result,
                        leaderboardRunsResponse.result);
				friendsAZFragment.updateData();
				// The privacy overlay is shown on top of the now visible friends layout.
				if (isPrivacySettingPrivate()) {
					showSwitchPrivacyScreen(SCREEN_LEADERBOARD);
				}
			} else {
				friendsLayout.setVisibility(View.GONE);
				noFriendsLayout.setVisibility(View.VISIBLE);
				track("friends>none");
			}
		}
	}

	/**
	 * A no-op here; it is called with false on resume and with true after an accepted invite.
	 */
	public void fetchLeaderBoard(boolean clearCache) {
	}
	
	/**
	 * The invitation comes from the provider; if none is found, the task's execute neither starts
	 * loading nor sends a request.
	 */
	public void acceptFriendInvite(UserNonFriend userContact) {
		AcceptFriendInviteTask task = new AcceptFriendInviteTask(activity);
		task.setFriendInvite(getFriendsProvider().getFriendInvitationFromUserContact(userContact));
		task.execute();
	}

	public void rejectFriendInvite(UserNonFriend userContact) {
		RejectFriendInviteTask task = new RejectFriendInviteTask(activity);
		task.setFriendInvite(getFriendsProvider().getFriendInvitationFromUserContact(userContact));
		task.execute();
	}
	 
	private class AcceptFriendInviteTask extends LoadingTask implements
    RequestExecutor.RequestExecutorListener<Boolean> {
		private FriendInvitation friendInvite;

		public AcceptFriendInviteTask(Activity activity) {
			super(activity);
		}
		
		public void setFriendInvite(FriendInvitation friendInvite) {
			this.friendInvite = friendInvite;
		}

		@Override
		public void execute() {
			if (friendInvite != null) {
				super.execute();
				// A handler on the calling thread's looper makes the listener callback run on the
				// thread that started the task, and that callback updates views.
				getFriendsProvider().acceptFriendInvite(friendInvite, this,
						new Handler(Looper.myLooper()));
			}
		}

		@Override
		public void handleRequestListener(RequestResponse<Boolean> response) {
			Log.d(TAG, "is friend invite accepted: " + response.result);
			if (response.isOk()) {
				if (response.result) {
					friendsAZFragment.handleFriendInviteAccepted(friendInvite.getInviter());	
					fetchLeaderBoard(true);
				}
			} else {
				if (!Connectivity.isConnected(FriendsFragment.this.getActivity())) {
					ExceptionManager.toastKnownError(activity.getBaseContext(), R.string.error_offline);
				} else {
					ExceptionManager.toastKnownError(activity.getBaseContext(), R.string.error_friend_invitation);
				}
			}

			onPostExecute();
		}
	}

	// TODO duplication with AcceptFriendInviteTask
	private class RejectFriendInviteTask extends LoadingTask implements
	RequestExecutor.RequestExecutorListener<Boolean> {
		private FriendInvitation friendInvite;

		public RejectFriendInviteTask(Activity activity) {
			super(activity);
		}
		
		public void setFriendInvite(FriendInvitation friendInvite) {
			this.friendInvite = friendInvite;
		}

		@Override
		public void execute() {
			if (friendInvite != null) {
				super.execute();
				getFriendsProvider().rejectFriendInvite(friendInvite, this, new Handler(Looper.myLooper()));
			}
		}

		@Override
		public void handleRequestListener(RequestResponse<Boolean> response) {
			Log.d(TAG, "is friend invite rejected: " + response.result);
			if (response.isOk()) {
				if (response.result) {
					// A rejection only removes the contact by id; no leaderboard refetch follows,
					// since no friend was added.
					friendsAZFragment.handleFriendInviteRejected(friendInvite.getInviter().getContactId());
				}
			} else {
				if (!Connectivity.isConnected(FriendsFragment.this.getActivity())) {
					ExceptionManager.toastKnownError(activity.getBaseContext(), R.string.error_offline);
				} else {
					ExceptionManager.toastKnownError(activity.getBaseContext(), R.string.error_friend_invitation_rejected);
				}
			}
			onPostExecute();
		}
	}

	/**
	 * Final, so subclasses cannot change it; used by the continue button and by
	 * hideSwitchPrivacyScreen.
	 */
	final void showFriendsLayout() {
		noFriendsLayout.setVisibility(View.GONE);
		friendsLayout.setVisibility(View.VISIBLE);
	}
}
