/*
 * Builds one row of the comments list. It inflates the comment item layout, shows the commenter's
 * name and text from the FacebookComment, and loads the avatar through ImageManager from a URL
 * that SocialProvider builds from the commenter's user id. CheersActivity calls setLastOne on the
 * final row so that only the rows between comments keep a divider.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.FacebookComment;
import com.jalsalix.plusgps.util.ImageManager;

public class CommentCheerRow extends LinearLayout {
	
	private ImageView avatar;
	private ImageView divider;
	private TextView nameTextView;
	private TextView commentTextView;
	private ImageManager imageManager;
    private SocialProvider socialProvider;

	public CommentCheerRow(Context context, FacebookComment comment) {
		super(context);
		
		inflate(context, R.layout.cheer_comment_item, this);
		
		avatar = (ImageView)findViewById(R.id.cheer_avatar);
		divider = (ImageView)findViewById(R.id.cheer_divider);
		nameTextView = (TextView)findViewById(R.id.cheer_name);
		commentTextView = (TextView)findViewById(R.id.cheer_comment);

		imageManager = ImageManager.getInstance(context);
        socialProvider = SocialProvider.getInstance(context);
        
        nameTextView.setText(comment.getName());
        commentTextView.setText(comment.getComment());
        
        imageManager.displayImage(socialProvider.getFacebookImageUrl(comment.getUserId()), avatar);
	}

	public void setLastOne() {
		divider.setVisibility(View.GONE);
	}
}
