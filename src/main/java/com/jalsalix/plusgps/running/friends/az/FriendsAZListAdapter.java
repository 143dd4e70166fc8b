/*
 * Backs a list made of four row kinds kept in one untyped list: a request header at position 0,
 * one row per pending invite at positions 1 to n, an add-more-friends button, then friends sorted
 * by name. The type of each row is computed only from its position and the size of inviteSet, so
 * items and inviteSet must change together, and callers must add rows in that order. getView
 * inflates one layout per type and caches its children in a ViewHolder. It then fills in names,
 * location, activity icons and the avatar through the listener, and passes accept, decline and
 * add-more clicks to the owning fragment.
 */
package com.jalsalix.plusgps.running.friends.az;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.fragment.UserFriendsFragment;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.friends.FriendsProvider;
import com.jalsalix.plusgps.running.profile.model.NikeActivityType;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FriendsAZListAdapter extends BaseAdapter {

	private static final String TAG = FriendsAZListAdapter.class.getSimpleName();
	
	/**
	 * The values 0 to 3 fit the range that getViewTypeCount, which returns 4, makes valid for row
	 * types.
	 */
	private static final int TYPE_NIKE_FRIEND = 0;
	private static final int TYPE_FRIEND_INVITE = 1;
	private static final int TYPE_FRIEND_INVITE_HEADER = 2;
	private static final int TYPE_ADD_MORE_FRIENDS_BTN = 3;
	
	/**
	 * Header and button rows are plain placeholder Objects; only invite and friend rows hold
	 * UserContact values.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	/**
	 * Shared by all getView calls. Each row sets it before its avatar is requested.
	 */
	private boolean isFriendMe = false;
	
	private LayoutInflater inflater;
	private FriendsProvider.DisplayFriendImageListener displayFriendImageListener;
	UserFriendsFragment userFriendsFragment;
	
	/**
	 * Holds the friend ids of pending invites; its size sets the length of the invite section.
	 * Being a set, a repeated id is counted only once.
	 */
	private TreeSet inviteSet = new TreeSet();
	
	private List<UserContact> friendList = new ArrayList<UserContact>();
	
	/**
	 * Orders contacts by getContactName, ignoring case, so "anna Lee" sorts before "Bob Ray".
	 */
	private Comparator alphabeticalComparator = new Comparator() {
	    public int compare(Object o1, Object o2) {
	    	UserContact contact1 = (UserContact)o1;
	    	UserContact contact2 = (UserContact)o2;
	    	String name1 = getContactName(contact1);
	    	String name2 = getContactName(contact2);
	        return name1.compareToIgnoreCase(name2);
	    }
	};
	
	public FriendsAZListAdapter(UserFriendsFragment userFriendsFragment, LayoutInflater inflater, FriendsProvider.DisplayFriendImageListener listener) {
		this.userFriendsFragment = userFriendsFragment;
		this.inflater = inflater;
		displayFriendImageListener = listener;
	}
	
	/**
	 * Must be called before any invite is added, so that the header lands at index 0.
	 */
	public void addInviteHeaderItem() {
		items.add( new Object() );
		notifyDataSetChanged();
	}
	public void addInviteItem(final UserContact inviter) {
		items.add( inviter );
		inviteSet.add( inviter.getFriendId() );
		notifyDataSetChanged();
	}
	
	public void addAddMoreFriendsBtnRow() {
		items.add( new Object() );
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the invite row into a new contact marked as a friend. It then strips every friend
	 * row, appends the copy to the friend list and re-adds the whole list, so the new friend is
	 * sorted into place.
	 */
	public void addNikeFriendItemFromFriendInvite(String friendId) {
		int position = getInviteItemPositionById(friendId);
		UserContact contact = (UserContact)items.get(position);
		
		UserContact tempContact = new UserContact (contact.getFriendId (),null,contact.getDisplayName(),contact.getFirstName(),contact.getLastName(), null, contact.getAvatarUrl(), null, contact.getPrivacyLevel());
		tempContact.setFriendState(UserContact.FriendState.FRIEND);
		tempContact.setIsNike(true);
		removeAllNikeFriendItems();
		friendList.add(tempContact);
		addAllNikeFriendItems(friendList);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps a reference to the caller's list and sorts it in place, so the caller sees the new
	 * order, and later additions go into that same list.
	 */
	public void addAllNikeFriendItems(List<UserContact> friendList) {
		this.friendList = friendList;
		// Before adding item we need to sort it, since its based on A - Z
		Collections.sort(this.friendList, alphabeticalComparator);
		items.addAll(this.friendList );
		notifyDataSetChanged();
	}
	
	/**
	 * Finds the first friend row. With no invites it is index 1, just after the button at 0. With
	 * n invites it is n + 2, so 3 invites gives 5. The loop then removes the element at that index
	 * once for each row in the tail.
	 */
	public void removeAllNikeFriendItems() {
		int index = 1;
		if (inviteSet.size ()>0) {
			// we have to account the space for: TYPE_FRIEND_INVITE_HEADER, TYPE_FRIEND_INVITE list items, TYPE_ADD_MORE_FRIENDS_BTN
			index += inviteSet.size() + 1;
		}
		int size = items.size();
		for (int i=index; i<size; i++) {
			items.remove( items.get(index) );
		}
				
		notifyDataSetChanged();
	}
	
	/**
	 * Assumes the header is at index 0, which holds only while the invite section exists.
	 */
	public void removeInviteHeaderItem() {
		items.remove(0);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Once the last invite is gone the header is removed too, so the button moves to position 0,
	 * which is where getItemViewType places it when inviteSet is empty.
	 */
	public void removeInviteItem(String friendId) {
		int position = getInviteItemPositionById(friendId);
		items.remove(position);
		inviteSet.remove(friendId);
		if (inviteSet.size () <= 0) {
			removeInviteHeaderItem();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Searches only positions 1 to n of the invite section and returns -1 when no id matches.
	 */
	public int getInviteItemPositionById(String friendId) {
		for (int i=1; i<=inviteSet.size (); i++) {			
			UserContact contact = (UserContact)items.get(i);
			if (contact.getFriendId().equals(friendId)) 
				return i;
		}
		
		return -1;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ids are positions, so a row's id changes whenever rows before it are added or
		// removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
        return 4;
    }
	
	/**
	 * With 2 invites: 0 is the header, 1 and 2 are invites, 3 is the button, and 4 onward are
	 * friends. With none: 0 is the button and every later row is a friend.
	 */
	@Override
	public int getItemViewType(int position) {
		if (inviteSet.size() > 0) {
			if (position==0) {
				Log.d(TAG, "position: " + position + ", type: TYPE_FRIEND_INVITE_HEADER");
				return TYPE_FRIEND_INVITE_HEADER;
			} else {
				for (int i=1; i<=inviteSet.size (); i++) {
					if (position == i) {
						Log.d(TAG, "position: " + position + ", type: TYPE_FRIEND_INVITE");
						return TYPE_FRIEND_INVITE;
					}
				}
			}
		}
		
		int size = (inviteSet.size() > 0) ? inviteSet.size() + 1 : 0;
		if (position == size) {
			Log.d(TAG, "position: " + position + ", type: TYPE_ADD_MORE_FRIENDS_BTN");
			return TYPE_ADD_MORE_FRIENDS_BTN;
		} else {
			Log.d(TAG, "position: " + position + ", type: TYPE_NIKE_FRIEND");
			return TYPE_NIKE_FRIEND;
		}
	}

	static class ViewHolder {
        public TextView friendName;
        public TextView friendLocation;
        public ImageView friendPhoto;
        public ImageView friendFuelIcon;
        public ImageView friendRunningIcon;
        public ImageView friendBasketballIcon;
        public ImageView friendTrainingIcon;
        
        public ImageButton acceptInviteBtn;
        public ImageButton declineInviteBtn;
        public TextView numOfFriendRequests;
        public RelativeLayout addMoreBtnLayout;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end of items get a null view.
		View view = null;
		ViewHolder holder;
		if (position < items.size ()) {
			int type = getItemViewType(position);
			// The list hands back a recycled view only for the same row type, so the holder in its
			// tag has the fields this type needs.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
		        case TYPE_NIKE_FRIEND:
		            convertView = inflater.inflate(R.layout.friends_az_list_item, parent, false);
		            holder.friendPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
				    holder.friendName = (TextView) convertView.findViewById(R.id.friend_name);
				    holder.friendLocation = (TextView) convertView.findViewById (R.id.friend_location);
				    holder.friendFuelIcon = (ImageView) convertView.findViewById(R.id.friend_fuel_icon);
				    holder.friendRunningIcon = (ImageView) convertView.findViewById(R.id.friend_running_icon);
				    holder.friendBasketballIcon = (ImageView) convertView.findViewById(R.id.friend_basketball_icon);
				    holder.friendTrainingIcon = (ImageView) convertView.findViewById(R.id.friend_training_icon);
		            break;
		        case TYPE_FRIEND_INVITE:
		        	convertView = inflater.inflate(R.layout.friends_az_invite_list_item, parent, false);
		        	holder.friendPhoto = (ImageView) convertView.findViewById(R.id.friend_photo);
				    holder.friendName = (TextView) convertView.findViewById(R.id.friend_name);
				    holder.friendLocation = (TextView) convertView.findViewById (R.id.friend_location);
				    holder.acceptInviteBtn = (ImageButton) convertView.findViewById (R.id.accept_invite_btn);
				    holder.declineInviteBtn = (ImageButton) convertView.findViewById (R.id.decline_invite_btn);
		        	break;
		        case TYPE_FRIEND_INVITE_HEADER:
		        	convertView = inflater.inflate(R.layout.friends_az_invite_list_header, parent, false);
		        	holder.numOfFriendRequests = (TextView) convertView.findViewById(R.id.num_of_requests);
		        	break;
		        case TYPE_ADD_MORE_FRIENDS_BTN:
		        	convertView = inflater.inflate(R.layout.friends_az_add_more_btn, parent, false);
		        	holder.addMoreBtnLayout = (RelativeLayout) convertView.findViewById(R.id.az_addmorebutton);
		        	break;
		        }

				convertView.setTag(holder);
				view = convertView;
			} else {
				holder = (ViewHolder)convertView.getTag();
				view = convertView;
			}
			
			String avatarUrl = null;
			String displayName = null;
			String location = null;
			// Fields a type does not fill stay null in its holder. The shared steps after the
			// switch test for null, so header and button rows skip them.
			switch (type) {
			
			case TYPE_NIKE_FRIEND:
				final UserContact friend = (UserContact) items.get(position);
				isFriendMe = friend.getIsMe();
				avatarUrl = friend.getAvatarUrl();
				displayName = friend.getAppDisplayName(false);
				location = friend.getLocation();
				
				Set<String> activities = friend.getActivities();
				// Every icon is hidden first because a recycled row may still show the icons of
				// its previous contact. Only icons whose activity code matches are shown again.
				holder.friendFuelIcon.setVisibility(View.GONE);
				holder.friendRunningIcon.setVisibility(View.GONE);
				holder.friendBasketballIcon.setVisibility(View.GONE);
				holder.friendTrainingIcon.setVisibility(View.GONE);
				if ( activities != null ) {
					for (String activity : activities) {
						if (activity.equals(NikeActivityType.BASKETBALL.code)) {
							holder.friendBasketballIcon.setVisibility(View.VISIBLE);
						} else if (activity.equals(NikeActivityType.FUELBAND.code)) {
							holder.friendFuelIcon.setVisibility(View.VISIBLE);
						} else if (activity.equals(NikeActivityType.RUNNING.code)) {
							holder.friendRunningIcon.setVisibility(View.VISIBLE);
						} else if (activity.equals(NikeActivityType.TRAINING.code)) {
							holder.friendTrainingIcon.setVisibility(View.VISIBLE);
						}
					}
				} 
				break;
				
			case TYPE_FRIEND_INVITE:
				final UserContact inviter = (UserContact) items.get(position);
				isFriendMe = false;
				avatarUrl = inviter.getAvatarUrl();
				displayName = inviter.getAppDisplayName(false);
				
				final ImageButton acceptInviteBtn = holder.acceptInviteBtn;
				// Clickability is reset because a click on this recycled button earlier disabled
				// it to block repeat taps. Making it non-focusable keeps the list row itself able
				// to receive item clicks.
				acceptInviteBtn.setClickable(true);
				acceptInviteBtn.setFocusable(false);
				acceptInviteBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						acceptInviteBtn.setClickable(false);
						userFriendsFragment.acceptFriendInvite(inviter);
					}
				});
				
				final ImageButton declineInviteBtn = holder.declineInviteBtn;
				declineInviteBtn.setClickable(true);
				declineInviteBtn.setFocusable(false);
				declineInviteBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						declineInviteBtn.setClickable(false);
						userFriendsFragment.rejectFriendInvite(inviter);
					}
				});
				
				break;
			case TYPE_FRIEND_INVITE_HEADER:
				// The singular string is used only when there is exactly one invite. The count is
				// passed as a text format argument.
				int id = (inviteSet.size() == 1) ? R.string.friends_az_num_of_invites_singular: R.string.friends_az_num_of_invites_plural;
				holder.numOfFriendRequests.setText(userFriendsFragment.getString (id,  "" + inviteSet.size() ));
				break;
				
			case TYPE_ADD_MORE_FRIENDS_BTN:
				holder.addMoreBtnLayout.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						userFriendsFragment.startFindFriendsActivity();
					}
				});
				break;
			}
			
			if ( holder.friendPhoto != null ) {
				final ImageView friendView = holder.friendPhoto;
				// The placeholder avatar is set first so a recycled row does not keep an old photo
				// when the URL is empty or while the new image loads.
				friendView.setImageResource(R.drawable.avatar);
				
				if ( !TextUtils.isEmpty (avatarUrl )) {
					displayFriendImageListener.displayFriendImage(avatarUrl, friendView, isFriendMe);
				}
			}
			
			// An empty name clears the text so a recycled row does not keep the previous name.
			if ( holder.friendName != null && !TextUtils.isEmpty(displayName)) {
				holder.friendName.setText(displayName);
			} else if (holder.friendName != null) {
				holder.friendName.setText("");
			}
			
			if (holder.friendLocation != null) {
				// Invite rows never set location, so their location view is always hidden.
				if (TextUtils.isEmpty(location)) {
					holder.friendLocation.setVisibility(View.GONE);
				} else {
					holder.friendLocation.setText(location);
					holder.friendLocation.setVisibility(View.VISIBLE);
				}
			}
		} 	
		return view;
	}
	
	/**
	 * Gives "first last" only when both parts are non-null; otherwise it falls back to the display
	 * name. For example, first "Ana" with last null gives the display name instead of "Ana null".
	 */
	final String getContactName (UserContact contact) {
		String fullName = contact.getFirstName() + " " + contact.getLastName ();
		if (contact.getFirstName() == null || contact.getLastName() == null) {
			fullName = contact.getAppDisplayName(false);
		} 
		
		return fullName;
	}
	
}
