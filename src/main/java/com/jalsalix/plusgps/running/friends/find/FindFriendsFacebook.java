/*
 * Shows the user's social network friends who also use the service, connecting to the network
 * first when needed. Under the simplified Chinese locale the connect button is hidden and
 * refreshSearch loads nothing. Otherwise, each resume reloads friends when the activity reports a
 * connection, and the connect button asks the activity to connect only while the device is online.
 * Loading runs a task that clears the inherited lists and asks the friends provider for friends on
 * the network. Its callback either fills only the on-service list and notifies the fragment, or
 * toasts an offline or fetch error.
 */
package com.jalsalix.plusgps.running.friends.find;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.ContactsResult;
import com.jalsalix.plusgps.running.ExceptionManager;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.gui.LoadingTask;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.util.Locale;
import java.util.Vector;

/**
 * FindFriendsFacebook, fragment for viewing all your friends from facebook on NIKE
 * 
 */
public class FindFriendsFacebook extends FindFriendsFragment {
	private Button facebookConnectButton;
	private LinearLayout notConnectedLayout;
	private final static String TAG = FindFriendsFacebook.class.getSimpleName();
	private final static String LABEL = "friends>find_FB";
	
    
    
	@Override
	public String getLabel() {
		return LABEL;
	}
	

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_friends_facebook, container, false);
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Log.d( TAG, "onViewCreated" );
		
		facebookConnectButton = (Button) view.findViewById(R.id.facebook_connect);
		notConnectedLayout = (LinearLayout) view.findViewById(R.id.facebook_not_connected);
		progressSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);
		
		
		// Under the simplified Chinese locale the button is hidden instead of wired, matching the
		// activity leaving this page out for that locale.
		if(!Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
		{
			facebookConnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	connectToFacebook();
                }
            });
		} 
		else
		{
			facebookConnectButton.setVisibility(View.GONE);
		}
		
        // Lists loaded earlier are shown again without a new request.
        if (dataWasLoaded()) {
    		onFriendDataReady();
        }
	}	

	@Override
	public void onResume() {
		super.onResume();
				
		refreshSearch();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d( TAG, "onActivityCreated" );
	}
	
	final void connectToFacebook()
	{
		// When offline, the user gets a toast and the activity's connect call is never reached.
		if(Connectivity.isConnected(getActivity()))
		{
			((FindFriendsActivity)getActivity()).connectToFacebook(new FindFriendsActivity.ConnectedToFacebookListener() {
                @Override
                public void handleConnctedToFacebook(boolean connectedToFacebook) {

                	// A failed connection leaves the not-connected layout visible and loads
                	// nothing.
                	if (connectedToFacebook) {
                		handleConnectedToFacebook();
                    }
                }
            });
		}
		else
		{	
			ExceptionManager.toastKnownError( this.getActivity(), R.string.error_offline);
		}
	}
	/**
	 * Hides the not-connected layout and then loads friends, so the layout must already have been
	 * bound in onViewCreated.
	 */
	final void handleConnectedToFacebook() {

		// they are no longer not connected
        notConnectedLayout.setVisibility(View.GONE);
            
        // get their friends from facebook
		getFacebookFriends();
    }
	
	@Override
	public void refreshSearch() {
		FindFriendsActivity activity = (FindFriendsActivity)getActivity();
		// Needs an attached activity and a locale other than simplified Chinese; friends are then
		// reloaded only when the activity reports a connection.
		if(activity != null && !Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) ) {
			if (((FindFriendsActivity)getActivity()).isConnectedToFacebook()) {
				handleConnectedToFacebook();	
			}
		}
	}
	
	
	
	
	private void getFacebookFriends() {
		// Each call starts a fresh task, so every resume while connected issues a new request.
		new FetchFriendsOnSocialNetworkTask(getActivity()).execute();
	}

	private class FetchFriendsOnSocialNetworkTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<ContactsResult> {
		
		public FetchFriendsOnSocialNetworkTask(Activity activity) {
			super(activity);
		}
		
		@Override
		public void execute() {
			FindFriendsFacebook.this.showProgress();
			UserFriendsProvider userFriendsProvider = ((FindFriendsActivity) FindFriendsFacebook.this.getActivity()).getFriendsProvider();
			
			// The lists are cleared before the request, so anything reading them while it runs
			// finds null instead of the previous results.
			friendsNikeOnly = null;
			friendsNonNikeOnly = null;
			userFriendsProvider.fetchFriendsOnSocialNetwork(this, new Handler(Looper.myLooper()));
		}

		@Override
		public void handleRequestListener(RequestResponse<ContactsResult> requestResponse) {
			FindFriendsFacebook.this.hideProgress();
			if(requestResponse.isOk()) {
				
				// grab the data
				friendsNikeOnly = requestResponse.result.getContactsOnNike();
				// Only on-service friends are listed; the other list is set to an empty vector, so
				// this page shows no invitable non-users.
				friendsNonNikeOnly = new Vector<UserContact>();
				
				FindFriendsFacebook.this.onFriendDataReady();
			} else {
				// On failure both lists become empty, but unlike the success path
				// onFriendDataReady is not called. The toast tells the offline case apart from
				// other fetch errors.
				friendsNikeOnly = new Vector<UserContact>();
				friendsNonNikeOnly = new Vector<UserContact>();
				
				Log.e(TAG, "Error fetching friends on social network" + requestResponse.exception.getMessage());
				
				if(!Connectivity.isConnected(FindFriendsFacebook.this.getActivity())) {
					ExceptionManager.toastKnownError(FindFriendsFacebook.this.getActivity(), R.string.error_offline);
				} else {					
					ExceptionManager.toastKnownError(FindFriendsFacebook.this.getActivity(), R.string.error_facebook_friends);
				}			
			}
			
			onPostExecute();
		}		
	}
	
	@Override
	protected String getListType() {
		return "FB";
	}

	@Override
	protected void onFriendDataReady() {
		// Skips a callback that arrives while the fragment is not added, when getActivity may be
		// null.
		if (isAdded()) {
			if (((FindFriendsActivity)getActivity()).isConnectedToFacebook()) {
				notConnectedLayout.setVisibility(View.GONE);
			}   
		
			super.onFriendDataReady();
		}
	}
	
}
