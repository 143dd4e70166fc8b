/*
 * Hosts the find-friends pager, whose pages are fragments for the social network, the phone
 * contacts and the service's own users, and runs the invite requests those pages start. onCreate
 * builds the page list, leaving out the social network page under the simplified Chinese locale or
 * when that network is not connectable, then wires the pager so page changes reach the subclass.
 * Each invite action creates a loading task that starts its loading state and hands itself to the
 * friends provider as the result listener, along with a handler on the calling thread's looper.
 * The task's callback toasts any error and ends the loading state. Subclasses supply the social
 * network login, image display, page handling and profile display.
 */
package com.jalsalix.plusgps.running.friends.find;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.running.ExceptionManager;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.gui.LoadingTask;
import com.jalsalix.plusgps.running.gui.NikePlusFragmentPagerAdapter;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * FindFriendsActivity
 * Logic for the Find friends page
 */
public abstract class FindFriendsActivity extends Activity {
	
	private final static String TAG = FindFriendsActivity.class.getSimpleName();
	/**
	 * Callback handed to connectToFacebook that receives whether the connection succeeded; the
	 * social network page loads friends only on true.
	 */
	public interface ConnectedToFacebookListener {
		void handleConnctedToFacebook(boolean connectedToFacebook);
	}
	
    /**
     * Pages shown by the pager, in order; filled once in onCreate and passed to the pager adapter.
     */
    protected ArrayList<Fragment> fragments;
    public ViewPager viewPager;
    public NikePlusFragmentPagerAdapter pagerAdapter;
    /**
     * Kept as fields so the activity can reach the pages directly, as rejectFriendInvite does with
     * the users page.
     */
    protected  FindFriendsFacebook findFriendsFacebook;
    protected FindFriendsContacts findFriendsContacts;
    protected FindFriendsNike findFriendsNike;
    

    /**
     * Get the user's information
     * @return user
     */
    
    public User getUser_2() {
        return null;
    }

    
    /**
     * Connect to facebook
     * @param connectedToFacebookListener
     */
    public abstract void connectToFacebook(ConnectedToFacebookListener connectedToFacebookListener);
    
    /**
     * Is the user connected to facebook
     * @return boolean is connected
     */
    public abstract boolean isConnectedToFacebook();

    public abstract void displayFriendImage(String friendImageUrl, ImageView imageView, boolean fromMemoryCache);

    protected abstract void handleViewPagerPageSelected(int newPage);
    protected abstract void showUserProfile(UserContact user);

    /**
     * The base version does nothing; onCreate calls it with the page label.
     */
    protected void track(String label) {
        return;
    }

    /**
     * Get the friends provider
     */
    
    public UserFriendsProvider getFriendsProvider() {
        // The base version returns null. Every task, lookup and DB update below reaches the
        // friends provider through this method, so those paths rely on a subclass returning a real
        // provider.
        return null;
    }

    
    /**
	 * Send an invite to the given contact to be a nike+ friend.
	 * 
	 * @param nonFriend
	 */
    
	public void sendNikeInvite(UserContact nonFriend)
	{
		// The task's execute does nothing for a null contact, so in that case neither the loading
		// state nor the request starts.
		SendNikeInviteTask task = new SendNikeInviteTask(this); 
		task.setNonFriend(nonFriend);
		task.execute();
	}
	
	/**
	 * Send an invitation to the given contact to use nike+ using the given message.
	 * @param nonFriend
	 * @param message
	 */
	public void sendExternalInvite(UserContact nonFriend, String message)
	{
		SendExternalInviteTask task = new SendExternalInviteTask(this); 
		task.setNonFriend(nonFriend);
		task.setMessage(message);
		task.execute();
	}
	
	/**
	 * Task to send an invitation to the given contact to be a friend.
	 */
	private class SendNikeInviteTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<Boolean> {
		
		private UserContact nonFriend;
		
		public void setNonFriend(UserContact nonFriend) {
			this.nonFriend = nonFriend;
		}
		
		public SendNikeInviteTask(Activity activity) {
			super(activity);
		}
		
		@Override
		public void execute() {
			if (nonFriend != null) {
				// The loading state starts before the request so the callback's onPostExecute has
				// a started state to end. The handler wraps the calling thread's looper for the
				// provider to deliver the result on.
				super.execute();
				FindFriendsActivity.this.getFriendsProvider().sendNikeInvite(nonFriend, this, new Handler(Looper.myLooper()));
			}
		}

		@Override
		public void handleRequestListener(RequestResponse<Boolean> requestResponse) {
			// On failure the exception message is logged and a generic invitation error is
			// toasted; onPostExecute runs either way to end the loading state.
			if (!requestResponse.isOk()) {
				Log.d(TAG, requestResponse.exception.getMessage());
				ExceptionManager.toastKnownError(FindFriendsActivity.this.getBaseContext(), R.string.error_friend_invitation);
			}
			onPostExecute();
		}
	}
	
	
	/**
	 * Task to send an invitation to the given contact to use nike+ using the given message.
	 */
	private class SendExternalInviteTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<Boolean> {
		
		private UserContact nonFriend;
		private String message;
				
		public void setNonFriend(UserContact nonFriend) {
			this.nonFriend = nonFriend;
		}

		public void setMessage(String message) {
			this.message = message;
		}
		
		public SendExternalInviteTask(Activity activity) {
			super(activity);
		}
		
		@Override
		public void execute() {
			// Both a contact and a non-empty message are required. For example, an empty message
			// makes execute return without starting the loading state or sending anything.
			if (nonFriend != null && message != null && !message.equals("")) {
				super.execute();
				FindFriendsActivity.this.getFriendsProvider().sendExternalInvite(nonFriend, message, this, new Handler(Looper.myLooper()));
			}
		}

		@Override
		public void handleRequestListener(RequestResponse<Boolean> requestResponse) {
			if (!requestResponse.isOk()) {
				Log.d(TAG,
						requestResponse.exception.getMessage());
				ExceptionManager.toastKnownError(FindFriendsActivity.this.getBaseContext(),
						R.string.error_friend_invitation);
			}
			onPostExecute();
		}
	}

	/**
	 * Add the invited contact to the DB or update it there.
	 * @param nonFriend
	 */
	protected void addOrUpdateFriendWhenInvitedToDB(UserContact nonFriend){
		// Delegates straight to the provider; no task or loading state is involved.
		getFriendsProvider().addOrUpdateFriendWhenInvitedToDB(nonFriend);
	}
	
	/**
	 * Accept a friend invite.
	 * @param userContact
	 */
	public void acceptFriendInvite(UserContact userContact) {
		AcceptFriendInviteTask task = new AcceptFriendInviteTask(this);
		// The invitation is looked up from the contact; if none is found, the task's execute skips
		// the request.
		FriendInvitation friendInvite = getFriendsProvider().getFriendInvitationFromUserContact(userContact);
		task.setFriendInvite(friendInvite);
		task.execute();
	}
	
    /**
     * Reject a friend invite from the given contact.
     * @param userContact
     */
	public void rejectFriendInvite(UserContact userContact) {
		FriendInvitation friendInvite = getFriendsProvider().getFriendInvitationFromUserContact(userContact);
		
		// Rejecting here only tells the users page which inviter contact id to drop; no request is
		// sent from this method.
		findFriendsNike.handleFriendInviteRejected(friendInvite.getInviter().getContactId());
	}
	
	/**
	 * Task to accept an invitation to the given contact to be a friend.
	 */
	private class AcceptFriendInviteTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<Boolean> {
		
		private FriendInvitation friendInvite;
		
		public void setFriendInvite(FriendInvitation friendInvite) {
			this.friendInvite = friendInvite;
		}
		
		public AcceptFriendInviteTask(Activity activity) {
			super(activity);
		}
		
		@Override
		public void execute() {
			if (friendInvite != null) {
				super.execute();
				FindFriendsActivity.this.getFriendsProvider().acceptFriendInvite(friendInvite, this, new Handler(Looper.myLooper()));
			}
		}

		@Override
		public void handleRequestListener(RequestResponse<Boolean> requestResponse) {
			// The result is logged before success is checked. On failure the toast tells the
			// offline case apart from other failures.
			Log.d(TAG, "is friend invite accepted: " + requestResponse.result);
			
			if(!requestResponse.isOk())
			{
				if(!Connectivity.isConnected(FindFriendsActivity.this))
				{
					 ExceptionManager.toastKnownError(FindFriendsActivity.this.getBaseContext(), R.string.error_offline);
				}
				else
				{
					ExceptionManager.toastKnownError(FindFriendsActivity.this.getBaseContext(), R.string.error_friend_invitation );
				}
			}
			
			onPostExecute();
		}
	}
	
	/**
	 * Task to reject an invitation to the given contact to be a friend.
	 */
	private class RejectFriendInviteTask extends LoadingTask implements RequestExecutor.RequestExecutorListener<Boolean> {
		
		/**
		 * Same flow as the accept task, but it calls rejectFriendInvite and, when online, toasts
		 * the rejected-invitation error text.
		 */
		private FriendInvitation friendInvite;
		
		public void setFriendInvite(FriendInvitation friendInvite) {
			this.friendInvite = friendInvite;
		}
		
		public RejectFriendInviteTask(Activity activity) {
			super(activity);
		}
		
		@Override
		public void execute() {
			if (friendInvite != null) {
				super.execute();
				FindFriendsActivity.this.getFriendsProvider().rejectFriendInvite(friendInvite, this, new Handler(Looper.myLooper()));
			}
		}

		@Override
		public void handleRequestListener(RequestResponse<Boolean> requestResponse) {
			
			Log.d(TAG, "is friend invite rejected: " + requestResponse.result);
			
			if(!requestResponse.isOk())
			{
				if(!Connectivity.isConnected(FindFriendsActivity.this))
				{
					 ExceptionManager.toastKnownError(FindFriendsActivity.this.getBaseContext(), R.string.error_offline);
				}
				else
				{
					ExceptionManager.toastKnownError(FindFriendsActivity.this.getBaseContext(), R.string.error_friend_invitation_rejected );
				}
			}
			
			onPostExecute();
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before findViewById can find the pager below.
        setContentView(R.layout.find_friends);

        Log.d( TAG, "onCreate" );

        fragments = new ArrayList<Fragment>();
        
        // All three pages are created, but only those added to the list are shown.
        findFriendsFacebook = new FindFriendsFacebook();
        findFriendsContacts = new FindFriendsContacts();
        findFriendsNike = new FindFriendsNike();
        
       
        // The social network page is left out under the simplified Chinese locale or when the
        // social provider says the network cannot be connected. The contacts page then becomes
        // position 0, so positions passed to handleViewPagerPageSelected shift by one.
        if(!Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) && SocialProvider.getInstance(this).isConnectable(SocialNetwork.FACEBOOK))
        {
        	fragments.add(findFriendsFacebook);
        }
        fragments.add(findFriendsContacts);
        fragments.add(findFriendsNike);
              
        viewPager = (ViewPager) findViewById(R.id.pager);
        // viewPager must be found first, because initViewPager uses it immediately.
        initViewPager();

        track("friends>find");
	}
	
    private void initViewPager() {
        // The adapter takes the page list built in onCreate, so all pages must be added before
        // this call.
        pagerAdapter = new NikePlusFragmentPagerAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

            @Override
            public void onPageSelected(int position) {
                // Only page selection is forwarded; the scroll callbacks are left empty.
                handleViewPagerPageSelected(position);
            }
        };

        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start and stop are reported to the analytics helper from the matching lifecycle
        // callbacks.
        NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
    }
    
}
