package com.jalsalix.plusgps.running.profile.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.profile.NavigationListener;
import com.jalsalix.plusgps.running.profile.model.DataItem;
import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Row representing trophies earned by a user
 */
public class ProfileTrophiesRow extends LinearLayout {

    private LinearLayout mainLayout;
    private ProfileTrophy vwTrophy0;
    private ProfileTrophy vwTrophy1;
    private ProfileTrophy vwTrophy2;
    private ArrayList<TrophyDataItem> trophies;

    public ProfileTrophiesRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.profile_row_trophies, this);
    }

    /**
     * Every item must be a TrophyDataItem. Only the first three are shown, and a fourth or later
     * one shows the arrow to the full list.
     */
    public void buildView(List<DataItem> trophyDataItems, final NavigationListener listener, TrophyResourceHelper trophyResourceHelper) {
        setVisibility(VISIBLE);

        // Cast to the proper type
        trophies = new ArrayList<>();
        for (DataItem item : trophyDataItems) {
            trophies.add((TrophyDataItem)item);
        }

        // Get all the UI widgets (we have 3, but some of them may be hidden)
        mainLayout = (LinearLayout)findViewById(R.id.prt_main);
        // These are three fixed slots. Slots beyond the list size are hidden below.
        vwTrophy0 = (ProfileTrophy)findViewById(R.id.prt_trophy0);
        vwTrophy1 = (ProfileTrophy)findViewById(R.id.prt_trophy1);
        vwTrophy2 = (ProfileTrophy)findViewById(R.id.prt_trophy2);

        // Reset the padding (which may have been changed in a previous build of this view)
        vwTrophy0.resetPadding();
        vwTrophy1.resetPadding();
        vwTrophy2.resetPadding();

        // Load the data into all the trophies that we can
        if (trophies.size() > 0) {
            // Each index is loaded only when the list is long enough, so get(index) stays in
            // range.
            loadTrophy(0, vwTrophy0, trophyResourceHelper);
        } else {
            vwTrophy0.setVisibility(INVISIBLE);
        }
        if (trophies.size() > 1) {
            loadTrophy(1, vwTrophy1, trophyResourceHelper);
        } else {
            vwTrophy1.setVisibility(INVISIBLE);
        }
        if (trophies.size() > 2) {
            loadTrophy(2, vwTrophy2, trophyResourceHelper);
        } else {
            vwTrophy2.setVisibility(INVISIBLE);
        }

        // If there are more than 3 trophies, then show the arrow indicating we can view the full list
        if (trophies.size() > 3) {
            ImageView imgvwArrow = (ImageView)findViewById(R.id.prf_trophy_side_arrow);
            imgvwArrow.setVisibility(VISIBLE);
        } else {
            findViewById(R.id.prf_trophy_side_arrow).setVisibility(GONE);
        }

        // Touching the main area opens the full trophy list
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handleGotoTrophiesList();
            }
        });
    }

    /**
     * Title, subtitle and image are all resolved from type and value. The subtitle also uses count
     * and date.
     */
    private void loadTrophy(int index, ProfileTrophy vwTrophy, TrophyResourceHelper resourceHelper) {
        vwTrophy.setVisibility(VISIBLE);
        final TrophyDataItem trophy = trophies.get(index);

        // Figure out the title and subtitle of the trophy visible in this view
        String title = resourceHelper.getTitleForTrophy(trophy.getType(), trophy.getValue());
        String subtitle = resourceHelper.getSubtitleForTrophy(trophy.getType(), trophy.getValue(), trophy.getCount(), trophy.getDate());

        // Set the text for this view and display the trophy's icon
        vwTrophy.setTrophyData(title, subtitle, resourceHelper.getImageForTrophy(trophy.getType(), trophy.getValue()));
    }

}
