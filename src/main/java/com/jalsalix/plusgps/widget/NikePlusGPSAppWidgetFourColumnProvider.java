/*
 * Fills the four-column widget's RemoteViews with the profile's lifetime run count, its lifetime
 * distance in the chosen unit, that unit's name and a last-run cell that depends on whether any
 * runs exist. The getters give the base class the "four_column" type, the "widget_detail" tracking
 * prefix and this widget's view and layout resource ids.
 */
package com.jalsalix.plusgps.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.util.TimeFormatUtil;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

/**
 * This AppWidgetProvider updates the App Widget text views listing total number of runs, total distance and time since the last run.
 *
 */
public class NikePlusGPSAppWidgetFourColumnProvider extends NikePlusGPSAppWidget {

    public static final String FOUR_COLUMN_WIDGET = "four_column";
    private static final String TAG = NikePlusGPSAppWidgetFourColumnProvider.class.getSimpleName();


    @Override
    protected void updateView(Context context, RemoteViews updateViews, Profile profile, boolean hasSomeRuns,
                              float timeSinceLastRun, Unit distanceUnit) {
        Log.d(TAG, "Modifying widget view");

        ProfileStats stats = profile.getProfileStats();

        // Concatenating with "" turns the count into decimal text, so a count of 12 shows as "12".
        String runCount = "" + stats.getRunCount();
        updateViews.setTextViewText(R.id.app_widget_4_col_tv_runs, runCount);

        // The distance is converted into distanceUnit here, so the number matches the unit name
        // set a few lines below.
        float lifetimeValueDistance = stats.getDistanceValue(distanceUnit);
        Log.d(TAG, "settings.getDistanceUnit():" + distanceUnit + " Unit.mi:" + Unit.mi);

        String lifetimeDistanceText = Utils.roundTwoDecimals(lifetimeValueDistance);
        updateViews.setTextViewText(R.id.app_widget_4_col_tv_distance, lifetimeDistanceText);

        // The "" prefix means a null unit name would show as the text "null" rather than passing
        // null to the view.
        String distanceUnitText = "" + ValueUtil.StringSource.getUnitName(context, distanceUnit);
        updateViews.setTextViewText(R.id.app_widget_4_col_tv_dist_pref, distanceUnitText);

        //this is based on whether the user has run or not
        if (hasSomeRuns) {
            // The second runs view appears only when there are runs. With no runs it is set to
            // GONE, which also removes the space it takes in the layout.
            updateViews.setViewVisibility(R.id.app_widget_4_col_tv_runs_2, View.VISIBLE);
            // An elapsed time of exactly 0 shows a literal "0" instead of formatted text. Any
            // other value, negative ones included, goes through TimeFormatUtil.
            if (timeSinceLastRun != 0) {
                String timeElapsedSinceLastRunNewVersion = "" + TimeFormatUtil.getTimeElapsedSinceLastRunNewVersion(timeSinceLastRun, context);
                updateViews.setTextViewText(R.id.app_widget_4_col_last_run_value, timeElapsedSinceLastRunNewVersion);
            } else {
                updateViews.setTextViewText(R.id.app_widget_4_col_last_run_value, "0");
            }
        } else {
            updateViews.setViewVisibility(R.id.app_widget_4_col_tv_runs_2, View.GONE);
            // With no runs, the last-run cell shows the get-started button label in place of a
            // time.
            updateViews.setTextViewText(R.id.app_widget_4_col_last_run_value, context.getString(R.string.loggedout_getstarted_buttonlabel));
        }

    }

    @Override
    protected String getWidgetType() {
        // onUpdate in the base class passes this key to WidgetProvider along with the widget ids.
        return FOUR_COLUMN_WIDGET;
    }

    @Override
    protected String getWidgetTrack() {
        return "widget_detail";
    }

    @Override
    protected int getWidgetID() {
        return R.id.appwidget_4_col;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.appwidget_4_col;
    }
}
