/*
 * Draws one month of runs as a row of day bars under a text header. Inflation creates 31 bar units
 * once, and each setData call loads one DayRuns into each of the first bars in list order and
 * hides the rest. The header shows the month name, the total distance in the profile's unit and,
 * above one run, the run count. A scrolling owner calls updateTextHolderPosition to keep the
 * header in view and getDaysOnView to count bars on screen. Bar taps are passed on to the listener
 * set here.
 */
package com.jalsalix.plusgps.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.activity.ActivityGraphUnit.ActivityUnitListener;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.DayRuns;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthGraphic extends RelativeLayout implements ActivityGraphUnit.ActivityUnitListener {
    /**
     * One unit per possible day; setData with more DayRuns than this fails at
     * activityGraphUnits.get(i).
     */
    private static final int MAX_DAYS = 31;

    private LinearLayout unitsHolder;
    private List<ActivityGraphUnit> activityGraphUnits;
    private LinearLayout textHolder;
    private TextView title;
    private int titleOffset;
    private List<DayRuns> runList;
    private Unit distanceUnit;
    private ProfileDao profileDao;
    /**
     * Passed unchanged to every bar's setData together with the height.
     */
    private float farthestRunValue;
    private ActivityUnitListener activityUnitListener;

    public MonthGraphic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Runs once after the XML children exist, so the bars are built before any setData call.
        super.onFinishInflate();

        unitsHolder = (LinearLayout) findViewById(R.id.activity_month_graphic_holder);
        profileDao = ProfileDao.getInstance(this.getContext());
        activityGraphUnits = new ArrayList<ActivityGraphUnit>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each bar takes the dimen width and the full height, with a right margin between bars and
        // a bottom margin.
        LinearLayout.LayoutParams paramsDay =
                new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.activity_bar_width), LayoutParams.MATCH_PARENT);
        paramsDay.rightMargin = getResources().getDimensionPixelSize(R.dimen.activity_offset_bars);
        paramsDay.bottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_bars_margin_bottom);
        //Inflates one unit for each possible day of a month
        for (int days = 0; days < MAX_DAYS; days++) {
            // Inflated with a null root, so the bar's size and margins come from paramsDay when it
            // is added.
            ActivityGraphUnit dayUnit = (ActivityGraphUnit) inflater.inflate(R.layout.activity_graph_day_unit, null);
            dayUnit.setActivityUnitListener(this);
            activityGraphUnits.add(dayUnit);
            unitsHolder.addView(dayUnit, paramsDay);
        }
    }

    /**
     * runList must be non-empty and its first entry must hold a run, since the first run's date
     * picks the month. List position i fills bar i.
     */
    public synchronized void setData(List<DayRuns> runList, float farthestRunValue, int height) {
        this.runList = runList;
        this.farthestRunValue = farthestRunValue;
        loadMonthData();
        loadDaysData(height);
    }

    private void loadMonthData() {
        distanceUnit = profileDao.getDistanceUnit();
        textHolder = (LinearLayout) findViewById(R.id.activity_month_text_holder);
        titleOffset = (int) getResources().getDimension(R.dimen.activity_offset_title);
        title = (TextView) textHolder.findViewById(R.id.activity_month_text_title);
        Calendar cal = Calendar.getInstance();
        // The month comes only from the first run of the first day.
        cal.setTime(runList.get(0).runs.get(0).getDate());
        //Set title of month
        String monthTitle = getMonthForInt(cal.get(Calendar.MONTH));
        title.setText(Utils.getFirstLetterUpperCase(monthTitle));
        // A single-day month gets a short title, so a nine-letter month name becomes its first
        // three letters plus a period.
        if(runList.size() == 1 && monthTitle.length() > 4){
            String string = monthTitle.substring(0, 3) + '.';
            title.setText(Utils.getFirstLetterUpperCase(string));
        }
        TextView totalRuns = (TextView) textHolder.findViewById(R.id.activity_month_text_run_miles);
        float totalMiles = 0;
        //Calculate total distance
        for (DayRuns dayRuns : runList) {
            // Day totals are summed as kilometres, the source unit of the conversion below.
            totalMiles += dayRuns.totalDistance;
        }
        //Convert distance to selected unit
        totalMiles = UnitValue.convert(Unit.km, totalMiles, distanceUnit);
        //Round distance
        totalMiles = UnitValue.roundBy(totalMiles, 2, 1);
        int runs = getTotalRuns(runList);
        //Set distance and total run's text
        if (runs > 1) {
            String formatString = getResources().getString(R.string.activity_graphic_runs, runs, Utils.roundTwoDecimals(totalMiles),
                    ValueUtil.StringSource.getUnitName(getContext(), distanceUnit));
            totalRuns.setText(formatString);
        } else totalRuns.setText(Utils.roundTwoDecimals(totalMiles) + " " +
                ValueUtil.StringSource.getUnitName(getContext(), distanceUnit));
    }

    private void loadDaysData(int height) {
        Calendar actualDate = Calendar.getInstance();
        actualDate.setTime(runList.get(0).runs.get(0).getDate());
        int i;
        for (i = 0; i < runList.size(); i++) {
            DayRuns dayRuns = runList.get(i);
            // The bar's day label is the day of month of that day's first run.
            actualDate.setTime(dayRuns.runs.get(0).getDate());
            int actualDay = actualDate.get(Calendar.DAY_OF_MONTH);
            ActivityGraphUnit unit = activityGraphUnits.get(i);
            unit.setData(farthestRunValue, actualDay, dayRuns, distanceUnit, height);
            unit.setVisibility(VISIBLE);
            Log.i("MonthGraphic", "SET DATA: i - " + i);
        }
        // Continues from the first unused index, so 20 days leave bars 20 to 30 hidden.
        for (; i < activityGraphUnits.size(); i++) {
            activityGraphUnits.get(i).setVisibility(GONE);
            Log.i("MonthGraphic", "GONE i - " + i);
        }
    }

    private int getTotalRuns(List<DayRuns> list) {
        int totalRuns = 0;
        for (int i = 0; i < list.size(); i++) {
            totalRuns += list.get(i).getTotalRuns();
        }
        return totalRuns;
    }

    public void updateTextHolderPosition(int scrollViewX, int screenWidth) {
        int left = getLeft();
        //Sets position of title relative to scrollview
        if (left > 0 && left < screenWidth) {
            int xRelative = titleOffset;
            textHolder.layout(xRelative, textHolder.getTop(), xRelative + textHolder.getWidth(), textHolder.getBottom());
        } else if (left <= 0 && getRight() - textHolder.getWidth() - (2 * titleOffset) > 0) {
            int xRelative = titleOffset - getLeft();
            textHolder.layout(xRelative, textHolder.getTop(), xRelative + textHolder.getWidth(), textHolder.getBottom());
        } else if (left <= 0) {
            int xRelative = getWidth() - textHolder.getWidth() - (titleOffset);
            textHolder.layout(xRelative, textHolder.getTop(), xRelative + textHolder.getWidth(), textHolder.getBottom());
        }
    }

    public int getDaysOnView(int screenWidth) {
        //Counts the day units whose left edge lies within the given width
        int daysOnScreen = 0;
        // Counting stops at the first hidden bar or the first bar starting at or past screenWidth.
        // For example, lefts 0, 40 and 80 with width 100 give 3.
        for (int i = 0; i < MAX_DAYS; i++) {
            ActivityGraphUnit activityGraphUnit = activityGraphUnits.get(i);
            if (activityGraphUnit.getVisibility() != GONE && activityGraphUnit.getLeft() < screenWidth) {
                daysOnScreen++;
            } else {
                break;
            }
        }
        return daysOnScreen;
    }

    public void destroy() {
        unitsHolder.removeAllViews();
    }

    /**
     * num is a Calendar.MONTH value in 0 to 11, and the names come from the default locale. Any
     * other value yields "invalid".
     */
    private String getMonthForInt(int num) {
        String month = "invalid";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }


    @Override
    public void runSelected(Run run) {
        // Selections are dropped while no listener is set.
        if (activityUnitListener != null) activityUnitListener.runSelected(run);
    }

    public void setActivityUnitListener(ActivityUnitListener activityUnitListener) {
        this.activityUnitListener = activityUnitListener;
    }
}
