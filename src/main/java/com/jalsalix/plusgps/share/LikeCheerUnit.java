/*
 * Shows one Facebook like as an avatar loaded through ImageManager and a short name, for the likes
 * list in CheersActivity.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.FacebookLike;
import com.jalsalix.plusgps.util.ImageManager;

public class LikeCheerUnit extends LinearLayout {
	
	private ImageView avatar;
	private TextView nameHolder;
	private ImageManager imageManager;
    private SocialProvider socialProvider;

	public LikeCheerUnit(Context context, FacebookLike like) {
		super(context);
		
		inflate(context, R.layout.cheer_like_item, this);
		
		avatar = (ImageView)findViewById(R.id.cheer_avatar);

		nameHolder = (TextView)findViewById(R.id.cheer_name);
		
		imageManager = ImageManager.getInstance(context);
        socialProvider = SocialProvider.getInstance(context);
        
        imageManager.displayImage(socialProvider.getFacebookImageUrl(like.getUserId()), avatar);
        // Trimming and collapsing spaces turns "  Ann   Lee Smith " into "Ann Lee Smith". The
        // split gives three parts, and the tile shows "Ann L.". A single word shows getName as
        // given, untrimmed.
        String [] names = like.getName().trim().replaceAll(" +", " ").split(" ");
        if (names.length < 2) {
            nameHolder.setText(like.getName());
        }
        else {
            nameHolder.setText(names[0] + " " + names[1].charAt(0) + ".");
        }

	}
}
