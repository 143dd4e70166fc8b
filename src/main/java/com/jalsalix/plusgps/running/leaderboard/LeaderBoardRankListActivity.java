/*
 * Shows friends' monthly and weekly leaderboards as two pages of a ViewPager and fills them from a
 * friends provider that subclasses supply. onCreate creates or restores the two list fragments,
 * and createLists must run after it, because it needs both the fragment list and the pager view
 * from the layout. Loading happens in a background task that fetches the current month and week
 * boards. In landscape it then starts a second task that fetches the previous periods and keeps
 * them in fields, so later runs skip that fetch. Subclasses supply the type, provider, units,
 * friend images and page-selection handling.
 */
package com.jalsalix.plusgps.running.leaderboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.jalsalix.oneplussdk.friend.LeaderboardMetric;
import com.jalsalix.oneplussdk.friend.LeaderboardRequestInfo;
import com.jalsalix.oneplussdk.friend.LeaderboardTimedRequestInfo;
import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardTime;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.gui.LoadingAsyncTask;
import com.jalsalix.plusgps.running.gui.NikePlusFragmentPagerAdapter;
import com.jalsalix.plusgps.running.leaderboard.list.LeaderBoardRankListFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class LeaderBoardRankListActivity extends ActionBarActivity {

	private static final String TAG = LeaderBoardRankListActivity.class.getSimpleName();

	private NikePlusFragmentPagerAdapter pagerAdapter;
	public ViewPager viewPager;

	/**
	 * Previous-period results are kept across LoadTimedDataAsyncTask runs; once both are non-null
	 * the fetch is skipped and the cached lists are reused.
	 */
	private RequestResponse<List<UserLeaderboard>> lastMonthLeaderBoardRequest;
	private RequestResponse<List<UserLeaderboard>> lastWeekLeaderBoardRequest;

	/**
	 * Order decides pager pages: index 0 is the month fragment, index 1 the week fragment.
	 */
	protected ArrayList<Fragment> fragments;
    private LeaderBoardRankListFragment leaderboardListMonthFragment;
    private LeaderBoardRankListFragment leaderboardListWeekFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.leaderboard_rank_list_holder);

		fragments = new ArrayList<Fragment>();
        // On restore, the fragments are looked up under the keys written in onSaveInstanceState,
        // so the fragment manager's restored instances are reused rather than new ones being added
        // beside them.
        if (savedInstanceState == null){
            leaderboardListMonthFragment = new  LeaderBoardRankListFragment(getType(), LeaderboardFrequency.MONTH);
            leaderboardListWeekFragment = new LeaderBoardRankListFragment(getType(), LeaderboardFrequency.WEEKLY);
        } else {
            leaderboardListMonthFragment = (LeaderBoardRankListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "monthFragment");
            leaderboardListWeekFragment = (LeaderBoardRankListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "weekFragment");
        }

        fragments.add(leaderboardListMonthFragment);
        fragments.add(leaderboardListWeekFragment);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys are written only when both fragments exist and are in the list; otherwise a later
        // restore finds nothing under "monthFragment" or "weekFragment".
        if (fragments != null) {
            if ((leaderboardListMonthFragment != null) && (leaderboardListWeekFragment != null)) {
                if (fragments.contains(leaderboardListMonthFragment) && fragments.contains(leaderboardListWeekFragment)) {

                    getSupportFragmentManager().putFragment(outState,"monthFragment",leaderboardListMonthFragment);
                    getSupportFragmentManager().putFragment(outState,"weekFragment",leaderboardListWeekFragment);
                }
            }
        }
    }

	public void showUserProfile(UserContact leaderboardFriend) {
		//Override in implementation
	}

	protected void createLists() {
		viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the shared fragments list, so page positions follow the list order
        // built in onCreate.
        pagerAdapter = new NikePlusFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		initViewPager();
	}

	private void initViewPager() {
		viewPager.setAdapter(pagerAdapter);
		// Only page selection is passed on, to the subclass; scroll callbacks do nothing.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int position) {
				handleViewPagerPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		loadData();
	}
	
	private void loadData() {
		// loadLast is true only in landscape, and it decides whether previous-period boards are
		// fetched after the current ones.
		boolean loadLast = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE); 
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask(this, loadLast);
		loadDataAsyncTask.execute();
	}
	
	/**
	 * Fetches the current month and week boards off the main thread, then hands each result to its
	 * fragment in onPostExecute.
	 */
	private class LoadDataAsyncTask extends LoadingAsyncTask {
		
		private RequestResponse<List<UserLeaderboard>> monthLeaderBoardRequest;
		private RequestResponse<List<UserLeaderboard>> weekLeaderBoardRequest;
		
		private boolean loadLast;
		
		public LoadDataAsyncTask(Activity activity, boolean loadLast) {
			super(activity);
			this.loadLast = loadLast;
		}

		@Override
		protected void executeOnBackground() {
			UserFriendsProvider friendsProvider = getFriendsProvider();
			// Both current requests pass LeaderboardTime.CURRENT and null for the two trailing
			// arguments, and differ only in frequency.
			monthLeaderBoardRequest = friendsProvider.fetchFriendLeaderboard(LeaderboardFrequency.MONTH, getType(), LeaderboardTime.CURRENT, null, null);
			weekLeaderBoardRequest = friendsProvider.fetchFriendLeaderboard(LeaderboardFrequency.WEEKLY, getType(), LeaderboardTime.CURRENT, null, null);
		}

		@Override
		public void onPostExecute() {
			super.onPostExecute();
			
			// Results are applied only when the task had no errors and the activity is not
			// finishing; setLeaderboardTag runs before any fragment receives data.
			if (!hadErrors()) {
				if (!isFinishing()) {
					setLeaderboardTag();

					leaderboardListMonthFragment.setData(monthLeaderBoardRequest.result);
					leaderboardListWeekFragment.setData(weekLeaderBoardRequest.result);

					// The previous-period task starts only after setData, so setPreviousData on
					// each fragment always follows its current data.
					if (loadLast) {
						LoadTimedDataAsyncTask loadTimedDataAsyncTask = new LoadTimedDataAsyncTask(LeaderBoardRankListActivity.this);
						loadTimedDataAsyncTask.execute();
					}
				}
			}
		}
	}
	
	private class LoadTimedDataAsyncTask extends LoadingAsyncTask {
		
		public LoadTimedDataAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void executeOnBackground() {
			
			// If either cached result is missing, both are refetched: the server fetch for the
			// type comes first, then the two LAST reads through fetchFriendLeaderboard.
			if ((lastMonthLeaderBoardRequest == null) || (lastWeekLeaderBoardRequest == null)) {
    			UserFriendsProvider friendsProvider = getFriendsProvider();
    			friendsProvider.fetchTimedFriendLeaderboardsFromServer(getType());
    			lastMonthLeaderBoardRequest = friendsProvider.fetchFriendLeaderboard(LeaderboardFrequency.MONTH, getType(), LeaderboardTime.LAST, null, null);
    			lastWeekLeaderBoardRequest = friendsProvider.fetchFriendLeaderboard(LeaderboardFrequency.WEEKLY, getType(), LeaderboardTime.LAST, null, null);
			}
		}

		@Override
		public void onPostExecute() {
			super.onPostExecute();
			
			if (!hadErrors() && !isFinishing()) {
				leaderboardListMonthFragment.setPreviousData(getType(),LeaderboardFrequency.MONTH,lastMonthLeaderBoardRequest.result);
				leaderboardListWeekFragment.setPreviousData(getType(),LeaderboardFrequency.WEEKLY,lastWeekLeaderBoardRequest.result);
			}

		}
	}
	
	/**
	 * Starts from a fixed metric, "RUN" and CURRENTWEEK, then overrides the metric name and
	 * frequency with enum names, e.g. TOTAL_DISTANCE and MONTH.
	 */
	private LeaderboardRequestInfo getRequestInfo(com.jalsalix.plusgps.model.LeaderboardFrequency frequency, LeaderboardType type) {
		LeaderboardRequestInfo lrInfo = new LeaderboardRequestInfo(LeaderboardMetric.TOP_QUICKNESS,
				"RUN",
				com.jalsalix.oneplussdk.friend.LeaderboardFrequency.CURRENTWEEK);
		lrInfo.metricName(type.name());
		lrInfo.frequency(frequency.name());
		return lrInfo;
	}
	
	/**
	 * Same as getRequestInfo, but also carries startTime for a dated request.
	 */
	private LeaderboardTimedRequestInfo getDatedRequestInfo(com.jalsalix.plusgps.model.LeaderboardFrequency frequency, LeaderboardType type, long startTime) {
		LeaderboardTimedRequestInfo lrInfo = new LeaderboardTimedRequestInfo(
				LeaderboardMetric.TOP_QUICKNESS,
				"RUN",
				com.jalsalix.oneplussdk.friend.LeaderboardFrequency.CURRENTWEEK,
				startTime);
		lrInfo.metricName(type.name());
		lrInfo.frequency(frequency.name());
		return lrInfo;
	}
	
	public abstract String getDistanceUnit();

	abstract protected UserFriendsProvider getFriendsProvider();
	
	abstract protected LeaderboardType getType();

	/**
	 * Empty hook that LoadDataAsyncTask calls just before filling the fragments.
	 */
	protected void setLeaderboardTag() {

	}
	
	abstract protected void handleViewPagerPageSelected(int position);

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStopped in onStop, so analytics sees each visible period of the
		// activity.
		NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
	}

    public abstract void displayFriendImage(String imageurl, ImageView placeHolder, boolean isMe);

}
