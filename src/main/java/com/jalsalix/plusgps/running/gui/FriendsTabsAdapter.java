package com.jalsalix.plusgps.running.gui;

import android.app.Activity;

import com.jalsalix.plusgps.R;

/**
 * Icon tabs of the friends screen, in page order: leaderboard, activity, A-Z.
 */
public class FriendsTabsAdapter extends NikePlusTabsAdapter {

   public FriendsTabsAdapter(Activity context)
   {
      super(context);
      mIcons = new int[]{R.drawable.friends_tab_leaderboard, R.drawable.friends_tab_activity, R.drawable.friends_tab_az};
   }
}
