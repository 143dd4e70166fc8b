/*
 * Handles the privacy overlay for UserFriendsFragment. A button click submits the SOCIAL privacy
 * level for the current user in the background. Only on success does it hide the overlay, store
 * SOCIAL locally and start a forced leaderboard refetch. Location-sharing changes are ignored.
 */
package com.jalsalix.plusgps.fragment;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.running.friends.SubmitPrivacyAsyncTask;
import com.jalsalix.plusgps.running.friends.SwitchPrivacyScreen;

/**
 * OnSwitchPrivacyListener implementation for UserFriendsFragment.
 */
class SwitchPrivacyListener implements SwitchPrivacyScreen.OnSwitchPrivacyListener {

    final UserFriendsFragment fragment;
    SwitchPrivacyListener(UserFriendsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void changeLocationSharing(boolean sharingEnabled) {
        //no op for UserFriendsFragment
    }

    @Override
    public void privacyButtonClicked() {
        SubmitPrivacyAsyncTask submitTask = new SubmitPrivacyAsyncTask(fragment.activity, PrivacyLevel.SOCIAL, fragment.getUser(), fragment.getResources().getString(R.string.friends_privacy_connectivity_error));
        submitTask.setSubmitPrivacyTaskListener(new SubmitPrivacyAsyncTask.SubmitPrivacyTaskListener() {
            @Override
            public void onExecuted(boolean isSuccessful) {
                if (isSuccessful) {
                    fragment.hideSwitchPrivacyScreen();
                    fragment.profileDao.setGlobalPrivacy(PrivacyLevel.SOCIAL);
                    // The update listener removes itself after each update, so it is re-added
                    // before the forced fetch; without it the loader would not restart with the
                    // new data.
                    fragment.leaderboardFetchTask.addLeaderboardUpdateListeners(fragment.leaderboardUpdateListener);
                    fragment.leaderboardFetchTask.execute(true);
                }
            }
        });
        submitTask.execute();
    }

}
