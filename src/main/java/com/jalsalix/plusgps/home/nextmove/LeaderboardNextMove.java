/*
 * Builds the friends-leaderboard card and shows two neighbouring entries through the item1 and
 * item2 row views. init() keeps only entries with a positive score for the current leaderboard
 * type and stores the current user's index among them in userPosition. getFriendsAroundMe then
 * reads that index to pick the pair and to choose a title and description from the parallel titles
 * and subtitles arrays through setTexts. Scores are distances or run counts depending on the type
 * read from FriendsDao. Distances are displayed in the profile's unit. New data arrives only
 * through updateLeaderboard, because both refresh methods ignore their calls.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.FriendsDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeaderboardNextMove extends NextMoveItem {

    private static final String TAG = LeaderboardNextMove.class.getSimpleName();

    private TextView boxTitleValue;

    private FriendsDao friendsDao;
    private ProfileDao profileDao;
    private List<UserLeaderboard> leaderboardUsers;

    private LeaderboardType leaderboardType;
    private Unit distanceUnit;

    /**
     * These are indices into titles and subtitles, so their order must match the entries of both
     * arrays.
     */
    private static int CLOSE_BEHIND = 0;
    private static int FRONT_ALONE = 1;
    private static int NO_ONE = 2;
    private static int NOT_YOU = 3;
    private static int TIED_LEADING = 4;
    private static int TIED_TRAILING = 5;
    private static int CLOSE_AHEAD = 6;
    private static int OUTBACK = 7;
    private static int BACK = 8;

    int[] titles = {
            R.string.settings_nextmove_leaderboard_title_closebehind,  // CLOSE BEHIND
            R.string.settings_nextmove_leaderboard_title_front_alone,  // FRONT_ALONE
            R.string.settings_nextmove_leaderboard_title_noone,        // NO ONE
            R.string.settings_nextmove_leaderboard_title_notyou,       // NOT FOUND
            R.string.settings_nextmove_leaderboard_title_tiedleading,  // TIED LEADING
            R.string.settings_nextmove_leaderboard_title_tiedtrailing, // TIED TRAILING
            R.string.settings_nextmove_leaderboard_title_closeahead,   // CLOSE AHEAD
            R.string.settings_nextmove_leaderboard_title_outback,      // OUTBACK
            R.string.settings_nextmove_leaderboard_title_back          // BACK
    };

    int[] subtitles = {
            R.string.settings_nextmove_leaderboard_description_closebehind,  // CLOSE BEHIND
            R.string.settings_nextmove_leaderboard_description_front_alone,  // FRONT_ALONE
            R.string.settings_nextmove_leaderboard_description_noone,        // NO ONE
            R.string.settings_nextmove_leaderboard_description_notyou,       // NOT FOUND
            R.string.settings_nextmove_leaderboard_description_tiedleading,  // TIED LEADING
            R.string.settings_nextmove_leaderboard_description_tiedtrailing, // TIED TRAILING
            R.string.settings_nextmove_leaderboard_description_closeahead,   // CLOSE AHEAD
            R.string.settings_nextmove_leaderboard_description_outback,      // OUTBACK
            R.string.settings_nextmove_leaderboard_description_back          // BACK
    };

    private LeaderboardNextMoveItem item1;
    private LeaderboardNextMoveItem item2;

    private Context context;

    /**
     * Holds the index of the current user within the filtered list built in init(), not within
     * leaderboardUsers; null means the user has no positive-score entry.
     */
    private Integer userPosition; // To check if profile is found in leaderboard received

    public LeaderboardNextMove(Context context, List<UserLeaderboard> leaderboard) {
        super(context, NextMovesTypes.FRIENDS_LEADERBOARD.name);
        this.leaderboardUsers = leaderboard;
        this.context = context;
        profileDao = ProfileDao.getInstance(context);
        friendsDao = FriendsDao.getInstance(context);
        inflate(context, R.layout.leaderboard_nextmove_page_layout, this);

        boxTitleValue = (TextView) findViewById(R.id.title_value);

        item1 = (LeaderboardNextMoveItem)findViewById(R.id.item1);
        item2 = (LeaderboardNextMoveItem)findViewById(R.id.item2);

    }

    /**
     * Update current leaderboard data
     * @param leaderboard new leaderboard entries
     */
    public void updateLeaderboard(List<UserLeaderboard> leaderboard) {
        // Replaces the list and reruns init() at once, which rebuilds both rows and the card
        // texts.
        this.leaderboardUsers = leaderboard;
        init();
    }

    @Override
    protected void init() {
        super.init();
        // These fields are null until the constructor assigns them, so any init() call made before
        // that returns without drawing.
        if(context == null || getResources() == null || boxTitleValue == null)
            return;

        List<UserLeaderboard> finalLeaderboard = new ArrayList<UserLeaderboard>();

        leaderboardType = friendsDao.getLeaderboardType();
        distanceUnit = profileDao.getDistanceUnit();
        String unit = ValueUtil.StringSource.getUnitName(context, distanceUnit);
        // Falls back to the enum constant's name when the unit has no display name.
        unit = TextUtils.isEmpty(unit) ? distanceUnit.name() : unit;

        // Sets the column header: the unit name in upper case for distance leaderboards, the runs
        // label for any other type.
        boxTitleValue.setText(LeaderboardType.TOTAL_DISTANCE.equals(leaderboardType)? unit.toUpperCase(Locale.US): getResources().getString(R.string.homescreen_home_stats_runs));

        userPosition = null;
        int position = 0;
        for(UserLeaderboard user: leaderboardUsers) {

            double leaderboardScore = leaderboardType.equals(LeaderboardType.TOTAL_DISTANCE) ? user.getDistance() : user.getNumberRuns();

            // Drops entries with a zero or negative score, and position counts only the kept
            // entries. For example, scores 0, 5 and 3 with the user last keep 5 and 3 and give
            // userPosition 1.
            if(leaderboardScore > 0) {
                finalLeaderboard.add(user);

                if(user.getFriend() != null && user.getFriend().getIsMe())
                    userPosition = position; // Found position for current user in leaderboard

                position++;
            }
        }

        // Also sets the card's title and description as a side effect, so it must run after
        // userPosition has been computed above.
        finalLeaderboard = getFriendsAroundMe(finalLeaderboard, leaderboardType);

        // Edge case: it is possible that only 1 friend will get returned
        //  If so, display empty box for the 2nd NextMoveItem
        UserLeaderboard user1 = finalLeaderboard.size() > 0 ? finalLeaderboard.get(0) : new UserLeaderboard();
        item1.setData(user1, leaderboardType, distanceUnit);

        // getFriendsAroundMe returns at least one entry in every branch, so only this second row
        // can receive a new UserLeaderboard, for example when the user is the only scored entry.
        UserLeaderboard user2 = finalLeaderboard.size() > 1 ? finalLeaderboard.get(1) : new UserLeaderboard();
        item2.setData(user2, leaderboardType, distanceUnit);
    }

    @Override
    public void refresh(Bundle bundle) {
        // Ignored
    }

    @Override
    public void refresh() {
        // Ignored
    }

    /**
     * Retrieve current user's friends around them in the leaderboard, based on position
     * @param leaderboard leaderboard entries with a score above zero
     */
    private List<UserLeaderboard> getFriendsAroundMe(List<UserLeaderboard> leaderboard, LeaderboardType leaderboardType) {

        List<UserLeaderboard> finalLeaderboard = new ArrayList<UserLeaderboard>();

        // An empty filtered list yields a single new UserLeaderboard and the NO_ONE texts.
        if(leaderboard.size() > 0) {

            if(userPosition == null) {

                // The user is not among the scored entries, so the first two entries are shown in
                // list order with the NOT_YOU texts.
                int size = Math.min(2, leaderboard.size()); //make sure to display only 2
                for(int i = 0; i < size; i++) {
                    finalLeaderboard.add(leaderboard.get(i));
                }

                setTexts(NOT_YOU, "", "");

            } else {  // Current profile found in leaderboard

                UserLeaderboard me = leaderboard.get(userPosition);
                double myScore = getScore(me);

                double frontFriendScore = 0, rearFriendScore = 0;

                UserLeaderboard frontFriend = null;
                // The entry after the user (index + 1) is the front friend and the one before it
                // (index - 1) is the rear friend; a missing neighbour leaves its score at 0.
                if (userPosition + 1 <= leaderboard.size() - 1) {
                    frontFriend = leaderboard.get(userPosition + 1);
                    frontFriendScore = getScore(frontFriend);
                }

                UserLeaderboard rearFriend = null;
                if (userPosition != 0) {
                    rearFriend = leaderboard.get(userPosition - 1);
                    rearFriendScore = getScore(rearFriend);
                }

                //CASE 1: Edge case where user is first in leaderboard
                if (userPosition == 0) {

                    // FRONT_ALONE is set first and is replaced only when a next entry exists
                    // within 1.6 of the user's score; for example, 10 against 8.5 gives 1.5 and
                    // TIED_LEADING.
                    setTexts(FRONT_ALONE, "", "");
                    finalLeaderboard.add(me);

                    if (frontFriend != null) {

                        if ((myScore - frontFriendScore) <= 1.6) {
                            setTexts(TIED_LEADING, frontFriend.getFriend().getAppDisplayName(true), "");
                        }

                        finalLeaderboard.add(frontFriend);
                    }

                }
                // Case 2: Edge case where user is last in leaderboard
                else if (userPosition == leaderboard.size() - 1) {
                    // A last position other than 0 always has an entry before it, because position
                    // 0 goes to case 1 even when it is also last. The tie margin here is 1, not
                    // 1.6.
                    if (rearFriend != null) {

                        finalLeaderboard.add(rearFriend);
                        finalLeaderboard.add(me);

                        if ((rearFriendScore - myScore) <= 1) {
                            setTexts(TIED_TRAILING, rearFriend.getFriend().getAppDisplayName(true), "");
                        } else {
                            String difference = getDifference(rearFriendScore, myScore);
                            setTexts(OUTBACK, difference, rearFriend.getFriend().getAppDisplayName(true));
                        }
                    }

                }
                // Case 3: User is neither first nor last in leaderboard -> 2 cases depending on distance from friend behind or ahead
                else {
                    //Case 3A: User is closer to friend behind
                    if ((myScore - frontFriendScore) >= (rearFriendScore - myScore)) {

                        // This branch is reached when the gap to the next entry is at least the
                        // gap to the previous one. For example, me 10, next 5 and previous 12
                        // compare 5 with 2 and land here, and the previous entry is listed above
                        // the user.
                        finalLeaderboard.add(rearFriend);
                        finalLeaderboard.add(me);

                        // Cases:
                        // #1 they're behind by a small amount and tied in rank, let's display 'TIED WITH'
                        // #2 they behind by a small amount and different rank, display 'CLOSE AHEAD'
                        // #3 they behind by a lot, display 'OUTBACK'

                        String difference = getDifference(rearFriendScore, myScore);
                        // In that example the gap of 2 exceeds 1.6 but not 16, so it takes the
                        // BACK branch, whose title carries the previous entry's rank; a user at
                        // index 1 then gets CLOSE_AHEAD texts below instead.
                        if ((rearFriendScore - myScore) <= 1.6) {  // CASE #1
                            setTexts(TIED_TRAILING, rearFriend.getFriend().getAppDisplayName(true), "");
                        } else if((rearFriendScore - myScore) <= 16) {
                            //CASE #2
                            setTexts(BACK, difference, rearFriend.getFriend().getAppDisplayName(true));
                            // Must follow setTexts, which skips the title for BACK and leaves it
                            // to this call.
                            setSpecialTitle(BACK, rearFriend.getRank());
                        }else {
                            //CASE #3
                            setTexts(OUTBACK, difference, rearFriend.getFriend().getAppDisplayName(true));
                        }

                        //Check separate case when current profile is in second place in leaderboard
                        if (userPosition == 1)
                            setTexts(CLOSE_AHEAD, difference, rearFriend.getFriend().getAppDisplayName(true));
                    }
                    // Case 3B: User is closer to friend ahead
                    else {
                        // Here the next entry is closer. For example, me 10, next 8 and previous
                        // 13 compare 2 with 3, and the user is listed above that entry.
                        finalLeaderboard.add(me);
                        finalLeaderboard.add(frontFriend);

                        String difference = getDifference(myScore, frontFriendScore);
                        // Within 1 the pair counts as tied. Otherwise CLOSE_BEHIND gets the name
                        // first and the difference second, the reverse order of BACK and OUTBACK.
                        if ((myScore - frontFriendScore) <= 1) {
                            setTexts(TIED_LEADING, frontFriend.getFriend().getAppDisplayName(true), "");
                        }else {
                            setTexts(CLOSE_BEHIND, frontFriend.getFriend().getAppDisplayName(true), difference);
                        }

                    }
                }
            }
        } else  { // Leaderboard is empty
            finalLeaderboard.add(new UserLeaderboard());
            setTexts(NO_ONE, "", "");
        }

        return finalLeaderboard;
    }

    /**
     * Helper function to get 'score' for compare in relation to current leaderboard type
     */
    private double getScore(UserLeaderboard friend) {

        // Uses the same measure as the filter in init(): raw distance for TOTAL_DISTANCE and run
        // count otherwise. The 1, 1.6 and 16 margins above therefore apply to these unconverted
        // values.
        return leaderboardType.equals(LeaderboardType.TOTAL_DISTANCE) ? friend.getDistance() : friend.getNumberRuns();
    }

    /**
     * Helper function to calculate difference between 2 scores based on leaderboard type
     */
    private String getDifference(double previousScore, double currentScore) {

        String difference;

        if (leaderboardType.equals(LeaderboardType.TOTAL_DISTANCE)) {
            // Both scores are treated as kilometres and converted to the profile unit. Each is
            // rounded with roundBy before subtracting, then the result goes through
            // roundTwoDecimals and gets the unit name appended.
            float fPreviousScore = UnitValue.convert(Unit.km, (float) previousScore, distanceUnit);
            float fCurrentScore = UnitValue.convert(Unit.km, (float) currentScore, distanceUnit);

            difference = Utils.roundTwoDecimals(UnitValue.roundBy(fPreviousScore, 2, 1) - UnitValue.roundBy(fCurrentScore, 2, 1)) + " " + ValueUtil.StringSource.getUnitName(getContext(), distanceUnit);
        }
        else {
            // Run counts are truncated to ints before subtracting; for example, 7.0 and 4.0 give
            // "3 " followed by the runs label.
            difference = (int) previousScore - (int) currentScore + " " + getResources().getString(R.string.home_goal_runs);
        }

        return difference;
    }

    private void setTexts(int index, String extraField1, String extraField2) {

        // BACK titles take the rank as a format argument, so setSpecialTitle sets them instead.
        if(index != BACK) {
            int title = titles[index];
            titleText.setText(title);
        }

        // Picks the description format by which extras are empty: none filled, only the first
        // filled, or both filled.
        if (extraField1 == "" && extraField2 == ""){
            descriptionText.setText(subtitles[index]);
        } else if (extraField1 != "" && extraField2 == "") {
            // With one extra argument, a TIED_LEADING call uses the TIED_TRAILING description on
            // distance leaderboards, while the title set above stays TIED_LEADING.
            if(index == TIED_LEADING) {
                index = leaderboardType.equals(LeaderboardType.TOTAL_DISTANCE) ? TIED_TRAILING : TIED_LEADING;
            }
            descriptionText.setText(getResources().getString(subtitles[index], extraField1));
        } else {
            descriptionText.setText(getResources().getString(subtitles[index], extraField1, extraField2));
        }

        Log.w(TAG, "titleText " + titleText.getText());
    }

    protected void setSpecialTitle(int index, int position){
        // Formats the title string with the position passed as text; for example, rank 3 is passed
        // as "3".
        String title = getResources().getString(titles[index],String.valueOf(position));
        titleText.setText(title);
    }

}
