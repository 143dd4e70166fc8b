/*
 * Shows one trophy's title, subtitle and image from values passed as Intent extras. start packs
 * the key, value, count and timestamp into the Intent, and onCreate reads them back and hands them
 * to the TrophyResourceHelper methods. Those methods only delegate to protected hooks whose
 * defaults show the key as text and give no image, so subclasses override the hooks, and the same
 * overrides serve any caller that uses this class as a helper.
 */
package com.jalsalix.plusgps.running.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.profile.rows.TrophyResourceHelper;

import java.util.Calendar;

public class ProfileTrophyDetailActivity extends Activity implements
		TrophyResourceHelper {
	/**
	 * Extra keys shared by start and onCreate; changing one side without the other makes onCreate
	 * read its defaults.
	 */
	public final static String TROPHY_KEY_EXTRA = "trophy_key_extra";
	public final static String TROPHY_VALUE_EXTRA = "trophy_value_extra";
	public final static String TROPHY_COUNT_EXTRA = "trophy_count_extra";
	public final static String TROPHY_TIMESTAMP_EXTRA = "trophy_timestamp_extra";
	
	private TextView txvwTitle;
	private TextView txvwSubtitle;
	private ImageView imgvwTrophy;
	private String trophyKey;
	private int trophyVal;
	
	/**
	 * The timestamp is in milliseconds, since onCreate feeds it to Calendar.setTimeInMillis.
	 */
	public static void start(Context context, String key, int value, int count, long timestamp) {
        Intent intent = new Intent(context, ProfileTrophyDetailActivity.class);
        intent.putExtra(TROPHY_KEY_EXTRA, key);
        intent.putExtra(TROPHY_VALUE_EXTRA, value);
        intent.putExtra(TROPHY_COUNT_EXTRA, count);
        intent.putExtra(TROPHY_TIMESTAMP_EXTRA, timestamp);

        context.startActivity(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_trophy_detail_activity);
		txvwTitle = (TextView) findViewById(R.id.ptda_txvw_title);
		txvwSubtitle = (TextView) findViewById(R.id.ptda_txvw_subtitle);
		imgvwTrophy = (ImageView) findViewById(R.id.ptda_imgvw);
		Intent intent = getIntent();
		// Missing extras fall back to defaults: a null key, a value and count of 0, and a
		// timestamp of 0, which puts the calendar at the start of the Unix epoch.
		if(intent != null) {
			String key = intent.getStringExtra(TROPHY_KEY_EXTRA);
			int value = intent.getIntExtra(TROPHY_VALUE_EXTRA, 0);
			int count = intent.getIntExtra(TROPHY_COUNT_EXTRA, 0);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(intent.getLongExtra(TROPHY_TIMESTAMP_EXTRA, 0l));

			txvwTitle.setText(this.getTitleForTrophy(key, value));
			txvwSubtitle.setText(this.getSubtitleForTrophy(key, value, count, cal));
			
			// getDrawable needs a real resource id, so the image is only set when
			// getTrophyImageId returns one.
			int drawableId = this.getTrophyImageId(key, value);
			if (drawableId != 0) {
				imgvwTrophy.setImageDrawable(getResources().getDrawable(drawableId));
			}
		}
	}
	
	public void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.profile_trophy_detail));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	/**
	 * Gets the trophy title.
	 * 
	 * @param type
	 * @param value
	 * @return Trophy Title
	 */
	@Override
	public String getTitleForTrophy(String type, int value) {
		return getTrophyTitle(type, value);
	}

	/**
	 * Hook behind getTitleForTrophy; overriding it changes the title both on this screen and for
	 * any caller using this activity as a TrophyResourceHelper.
	 */
	protected String getTrophyTitle(String type, int value) {
		// key by default
		return type;
	}

	/**
	 * Gets the trophy subtitle.
	 * 
	 * @param type
	 * @param value
	 * @param count
	 * @param date
	 * @return Trophy Subtitle
	 */
	@Override
	public String getSubtitleForTrophy(String type, int value, int count,
			Calendar date) {
		return getTrophySubtitle(type, value, count, date);
	}

	/**
	 * Hook behind getSubtitleForTrophy; this default ignores the value, count and date.
	 */
	protected String getTrophySubtitle(String type, int value, int timesAchieved,
			Calendar date) {
		// key by default
		return type;
	}

	/**
	 * Gets the trophy image.
	 * 
	 * @param type
	 * @param value
	 * @return Trophy Image ID
	 */
	@Override
	public int getImageForTrophy(String type, int value) {
		return getTrophyImageId(type, value);
	}
	
	/**
	 * Returning 0 means no image, which onCreate and callers of getImageForTrophy must check
	 * before loading a drawable.
	 */
	protected int getTrophyImageId(String type, int value) {
		return 0;
	}

	/**
	 * Checks if the trophy exists.
	 * 
	 * @param type
	 * @param value
	 * 
	 * @return true if trophy exists. False otherwise.
	 */
	@Override
	public boolean doesTrophyExist(String type, int value) {
		// This default reports every trophy as missing.
		return false;
	}
	
    @Override
    public void onStart() {
        super.onStart();
        NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
    }
	
}
