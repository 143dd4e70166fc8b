/*
 * Turns the mixed header and friend rows built by ShareTagFriends into views, using two view types
 * so that ListView recycles header views only for headers and friend views only for friends. Each
 * new view keeps a ViewHolder in its tag, so the findViewById lookups run only when a view is
 * first inflated. Rows are read from the same list object the caller passed in, so changes the
 * caller makes to that list are seen here. The section index methods return fixed values.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.ListItem;
import com.jalsalix.plusgps.model.social.FacebookFriend;

import java.util.List;

/**
 * List adapter for displaying the list of users' friends to select from.
 */
public class ShareTagFriendsAdapter extends ArrayAdapter<ListItem> implements SectionIndexer {
	private static final String TAG = ShareTagFriendsAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private List<ListItem> items;

	/**
	 * Type ids must lie in the range 0 to getViewTypeCount() minus 1, as ListView requires.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	
	public ShareTagFriendsAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = objects;
	}
	
	@Override
	public int getItemViewType(final int position) {
		// An empty list reports the item type.
		if(items.size() == 0){return TYPE_ITEM;}
		return items.get(position).isHeader() ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}

    /**
     * Only the fields for its own type are set; a header holder leaves the friend fields null, and
     * the other way round.
     */
    static class ViewHolder {
        public TagFriendImageHolder friendImageHolder;
        public ImageView tickImage;
        public TextView friendName;
        public TextView headerText;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Positions past the end of the list yield a null view.
	    if(position < items.size()){
	        int type = getItemViewType(position);
	        ViewHolder holder;
	        if(convertView == null) {
	            holder = new ViewHolder();
	            switch (type) {
	                case TYPE_ITEM:
	                    convertView = inflater.inflate(R.layout.share_tag_friends_item, parent, false);
	                    holder.friendImageHolder = (TagFriendImageHolder)convertView.findViewById(R.id.share_tagfriends_item_image);
	                    holder.tickImage =  (ImageView)convertView.findViewById(R.id.share_tagfriends_item_tick);
	                    holder.friendName = (TextView)convertView.findViewById(R.id.share_tagfriends_item_text);
	                    break;
	                case TYPE_SEPARATOR:
	                    convertView = inflater.inflate(R.layout.share_tag_friends_header_item, parent, false);
	                    holder.headerText = (TextView)convertView.findViewById(R.id.share_tagfriends_header_title_text);
	                    break;
	            }
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	
	        if (items.get(position).isHeader()) {
	            TagFriendsHeader headerItem = (TagFriendsHeader)items.get(position);
	            // The null check on headerText also rejects a holder built for the other view
	            // type.
	            if(headerItem != null && holder.headerText != null) {
	            	holder.headerText.setText(headerItem.title);
	            }
	        } else {
	            TagFriendsItem itemItem = (TagFriendsItem)items.get(position);
	            if(itemItem != null && holder.friendName != null) {
					FacebookFriend friend = itemItem.getFriend();
					// The URL is the one populateList set for friends in the main section.
					holder.friendImageHolder.setImage(friend.getPhotoUrl());
					// Example: first name Ann and last name Lee become "Ann <b>Lee</b>", shown
					// with the last name in bold; because names pass through Html.fromHtml,
					// characters such as < in a name are read as markup.
					Spanned name = Html.fromHtml(friend.getFirstName() + " <b>" + friend.getLastName() + "</b>");
					holder.friendName.setText(name);
					// Visibility is set on every bind, because recycled views keep their previous
					// state.
					if(itemItem.isSelected){
						holder.tickImage.setVisibility(View.VISIBLE);
					} else {
						holder.tickImage.setVisibility(View.GONE);
					}
	            }
	        }
	    }else{
	        convertView = null;
	    }
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
