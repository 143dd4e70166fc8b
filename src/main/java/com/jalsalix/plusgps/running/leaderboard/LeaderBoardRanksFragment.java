/*
 * Shows two short previews of friend rankings, one by monthly distance and one by monthly run
 * count, each in a LeaderBoardRankModule under a title that counts friends. setData stores both
 * lists and renders at once if the fragment is visible; otherwise onViewCreated renders them once
 * the views are bound. Each populate method drops zero-value entries and finds the current user in
 * the filtered list. It stores that index in the shared userPosition field just before
 * getFriendsAroundMe reads it to pick up to three entries around the user. Clicks go to the
 * FriendsFragment given at construction, which also supplies the friends provider.
 */
package com.jalsalix.plusgps.running.leaderboard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.running.fragment.FriendsFragment;
import com.jalsalix.plusgps.running.leaderboard.module.LeaderBoardRankModule;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardRanksFragment extends Fragment {
	
	protected static final String TAG = LeaderBoardRanksFragment.class.getSimpleName();
	
	private View view;
	
	Activity activity;

	private LinearLayout distanceSection;
	private LinearLayout runsSection;

	private TextView distanceTitle;
	private TextView nrRunsTitle;

	private LeaderBoardRankModule distanceModule;
	private LeaderBoardRankModule nrRunsModule;

	/**
	 * Index of the current user in the most recently filtered list, or null if absent; each
	 * populate method overwrites it right before calling getFriendsAroundMe.
	 */
	private Integer userPosition;
	private boolean userHasNoScore = false;
	
	private List<UserLeaderboard> distanceMonthLeaderBoardUsers;
	private List<UserLeaderboard> runsMonthLeaderBoardUsers;
	
	private Animation fadeIn;
	
	FriendsFragment friendsFragment;
	
	/**
	 * With this constructor friendsFragment stays null, so onViewCreated binds no views and
	 * updateData never renders.
	 */
	public LeaderBoardRanksFragment() {
	}
	
	public LeaderBoardRanksFragment(FriendsFragment friendsFragment) {
		this.friendsFragment = friendsFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.leaderboard_rank, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "LeaderBoardRanksFragment onViewCreated");
		// Views, animation and rendering all depend on having a FriendsFragment.
		if (friendsFragment != null) {
			distanceSection = (LinearLayout) view.findViewById(R.id.distance_section);
			runsSection = (LinearLayout) view.findViewById(R.id.nr_runs_section);

			distanceTitle = (TextView) view.findViewById(R.id.distance_title);
			nrRunsTitle = (TextView) view.findViewById(R.id.nr_runs_title);

			distanceModule = (LeaderBoardRankModule) view.findViewById(R.id.distance_module);
			nrRunsModule = (LeaderBoardRankModule) view.findViewById(R.id.nr_runs_module);
			
			fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
			// One 400 ms fade-in animation is shared by both sections.
			fadeIn.setDuration(400);
			
			// Covers data that arrived through setData before the view existed.
			if ((distanceMonthLeaderBoardUsers != null) && (runsMonthLeaderBoardUsers != null)) {
				populateDistanceModule();
				populateNrRunsModule();
			}
			
		}		
	}
	
	public void setData(List<UserLeaderboard> distanceMonthLeaderBoardUsers, List<UserLeaderboard> runsMonthLeaderBoardUsers) {
		Log.d(TAG, "LeaderBoardRanksFragment isVisible: " + isVisible());
		this.distanceMonthLeaderBoardUsers = distanceMonthLeaderBoardUsers;
		this.runsMonthLeaderBoardUsers = runsMonthLeaderBoardUsers;
		updateData();
	}

	private void updateData() {
		// isVisible is false before the view is attached, so early data waits for onViewCreated
		// instead.
		if (isVisible() && (friendsFragment != null)) {
			populateDistanceModule();
			populateNrRunsModule();
		}
	}
	
	public UserFriendsProvider getFriendsProvider() {
		// Needs the FriendsFragment passed to the constructor.
		return friendsFragment.getFriendsProvider();
	}

	/**
	 * Also decides if the current user will be highlighted
	 * 
	 * Make sure distance > 0
	 */
	private void populateDistanceModule() {
		// position within the filtered list, not the source list
		int position = 0;
		userPosition = null;
		// list containing the friend items with values bigger than 0
		ArrayList<UserLeaderboard> leaderboardByDistanceWithoutZeroValues = new ArrayList<UserLeaderboard>();
		// Position counts only kept entries: distances [5, 0, 3 (me), 2] give the filtered list
		// [5, 3, 2] with userPosition 1.
		for (UserLeaderboard friend : distanceMonthLeaderBoardUsers) {
			if (friend.getDistance() > 0) {
				leaderboardByDistanceWithoutZeroValues.add(friend);

				if (friend.getFriend().getIsMe()) {
					userPosition = position;

					if (friend.getDistance() == 0) {
						userHasNoScore = true;
					}

				}

				position++;
			}
		}

		ArrayList<UserLeaderboard> leaderboardByDistanceWithUserAtCenter = getFriendsAroundMe(leaderboardByDistanceWithoutZeroValues, LeaderboardType.TOTAL_DISTANCE);

		distanceModule.setType(LeaderboardType.TOTAL_DISTANCE);
		distanceModule.setActivity(friendsFragment);
		distanceModule.setFriends(leaderboardByDistanceWithUserAtCenter);
		distanceModule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity != null) {
					friendsFragment.handleDistanceModuleClick();
				}
			}
		});

		// The count leaves out the current user: a filtered size of 3 that includes the user gives
		// 2 friends.
		int count = 0;
		// take out the current user if available
		if ((userPosition != null) && !userHasNoScore) {
			count = leaderboardByDistanceWithoutZeroValues.size() - 1;
		} else {
			count = leaderboardByDistanceWithoutZeroValues.size();
		}

		int id = 0;
		// A count above 1 uses the plural string; 1 and 0 use the singular string, though 0 shows
		// no count at all below.
		if (count > 1) {
			id = R.string.leaderboard_section_nr_friends;
		} else {
			id = R.string.leaderboard_section_nr_friend;
		}

		if (count > 0) {
			// The title is the uppercase section name in bold, followed by the count formatted
			// into the chosen string.
			distanceTitle.setText(Html.fromHtml("<b>" + getString(
							R.string.settings_leaderboard_nextmoves_most_distance).toUpperCase()+ "</b> " + getString(id, count)));
		} else {
			distanceTitle.setText(Html.fromHtml("<b>" + getString(R.string.settings_leaderboard_nextmoves_most_distance).toUpperCase() + "</b> "));
		}
	}

	/**
	 * Also decides if the current user will be highlighted
	 * 
	 * Make sure nr runs > 0
	 */
	private void populateNrRunsModule() {
		// position within the filtered list, not the source list
		int position = 0;
		userPosition = null;
		// list containing the friend items with values bigger than 0
		ArrayList<UserLeaderboard> leaderboardByRunsWithoutZeroValues = new ArrayList<UserLeaderboard>();
		// Same filtering and position rule as the distance module, but by number of runs.
		for (UserLeaderboard friend : runsMonthLeaderBoardUsers) {
			if (friend.getNumberRuns() > 0) {
				leaderboardByRunsWithoutZeroValues.add(friend);

				if (friend.getFriend().getIsMe()) {
					userPosition = position;

					if (friend.getNumberRuns() == 0) {
						userHasNoScore = true;
					}

				}

				position++;
			}
		}

		ArrayList<UserLeaderboard> leaderboardByRunsWithUserAtCenter = getFriendsAroundMe(leaderboardByRunsWithoutZeroValues, LeaderboardType.TOTAL_RUNS);

		nrRunsModule.setType(LeaderboardType.TOTAL_RUNS);
		nrRunsModule.setActivity(friendsFragment);
		nrRunsModule.setFriends(leaderboardByRunsWithUserAtCenter);
		nrRunsModule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				friendsFragment.handleNrRunsModuleClick();
			}
		});

		int count = 0;
		// take out the current user if available
		if ((userPosition != null) && !userHasNoScore) {
			count = leaderboardByRunsWithoutZeroValues.size() - 1;
		} else {
			count = leaderboardByRunsWithoutZeroValues.size();
		}

		int id = 0;
		if (count > 1) {
			id = R.string.leaderboard_section_nr_friends;
		} else {
			id = R.string.leaderboard_section_nr_friend;
		}

		if (count > 0) {
			nrRunsTitle.setText(Html.fromHtml("<b>" + getString(R.string.leaderboard_runs_section_title).toUpperCase() + "</b> " + getString(id, count)));
		} else {
			nrRunsTitle.setText(Html.fromHtml("<b>" + getString(R.string.leaderboard_runs_section_title).toUpperCase() + "</b> "));
		}
		
		// Both sections become visible and fade in only here, after both modules are filled; every
		// caller runs the distance module first.
		distanceSection.setVisibility(View.VISIBLE);
		distanceSection.startAnimation(fadeIn);
		
		runsSection.setVisibility(View.VISIBLE);
		runsSection.startAnimation(fadeIn);
		

		
	}

	/**
	 * Selects the necessary friends to display before and after the current
	 * user. If no current user, we display the first 3 friends
	 * 
	 * @param currentFriends
	 *            - friends for a specific type of activity
	 * @param type
	 *            - activity type (distance, nr runs)
	 */
	private ArrayList<UserLeaderboard> getFriendsAroundMe(ArrayList<UserLeaderboard> currentFriends ,LeaderboardType type) {
		//Friends that will be displayed
		ArrayList<UserLeaderboard> friendsToDisplay = new ArrayList<UserLeaderboard>();

		// Lists with fewer than three entries are shown in full, whatever userPosition is.
		if (currentFriends.size() >= 3) {
			if (userPosition == null) {
				for (int i = 0; i < 3; i++)
					friendsToDisplay.add(currentFriends.get(i));
			} else {
				UserLeaderboard friend = currentFriends.get(userPosition);

				// A user in the top three sees the first three entries, themselves included.
				if (userPosition < 3) {
					for (int i = 0; i < 3; i++)
						friendsToDisplay.add(currentFriends.get(i));
				} else {

					// The last user gets the two entries above them: size 6 with userPosition 5
					// shows indices 3, 4 and 5; otherwise userPosition 4 of 10 shows 3, 4 and 5.
					if (userPosition == (currentFriends.size() - 1)) {
						// last user
						friendsToDisplay.add(currentFriends.get(userPosition - 2));
					}

					friendsToDisplay.add(currentFriends.get(userPosition - 1));
					friendsToDisplay.add(friend);

					if (userPosition != (currentFriends.size() - 1)) {
						// not last user
						friendsToDisplay.add(currentFriends.get(userPosition + 1));
					}
				}
			}
		} else {
			friendsToDisplay.addAll(currentFriends);
		}

		return friendsToDisplay;
	}

}
