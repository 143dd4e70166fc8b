/*
 * Keeps the user's goal in memory and in a local database table, loading it from the server when
 * logged in and connected, or from the database otherwise. getGoal chains the latest-goal request
 * into the insight request. The insight adapter copies the first progress insight's status and
 * trend onto the goal already held, so the goal fetch must finish first. Service results are
 * parsed on newly started threads, while the database read uses an AsyncTask that reports in
 * onPostExecute. Most load or parse failures replace the goal with an empty one and save it.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.CloseableIterator;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.Goal;
import com.jalsalix.plusgps.model.json.Insights;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Observable;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for handling goal information.
 */
public class GoalProvider {

    // Constants
    final static String TAG = GoalProvider.class.getSimpleName();

    /**
     * Monitor and volatile field used by the double-checked lazy creation in getInstance.
     */
    private static final Object sLock = new Object();
    private static volatile GoalProvider sInstance;

    //member variables
    volatile Goal userGoal;
    final DatabaseHelper databaseHelper;
    private Context mContext;
    private final NslDao nslDao;
    private final NikeServiceFactory serviceFactory;

    /**
     * Keeps the application context rather than the caller's, so the singleton holds no
     * shorter-lived context.
     */
    public static GoalProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (sLock) {
                if (sInstance != null) {
                    return sInstance;
                } else {
                    sInstance = new GoalProvider(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }

    private GoalProvider(Context context) {
        this.mContext = context;
        this.databaseHelper = DatabaseHelper.getInstance(mContext);
        this.nslDao = NslDao.getInstance(mContext);
        this.serviceFactory = NikeServiceFactory.getInstance(mContext);
    }


    /**
     * On success the fetched goal is discarded and the same listener is passed to the insight
     * fetch. That listener then receives the goal updated with status and trend, or a failure. Any
     * goal-fetch failure reaches the caller as -1, even when the adapter reported 1.
     */
    public void getGoal(final ResultListener<Goal> listener) {
        if (!nslDao.isLoggedIn() || !Connectivity.isConnected(mContext)) {
            getGoalFromDatabase(listener);
        } else {
            getGoalFromServer(new ResultListener<Goal>() {
                @Override
                public void onResponse(Goal response) {
                    getGoalInsightFromServer(listener);
                }

                @Override
                public void onFailure(int error) {

                    listener.onFailure(-1);
                }
            });
        }
    }

    public Goal getGoal() {
        return userGoal;
    }

    /**
     * A goal object whose name is null counts as having no goal.
     */
    public boolean hasGoal() {
        if (userGoal == null || userGoal.getName() == null) {
            return false;
        }
        return true;
    }

    /**
     * When offline or logged out, the listener is told of failure before the empty goal replaces
     * userGoal.
     */
    public void getGoalFromServer(ResultListener<Goal> listener) {
        if (Connectivity.isConnected(mContext) && nslDao.isLoggedIn()) {
            serviceFactory.getGoalServiceAsync().getLatestGoal(new ListenerAdapter(listener));
        } else {
            listener.onFailure(-1);
            createEmptyGoal();
        }
    }

    /**
     * Unlike getGoalFromServer, a failure here leaves the stored goal untouched.
     */
    public void getGoalInsightFromServer(ResultListener<Goal> listener) {
        if (Connectivity.isConnected(mContext) && nslDao.isLoggedIn()) {
            serviceFactory.getGoalServiceAsync().getGoalInsight(new InsightListenerAdapter(listener));
        } else {
            listener.onFailure(-1);
        }
    }

    public void getGoalFromDatabase(final ResultListener<Goal> listener) {
      /* The database query runs on a worker thread, using AsyncTask. */
        Log.i(TAG, "About to fetch profile from database /// ");
        new AsyncTask<ResultListener<Goal>, Void, Void>() {

            private ResultListener<Goal> mListener;
            @Override
            protected Void doInBackground(ResultListener<Goal>... resultListeners) {
                try {
                    // Stored in a field so that onPostExecute, which runs after doInBackground,
                    // can reach the listener.
                    mListener = resultListeners[0];
                    CloseableIterator<Goal> iterator = databaseHelper.getGoalDao().iterator();
                    try {
                        // Only the first row is read, so the table is treated as holding a single
                        // goal.
                        if (iterator.hasNext()) {
                            userGoal = iterator.next();
                            saveGoal();
                        } else {
                            //no stored goal
                            createEmptyGoal();
                        }
                    } finally {
                        iterator.closeQuietly();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Could not fetch profile to create ProfileStats");
                    createEmptyGoal();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mListener.onResponse(userGoal);
            }
        }.execute(listener);
    }

    /**
     * Synchronized on the provider, the same monitor used by saveGoal and the insight update, so
     * swapping in the empty goal does not interleave with them. The current row is deleted before
     * the new goal is saved so the old goal does not stay in the table.
     */
    public synchronized void createEmptyGoal() {
        Log.w(TAG, "CREATE EMPTY GOAL");
        Goal emptyGoal = new Goal();
        deleteUserGoal();
        Log.w(TAG, "CREATE EMPTY GOAL " + emptyGoal.getName());
        userGoal = emptyGoal;
        saveGoal();
    }

    /**
     * Deletes the row matching the current in-memory goal. SQL errors are only logged.
     */
    public void deleteUserGoal() {
        try {
            databaseHelper.getGoalDao().delete(userGoal);
        } catch (SQLException e) {
            Log.e(TAG, "Could not delete the goal table properly - cause:{}", e);
        }
    }

    /**
     * createOrUpdate inserts the goal if its row is absent and updates it otherwise. SQL errors
     * are only logged, so callers cannot tell whether the save succeeded.
     */
    final synchronized void saveGoal() {
        try {
            databaseHelper.getGoalDao().createOrUpdate(userGoal);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public ListenerAdapter getListenerAdapter(ResultListener<Goal> resultListener) {
        return new ListenerAdapter(resultListener);
    }

    /**
     * Adapts the raw service callback to a ResultListener, turning each outcome into exactly one
     * onResponse or onFailure call.
     */
    protected class ListenerAdapter extends Observable implements ServiceResultHandler {

        private ResultListener<Goal> resultListener;

        public ListenerAdapter(ResultListener<Goal> resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        public void handleServiceResult(final ServiceResult result) {
            // Parsing runs on a new thread, so the listener is called from that thread and not
            // from the one that delivered the result.
            if (result.isOk()) {
                //Extract the goal information on another thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            extractGoal(result);
                        } catch (IOException e) {
                            handleGoalError();
                            Log.w(TAG, "IOUtils threw error on stream ", e);
                        }
                    }
                }).start();
            } else {
                handleGoalError();
            }
        }

        protected void extractGoal(ServiceResult result) throws IOException {
            Goal goal = null;
            long start = System.currentTimeMillis();
            Log.d(TAG, "Time to get response " + (System.currentTimeMillis() - start) + "ms");
            StringWriter writer = new StringWriter();
            IOUtils.copy(result.getInputStreamResult(), writer, "UTF-8");
            String json = writer.toString();
            // An empty body is treated as "no goal set": the empty goal is stored and reported as
            // a success.
            if (json.isEmpty()) {// don't need to handle profile Error as it will have been handled by isOK above
                createEmptyGoal();
                resultListener.onResponse(userGoal);
                return;
            }
            Log.d(TAG, "Goal JSON string " + json);
            try {
                // A JSON error leaves goal null, which sends control to handleGoalError below.
                goal = Goal.parse(new JSONObject(json));
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse goal.", e);
            }
            if (goal != null) {
                userGoal = goal;
                saveGoal();
                resultListener.onResponse(goal);
            } else {
                handleGoalError();
            }
        }

        /**
         * Resets to the empty goal and reports failure code 1.
         */
        final void handleGoalError() {
            Log.e(TAG, "Could not retrieve the goal information.");
            createEmptyGoal();
            resultListener.onFailure(1);
        }
    }

    /**
     * Handles the insight response by merging the first progress insight into the goal already
     * held, rather than building a new goal.
     */
    class InsightListenerAdapter implements ServiceResultHandler {

        ResultListener<Goal> resultListener;

        public InsightListenerAdapter(ResultListener<Goal> resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        public void handleServiceResult(final ServiceResult result) {
            if (result.isOk()) {
                //Extract the goal insights information in another thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        Log.d(TAG, "Time to get response " + (System.currentTimeMillis() - start) + "ms");
                        Insights goalInsights = null;
                        try {
                            goalInsights = Insights.parse(result.getJsonResult());
                        } catch (JSONException e) {
                            Log.e(TAG, "Could not parse insights.", e);
                        }
                        // A null result, a missing progressInsights list or an empty one all count
                        // as failure.
                        if (goalInsights == null || (goalInsights != null && (goalInsights.progressInsights == null || goalInsights.progressInsights.size() <= 0))) {
                            handleInsightError();
                        } else {
                            Goal updated;
                            // Mutates the current goal in place under the provider's monitor, so a
                            // concurrent createEmptyGoal cannot swap userGoal between the updates
                            // and the save.
                            synchronized (GoalProvider.this) {
                                updated = userGoal;
                                updated.setTrackStatus(goalInsights.progressInsights.get(0).status);
                                updated.setTrend(goalInsights.progressInsights.get(0).trend);
                                Log.w(TAG, "STATUS " + updated.getTrackStatus());
                                saveGoal();
                            }
                            // Called outside the lock, so the listener's work does not block other
                            // goal updates.
                            resultListener.onResponse(updated);

                        }
                    }
                }).start();
            } else {
                handleInsightError();
            }
        }

        /**
         * Unlike handleGoalError, the stored goal is kept as it is.
         */
        final void handleInsightError() {
            Log.e(TAG, "Could not retrieve the goal insights information.");
            resultListener.onFailure(1);
        }
    }
}
