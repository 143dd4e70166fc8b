/*
 * Shows one trophy as a title, subtitle and icon inside an inflated layout whose views are found
 * once in the constructor. Callers set the content through either setTrophyData overload, and can
 * zero the inner layout's padding with resetPadding before reuse.
 */
package com.jalsalix.plusgps.running.profile.rows;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.ImageManager;

/**
 * The trophy earned by a user
 */
public class ProfileTrophy extends LinearLayout {

	private TextView txvwTitle;
	private TextView txvwSubtitle;
	private ImageView imgvwIcon;
	private ImageManager imageManager;

	public ProfileTrophy(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.profile_trophy, this);
		txvwTitle = (TextView)findViewById(R.id.prftrpy_txvw_title);
		txvwSubtitle = (TextView)findViewById(R.id.prftrpy_txvw_subtitle);
		imgvwIcon = (ImageView)findViewById(R.id.prftrpy_imgvw_icon);

		imageManager = ImageManager.getInstance(context);
	}

	/**
	 * Targets the inner prftrpy_main layout, not this view, so any padding set on the trophy view
	 * itself is left unchanged.
	 */
	public void resetPadding() {
		// hard code padding to 0 for the main layout
		findViewById(R.id.prftrpy_main).setPadding(0,0,0,0);
	}

	public void setTrophyData(String title, String subtitle, Bitmap image) {
        txvwTitle.setText(title);
        txvwSubtitle.setText(subtitle);
        imgvwIcon.setImageBitmap(image);
    }

	/**
	 * Turns the resource id into a bitmap through the shared ImageManager, then delegates to the
	 * bitmap overload.
	 */
	public void setTrophyData(String title, String subtitle, int imageResource) {
		setTrophyData(title, subtitle, imageManager.getBitmap(getContext(), imageResource));
	}

}
