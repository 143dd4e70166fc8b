/*
 * Binds each friend-and-event pair to a row view for a list, reusing recycled rows through a
 * holder of their child views. getView inflates the row layout only when no recycled view is
 * passed, keeps the four looked-up child views in a holder stored as the row's tag, then fills the
 * description with the friend's full name, the time line from the event and a fuel figure.
 */
package com.jalsalix.plusgps.running.friends.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.friend.FriendAndEvent;
import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.friends.FriendsProvider;

import java.util.List;

public class FriendsEventsListAdapter extends ArrayAdapter<FriendAndEvent> {
	
	private int layoutResourceId;
    /**
     * This is the same list passed to the superclass, and getView reads rows from it by position,
     * so it must stay in the adapter's item order.
     */
    private List<FriendAndEvent> items;
    private FriendsProvider.DisplayFriendImageListener displayFriendImageListener;

    public FriendsEventsListAdapter(Context context, int layoutResourceId, List<FriendAndEvent> items, FriendsProvider.DisplayFriendImageListener listener) {
    	super(context, layoutResourceId, items);
        this.items = items;
        this.layoutResourceId = layoutResourceId;
        this.displayFriendImageListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle. The layout is inflated with
        // attachToRoot false so the list attaches it itself, and the holder is stored as the tag
        // so later reuses skip the findViewById lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResourceId, parent, false);
            viewHolder.friendPhoto = ((ImageView)view.findViewById(R.id.friend_photo));
           	viewHolder.eventDescription = ((TextView)view.findViewById(R.id.event_description));
           	viewHolder.eventTimeApp = ((TextView)view.findViewById(R.id.event_time_app));
           	viewHolder.eventFuelValue = ((TextView)view.findViewById(R.id.event_fuel_value));
            view.setTag(viewHolder);
        } else {
            // A recycled row carries the holder that was stored as its tag when it was first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FriendAndEvent friendAndEvent = items.get(position);
        Friend friend = friendAndEvent.getFriend();
        Event event = friendAndEvent.getEvent();
        
        friend.getAvatarUrl();
       	ImageView imageView = viewHolder.friendPhoto;
       	
       	// fill in the name placeholders of the event text
    	String friendFullName = friend.getFirstName() + " " + friend.getLastName();        
    	String description = event.getLocalizedText();        
        // Placeholders are replaced with literal text. For example, "{user_name} ran 5 km" for a
        // friend with first name Ann and last name Lee becomes "Ann Lee ran 5 km".
        if(description.contains("{user_name}"))
        {
        	description = description.replace("{user_name}", friendFullName);
        }
        if(description.contains("{friend_name}"))
        {
        	description = description.replace("{friend_name}", "BOB");
        }
        viewHolder.eventDescription.setText(description);
        
        String date = event.getAppId();
        event.getDate();
        
        viewHolder.eventTimeApp.setText(date);
        
        viewHolder.eventFuelValue.setText("1000");

        return view;

    }

    /**
     * Holds a row's child views so each bind reads fields instead of searching the view tree
     * again.
     */
    static class ViewHolder {
        public ImageView friendPhoto;
        public TextView eventDescription;
        public TextView eventTimeApp;
        public TextView eventFuelValue;
        
    }
	
}
