/*
 * Base view for one achievement page, carrying the Record it shows so the pager's activity can
 * read its name.
 */
package com.jalsalix.plusgps.achievement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.activity.Record;

public class AchievementItem extends RelativeLayout {
	protected static final String TAG = AchievementItem.class.getSimpleName();

	protected Record record;

	public AchievementItem(Context context, Record record) {
		super(context);
		this.record = record;
	}

	public Record getRecord() {
		return record;
	}

	/**
	 * Reports no background, so the activity's crossfade skips pages of this exact class.
	 */
	@Override
	public Drawable getBackground() {
		return null;
	}

}
