/*
 * Friends list screen that supplies its base list activity with the current user and the shared
 * friends provider, and reports activity start and stop to tracking in onResume and onPause.
 * Tapping a friend opens that friend's profile, preferring the copy stored in the database over
 * the tapped object.
 */
package com.jalsalix.plusgps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.profile.FriendListActivity;
import com.jalsalix.plusgps.util.TrackManager;

public class UserFriendsList extends FriendListActivity {

	private OnePlusNikePlusApplication onePlusApplication;
	private UserFriendsProvider friendsProvider;
	private TrackManager trackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		onePlusApplication = OnePlusNikePlusApplication.getInstance(this);
		trackManager = TrackManager.getInstance(this);
		friendsProvider = UserFriendsProvider.getInstance(this);
		// The fields are assigned before super.onCreate, so getUser_2 and getFriendsProvider
		// already return them if the base class calls them while it is being created.
		super.onCreate(savedInstanceState);
		setupActionBar();
	}

    @Override
	protected void onResume() {
		super.onResume();
		trackManager.startActivity(this);
	}

    @Override
    protected void onPause() {
        super.onPause();
        trackManager.stopActivity();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
			finish();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void setupActionBar() {
		super.setupActionBar();
		
		getActionBar().setIcon(R.drawable.menu_profile);
	}

	@Override
	protected User getUser_2() {
		return onePlusApplication.getUser();
	}

	@Override
	protected void onFriendClick(UserContact friend) {
		Intent intent =	new Intent(this, UserProfileActivity.class);
		// Sends the database copy when one exists for the friend's ID, otherwise the tapped
		// object, and passes this screen's PARENT_ACTIVITY extra on unchanged.
		intent.putExtra("extra_friend", (Parcelable) getFriendFromDBIfExist(friend));
		intent.putExtra("PARENT_ACTIVITY", getIntent().getStringExtra("PARENT_ACTIVITY"));
		startActivity(intent);
		trackManager.trackLink("friends>view_profile");
	}
	
	protected UserContact getFriendFromDBIfExist(UserContact friend) {
		UserContact contactFromDB = friendsProvider.getContactFromDB(friend.getFriendId());
		return contactFromDB != null ? contactFromDB : friend;
	}

	@Override
	protected UserFriendsProvider getFriendsProvider() {
		return friendsProvider;
	}
}
