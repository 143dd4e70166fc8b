/*
 * Bridges the shared leaderboard fetch task to UserFriendsFragment. When a fetch starts it shows
 * the fragment's loading dialog. When the fetch finishes it detaches itself, hides the dialog and
 * restarts the fragment's leaderboard loader.
 */
package com.jalsalix.plusgps.fragment;

import com.jalsalix.plusgps.running.leaderboard.LeaderboardFetchTask;
import com.jalsalix.temp.Log;

/**
 * OnLeaderboardUpdateListener implementation for UserFriendsFragment.
 */
class LeaderboardUpdateListener implements LeaderboardFetchTask.OnLeaderboardUpdateListener {

    final UserFriendsFragment fragment;
    LeaderboardUpdateListener(UserFriendsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onLeaderboardUpdated() {
        // Because of this removal, a later fetch reaches this listener only if it is added again,
        // as SwitchPrivacyListener does.
        fragment.leaderboardFetchTask.removeLeaderboardUpdateListeners(fragment.leaderboardUpdateListener); // Only call this method once

        Log.w(UserFriendsFragment.TAG, "CALLING ASYNC DATA - FROM USER FRIENDS ACTIVITY");
        fragment.hideLoadingDialog();

        // 1 is the fragment's leaderboard loader id
        fragment.getLoaderManager().restartLoader(1, null, fragment);
    }

    @Override
    public void onLeaderboardFetchingStart() {
        fragment.showLoadingDialog();
        Log.w(UserFriendsFragment.TAG, "CALLING ASYNC DATA - START LOADING");

    }

}
