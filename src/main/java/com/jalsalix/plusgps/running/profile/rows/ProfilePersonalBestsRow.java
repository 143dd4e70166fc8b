/*
 * Renders one personal best as a badge icon, title, optional date and formatted value, and hides
 * itself when there is no positive value. buildView picks the badge, title and tag name from the
 * best's type, converts only distance results into the caller's unit, and stores the item and
 * listener in fields. When the best has both a timestamp and a run id, tapping the row sends the
 * tag name and run id to the listener.
 */
package com.jalsalix.plusgps.running.profile.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.running.profile.model.PersonalBestsDataItem;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row displaying a user's personal best of a type
 */
public class ProfilePersonalBestsRow extends RelativeLayout {
    private static final String TAG = ProfilePersonalBestsRow.class.getSimpleName();

    /**
     * This is the tag sent back to the listener; the type switch sets it on each build and the
     * click handler reads it.
     */
    String tagName;
    PersonalBestsDataItem personalBestsDataItem;
    /**
     * These are kept in fields so that the click handler uses the item and listener from the most
     * recent buildView call.
     */
    OnPersonalBestClick onPersonalBestClick;

    /**
     * Receives the tag name of the best and the id of the run that set it.
     */
    public interface OnPersonalBestClick {
        public void onPersonalBestClick(String type, int runID);
    }

    private ImageView imgvwIcon;
    private RelativeLayout relMain;
    private TextView txvwTitle;
    private TextView txvwDate;
    private TextView txvwAmount;

    private SimpleDateFormat sdf;

    public ProfilePersonalBestsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.profile_row_personalbests, this);
    }

    /**
     * pbdi must be non-null; distanceUnit is used only for the FURTHEST type.
     */
    public void buildView(final OnPersonalBestClick listener, PersonalBestsDataItem pbdi, Unit distanceUnit) {
        int icon = 0;
        int title = 0;

        // Don't show this row if there is no value or the value is not positive
        if (pbdi.getValue() == null || !(pbdi.getValue().value > 0)) {
            setVisibility(GONE);
            return;
        }

        // Visibility is set explicitly because a reused row may have been hidden by an earlier
        // build.
        setVisibility(VISIBLE);

        relMain = (RelativeLayout)findViewById(R.id.prpb_main);
        imgvwIcon = (ImageView)findViewById(R.id.prpb_imgvw_icon);
        txvwTitle = (TextView)findViewById(R.id.prpb_txvw_title);
        txvwDate = (TextView)findViewById(R.id.prpb_txvw_date);
        txvwAmount = (TextView)findViewById(R.id.prpb_txvw_amount);

        // The date pattern comes from a string resource, so each locale can supply its own format.
        sdf = new SimpleDateFormat(getResources().getString(R.string.profile_date_format));

        Log.d(TAG, "Personal best type " + pbdi.getType());

        // Keep track of the pbdi
        // We'll need it to jump to the run detail page if the user clicks on it
        personalBestsDataItem = pbdi;
        onPersonalBestClick = listener;

        UnitValue uv = pbdi.getValue();

        // Each of the eight cases sets icon, title and tagName together.
        switch (pbdi.getType()) {
            case FURTHEST:
                // only distances are converted to the user's unit
                uv = (uv != null ? new UnitValue(distanceUnit, uv.convertTo(distanceUnit)) : uv);
                icon = R.drawable.badge_furthest_run;
                title = R.string.profile_best_farthest_run;
                tagName = "farthest";
                break;

            case LONGEST_DURATION:
                icon = R.drawable.badge_longest_duration;
                title = R.string.profile_best_longest_run;
                tagName = "longest";
                break;

            case FASTEST_MILE:
                icon = R.drawable.badge_fastest_mile;
                title = R.string.profile_best_fastest_mile;
                tagName = "fastest_1mi";
                break;

            case FASTEST_1K:
                icon = R.drawable.badge_fastest_1k;
                title = R.string.profile_best_fastest_1k;
                tagName = "fastest_1km";
                break;

            case FASTEST_5K:
                icon = R.drawable.badge_fastest_5k;
                title = R.string.profile_best_fastest_5k;
                tagName = "fastest_5km";
                break;

            case FASTEST_10K:
                icon = R.drawable.badge_fastest_10k;
                title = R.string.profile_best_fastest_10k;
                tagName = "fastest_10km";
                break;

            case FASTEST_MARATHON:
                icon = R.drawable.badge_marathon;
                title = R.string.profile_best_first_marathon;
                tagName = "fastest_marathon";
                break;

            case FASTEST_HALF_MARATHON:
                icon = R.drawable.badge_half_marathon;
                title = R.string.profile_best_half_marathon;
                tagName = "fastest_half_marathon";
                break;
        }

        imgvwIcon.setImageDrawable(getContext().getResources().getDrawable(icon));
        txvwTitle.setText(title);

        // The timestamp is read as milliseconds since the epoch. A zero or negative value means
        // there is no date, and the date text is hidden.
        if (pbdi.getTimestamp() > 0) {
            txvwDate.setVisibility(VISIBLE);
            Date date = new Date(pbdi.getTimestamp());
            txvwDate.setText(sdf.format(date));
        } else {
            txvwDate.setVisibility(GONE);
        }

        // set the amount text
        if (uv != null) {
            ValueUtil valueUtil = new ValueUtil(getContext());
            // The amount text is replaced only when a value exists, and ValueUtil does the
            // formatting.
            txvwAmount.setText(valueUtil.formatDistanceWithSmallUnit(uv, 2));
        }

        // if we have a valid timestamp for a run, allow the user to click on a personal best and
        // view the detail of the run that achieved that result
        if (pbdi.getTimestamp() > 0 && pbdi.getRunId() > 0) {
            relMain.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are read at click time, so a later buildView on the same row
                    // changes what a click reports.
                    onPersonalBestClick.onPersonalBestClick(tagName, personalBestsDataItem.getRunId());
                }
            });
        } else {
            // Clearing the listener stops a reused row from keeping the handler of an earlier
            // clickable best.
            relMain.setOnClickListener(null);
        }
    }

}
