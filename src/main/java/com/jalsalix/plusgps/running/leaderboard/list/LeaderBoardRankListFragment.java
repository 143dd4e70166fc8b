package com.jalsalix.plusgps.running.leaderboard.list;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.UserProfileActivity;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment containing a custom adapter to display the leaderboard ranking
 * for a specific frequency (week or month) and distance category (km or miles).
 */
public class LeaderBoardRankListFragment extends ListFragment {

    static final String TAG = LeaderBoardRankListFragment.class.getSimpleName();

    LeaderBoardRankListAdapter adapter;
    View view;
    private ArrayList<LeaderBoardListItem> leaderboardListItems;
    private boolean userHasNoData = false;
    private TextView mListHeader;
    private LeaderboardType listType;
    private LeaderboardFrequency frequency;
    private int mFriendsWithScoreCount;
    private int mFriendsWithNoScoreCount;
    private LinearLayout landscapeHeader;
    private LinearLayout rotateLayout;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    // Whether the device is currently in landscape orientation
    boolean isLandscape = false;

    // Used to determine whether the landscape view can be used in the current fragment
    boolean mIsLandscapeSupported = true;
    private Unit mDistanceUnit;

    private static final String LIST_TYPE = "list_type";
    private static final String LIST_FREQUENCY = "list_frequency";
    private static final String IS_LANDSCAPEMODE_SUPPORTED = "is_landscape_mode_supported";
    private static final String DISTANCE_UNIT = "distance_unit";
    
    /**
     * Must be set before setData; setData uses it to choose between distance and run counts.
     */
    public void setLeaderboardType(LeaderboardType type) {
        listType = type;
    }
    
    /**
     * Must be set before the view is created, or onViewCreated builds no adapter.
     */
    public void setLeaderboardFrequency(LeaderboardFrequency frequency) {
        this.frequency = frequency;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // With no container the fragment has no view, so the framework skips onViewCreated and
        // nothing here is set up.
        if (container == null) {
            return null;
        }

        view = inflater.inflate(R.layout.leaderboard_rank_list, container, false);

        landscapeHeader = (LinearLayout) view.findViewById(R.id.list_landscape_header);
        rotateLayout = (LinearLayout) view.findViewById(R.id.rotate_layout);
        mListHeader = (TextView) view.findViewById(R.id.leaderboard_list_title_view);

        if (savedInstanceState != null) {
            // Ordinals are stored in place of the enums, and -1 means the key was absent.
            // Restoring relies on the enum order staying the same.
            int typeOrdinal = savedInstanceState.getInt(LIST_TYPE, -1);
            if (typeOrdinal != -1) {
                listType = LeaderboardType.values()[typeOrdinal];
            }

            int frequencyOrdinal = savedInstanceState.getInt(LIST_FREQUENCY, -1);
            if (frequencyOrdinal != -1) {
                frequency = LeaderboardFrequency.values()[frequencyOrdinal];
            }

            // Sets the attribute back for screen configuration changes
            mIsLandscapeSupported = savedInstanceState.getBoolean(IS_LANDSCAPEMODE_SUPPORTED, true);

            int distanceUnitOrdinal = savedInstanceState.getInt(DISTANCE_UNIT, -1);
            if (distanceUnitOrdinal != -1) {
                mDistanceUnit = Unit.values()[distanceUnitOrdinal];
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a frequency from the setter or saved state, no adapter is built. Data from
        // setData is then kept but never shown.
        if (frequency != null) {
            createAdapter();
            loadLabels();
            hideRotateIfNecesary();

            // On each layout pass, decide whether the rotation hint in the list is hidden
            ViewTreeObserver vto = getListView().getViewTreeObserver();
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The layout listener can fire after the fragment is detached; getResources
                    // would throw then.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    float minHeight = getResources().getDimension(R.dimen.rotation_min_height);
                    View rootView = LeaderBoardRankListFragment.this.view;

                    // Compare the parent height with the list height. In portrait, when the space
                    // outside the list reaches rotation_min_height, the rotation hint is always hidden.
                    if (mIsLandscapeSupported
                            && (rootView.getHeight() <= rootView.getWidth()
                            || rootView.getHeight() - getListView().getHeight() < minHeight)) {
                        // The hint can remain visible only here, and only while isLandscape is
                        // false.
                        adapter.setHideRotate(isLandscape);
                    }
                    else {
                        adapter.setHideRotate(true);
                    }
                }

            };
            vto.addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        if (mLayoutListener != null) {
            ViewTreeObserver vto = getListView().getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeGlobalOnLayoutListener(mLayoutListener);
            }
            mLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listType != null) {
            outState.putInt(LIST_TYPE, listType.ordinal());
        }
        if (frequency != null) {
            outState.putInt(LIST_FREQUENCY, frequency.ordinal());
        }

        // Always written, and restored with a default of true.
        outState.putBoolean(IS_LANDSCAPEMODE_SUPPORTED, mIsLandscapeSupported);

        if (mDistanceUnit != null) {
            outState.putInt(DISTANCE_UNIT, mDistanceUnit.ordinal());
        }
    }

    /**
     * Loads all the labels that this view needs, depending on the frequency.
     */
    private void loadLabels() {

        // Set the message for the phone rotation
        if (rotateLayout != null) {
            TextView rotateTxt = (TextView) rotateLayout.findViewById(R.id.leaderboard_rotation_text);
            rotateTxt.setText((frequency.equals(LeaderboardFrequency.MONTH))
                    ? R.string.leaderboard_rotate_phone_month : R.string.leaderboard_rotate_phone_week);
        }

        // Setup Landscape header with "this week" / "last week"
        if (landscapeHeader != null) {
            TextView firstColHeader = (TextView) landscapeHeader.findViewById(R.id.list_landscape_header_this);
            TextView secondColHeader = (TextView) landscapeHeader.findViewById(R.id.list_landscape_header_last);

            String thisHeader = (frequency.equals(LeaderboardFrequency.MONTH))
                    ? getString(R.string.leaderboard_this_month).toUpperCase()
                    : getString(R.string.leaderboard_this_week).toUpperCase();
            firstColHeader.setText(thisHeader);

            String lastHeader = (frequency.equals(LeaderboardFrequency.MONTH))
                    ? getString(R.string.leaderboard_last_month).toUpperCase()
                    : getString(R.string.leaderboard_last_week).toUpperCase();
            secondColHeader.setText(lastHeader);
        }

        // Setup list header with the title for the current frequency and distance unit
        if (mListHeader != null) {
            // Only friends other than the current user count. The title reflects the count at the
            // moment this runs.
            if (mFriendsWithScoreCount > 0) {
                mListHeader.setVisibility(View.VISIBLE);

                int headerRes;
                if (frequency == LeaderboardFrequency.MONTH) {
                    // A null unit falls through to the miles title.
                    headerRes = mDistanceUnit == Unit.km ? R.string.leaderboard_list_km_header_month :
                        R.string.leaderboard_list_miles_header_month;
                }
                else {
                    headerRes = mDistanceUnit == Unit.km ? R.string.leaderboard_list_km_header_week :
                        R.string.leaderboard_list_miles_header_week;
                }
                mListHeader.setText(headerRes);
            }
            else {
                mListHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Display/hide the rotation layout and the landscape header
     */
    private void hideRotateIfNecesary() {
        Log.w(TAG, "ORIENTATION " + getResources().getConfiguration().orientation + " / " + Configuration.ORIENTATION_LANDSCAPE);

        // If the landscape mode isn't supported, hide everything
        if (!mIsLandscapeSupported) {
            // Both views are hidden whatever the orientation, and isLandscape keeps its last
            // value.
            rotateLayout.setVisibility(View.GONE);
            landscapeHeader.setVisibility(View.GONE);
        }
        else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // isLandscape is read by the layout listener to decide whether to hide the hint.
                isLandscape = false;
                rotateLayout.setVisibility(View.VISIBLE);
                landscapeHeader.setVisibility(View.GONE);
            }
            else {
                isLandscape = true;
                rotateLayout.setVisibility(View.GONE);
                landscapeHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // getListView throws when the content view was never created, so the exception is
            // caught and only logged.
            getListView().setOnHierarchyChangeListener(null);
        }
        catch (Exception ex) {
            Log.e(TAG, "ListView still doesn't exist", ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Views must already exist here, because hideRotateIfNecesary uses rotateLayout and
        // landscapeHeader without null checks.
        hideRotateIfNecesary();
    }

    /**
     * Sets older data on the current list items by matching friend ids, so changes against
     * the data set via setData can be displayed. Items with no match are marked as new.
     *
     * @param listType Type of leaderboard being displayed.
     * @param userLeaderboardList Previous leaderboard data.
     */
    public void setPreviousData(final LeaderboardType listType, final List<UserLeaderboard> userLeaderboardList) {
        // Run one time through master list of users
        for (LeaderBoardListItem item : leaderboardListItems) {
            // The header and footer items carry no user, so they are skipped. This loop needs
            // setData to have run first, since leaderboardListItems starts as null.
            UserLeaderboard mainUser = item.getLeaderBoardUser();
            if (mainUser == null) {
                continue;
            }

            // Find a user id if it exists
            String friendId1 = null;
            if (mainUser.getFriend() != null) {
                friendId1 = mainUser.getFriend().getFriendId();
            }

            if (friendId1 == null) {
                continue;
            }

            // Make an inner pass through all users looking for a friend id match
            for (UserLeaderboard prevUser : userLeaderboardList) {

                // Find a friend id in the previous data
                String friendId2 = null;
                if (prevUser.getFriend() != null) {
                    friendId2 = prevUser.getFriend().getFriendId();
                }

                if (friendId2 == null) {
                    continue;
                }

                if (friendId2.equals(friendId1)) {
                    // We have an ID match! Set old data
                    if (listType.equals(LeaderboardType.TOTAL_DISTANCE)) {
                        // Only the field for the current type is copied; the other old value stays
                        // as it was.
                        item.setOldDistance(prevUser.getDistance());
                    }
                    else {
                        item.setOldNrRuns(prevUser.getNumberRuns());
                    }
                    item.setOldRank(prevUser.getRank());
                    break; // Break the inner loop
                }
            } // For each Inner User

            // If there was no current user found with friendId in it then they're new
            if (item.getOldRank() == null) {
                item.setIsUserNew(true);
            }
        } // For each Main User

        // Updated the adapter with the new data
        setAdapterData(mDistanceUnit);
    }

    /**
     * Sets the content of the leaderboard. It builds a final list out of friends with a valid score,
     * friends with no score and the user itself, if necessary. After the list is built it also sets
     * relevant statistics.
     *
     * @param leaderboardItems List of acquired Leaderboards.
     * @param distanceUnit Unit that should be used to display distances.
     * @param userFriendsCount Total number of friends.
     */
    public void setData(List<UserLeaderboard> leaderboardItems, Unit distanceUnit, int userFriendsCount) {
        boolean isDistance = listType == LeaderboardType.TOTAL_DISTANCE;
        mDistanceUnit = distanceUnit;
        userHasNoData = false;

        // Final list shown by the adapter
        leaderboardListItems = new ArrayList<>();

        // List of users with a valid score (score > 0)
        List<LeaderBoardListItem> leaderBoardListHeadCheckLastRun = new ArrayList<>();

        // UserLeaderboardItem representing the current user, if it's on the list this will be set
        UserLeaderboard meUser = null;

        // Counter of friends with a valid score, needed to calculate number of friends with no score.
        mFriendsWithScoreCount =0;

        for (UserLeaderboard user : leaderboardItems) {

            // Run counts go through float and widen to double, so both categories share one score;
            // only a score above zero makes a ranked row.
            double score = isDistance ? user.getDistance() : (float)user.getNumberRuns();

            // Build a LeaderBoardListItem depending on the current user score
            LeaderBoardListItem listItem = new LeaderBoardListItem();
            if (score > 0) {
                // Item types used by this list: 0 scored row, 1 no-score header, 2 current user
                // without a score, 3 footer. Rows appear in that order, with scored rows kept in
                // input order.
                listItem.setItemType(LeaderBoardListItem.TYPE_RANK_USER);
                listItem.setLeaderBoardUser(user);
                leaderBoardListHeadCheckLastRun.add(listItem);

                // Increase count if it's a friend
                if (!user.getFriend().getIsMe()) {
                    mFriendsWithScoreCount ++;
                }
            }
            else if (user.getFriend().getIsMe()) {
                // Reference to the current user in case it's on the list.
                // We need the current user data to create a new list item in case he has no score.
                userHasNoData = true;
                // userHasNoData is reset to false at the start of each setData call.
                meUser = user;
            }
        }

        leaderboardListItems.addAll(leaderBoardListHeadCheckLastRun);

        // Use the supplied Friend Count value to calculate friends with NO score
        mFriendsWithNoScoreCount = userFriendsCount - mFriendsWithScoreCount;

        // Create a header only if the user has friends with no score
        if ((mFriendsWithNoScoreCount > 0) || (mFriendsWithNoScoreCount == 0 && userHasNoData)) {
            LeaderBoardListItem h = new LeaderBoardListItem();
            h.setItemType(LeaderBoardListItem.TYPE_SEPARATOR);
            leaderboardListItems.add(h);
        }

        // Create the logged user item (if it has no score, it wasn't included in the final list).
        if (userHasNoData) {
            LeaderBoardListItem listItem = new LeaderBoardListItem();
            listItem.setItemType(LeaderBoardListItem.TYPE_RANK_USER_NO_DATA);
            listItem.setLeaderBoardUser(meUser);
            leaderboardListItems.add(listItem);
        }

        // Last list item, represents "how it works"
        LeaderBoardListItem footerItem = new LeaderBoardListItem();
        footerItem.setItemType(LeaderBoardListItem.TYPE_ROTATE);
        leaderboardListItems.add(footerItem);

        setAdapterData(mDistanceUnit);
    }

    /**
     * Create the adapter used to fill in the listView
     */
    private void createAdapter() {
        adapter = new LeaderBoardRankListAdapter(getActivity(),
                (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        setListAdapter(adapter);

        if (leaderboardListItems != null) {
            setAdapterData(mDistanceUnit);
        }

        adapter.setOnNikeContactClickedListener(new LeaderBoardRankListAdapter.OnNikeContactClickedListener() {
            @Override
            public void onClick(UserLeaderboard user) {
                Log.d(TAG, "Nike Contact Clicked");

                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                // The friend object is cast to Parcelable, so it must implement it or the cast
                // throws.
                intent.putExtra("extra_friend", (Parcelable) user.getFriend());
                intent.putExtra("PARENT_ACTIVITY", getActivity().getClass().getName());
                startActivity(intent);
            }
        });
    }

    private void setAdapterData(Unit distanceUnit) {
        // Data that arrives before the adapter exists or while detached stays in the fields and is
        // pushed later by createAdapter.
        if (adapter != null && isAdded()) {
            adapter.setLeaderboardList(leaderboardListItems);
            adapter.setLeaderboardListNoScoreSize(mFriendsWithNoScoreCount);
            adapter.setUserHasNoData(userHasNoData);
            adapter.setListType(listType);
            adapter.setListFrequency(frequency);
            // distanceUnit must be non-null; callers pass mDistanceUnit, which setData stores.
            adapter.setDistanceUnit(distanceUnit.name());
            adapter.notifyDataSetChanged();
            loadLabels();
        }
    }

    /**
     * Takes effect the next time hideRotateIfNecesary runs, and it is kept across recreation
     * through saved state.
     */
    public void setIsLandscapeSupported(boolean isLandscapeSupported) {
        this.mIsLandscapeSupported = isLandscapeSupported;
    }
}
