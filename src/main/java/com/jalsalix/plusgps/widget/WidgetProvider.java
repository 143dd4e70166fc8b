package com.jalsalix.plusgps.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.temp.Log;

/**
 * Process-wide singleton that redraws every placed widget of the two column kinds from app data.
 */
public class WidgetProvider {
    private static final String TAG = WidgetProvider.class.getSimpleName();

    private static volatile WidgetProvider sInstance;
    private static final Object sLock = new Object();

    private Context context;

    private SharedPreferencesWrapper settings;
    private ProfileDao profileDao;
    private NslDao nslDao;
    private IRunEngine runEngine;
    private ProfileProvider profileProvider;

    /**
     * The first call's context decides the instance. Context arguments on later calls are ignored.
     */
    public static WidgetProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            // Must use application context. Saving an activity or service context would cause the
            // instance to live outside the life cycle of that activity or service (memory leak).
            // Saving the application context will cause the instance to live as long as the app.
            Context appContext = context.getApplicationContext();
            sInstance = new WidgetProvider(appContext);
            return sInstance;
        }
    }

    /**
     * Collaborator singletons are fetched once and kept for the life of the instance.
     */
    private WidgetProvider(final Context inContext) {
        context = inContext;
        settings = SharedPreferencesWrapper.getInstance(context);
        profileDao = ProfileDao.getInstance(context);
        nslDao = NslDao.getInstance(context);
        runEngine = RunEngine.getInstance(context);
        profileProvider = ProfileProvider.getInstance(context);
    }

    public void updateAll() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Get the ID of the views associated with the 'four column' widget, if any
        ComponentName thisFourWidget = new ComponentName(context, NikePlusGPSAppWidgetFourColumnProvider.class);
        int[] fourWidgetIds = appWidgetManager.getAppWidgetIds(thisFourWidget);

        // Update all views associated with the 'four column' widget
        if (fourWidgetIds.length > 0) {
            // These type strings must match the ones update() tests. Any other value is drawn as
            // two-column.
            update(fourWidgetIds, "four_column");
        }

        // Get the ID of the views associated with the 'two column' widget, if any
        ComponentName thisTwoWidget = new ComponentName(context, NikePlusGPSAppWidgetTwoColumnProvider.class);
        int[] twoWidgetIds = appWidgetManager.getAppWidgetIds(thisTwoWidget);

        // Update all views associated with the 'two column' widget
        if (twoWidgetIds.length > 0) {
            update(twoWidgetIds, "two_column");
        }
    }

    public void update(final int[] appWidgetIds, final String columnType) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        Log.d(TAG, "settings showLoggedInState - settings.getTotalDistance(): " + settings.getTotalDistance());

        // The profile is read once for all ids. An empty id array still fetches it and logs.
        Profile profile = profileProvider.getProfile();

        for (int appWidgetId : appWidgetIds) {
            NikePlusGPSAppWidget widget = null;

            if ("four_column".equals(columnType)) {
                // A fresh provider object per widget id supplies the layout and view ids.
                widget = new NikePlusGPSAppWidgetFourColumnProvider();
            }
            else {
                widget = new NikePlusGPSAppWidgetTwoColumnProvider();
            }

            Log.w(TAG, "RUN ENGINE" + runEngine + " / " + runEngine.checkIsActive());

            Intent intent = NikePlusGPSApplication.getAppIntent(context);

            // Request code 0 with no flags means every widget shares one PendingIntent. If a
            // matching one already exists it is reused as is, and the new intent's extras are not
            // applied.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), widget.getLayoutID());

            views.setOnClickPendingIntent(widget.getWidgetID(), pendingIntent);

            // Login state, last run time and distance unit are read again for each id.
            widget.updateView(context,
                    views,
                    profile,
                    nslDao.isLoggedIn(),
                    settings.getTimeInMSOfLastRun(),
                    profileDao.getDistanceUnit());

            // Replaces the widget's whole RemoteViews with the freshly built one.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
