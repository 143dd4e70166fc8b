/*
 * Shows up to four friend avatars in fixed image slots and makes the whole row open the friends
 * list through the given NavigationListener. It also shows a side arrow when the list holds more
 * friends than there are slots. The layout is inflated once in the constructor, and buildView
 * fills it from a list whose items must all be FriendDataItem instances for the cast to succeed.
 */
package com.jalsalix.plusgps.running.profile.rows;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.profile.NavigationListener;
import com.jalsalix.plusgps.running.profile.model.DataItem;
import com.jalsalix.plusgps.running.profile.model.FriendDataItem;
import com.jalsalix.plusgps.util.ImageManager;

import java.util.List;

/**
 * Row representing a user's friends
 */
public class ProfileFriendsRow extends LinearLayout {

    /**
     * This is the number of avatar slots in the layout, and both the fill loop and the arrow check
     * use it.
     */
    private static final int NUMBER_OF_PHOTOS = 4;
    private ImageManager imageManager;

    public ProfileFriendsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.profile_row_friends, this);

        imageManager = ImageManager.getInstance(context);
    }

    public void buildView(List<DataItem> friendDataItems, final NavigationListener listener) {

        setVisibility(VISIBLE);
        for (int i = 0; i < friendDataItems.size() && i < NUMBER_OF_PHOTOS; i++) {
            FriendDataItem dataItem = (FriendDataItem) friendDataItems.get(i);
            // Slot ids are resolved by name, so the layout needs ids prf_friend0 to prf_friend3;
            // for example, index 2 looks up the id named prf_friend2.
            String resId = "prf_friend" + i;
            ImageView imgvwFriend = (ImageView) findViewById(getResources().getIdentifier(resId, "id", getContext().getPackageName()));
            imgvwFriend.setVisibility(VISIBLE);
            
            if (!TextUtils.isEmpty(dataItem.getAvatarUrl())) {
                // A friend with a null or empty avatar URL still gets a visible slot but no image
                // request.
                imageManager.displayImage(dataItem.getAvatarUrl().replace("LRG", "200"), imgvwFriend, R.drawable.profile_border);
            }
        }

        // if there are more than 4 friends, then show the arrow indicating we can view a full list
        if (friendDataItems.size() > NUMBER_OF_PHOTOS) {
            ImageView imgvwArrow = (ImageView)findViewById(R.id.prf_friend_side_arrow);
            imgvwArrow.setVisibility(VISIBLE);
        }
        
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.handleGotoFriendsList();
            }
        });
    }


}
