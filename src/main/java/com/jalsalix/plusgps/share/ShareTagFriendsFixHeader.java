package com.jalsalix.plusgps.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.ListItem;

/**
 * Implementation of the fix header control. This item is shown at the top
 * of the list to allow user to see what group of people they are tagging.
 *  Only 1 instance is created and it's updated via the populate function.
 */
public class ShareTagFriendsFixHeader extends LinearLayout {

	/**
	 * These must match the strings the activity passes to populate. Any other value updates the
	 * fields but shows nothing.
	 */
	private static final String DIRECTION_UP = "up";
	private static final String DIRECTION_DOWN = "down";
	private LinearLayout layout;
	private TextView titleText;
	private TagFriendsHeader titleItem;
	private String title;
	private Animation animateIn;
    public ShareTagFriendsFixHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.share_tag_friends_header_item, this);
        layout = (LinearLayout)findViewById(R.id.share_tagfriends_header_title_layout);
        titleText = (TextView)findViewById(R.id.share_tagfriends_header_title_text);
        animateIn = AnimationUtils.loadAnimation(getContext(), R.anim.animate_in);
        // Overrides the animation resource's duration with 100 ms.
        animateIn.setDuration(100);
        layout.setBackgroundResource(R.drawable.activity_list_header_background);

        animateIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility and text are set when the animation starts, so the new title appears
                // as it slides in.
                setVisibility(VISIBLE);
                setData();
            }
        });
    }

    /**
     * Detach the animation listener.
     */
    public void destroy() {
       // After this, later animations no longer update the title.
       animateIn.setAnimationListener(null);
    }

    /**
     * Start the in animation.
     */
    private void startAnimateIn() {
        startAnimation(animateIn);
    }
    
    /**
     * Show the header and its data without animation.
     */
    private void startAnimateOut() {
    	// The "down" path shows the new title immediately, without animation.
    	setVisibility(VISIBLE);
    	setData();
    }

    public String getTitle(){
    	return title;
    }
    
    /**
     * Instigate animation and prepare data.
     * 
     * @param item The item that is to be shown in the column.
     * @param direction Animate in from top, or out of top.
     */
    public void populate(ListItem item, String direction) {
    	// item must be a TagFriendsHeader. The title is stored first because setData reads it when
    	// the animation starts.
    	titleItem = (TagFriendsHeader)item;
    	title = titleItem.title;

    	if(direction.equals(DIRECTION_UP)){
    		startAnimateIn();
    	}else if(direction.equals(DIRECTION_DOWN)){
    		startAnimateOut();
    	}
    }
    
    /**
     * Set title text.
     */
    final void setData() {
    	titleText.setText(title);
    }
}
