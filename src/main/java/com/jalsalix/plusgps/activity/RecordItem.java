/*
 * Shows one personal record as a title and a value inside an inflated layout. Time records appear
 * as formatted minutes. Distance records appear in the profile's distance unit with a small
 * capitalized unit name. Records whose name contains "fastest" or "marathon" keep the layout's own
 * title color and padding.
 */
package com.jalsalix.plusgps.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.util.Locale;

public class RecordItem extends LinearLayout {

    private static final String TAG = RecordItem.class.getSimpleName();
    private TextView recordTitle;
    private TextView recordValue;
    private ProfileDao profileDao;

    public RecordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The child views and ProfileDao are looked up here, so setRecord needs inflation to be
        // finished.
        super.onFinishInflate();

        this.recordTitle = (TextView) findViewById(R.id.record_description_text);
        this.recordValue = (TextView) findViewById(R.id.record_value_text);
        profileDao = ProfileDao.getInstance(getContext());

    }

    public void setRecord(Record actualRecord) {
        if (actualRecord.getName().contains("fastest") || actualRecord.getName().contains("marathon")) {

        } else {
            // Other records get the records title color and a top padding of 15 scaled pixels, for
            // example 30 px at scaledDensity 2.
            final double scale = getContext().getResources().getDisplayMetrics().scaledDensity;
            recordTitle.setTextColor(getResources().getColor(R.color.records_title_color));
            recordTitle.setPadding(0, (int) Math.round(15.0 * scale), 0, 0);
        }
        // The record icon becomes the background only when the layout has a record_main view.
        if (findViewById(R.id.record_main) != null) {
            findViewById(R.id.record_main).setBackgroundResource(actualRecord.getIcon());
        }
        Log.w(TAG, "RECORD ITEM " + actualRecord.getValue().unit + " / " + actualRecord.getValue().value);
        // Millisecond and second values are converted to minutes before formatting. Any other unit
        // is treated as a distance.
        if (actualRecord.getValue().unit == Unit.ms || actualRecord.getValue().unit == Unit.s) {
            Log.w(TAG, "TIME RECORD " + Utils.formatMinutesToHour(actualRecord.getValue().convertTo(Unit.min)));
            recordValue.setText(Utils.formatMinutesToHour(actualRecord.getValue().convertTo(Unit.min)));
        } else {
            String value = Utils.roundTwoDecimals(actualRecord.getValue().convertTo(profileDao.getDistanceUnit()));
            // The doubled small tags render the unit name at about two steps smaller than the
            // value.
            recordValue.setText(Html.fromHtml((value + " <small><small>" +
                    getFirstLetterUpperCase(ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit())) + "</small></small>")));
        }
        recordTitle.setText(actualRecord.getTitle().toUpperCase());
    }

    private String getFirstLetterUpperCase(String string) {
        // The string must be non-empty, because charAt(0) is read. The first letter is upper-cased
        // with English rules.
        Character firstLetter = Character.valueOf(string.charAt(0));
        return firstLetter.toString().toUpperCase(Locale.ENGLISH) + string.substring(1);
    }

    public void recycle() {
        ((BitmapDrawable) getBackground()).getBitmap().recycle();
    }

}
