/*
 * Forwards social login events to the find-friends activity that created it. Only a login is acted
 * on. It makes the activity re-check its Facebook connection and tell the waiting listener,
 * whatever network is passed. Logout and all share events do nothing.
 */
package com.jalsalix.plusgps.friends;

import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;

class ShareStatusListener implements SocialProvider.OnShareStatusChangeListener {
    final UserFindFriendsActivity activity;

    ShareStatusListener(UserFindFriendsActivity userFindFriendsActivity) {
        this.activity = userFindFriendsActivity;
    }

    @Override
    public void onLoggedOut(SocialNetwork socialNetwork) {
    }

    @Override
    public void onLoggedIn(SocialNetwork socialNetwork) {
        activity.handleLoggedIntoFacebook();
    }

    @Override
    public void onShareStarted(ShareMessage shareMessage) {
    }

    @Override
    public void onShareFailed(ShareMessage shareMessage) {
    }

    @Override
    public void onShareCompleted(ShareMessage shareMessage) {
    }
}
