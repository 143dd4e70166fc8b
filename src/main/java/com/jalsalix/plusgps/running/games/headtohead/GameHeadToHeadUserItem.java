/*
 * Shows one player's name and avatar in the head-to-head header; update takes the display name and
 * photo URL and passes them to the two private setters.
 */
package com.jalsalix.plusgps.running.games.headtohead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.ImageManager;

import java.util.Locale;

public class GameHeadToHeadUserItem extends LinearLayout {

	private ImageManager imageManager;
	private TextView username;
	private ImageView userphoto;

	public GameHeadToHeadUserItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageManager = ImageManager.getInstance(context);
		inflate(context, R.layout.game_head_to_head_user_item, this);
		username = (TextView) findViewById(R.id.h2h_user_name);
		userphoto = (ImageView) findViewById(R.id.h2h_user_photo);
	}
	

	public void update(String user, String photoUrl) {
		setUserName(user);
		setUserPhoto(photoUrl);
	}

	
	private void setUserName(String user) {
		// The name is uppercased with the device's default locale, so the letters shown can vary
		// by locale; a null name throws here.
		username.setText(user.toUpperCase(Locale.getDefault()));
	}
	
	private void setUserPhoto(String photoUrl) {
		// ImageManager loads the URL into the photo view, with R.drawable.avatar as the
		// placeholder image.
		imageManager.displayImage(photoUrl, userphoto, R.drawable.avatar);
	}
	
	
}
