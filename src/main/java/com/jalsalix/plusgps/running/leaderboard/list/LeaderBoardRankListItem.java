/*
 * Inflates the leaderboard rank row layout into this RelativeLayout and keeps references to its
 * rank number, photo holder, photo, name and value views in fields, all inside the constructor.
 */
package com.jalsalix.plusgps.running.leaderboard.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

/**
 * Custom view for a leaderboard rank list item.
 */

public class LeaderBoardRankListItem extends RelativeLayout {

    private LinearLayout photoHolder;
    private ImageView friendPhoto;
    private TextView friendName;
    private TextView friendValue;
    private TextView rankNumberTextView;
    private String type;

    public LeaderBoardRankListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children to this view itself, so the findViewById
        // calls below search this view's own subtree; they must come after inflation or they find
        // nothing.
        inflater.inflate(R.layout.leaderboard_rank_list_item, this, true);

        // Each lookup casts to the widget type expected at that id, so the layout's view types
        // must match these casts.
        rankNumberTextView = (TextView) findViewById(R.id.rank_number);
        photoHolder = (LinearLayout) findViewById(R.id.friend_photo_holder);
        friendPhoto = (ImageView) findViewById(R.id.friend_photo);
        friendName = (TextView) findViewById(R.id.friend_name);
        friendValue = (TextView) findViewById(R.id.friend_value);
    }
}
