/*
 * Background fetch task that, each time it runs, asks UserFriendsProvider for the user's friends
 * and hands the response to a listener set through setListener. getFetchTask builds a new inner
 * task for each run, and that task's execute calls fetchNikeFriends. The provider's callback then
 * forwards the response to the outer listener field, which the inner task shares with this class.
 */
package com.jalsalix.plusgps.running.friends;

import android.content.Context;

import com.jalsalix.plusgps.common.net.BackgroundFetchTask;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.temp.Log;

import java.util.List;

public class FriendsFetchTask extends BackgroundFetchTask {
	
	static final String TAG = FriendsFetchTask.class.getSimpleName();
	
	private UserFriendsProvider friendsProvider;

	public FriendsFetchTask(Context context) {
		super(0, context);
		friendsProvider = UserFriendsProvider.getInstance(context);
	}

	@Override
	protected FetchTask getFetchTask(boolean force) {
		return new LeaderboardBackgroundFetchTask(force);
	}
	
	class LeaderboardBackgroundFetchTask implements FetchTask {

		public LeaderboardBackgroundFetchTask(boolean forceUpdate) {
			
		}
		
		@Override
		public void execute() {
			friendsProvider.fetchNikeFriends(new RequestExecutor.RequestExecutorListener<List<UserContact>>(){
				@Override
				public void handleRequestListener(RequestResponse<List<UserContact>> response) {
					// The response is not inspected here. The outer listener receives the response,
					// then is cleared, so it is notified at most once per setListener call.
					Log.d(TAG, "Friends fetched successfully");
					if (listener != null) {
						listener.handleRequestListener(response);
						listener = null;
					}
				}
			}, null);
		}
	}
	
	/**
	 * Shared with the inner task, which clears it after one delivery, so set it again before each
	 * fetch whose result you need.
	 */
	RequestExecutor.RequestExecutorListener<List<UserContact>> listener;
	public void setListener(RequestExecutor.RequestExecutorListener<List<UserContact>> listener) {
		this.listener = listener;
	}

}
