/*
 * Base home-screen widget provider. On each update broadcast it passes the widget ids and a type
 * string to the shared WidgetProvider instance. On enable and delete it reports a page name to
 * TrackManager. Subclasses override the hooks to supply the type, tracking prefix, view and layout
 * ids, and to fill a RemoteViews in updateView; the defaults here return empty strings and zero,
 * and do nothing.
 */
package com.jalsalix.plusgps.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

/**
 * Parent widget provider class.
 *
 */
public class NikePlusGPSAppWidget extends AppWidgetProvider {
    public static final String WIDGET_TYPES = "WidgetType";
    private static final String TAG = NikePlusGPSAppWidget.class.getSimpleName();

    public NikePlusGPSAppWidget() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetProvider widgetProvider = WidgetProvider.getInstance(context);
        Log.d(TAG, "Updating widgets");
        // The subclass's type string is what tells the widget kinds apart for WidgetProvider;
        // without an override it is the empty string.
        widgetProvider.update(appWidgetIds, getWidgetType());
    }

    @Override
    public void onEnabled(Context context) {
        // Android calls onEnabled when the first instance of this provider is placed, so this
        // records, for example, "widget_detail>add" once for the four-column provider.
        TrackManager.getInstance(context).trackPage(getWidgetTrack()+">add");
        super.onEnabled(context);
    }

    protected void updateView(Context context, RemoteViews remoteViews, Profile profile, boolean hasRuns, float timeSinceLastRun, Unit distanceUnit) {
    }

    protected String getWidgetTrack() {
        return "";
    }

    protected int getWidgetID() {
        return 0;
    }

    protected int getLayoutID() {
        return 0;
    }

    protected String getWidgetType() {
        return "";
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        TrackManager.getInstance(context).trackPage(getWidgetTrack()+"delete");
        super.onDeleted(context, appWidgetIds);
    }
}
