/*
 * Shows the phone address book split into contacts who already use the service and those who do
 * not. Each resume reloads every contact through the friends provider. A non-empty list goes to
 * the provider for matching through a loading task, whose callback stores the two lists in the
 * inherited fields and notifies the fragment; an empty list goes straight to the empty-state
 * check. onFriendDataReady shows a help layout instead of the lists when there are no contacts.
 */
package com.jalsalix.plusgps.running.friends.find;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.ContactsResult;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.gui.LoadingTask;

import java.util.List;
import java.util.Vector;

/**
 * FindFriendsContacts, fragment for viewing friends in your address book
 */
public class FindFriendsContacts extends FindFriendsFragment {
	private final static String LABEL = "friends>find_PH";
	/**
	 * Starts empty and is replaced on each init; its size decides between matching and showing the
	 * no-contacts help.
	 */
	private List<Contact> allPhoneContacts = new Vector<Contact>();
	
	@Override
	public String getLabel() {
		return LABEL;		
	}

    public void displayContactPhotoImage() {
        //Not Implemented
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_friends_contacts, container, false);
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);
        
        // When the inherited check reports data already loaded, the view is filled straight away
        // instead of waiting for the next load.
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
	protected void onFriendDataReady() {		

		// check and see if they have any contacts
		View view = getView();
		// getView is null when no view exists, and in that case nothing is shown.
		if(view != null)
		{
			View no_contact_layout= view.findViewById(R.id.no_contacts_layout);
			
			// The superclass displays the lists only when there is at least one contact; with zero
			// contacts the help layout is shown and the superclass is not called.
			if(allPhoneContacts.size()>0)
			{
				// hide the no contact info
				no_contact_layout.setVisibility(View.GONE);
				super.onFriendDataReady();
			}
			else
			{
				// they have none so show the help
				no_contact_layout.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	protected String getListType() {
		return "PH";
	}
	
	@Override
	public void refreshSearch() {
		// Skipped while detached, since init needs the activity for both the provider and the
		// contact query.
		if(getActivity() != null) {
			init();
		}
	}
	
	
	private void init() {        
        allPhoneContacts = ((FindFriendsActivity)getActivity()).getFriendsProvider().getContactsFromCursor(getActivity(), "");
        
        // Zero contacts skips the network request and goes straight to the empty-state display.
        if (allPhoneContacts.size() > 0) {
        	MatchContactsToNikeUsersTask task = new MatchContactsToNikeUsersTask(getActivity());
        	task.setContacts(allPhoneContacts);
        	task.execute();
        } else {
        	onFriendDataReady();
        }
    }
	
	public class MatchContactsToNikeUsersTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<ContactsResult> {
		
		public MatchContactsToNikeUsersTask(Activity activity) {
			super(activity);
		}

		List<Contact> contacts;
				
		public void setContacts(List<Contact> contacts) {
			this.contacts = contacts;
		}
		
		@Override
		public void execute() {
			// The progress spinner stays visible until the callback hides it.
			FindFriendsContacts.this.showProgress();
			if (contacts != null) {
				((FindFriendsActivity)FindFriendsContacts.this.getActivity()).getFriendsProvider().matchContactsToNikeUsers(contacts, this, new Handler(Looper.myLooper()));
			}
		}

		@Override
		public void handleRequestListener(RequestResponse<ContactsResult> requestResponse) {
			FindFriendsContacts.this.hideProgress();
			// On success both result lists replace the inherited fields before the fragment is
			// told. On failure they become empty vectors, so later reads find empty lists rather
			// than earlier results, and the error handler runs.
			if( requestResponse.isOk()) {
				
				// grab the data
				friendsNikeOnly = requestResponse.result.getContactsOnNike();
				friendsNonNikeOnly = requestResponse.result.getContactsNotOnNike();
				
				FindFriendsContacts.this.onFriendDataReady();
			} else {
				friendsNikeOnly = new Vector<UserContact>();
				friendsNonNikeOnly= new Vector<UserContact>();
					
				// notify fragment
				FindFriendsContacts.this.onFriendDataError();
			}
			
			onPostExecute();
		}		
	}
}
