/*
 * Shows one invited player's name and avatar in the invitation list; GamesInviteActivity creates
 * one per listed player in code and passes a null AttributeSet.
 */
package com.jalsalix.plusgps.running.games.invite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.ImageManager;

public class GamesInviteOpponentItem extends LinearLayout {

	private ImageManager imageManager;
	private TextView username;
	private ImageView userphoto;

	public GamesInviteOpponentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageManager = ImageManager.getInstance(context);
		inflate(context, R.layout.games_invite_opponent_item, this);
		username = (TextView) findViewById(R.id.invite_opponent_user_name);
		userphoto = (ImageView) findViewById(R.id.invite_opponent_user_photo);
	}
	

	public void update(String user, String photoUrl) {
		setUserName(user);
		setUserPhoto(photoUrl);
	}

	
	private void setUserName(String user) {
		// The name is shown exactly as given, with no case change, unlike the head-to-head header.
		username.setText(user);
	}
	
	private void setUserPhoto(String photoUrl) {
		// The avatar is loaded through ImageManager, with R.drawable.avatar as the placeholder
		// while loading or when no image is available.
		imageManager.displayImage(photoUrl, userphoto, R.drawable.avatar);
	}
	
	
}
