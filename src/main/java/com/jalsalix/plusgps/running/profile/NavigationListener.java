/*
 * Callbacks through which a profile screen asks its host to open a friend's profile or a list.
 */
package com.jalsalix.plusgps.running.profile;

import com.jalsalix.oneplussdk.friend.Friend;

public interface NavigationListener {
	public void handleGotoFriendProfile(Friend friend);
	public void handleGotoFriendsList();
	public void handleGotoTrophiesList();
	public void handleGotoLatestActivitiesList();

}
