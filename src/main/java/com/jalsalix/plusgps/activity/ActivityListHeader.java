/*
 * Shows a month summary header with month name, total distance, pace and fuel in a custom
 * LinearLayout. populate turns a MonthListItem into display strings, then shows the header
 * according to the direction. "up" runs a 100 ms animate-in whose start callback makes the view
 * visible and writes the text. "down" shows the header and writes the text at once. Any other
 * direction only stores the strings. destroy removes the animation listener.
 */
package com.jalsalix.plusgps.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.ListItem;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * custom view for the components of the dynamic header
 */
public class ActivityListHeader extends LinearLayout {
    private static final String TAG = ActivityListHeader.class.getSimpleName();

    private MonthListItem monthItem;
    private LinearLayout layout;
    private Animation animateIn;
    private Animation animateOut;

    private TextView titleText;
    private TextView distanceText;
    private TextView paceText;
    private TextView fuelText;

    private static final String DIRECTION_UP = "up";
    private static final String DIRECTION_DOWN = "down";

    private String distance;
    private String pace;
    private String duration;
    private String fuel;
    private int month;
    private SharedPreferencesWrapper settings;
    private ProfileDao profileDao;

    public ActivityListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Uses the same layout as the adapter's month rows, so this header matches the rows it
        // stands in for.
        inflate(context, R.layout.activity_list_header_item, this);

        this.layout = (LinearLayout) findViewById(R.id.activitylist_header);
        this.titleText = (TextView) findViewById(R.id.activitylist_header_title_text);
        this.distanceText = (TextView) findViewById(R.id.activitylist_header_item_distance_text);
        this.paceText = (TextView) findViewById(R.id.activitylist_header_item_pace_text);
        this.fuelText = (TextView) findViewById(R.id.activitylist_header_item_fuel_text);

        this.animateIn = AnimationUtils.loadAnimation(getContext(), R.anim.animate_in);
        this.animateOut = AnimationUtils.loadAnimation(getContext(), R.anim.animate_out);
        settings = SharedPreferencesWrapper.getInstance(context);
        profileDao = ProfileDao.getInstance(context);

        // Shortens the animate-in to 100 ms so quick scrolling does not leave the header out of
        // date.
        animateIn.setDuration(100);

        layout.setBackgroundResource(R.drawable.activity_list_header_background);

        // The text is written when the animation starts, so the new month appears as the header
        // slides in.
        animateIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
                setData();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * After this, starting animateIn no longer makes the view visible or rewrites its text.
     */
    public void destroy() {
        animateIn.setAnimationListener(null);
    }

    /**
     * start animation for traveling up
     * starts animateIn
     */
    private void startAnimateIn() {
        startAnimation(animateIn);
    }

    /**
     * when traveling down, shows the header
     * and sets its data without animating
     */
    private void startAnimateOut() {
        setVisibility(View.VISIBLE);
        setData();
    }

    public int getMonth() {
        return month;
    }

    /**
     * populate the header
     *
     * @param item - listItem
     * @param dir  - direction
     */
    public void populate(ListItem item, String dir) {
        // The item must be a MonthListItem, or the cast throws ClassCastException.
        monthItem = (MonthListItem) item;
        month = monthItem.month;

        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        nf.setMinimumFractionDigits(2);
        // As in the adapter's month rows, the distance is cut toward zero at two decimals and
        // formatted for the default locale. For example, 5.678 becomes "5.67" followed by the unit
        // name.
        BigDecimal roundedBigDecimal = new BigDecimal(monthItem.totalDistance).setScale(2, RoundingMode.DOWN);
        distance = nf.format(roundedBigDecimal).toString() + " " + ValueUtil.StringSource.getUnitName(getContext(), profileDao.getDistanceUnit());

        pace = Utils.formatPace(monthItem.totalDuration, monthItem.totalDistance);
        fuel = String.valueOf(monthItem.totalFuel);

        // A null dir throws NullPointerException here. A direction other than "up" or "down"
        // stores the new strings without showing them.
        if (dir.equals(DIRECTION_UP)) {
            startAnimateIn();
        } else if (dir.equals(DIRECTION_DOWN)) {
            startAnimateOut();
        }
    }

    /**
     * set the data within the header
     */
    final void setData() {
        // Writes the strings cached by the last populate call, so populate must have run first or
        // the texts are set to null.
        titleText.setText(getMonthForInt(month));
        distanceText.setText(distance);
        paceText.setText(pace);
        fuelText.setText(fuel);
    }

    private String getMonthForInt(int num) {
        String month = "invalid";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return Utils.getFirstLetterUpperCase(month);
    }
}
