/*
 * Builds a list row for one achievement record. The constructor inflates the layout, loads the
 * pennant icon, then fills the value, title and description from the record. The value text is
 * formatted by record type, and the record name picks the top padding that places it on the
 * pennant. recycleBitmap releases the icon when the row is discarded, and getBackground supplies
 * the shared achievement backdrop.
 */
package com.jalsalix.plusgps.achievement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.activity.Record;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.AchievementTypes;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

/**
 * <p/>
 * Item view used to display an achievement item within a list. This item
 * contains a background pennant and relevant text information about the
 * accomplishment
 */
public class GenericAchievementItem extends AchievementItem {
    private ImageView pennantImage;
    private TextView descriptionText;
    private TextView titleText;
    private TextView valueTextView;

    private ProfileDao profileDao;

    public GenericAchievementItem(Context context, Record record) {
        super(context, record);

        inflate(context, R.layout.achievement_item, this);

        profileDao = ProfileDao.getInstance(context);

        pennantImage = (ImageView) findViewById(R.id.achievement_item_pennant_image);
        valueTextView = (TextView) findViewById(R.id.achievement_item_value_text);
        titleText = (TextView) findViewById(R.id.achievement_item_title_text);
        descriptionText = (TextView) findViewById(R.id.achievement_item_description_text);


        // An OutOfMemoryError while loading the icon is logged and swallowed, so the row still
        // shows its texts without the pennant.
        try {
            pennantImage.setImageResource(record.getIcon());
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "setImageResource ", e);
        }

        if (AchievementTypes.METRIC_TYPE_DISTANCE.code.equals(record.getRecordType())) {

            // Distance records whose name contains athenian get no value text here, so the view
            // keeps what the layout inflated.
            if (!record.getName().contains("athenian")) {
                // The distance is converted to the profile's distance unit and rounded to two
                // decimals. It is followed by the unit name with a capital first letter, shrunk
                // twice by nested small tags.
                valueTextView.setText(Html.fromHtml(Utils.roundTwoDecimals(
                        record.getValue().convertTo(profileDao.getDistanceUnit())) + " <small><small>"
                        + getFirstLetterUpperCase(ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit()))
                        + "</small></small>"));
            }

        } else if (AchievementTypes.METRIC_TYPE_TIME.code.equals(record.getRecordType())
                || AchievementTypes.METRIC_TYPE_MILLISEC.code.equals(record.getRecordType())) {
            // Time and millisecond records are both converted to minutes first, so one formatter
            // serves both.
            valueTextView.setText(Utils.formatMinutesToHour(record.getValue().convertTo(Unit.min)));

        } else if (AchievementTypes.METRIC_TYPE_CALORIES.code.equals(record.getRecordType())) {

            // The cast drops the fraction, so 250.9 calories shows as 250 followed by the short
            // unit.
            valueTextView.setText((int) record.getValue().value + getResources().getString(R.string.units_cal_short));
        } else {

            // Other record types show an empty value.
            valueTextView.setText("");
        }

        // scaledDensity turns the paddings below into pixels: with a scale of 2.0, 120 becomes 240
        // px.
        double scale = context.getResources().getDisplayMetrics().scaledDensity;

        // Names are tested in order, so a name holding both fastest and highmile gets 120. Names
        // matching neither keep the layout's padding.
        if (record.getName().contains("fastest") || record.getName().contains("marathon")) {
            valueTextView.setPadding(0, (int) (120 * scale), 0, 0);
        } else if (record.getName().contains("highmile")) {
            valueTextView.setPadding(0, (int) (140 * scale), 0, 0);
        }

        descriptionText.setText(record.getDescription());
        titleText.setText(record.getTitle());

    }

    /**
     * Capitalises only the first character. The text must be non-empty, since charAt(0) is read
     * unconditionally.
     */
    private String getFirstLetterUpperCase(String text) {
        return Character.valueOf(text.charAt(0)).toString().toUpperCase() + text.substring(1);
    }

    /**
     * Clearing the callback first stops the old drawable from holding a reference back to this
     * view.
     */
    public void recycleBitmap() {
        if (pennantImage.getDrawable() != null) {
            pennantImage.getDrawable().setCallback(null);
        }

        pennantImage.setImageDrawable(null);
    }

    @Override
    public Drawable getBackground() {

        // A new drawable is fetched from resources on each call instead of being stored.
        return getResources().getDrawable(R.drawable.achievements_background);
    }
}
