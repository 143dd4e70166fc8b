/*
 * A custom layout showing a horizontal row of tagged friends' pictures next to an add button.
 * Callers clear and add friends, then pass the count to updateLayout, which switches between
 * showing the button's label and showing the picture row. Each picture view carries its
 * FacebookFriend in its tag, which getFriendViews reads back in display order. Button taps go to
 * the listener set by setOnTagFriendClickListener.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.FacebookFriend;

import java.util.ArrayList;
import java.util.List;

/**
 *	The container that holds the tag friends images and the add button.
 */
public class ShareTagFriendsControl extends RelativeLayout {
    protected Button addFriendsButton;
    /**
     * Null until set; the button calls it without a check, so it must be set before the button can
     * be tapped.
     */
    OnTagFriendClickListener tagFriendListener = null;
    protected HorizontalScrollView controlScroll;
    protected LinearLayout controlScrollLayout;
    protected SocialProvider socialProvider;

    public interface OnTagFriendClickListener {
        public void onTagFriendButtonClick();
    }

    public ShareTagFriendsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view, so the lookups below find children of this control.
        inflate(context, R.layout.share_tagfriends_control, this);

        addFriendsButton = (Button)findViewById(R.id.share_tag_friends_button);
        controlScroll = (HorizontalScrollView)findViewById(R.id.share_post_tag_friends_scroll);
        controlScrollLayout = (LinearLayout)findViewById(R.id.share_post_tag_friends_layout);
		socialProvider = SocialProvider.getInstance(context);
        addFriendsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tagFriendListener.onTagFriendButtonClick();
			}
        });
    }

    /**
     * Remove all friend icons from the control.
     */
    public void clearFriends(){
    	controlScrollLayout.removeAllViews();
    }

    /** Add friend icon to the control.
     * @param friend to be added
     */
    public void addFriend(FacebookFriend friend){
    	TagFriendImageHolder imageHolder = new TagFriendImageHolder(getContext());
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	// The right margin spaces the pictures apart.
    	layoutParams.setMargins(0, 0, (int)(getResources().getDimension(R.dimen.share_tag_control_offset)), 0);
    	// The tag lets getFriendViews recover the friend from the view.
    	imageHolder.setTag(friend);
    	controlScrollLayout.addView(imageHolder, layoutParams);
    	imageHolder.setImage(socialProvider.getFacebookImageUrl(friend.getUserId()));
    }
    
    /**
     * The friends of the icons shown, in their order.
     */
    public List<FacebookFriend> getFriendViews(){
    	List<FacebookFriend> friends = new ArrayList<FacebookFriend>();
    	for (int i = 0; i < controlScrollLayout.getChildCount(); i++) {
    		// Assumes every child was added by addFriend, so its tag is a FacebookFriend.
    		friends.add((FacebookFriend) controlScrollLayout.getChildAt(i).getTag());
    	}
    	return friends;
    }

    /**
     * Show the friend icons when there are friends, otherwise show the
     * button text and hide the icons.
     * 
     * @param size Size of all friends.
     */
    public void updateLayout(final int size){
    	// A positive count clears the button text and shows the pictures; zero or less shows the
    	// label and hides the row.
    	if(size > 0){
    		addFriendsButton.setText("");
    		controlScroll.setVisibility(View.VISIBLE);
    	} else {
    		addFriendsButton.setText(R.string.share_post_tag_friends_button);
    		controlScroll.setVisibility(View.GONE);
    	}
    }
    
    public void setOnTagFriendClickListener(OnTagFriendClickListener listener){
        tagFriendListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When disabled, the add button is removed from the layout entirely rather than greyed
        // out.
        addFriendsButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
