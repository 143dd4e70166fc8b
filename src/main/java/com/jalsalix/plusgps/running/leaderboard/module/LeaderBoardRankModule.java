/*
 * Shows up to three leaderboard rows, or a message panel when there is one user or none, all
 * inside a layout inflated into this view. The constructor gathers the three row views into a list
 * in rank order. setType must be called before setFriends, because setFriends copies the stored
 * type and the given distance unit into each row before giving it its user. With one user or none,
 * the second and third rows and the separator are hidden, and the panel text depends on whether
 * that user is the current user.
 */
package com.jalsalix.plusgps.running.leaderboard.module;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;

import java.util.ArrayList;

public class LeaderBoardRankModule extends LinearLayout {
    /**
     * Type handed to every row on the next setFriends call; it stays null until setType runs.
     */
    private LeaderboardType type;
    private ArrayList<UserLeaderboard> leaderBoardUsers;

    /**
     * The three row views in position order, so the row at index i shows the user at list index i.
     */
    private ArrayList<LeaderBoardRankModuleItem> items;
    private LeaderBoardRankModuleItem leaderboardItem1;
    private LeaderBoardRankModuleItem leaderboardItem2;
    private LeaderBoardRankModuleItem leaderboardItem3;
    private View separator;
    private View oneUserOnly;
    private TextView oneUserOnlyText;

    public LeaderBoardRankModule(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attach set to true makes the inflated views children of this layout,
        // which is why the findViewById calls below can reach them.
        layoutInflater.inflate(R.layout.leaderboard_rank_module, this, true);

        leaderboardItem1 = (LeaderBoardRankModuleItem)findViewById(R.id.leaderboard_position1);
        leaderboardItem2 = (LeaderBoardRankModuleItem)findViewById(R.id.leaderboard_position2);
        leaderboardItem3 = (LeaderBoardRankModuleItem)findViewById(R.id.leaderboard_position3);
        oneUserOnly = findViewById(R.id.leaderboard_text_one_user);
        oneUserOnlyText = (TextView)findViewById(R.id.leaderboard_text_one_user_text);
        separator = findViewById(R.id.separator);

        this.items = new ArrayList<LeaderBoardRankModuleItem>();
        this.items.add(leaderboardItem1);
        this.items.add(leaderboardItem2);
        this.items.add(leaderboardItem3);
    }

    public void setType(LeaderboardType type){
        this.type = type;
    }

    public void setFriends(ArrayList<UserLeaderboard> newLeaderBoardUsers,
                           Unit distanceUnit){
        this.leaderBoardUsers = newLeaderBoardUsers;

        // Walks all three rows every time, so rows filled by an earlier, longer list are reset.
        // Example: a two-user list fills rows one and two and passes null to row three, which then
        // shows dashes.
        for (int i = 0;i<3;i++){
            LeaderBoardRankModuleItem item = this.items.get(i);
            item.setType(type);
            item.setDistanceUnit(distanceUnit);
            if (i < this.leaderBoardUsers.size()) item.setFriend(this.leaderBoardUsers.get(i));
            else item.setFriend(null);
        }

        // Handle the case where only one person shows up on the leaderboard
        if (leaderBoardUsers.size() <= 1) {
            // With one user or none, only the first row stays visible. It shows that user, or
            // dashes when the list is empty.
            leaderboardItem2.setVisibility(View.GONE);
            leaderboardItem3.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            oneUserOnly.setVisibility(View.VISIBLE);
            oneUserOnlyText.setVisibility(View.VISIBLE);

            Spanned text;

            Resources res = getResources();
            // An empty list falls through to the last branch. The first two branches both need at
            // least one entry and split on whether it is the current user; both dereference
            // getFriend() on that entry.
            if (leaderBoardUsers.size() > 0 && leaderBoardUsers.get(0).getFriend().getIsMe()) {
                // User is the only one on the board
                text = Html.fromHtml("<b>" + res.getString(R.string.leaderboard_all_you_1) + "</b><br/>" + res.getString(R.string.leaderboard_all_you_2));
            } else if (leaderBoardUsers.size() > 0 && !leaderBoardUsers.get(0).getFriend().getIsMe()) {
                // Only another user is on the board
                text = Html.fromHtml("<b>" + res.getString(R.string.leaderboard_no_you_1) + "</b><br/>" + res.getString(R.string.leaderboard_no_you_2, leaderBoardUsers.get(0).getFriend().getAppDisplayName(true)));
            } else {
                // Nobody is on the board
                text = Html.fromHtml("<b>" + res.getString(R.string.leaderboard_no_one_1) + "</b><br/>" + res.getString(R.string.leaderboard_no_one_2));
            }
            // Html.fromHtml turns the bold first line and the line break into a styled Spanned.
            oneUserOnlyText.setText(text);
        }
        else {
            // Shows again the views an earlier one-user call hid, since the same module can be
            // refilled.
            leaderboardItem2.setVisibility(View.VISIBLE);
            leaderboardItem3.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            oneUserOnly.setVisibility(View.GONE);
            oneUserOnlyText.setVisibility(View.GONE);
        }
    }
}
