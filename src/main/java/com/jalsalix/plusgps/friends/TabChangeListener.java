/*
 * Keeps the view pager in step with the action-bar tabs. Selecting a tab moves the pager to the
 * tab's position and records a page view under the label of the fragment at that position.
 */
package com.jalsalix.plusgps.friends;

import android.app.ActionBar;
import android.app.FragmentTransaction;

import com.jalsalix.plusgps.running.friends.find.FindFriendsFragment;

class TabChangeListener implements ActionBar.TabListener {
    final UserFindFriendsActivity activity;

    TabChangeListener(UserFindFriendsActivity userFindFriendsActivity) {
        this.activity = userFindFriendsActivity;
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        activity.viewPager.setCurrentItem(tab.getPosition());

        // The page at each tab position must be a FindFriendsFragment, or this cast fails.
        String label = ((FindFriendsFragment)activity.pagerAdapter.getItem(tab.getPosition())).getLabel();
        activity.trackManager.trackPage(label);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
