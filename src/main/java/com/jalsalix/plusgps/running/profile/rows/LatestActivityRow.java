/*
 * Fills a row of existing child views with one latest-activity item: a title, the time elapsed
 * since the event, and an amount whose visibility depends on the item kind. Call setDistanceUnit
 * before buildView, because buildView passes that unit to the item when it formats the amount.
 */
package com.jalsalix.plusgps.running.profile.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.running.profile.model.LatestActivityDataItem;
import com.jalsalix.plusgps.util.TimeFormatUtil;

import java.util.Calendar;

/**
 * Row representing the latest activity of a user - whether the latest run or the latest fuel points gained
 */
public class LatestActivityRow extends RelativeLayout {

    private Unit distanceUnit;

    public LatestActivityRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDistanceUnit(Unit unit) {
        this.distanceUnit = unit;
    }

    /**
     * The child views are looked up on every call and never inflated here, so the row's layout
     * must already contain these ids.
     */
    public void buildView(final LatestActivityDataItem lad) {

        TextView txvwTitle = (TextView)findViewById(R.id.alr_txvw_title);
        TextView txvwTimeframe = (TextView)findViewById(R.id.alr_txvw_timeframe);
        TextView txvwAmount = (TextView)findViewById(R.id.alr_txvw_amount);
        View txvwFuelMark = findViewById(R.id.alr_txvw_amount_fuelmark);

        txvwTitle.setText(lad.getTitle());

        Calendar now = Calendar.getInstance();
        if (lad.getEventDate() != null) {
            now.setTime(lad.getEventDate());
            // Elapsed time is the current time minus the event time, in milliseconds. With no
            // event date the timeframe text is left as it was.
            txvwTimeframe.setText(TimeFormatUtil.getTimeElapsedSinceLastRunMilis(System.currentTimeMillis() - lad.getEventDate().getTime(), getContext()));
        }

        if (lad.isFuel()) {
            txvwAmount.setVisibility(VISIBLE);
            txvwFuelMark.setVisibility(VISIBLE);
        } else {
            // Non-fuel items show the amount only when isNikeGps is true. The fuel mark is
            // INVISIBLE rather than GONE, so it still takes up its space.
            txvwAmount.setVisibility(lad.isNikeGps() ? VISIBLE : GONE);
            txvwFuelMark.setVisibility(INVISIBLE);
        }

        txvwAmount.setText(lad.getAmount(getContext(), distanceUnit));
    }

}
