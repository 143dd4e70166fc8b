/*
 * A two-column widget variant that fills only the last-run cell. With runs, it shows the label and
 * either the formatted elapsed time or "0". Without runs, it hides the label and shows the
 * get-started text. Its getters supply the "two_column" type, the "widget" tracking prefix and its
 * view and layout ids.
 */
package com.jalsalix.plusgps.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.util.TimeFormatUtil;

/**
 * Responsible for customizing the remote views for the two column widget
 *
 */
public class NikePlusGPSAppWidgetTwoColumnProvider extends NikePlusGPSAppWidget {
    public static final String TWO_COLUMN_WIDGET = "two_column";


    @Override
    protected void updateView(Context context, RemoteViews updateViews, Profile profile, boolean hasSomeRuns, float timeSinceLastRun, Unit distanceUnit) {
        if (hasSomeRuns) {
            updateViews.setViewVisibility(R.id.app_widget_2_col_last_run_label, View.VISIBLE);
           // Zero is special-cased to "0"; every other value, negative included, is formatted by
           // TimeFormatUtil.
           if (timeSinceLastRun != 0) {
                updateViews.setTextViewText(R.id.app_widget_2_col_last_run_value, "" + TimeFormatUtil.getTimeElapsedSinceLastRunNewVersion(timeSinceLastRun, context));
            } else {
                updateViews.setTextViewText(R.id.app_widget_2_col_last_run_value, "0");
            }
        } else {
            // GONE rather than INVISIBLE, so the hidden label takes no layout space.
            updateViews.setViewVisibility(R.id.app_widget_2_col_last_run_label, View.GONE);
            updateViews.setTextViewText(R.id.app_widget_2_col_last_run_value, context.getString(R.string.loggedout_getstarted_buttonlabel));
        }

    }

    @Override
    protected String getWidgetType() {
        return TWO_COLUMN_WIDGET;
    }

    @Override
    protected String getWidgetTrack() {
        // The base class appends to this prefix, giving "widget>add" when the first instance is
        // placed.
        return "widget";
    }

    @Override
    protected int getWidgetID() {
        return R.id.appwidget_2_col;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.appwidget_2_col;
    }
}
