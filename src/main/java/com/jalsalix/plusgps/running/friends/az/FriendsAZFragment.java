/*
 * Shows one scrollable list of pending friend requests and friends, backed by the adapter in this
 * package. Once a parent friends fragment has been set, view creation attaches the stored
 * item-click listener and runs a task that reads friends and inviters from that parent's provider
 * database and builds a fresh adapter. updateData rebuilds the list from a supplied friend list,
 * while the accept and reject handlers change the existing adapter in place and record a tracking
 * action through the parent. setFriendsFragment and setOnItemClickListener must both be called
 * before onViewCreated, since the parent and the listener are only read there.
 */
package com.jalsalix.plusgps.running.friends.az;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.fragment.UserFriendsFragment;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.friends.FriendsProvider;
import com.jalsalix.plusgps.running.gui.LoadingTask;
import com.jalsalix.temp.Log;

import java.util.List;

public class FriendsAZFragment extends ListFragment implements FriendsProvider.DisplayFriendImageListener {

	protected final static String TAG = FriendsAZFragment.class.getSimpleName();
	private FriendsAZListAdapter adapter;
	private android.widget.AdapterView.OnItemClickListener listener;
	private List<UserContact> nikeFriendList;
	private List<UserContact> inviterList;
	private UserFriendsFragment friendsFragment;
	private View view;
	
	public void setFriendsFragment (UserFriendsFragment userFriendsFragment) {
		this.friendsFragment = userFriendsFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "FriendsAZFragment onCreateView");
        view = inflater.inflate(R.layout.friends_az, container, false);
		return view;
		
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		Log.d(TAG, "FriendsAZFragment onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		
    	// Without a parent there is no provider to read from, so the list stays empty and no click
    	// listener is attached.
    	if (friendsFragment != null) {
    		getListView().setOnItemClickListener( listener );
    		new GetNikeFriendsAndInvitesTask(getActivity()).execute();
    	}
    }
	
	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}
	
	public void updateData(List<UserContact> friendList) {
		
		Log.d(TAG, "FriendsAZFragment updateData friendsActivity: " + friendsFragment);
		
		// A friend list passed in before the parent is set is dropped, not kept for later.
		if (friendsFragment != null) {
			nikeFriendList = friendList;
			// Read again: requests answered since the view was made are gone from the database
			inviterList = friendsFragment.getFriendsProvider().getFriendInvitersFromDB();
			setAdapter();
		}
		
	}
	
	
	private void track (String action) {
		friendsFragment.track (action);
	}
	

	/**
	 * Rows go in a fixed order: header and inviter rows only if at least one inviter exists, then
	 * the add-more button, then the friends. The adapter derives each row's type from its position
	 * alone, so this order must not change. Nothing is built while the fragment is detached.
	 */
	private void setAdapter() {
		Log.d(TAG, "FriendsAZFragment setAdapter activity: " + getActivity());
		
		if (getActivity() != null) {
			// The old adapter is invalidated and detached before a new one replaces it, so the
			// list never draws from both.
			if (adapter != null) {
				adapter.notifyDataSetInvalidated();
				setListAdapter(null);
			}

			adapter = new FriendsAZListAdapter (friendsFragment,
					(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
					this);

			if (inviterList != null && inviterList.size() > 0) {
				adapter.addInviteHeaderItem();
				for (UserContact item : inviterList) {
					adapter.addInviteItem(item);
				}
			}

			adapter.addAddMoreFriendsBtnRow();

			adapter.addAllNikeFriendItems(nikeFriendList);

			setListAdapter(adapter);
		}
	}


	@Override
	public void displayFriendImage(String avatarUrl, ImageView view, boolean isFriendMe) {
		friendsFragment.displayFriendImage(avatarUrl, view, isFriendMe);
	}
	
	/**
	 * The new friend row has to be built before the invite row is removed, because building it
	 * finds the invite by its position in the invite section.
	 */
	public void handleFriendInviteAccepted(String friendId) {
		adapter.addNikeFriendItemFromFriendInvite(friendId);
		adapter.removeInviteItem(friendId);
		
		track("friends>request_accept");
	}
	
	/**
	 * The inviter is saved to the database only while the fragment is attached, but the adapter
	 * rows change either way.
	 */
	public void handleFriendInviteAccepted(Contact inviter) {
		if (getActivity() != null) {
			friendsFragment.getFriendsProvider().saveInviterWhenInviteAcceptedToDB(inviter);
		}
		
		adapter.addNikeFriendItemFromFriendInvite(inviter.getContactId());
		adapter.removeInviteItem(inviter.getContactId());

		track("friends>request_accept");
	}
	
	/**
	 * The contact is deleted from the database before its row is removed. Removing the last invite
	 * also makes the adapter drop the header row.
	 */
	public void handleFriendInviteRejected(String friendId) {
		UserFriendsProvider friendsProvider = friendsFragment.getFriendsProvider();
		friendsProvider.removeUserContactFromDB(friendId);
		adapter.removeInviteItem(friendId);
		
		track("friends>request_decline");
	}
	

	/**
	 * The override of execute reads both lists on the calling thread and then calls onPostExecute
	 * directly. Both fields are cleared first, so a failed read leaves them null rather than
	 * stale.
	 */
	private class GetNikeFriendsAndInvitesTask extends LoadingTask {

		public GetNikeFriendsAndInvitesTask(Activity activity) {
			super(activity);
		
			Log.d(TAG, "FriendsAZFragment GetNikeFriendsAndInvitesTask");
		}

		@Override
		public void execute() {
			nikeFriendList = null;
			inviterList = null;
			
			UserFriendsProvider friendsProvider = friendsFragment.getFriendsProvider();
			
			nikeFriendList = friendsProvider.getNikeFriendsFromDB();
			inviterList = friendsProvider.getFriendInvitersFromDB();

			onPostExecute();

		}

		@Override
		public void onPostExecute() {
			// If the fragment was detached in the meantime, the results are not shown and no
			// tracking action is recorded.
			if (getActivity() != null) {
				setAdapter();
				track("friends>list");
			}
		}
		
		@Override
		public void hideLoadingDialog() {
			super.hideLoadingDialog();
		}
	}
	
	public void setOnItemClickListener (AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	
}
