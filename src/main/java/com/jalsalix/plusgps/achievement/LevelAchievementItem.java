/*
 * Builds the celebration item shown when a distance level is reached. The record's value is read
 * as a level id, and that level supplies the milestone number, the text colour and the background.
 * The milestone is shown in kilometres with a rounded mile figure beside it, and long numbers get
 * a smaller font. A page view named after the level is tracked once the view is built.
 */
package com.jalsalix.plusgps.achievement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.activity.Record;
import com.jalsalix.plusgps.levels.LevelDrawables;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;

import java.util.Locale;

/**
 * <p/>
 * Handler class for displaying messages when user has reached specific distances
 */
public class LevelAchievementItem extends AchievementItem {

	private TextView descriptionText;

	private TextView titleText;
	private TextView valueTextView;
	private TextView kmTextView;
	private TextView valueMiTextView;
	private Drawable background;

	private TrackManager trackManager;

	public LevelAchievementItem(Context context, Record record) {
		super(context, record);

		inflate(context, R.layout.achievement_level_item, this);

		trackManager = TrackManager.getInstance(context);

		valueTextView = (TextView) findViewById(R.id.level_distance);
		kmTextView = (TextView) findViewById(R.id.level_kms);
		valueMiTextView = (TextView) findViewById(R.id.level_miles);
		titleText = (TextView) findViewById(R.id.level_celebration_title);
		descriptionText = (TextView) findViewById(R.id.level_celebration_description);

		titleText.setText(record.getTitle());
		descriptionText.setText(record.getDescription());

		// The record value carries the level id and is truncated to int before lookup. Only the
		// first milestone of the level is displayed.
		LevelType levelReached = LevelType.getById((int) record.getValue().value);
		String levelMilestoneString = String.valueOf(levelReached.milestones[0]);
		valueTextView.setText(levelMilestoneString);

		int digits = levelMilestoneString.length();
		// Each digit past three shrinks the text by 15% of its current size: 4 digits gives 85%
		// and 5 digits gives 70%.
		if (digits > 3) {
			float currentSize = valueTextView.getTextSize();
			float sizeIncrement = valueTextView.getTextSize() * (float) (digits - 3) * 15.0f / 100.0f;
			valueTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					currentSize - sizeIncrement);
		}

		// The same first milestone is converted from km to miles and rounded to zero decimals,
		// then shown in brackets.
		valueMiTextView.setText("("
				+ Utils.round(UnitValue.convert(Unit.km, levelReached.milestones[0], Unit.mi), 0)
				+ " "
				+ getResources().getString(R.string.measure_unit_miles2) + ")");

		// One colour from the level is applied to all five texts so they match the level
		// background.
		int textColor = getResources().getColor(levelReached.textColor);
		valueTextView.setTextColor(textColor);
		kmTextView.setTextColor(textColor);
		valueMiTextView.setTextColor(textColor);
		titleText.setTextColor(textColor);
		descriptionText.setTextColor(textColor);

		background = LevelDrawables.buildLevelBackground(getResources(), levelReached);

		// Locale.ENGLISH keeps the lowercased page name fixed whatever the device language, for
		// example avoiding the dotless i of Turkish.
		trackManager.trackPage("summary>achievement>" + levelReached.name().toLowerCase(Locale.ENGLISH));
	}

	@Override
	public Drawable getBackground() {
		// Returns the level background built in the constructor rather than the view's own
		// background.
		return this.background;
	}
}
