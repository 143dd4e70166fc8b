/*
 * Reads and writes running-session records through an ORM data-access object taken from a shared
 * database helper, and also stores each run's challenge, share messages, tagged friends and shoe
 * alongside the run row. A few operations run on an AsyncTask and hand their result to a
 * ResultListener in onPostExecute; the rest run synchronously on the caller's thread. Most queries
 * skip soft-deleted rows through the "deleted" column and order by date, newest first. Loading a
 * run calls populateForLoad and usually loadFriends, and saving calls populateForStorage before
 * any row is written. SQL errors are logged and a default result is returned, except in
 * getFarthestRunOnDevice, which throws RunNotFoundRunException.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.dataprovider.exception.RunNotFoundRunException;
import com.jalsalix.plusgps.model.Runs;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.FacebookFriend;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * One process-wide instance, created lazily by getInstance, holds the database helper, the shoe
 * provider and the default preferences for all callers.
 */
public class DataBaseRunProvider {

    static final String TAG = DataBaseRunProvider.class.getSimpleName();
    /**
     * Guards creation of the single instance in getInstance.
     */
    private static final Object sLock = new Object();
    /**
     * Volatile so that the unlocked first check in getInstance sees an instance written under the
     * lock by another thread.
     */
    private static volatile DataBaseRunProvider sInstance;
    final DatabaseHelper databaseHelper;

    ShoeProvider shoeProvider;

    /**
     * Default preferences, read only for the Google Fit and S Health acceptance timestamps.
     */
    private final SharedPreferences sharedPreferences;

    /**
     * Returns the shared {@link DataBaseRunProvider}, creating it on first use.
     */
    public static DataBaseRunProvider getInstance(Context context) {
        // Fast path with no locking once the instance exists.
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            // Checked again under the lock because two threads can both pass the first check, and
            // only the first may create the instance.
            if (sInstance != null) {
                return sInstance;
            }

            // The application context is passed on, so the singleton does not keep a shorter-lived
            // context such as an Activity alive.
            sInstance = new DataBaseRunProvider(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to create an instance.
     */
    private DataBaseRunProvider(Context context) {

        databaseHelper = DatabaseHelper.getInstance(context);

        shoeProvider = ShoeProvider.getInstance(context);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Loads the non-deleted runs dated on the calendar day of `date`, newest first, in the
     * background, and passes them to the listener in onPostExecute. If the query fails the
     * listener still gets the Runs object, with no runs set.
     */
    public void getRunsByDate(final ResultListener<Runs> resultListener, final Calendar date) {
        final AsyncTask<Void, Void, Void> getRunsByDate = new AsyncTask<Void, Void, Void>() {

            // Created up front so that onPostExecute always has a non-null object to pass, even
            // after a failed query.
            final Runs runs = new Runs();

            @Override
            protected Void doInBackground(final Void... params) {
                // The day's bounds run from 00:00:00.000 to 23:59:59.999 of the given date.
                // between() is inclusive at both ends.
                Calendar startOfDay = CalendarHelper.dup(date);
                Calendar endOfDay = CalendarHelper.dup(date);
                CalendarHelper.oneDayTimeSpan(startOfDay, endOfDay);
                try {
                    QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();

                    queryBuilder.where().eq("deleted", false).and()
                            .between("date", startOfDay.getTime(), endOfDay.getTime());

                    List<Run> list = queryBuilder.orderBy("date", false).query();
                    runs.setRuns(list);

                    // Each run is populated for use, and then its Facebook post, if it has one,
                    // gets its tagged friends.
                    for (Run run : list) {
                        run.populateForLoad();
                        loadFriends(run.getFacebookPost());
                    }
                } catch (SQLException e) {
                    Log.e(TAG, "Error executing query.", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Let the listener know that the operation is done, with the result
                resultListener.onResponse(runs);
            }

        };
        getRunsByDate.execute();
    }

    /**
     * Loads every non-deleted run, newest first, in the background and passes them to the listener
     * in onPostExecute.
     */
    public void getRuns(final ResultListener<Runs> resultListener) {
        final AsyncTask<Void, Void, Void> getRuns = new AsyncTask<Void, Void, Void>() {

            final Runs runs = new Runs();

            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();
                    queryBuilder.where().eq("deleted", false);

                    List<Run> list = queryBuilder.orderBy("date", false).query();
                    runs.setRuns(list);
                    for (Run run : list) {
                        run.populateForLoad();
                        // A run stored without a UUID is given one and written back at once, so
                        // loading also fills in missing UUIDs. updateRun only logs its own
                        // failures, so the loop goes on.
                        if (run.getRunUUID() == null) {
                            run.generateNewRunUUID();
                            updateRun(run);
                        }
                        loadFriends(run.getFacebookPost());
                    }
                } catch (SQLException e) {
                    Log.e(TAG, "Error executing query.", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Let the listener know that the operation is done, with the result
                resultListener.onResponse(runs);
            }

        };
        getRuns.execute();
    }

    /**
     * Looks a run up by primary key on the caller's thread and returns null when no row has that
     * id or the query fails. The deleted flag is not checked here.
     */
    public Run getRunById(int id) {
        Run run = null;
        try {
            run = databaseHelper.getRunDao().queryForId(id);
            if (run != null) {
                run.populateForLoad();
                loadFriends(run.getFacebookPost());
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
        return run;
    }

    /**
     * Returns the non-deleted runs not yet synced to Google Fit and dated on or after the moment
     * the user accepted it. With no stored timestamp, the default 0 skips the query and an empty
     * list is returned.
     */
    public List<Run> getFailedGfitRuns() {

        List<Run> runs = new ArrayList<>();
        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();
            long gfitAcceptedDate = sharedPreferences.getLong("google_fit_accepted_date", 0);
            // Example: a stored value of 1700000000000 becomes the lower bound new
            // Date(1700000000000) for the date column.
            if (gfitAcceptedDate > 0) {
                queryBuilder.where().eq("deleted", false).and().eq("synced_to_gfit", false)
                        .and().ge("date", new Date(gfitAcceptedDate));
                runs = queryBuilder.orderBy("date", false).query();
            }

        } catch (SQLException e) {
            Log.e(TAG, "Error executing query. Cause:{}", e);
        }

        return runs;
    }

    /**
     * Same as getFailedGfitRuns for S Health, where a run counts as unsynced when its
     * shealthRecordUuid column is null.
     */
    public List<Run> getFailedSHealthRuns() {
        List<Run> runs = new ArrayList<>();

        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();
            long sHealthAcceptedDate = sharedPreferences.getLong("shealth_accepted_date", 0);
            if (sHealthAcceptedDate > 0) {
                queryBuilder.where().eq("deleted", false).and().isNull("shealthRecordUuid")
                        .and().ge("date", new Date(sHealthAcceptedDate));
                runs = queryBuilder.orderBy("date", false).query();
            }

        } catch (SQLException e) {
            Log.e(TAG, "Error executing query. Cause:{}", e);
        }

        return runs;
    }

    /**
     * Returns at most numberOfRuns of the newest non-deleted runs. Each one is refreshed from its
     * row and populated, and its friends are loaded.
     */
    public Runs getLatestRuns(int numberOfRuns) {
        Runs runs = new Runs();
        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();
            queryBuilder.where().eq("deleted", false);
            queryBuilder.limit(numberOfRuns);
            List<Run> list = queryBuilder.orderBy("date", false).query();
            Dao<Run, Integer> dao = databaseHelper.getRunDao();
            for (Run run : list) {
                dao.refresh(run);
                run.populateForLoad();
                loadFriends(run.getFacebookPost());
            }
            runs.setRuns(list);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
        return runs;
    }

    /**
     * Saves the run in the background and then passes that same run object to the listener in
     * onPostExecute.
     */
    public void saveRun(final Run pRun, final ResultListener<Run> resultListener) {

        final AsyncTask<Run, Void, Void> saveRun = new AsyncTask<Run, Void, Void>() {
            // Placeholder only; doInBackground replaces it with the passed run, so the listener
            // gets the caller's object even when saving fails.
            Run run = new Run();

            @Override
            protected Void doInBackground(final Run... arg0) {
                try {
                    run = arg0[0];
                    // Prepared for storage first, before any related row or the run row is
                    // written.
                    run.populateForStorage();
                    long startTime = System.currentTimeMillis();
                    Log.d(TAG, "Saving run async...");
                    // Store challenge
                    if (run.getRunChallenge() != null) {
                        // Related objects are written before the run row. An SQLException in any
                        // of them skips the rest of the writes, including the run row, and is only
                        // logged.
                        databaseHelper.getChallengeDao().createOrUpdate(run.getRunChallenge());
                    }

                    // Store posts
                    if (run.getFacebookPost() != null) {
                        databaseHelper.getShareMessageDao().createOrUpdate(run.getFacebookPost());
                    }
                    if (run.getTwitterPost() != null) {
                        databaseHelper.getShareMessageDao().createOrUpdate(run.getTwitterPost());
                    }
                    if (run.getCheersPost() != null) {
                        databaseHelper.getShareMessageDao().createOrUpdate(run.getCheersPost());
                    }
                    if (run.getQqPost() != null) {
                        databaseHelper.getShareMessageDao().createOrUpdate(run.getQqPost());
                    }
                    if (run.getWeiboPost() != null) {
                        databaseHelper.getShareMessageDao().createOrUpdate(run.getWeiboPost());
                    }
                    if (run.getShoe() != null) {
                        // The shoe goes through ShoeProvider instead of a DAO held here.
                        shoeProvider.saveShoe(run.getShoe());
                    }
                    // Store run
                    createOrUpdate(run);
                    // Logs the elapsed milliseconds for the whole save.
                    Log.d(TAG, "Complete Run saved time: "
                            + (System.currentTimeMillis() - startTime));

                } catch (SQLException e) {
                    Log.e(TAG, "Error executing query.", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Completed. Notify the listener so that we can process the result.
                resultListener.onResponse(run);
            }

        };

        // The run reaches doInBackground as its single varargs parameter, read there as arg0[0].
        saveRun.execute(pRun);
    }

    /**
     * Synchronous save on the caller's thread. Unlike saveRun it does not store the challenge, but
     * it does store each tagged friend of the Facebook post.
     */
    public void saveSyncedRun(final Run pRun) {
        Log.d(TAG, "Saving run... ");
        try {
            pRun.populateForStorage();
            // Store posts
            if (pRun.getFacebookPost() != null) {
                databaseHelper.getShareMessageDao().createOrUpdate(pRun.getFacebookPost());

                // The Facebook post's tagged-friends list must be non-null whenever the post is
                // present.
                for (FacebookFriend friend : pRun.getFacebookPost().getTaggedFriends()) {
                    databaseHelper.getFacebookFriendsDao().createOrUpdate(friend);
                }
            }
            if (pRun.getTwitterPost() != null) {
                databaseHelper.getShareMessageDao().createOrUpdate(pRun.getTwitterPost());
            }
            if (pRun.getCheersPost() != null) {
                databaseHelper.getShareMessageDao().createOrUpdate(pRun.getCheersPost());
            }
            if (pRun.getQqPost() != null) {
                databaseHelper.getShareMessageDao().createOrUpdate(pRun.getQqPost());
            }

            if (pRun.getWeiboPost() != null) {
                databaseHelper.getShareMessageDao().createOrUpdate(pRun.getWeiboPost());
            }

            if (pRun.getShoe() != null) {
                shoeProvider.saveShoe(pRun.getShoe());
            }

            // Store run
            createOrUpdate(pRun);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
        Log.d(TAG, "Run saved");
    }

    /**
     * Reloads the given object's fields from its row in place, then populates it and loads its
     * Facebook post's friends.
     */
    public void refreshRun(Run pRun) {
        try {
            databaseHelper.getRunDao().refresh(pRun);
            pRun.populateForLoad();
            loadFriends(pRun.getFacebookPost());
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
    }

    /**
     * Writes all columns of the run to the row with its id; a failure is only logged, so callers
     * such as getRuns carry on.
     */
    public void updateRun(Run pRun) {
        try {
            databaseHelper.getRunDao().update(pRun);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
    }

    /**
     * Updates only the named columns of the row whose id matches pRun, without touching the pRun
     * object itself; an empty map sends no statement. Example: {"synced": true} sets just the
     * synced column of that one row.
     */
    public void updateFields(Run pRun, Map<String, Object> pColumnValues) {
        try {
            if (!pColumnValues.isEmpty()) {
                Log.d(TAG, "Saving columns: " + pColumnValues);
                UpdateBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().updateBuilder();
                for (String column : pColumnValues.keySet()) {
                    queryBuilder.updateColumnValue(column, pColumnValues.get(column));
                }
                queryBuilder.where().idEq(pRun.getId());
                databaseHelper.getRunDao().update(queryBuilder.prepare());
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error executing update query.", e);
        }
    }

    /**
     * Returns runs that are not synced yet and are marked ready_for_sync, each refreshed and
     * populated. There is no deleted filter, so pending soft-deleted runs are included.
     */
    public Runs getSyncPendingRuns() {
        Runs runs = new Runs();

        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();
            queryBuilder.where().eq("synced", false).and().eq("ready_for_sync", true);

            List<Run> list = queryBuilder.orderBy("date", false).query();
            Dao<Run, Integer> dao = databaseHelper.getRunDao();
            for (Run run : list) {
                dao.refresh(run);
                run.populateForLoad();
            }
            runs.setRuns(list);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }

        return runs;
    }

    /**
     * True when at least one row has synced = 0, whatever its ready_for_sync or deleted value.
     */
    public boolean hasPendingRuns() {
        boolean hasPendingRuns = false;
        try {
            GenericRawResults<String[]> rawResults = databaseHelper.getRunDao()
                    .queryRaw("select count(*) from run where synced = 0");
            List<String[]> results = rawResults.getResults();
            // count(*) always yields exactly one row, so index 0 exists.
            String[] resultArray = results.get(0);
            if (Integer.valueOf(resultArray[0]) > 0) {
                hasPendingRuns = true;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
        return hasPendingRuns;
    }

    /**
     * Finds the id of a run with the largest distance among all rows, deleted ones included, and
     * loads it through getRunById. With ties the first row returned is used. Both an empty result
     * and an SQL error throw RunNotFoundRunException.
     */
    public Run getFarthestRunOnDevice() {
        int id = -1;
        try {
            GenericRawResults<String[]> rawResults = databaseHelper.getRunDao()
                    .queryRaw("select id from run where distance = (select max(distance) from run)");
            List<String[]> results = rawResults.getResults();
            // With no rows, max(distance) is NULL, and distance = NULL matches nothing, so an
            // empty table ends up here.
            if (results.size() == 0) {
                // No run found
                throw new RunNotFoundRunException();
            }
            String[] resultArray = results.get(0);
            id = Integer.valueOf(resultArray[0]);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
            throw new RunNotFoundRunException();
        }
        return getRunById(id);
    }

    /**
     * Should only be used for debugging!! Deletes every unsynced run whose recording id is not 35.
     */
    public Runs debugDeleteSomeRuns() {
        Runs runs = new Runs();

        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();
            queryBuilder.where().eq("synced", false).and().eq("deleted", false);

            List<Run> list = queryBuilder.orderBy("date", false).query();
            Dao<Run, Integer> dao = databaseHelper.getRunDao();
            // An explicit Iterator lets it.remove() drop entries during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Run> it = list.iterator(); it.hasNext(); ) {
                Run run = it.next();
                dao.refresh(run);
                run.populateForLoad();
                if (run.getRecordingId() != 35) {
                    databaseHelper.getRunDao().delete(run);
                    it.remove();
                }
            }
            runs.setRuns(list);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }

        return runs;
    }

    /**
     * Returns the newest non-deleted run, populated but without its friends loaded, or null when
     * there is none or the query fails.
     */
    public Run getLastRun() {
        Run run = null;
        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();
            queryBuilder.where().eq("deleted", false);
            run = queryBuilder.orderBy("date", false).limit(1L).queryForFirst();

            if (run != null) {
                run.populateForLoad();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
        return run;
    }

    /**
     * Returns non-deleted runs that are synced but whose tags are not, each refreshed from its row
     * and populated.
     */
    public Runs getTaggedPendingRuns() {
        Runs runs = new Runs();

        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();
            queryBuilder.where().eq("tags_synced", false).and().eq("synced", true)
                    .and().eq("deleted", false);

            List<Run> list = queryBuilder.orderBy("date", false).query();
            Dao<Run, Integer> dao = databaseHelper.getRunDao();
            for (Run run : list) {
                dao.refresh(run);
                run.populateForLoad();
            }
            runs.setRuns(list);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }

        return runs;
    }

    /**
     * Sums the distance column over runs dated from pFromDate to pToDate, both ends inclusive and
     * deleted runs included, and reports it in km. The query compares the date column with epoch
     * milliseconds.
     */
    public UnitValue getTotalDistanceByDate(Date pFromDate, Date pToDate) {

        // Stays at 0 km when nothing matches, because sum over no rows is NULL and the null check
        // below skips parsing.
        UnitValue distance = new UnitValue(Unit.km, 0.0F);

        GenericRawResults<String[]> rawResults = null;
        try {

            Dao<Run, Integer> dao = databaseHelper.getRunDao();
            // Example: bounds of 1000 and 2000 ms give "select sum(distance) from run where date
            // >= 1000 and date <= 2000".
            String query = String.format("select sum(distance) from run where date >= %d and date <= %d",
                    pFromDate.getTime(), pToDate.getTime());
            rawResults = dao.queryRaw(query);

            List<String[]> results = dao.queryRaw(query).getResults();

            // Each level of the result is checked before use, so a missing row, an empty row or a
            // NULL value all leave the default.
            if (results != null && !results.isEmpty()) {
                String[] resultArray = results.get(0);
                if (resultArray != null && resultArray.length > 0) {
                    String value = resultArray[0];
                    if (value != null) {
                        distance.value = Float.parseFloat(value);
                    }
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        } finally {
            // Closing happens in finally so the first raw result set is released on both success
            // and failure; a failed close is only logged.
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (Exception e) {
                    Log.w(TAG, "Error closing raw results.", e);
                }
            }
        }
        return distance;
    }

    /**
     * Counts runs dated from pFromDate to pToDate, both ends inclusive and deleted runs included;
     * the result is 0 when nothing matches or the query fails.
     */
    public int getTotalRunCountByDate(Date pFromDate, Date pToDate) {
        GenericRawResults<String[]> rawResults = null;
        int runCount = 0;
        try {

            Dao<Run, Integer> dao = databaseHelper.getRunDao();
            String query = String.format("select count(*) from run where date >= %d and date <= %d",
                    pFromDate.getTime(), pToDate.getTime());
            rawResults = dao.queryRaw(query);

            List<String[]> results = dao.queryRaw(query).getResults();

            if (results != null && !results.isEmpty()) {
                String[] resultArray = results.get(0);
                if (resultArray != null && resultArray.length > 0) {
                    String value = resultArray[0];
                    if (value != null) {
                        runCount = Integer.parseInt(value);
                    }
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);

        } finally {
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (Exception e) {
                    Log.w(TAG, "Error closing raw results.", e);
                }
            }
        }
        return runCount;
    }

    /**
     * Returns the shortest duration among runs whose distance is at least the target converted to
     * km, or -1 when none qualify, since min over no rows is NULL.
     */
    public long getFastestTimeForDistance(UnitValue pTargetDistance) {
        long duration = -1;
        GenericRawResults<String[]> rawResults = null;
        try {

            Dao<Run, Integer> dao = databaseHelper.getRunDao();
            // SQL needs a '.' decimal separator whatever the device locale
            String query = String.format(Locale.US, "select min(duration) from run where distance >= %.2f", pTargetDistance.convertTo(Unit.km));
            rawResults = dao.queryRaw(query);
            List<String[]> results = dao.queryRaw(query, new String[]{}).getResults();

            if (results != null && !results.isEmpty()) {
                String[] resultArray = results.get(0);
                if (resultArray != null && resultArray.length > 0) {
                    String value = resultArray[0];
                    if (value != null) {
                        duration = Long.parseLong(value);
                    }
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);

        } finally {
            // Releases the first raw result set on every path; a failed close is only logged.
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (Exception e) {
                    Log.w(TAG, "Error closing raw results.", e);
                }
            }
        }
        return duration;
    }

    /**
     * Replaces the tagged friends of a share message with the friend rows whose SHARE_MESSAGE_ID
     * equals the message's id. A null message is ignored, and after a failed query the message
     * keeps its current list.
     */
    public void loadFriends(ShareMessage shareMessage) {
        if (shareMessage != null) {
            List<FacebookFriend> friends = new Vector<FacebookFriend>();

            try {
                QueryBuilder<FacebookFriend, Integer> queryBuilder = databaseHelper.getFacebookFriendsDao().queryBuilder();
                queryBuilder.where().eq("SHARE_MESSAGE_ID", shareMessage.getId());
                friends = queryBuilder.query();

                shareMessage.setTaggedFriends(friends);
            } catch (SQLException e) {
                Log.e(TAG, "Error executing query.", e);
            }

        }
    }

    /**
     * Returns the non-deleted runs dated from startTime to endTime, both ends inclusive, newest
     * first and not populated; the result is null, not empty, if the query fails.
     */
    public List<Run> getRunsBetweenTimespanSync(Date startTime, Date endTime) {
        List<Run> list = null;
        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();

            queryBuilder.where().eq("deleted", false).and().between("date", startTime, endTime);

            list = queryBuilder.orderBy("date", false).query();
        } catch (SQLException e) {
            Log.e("DataBaseRunProvider", e.toString());
        }

        return list;
    }

    /**
     * Tells whether the span from startTime to endTime overlaps any other stored non-deleted run,
     * where a run with the same runUUID does not count. Returns false on an empty search or an SQL
     * error.
     */
    public boolean runOverlapsPreviousRun(String runUUID, Date startTime, Date endTime) {

        // 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long MILLIS_IN_DAY = 24L * 60L * 60L * 1000L;

        // Only a run's start date is stored, so the search is widened by a day on each side to
        // find runs that began earlier but were still going. Example: a run from 10:00 to 11:00
        // searches from 10:00 the day before to 11:00 the day after.
        Date overLapSearchEarliest = new Date(startTime.getTime() - MILLIS_IN_DAY);
        Date overLapSearchLatest = new Date(endTime.getTime() + MILLIS_IN_DAY);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        try {
            QueryBuilder<Run, Integer> queryBuilder = databaseHelper.getRunDao().queryBuilder();

            queryBuilder.where().eq("deleted", false).and()
                    .between("date", overLapSearchEarliest, overLapSearchLatest);
            // Only these three columns are loaded, which is all the overlap test and the UUID
            // match read; other fields of the returned runs keep their defaults.
            queryBuilder.selectColumns("date", "runUUID", "duration");

            List<Run> list = queryBuilder.orderBy("date", false).query();
            if (list.isEmpty()) {
                // no runs in list
                return false;
            }
            long startMillis = startTime.getTime();
            long endMillis = endTime.getTime();

            // Walks the newest-first list from its end, so the oldest runs are checked first, and
            // returns on the first overlap.
            for (int i = list.size() - 1; i > -1; i--) {
                Run currentRun = list.get(i);
                long currentStart = currentRun.getDate().getTime();
                long currentStop = currentRun.getDate().getTime() + currentRun.getDuration();// this gives the stop time in millis since epoch
                // Skips the stored copy of the run being checked so it cannot overlap itself; a
                // null runUUID argument never matches.
                if ((currentRun.getRunUUID() != null) && (currentRun.getRunUUID().equals(runUUID))) {

                    // the run has been stored to the db already, and the current run searched
                    // against for overlapping is the same run (with the same UUID)
                    continue;
                }
                Date checkStop = new Date(currentStop);
                Log.d(TAG, String.format("RunStart = %s  checking = %s, RunStop = %s, checking = %s, came out as %s ",
                        formatter.format(startTime),
                        formatter.format(currentRun.getDate()),
                        formatter.format(endTime),
                        formatter.format(checkStop),
                        overlappingTimes(startMillis, endMillis, currentStart, currentStop)));
                if (overlappingTimes(startMillis, endMillis, currentStart, currentStop)) {
                    return true;
                }

            }
        } catch (SQLException e) {
            Log.e("DataBaseRunProvider", e.toString());
        }
        return false;
    }

    /**
     * Treats both spans as closed intervals and is true when either span has an endpoint inside
     * the other. Touching ends count: this 100–200 against other 200–300 passes the second test,
     * since 200 >= 200 and 200 <= 300. For 100–150 against 200–300 all four tests fail.
     */
    protected boolean overlappingTimes(long thisStart,
                                       long thisStop,
                                       long otherStart,
                                       long otherstop) {
        if (thisStart >= otherStart && thisStart <= otherstop) {
            return true;
        } else if (thisStop >= otherStart && thisStop <= otherstop) {
            return true;
        } else if (thisStart <= otherStart && thisStop >= otherStart) {
            return true;
        } else if (thisStart <= otherstop && thisStop >= otherstop) {
            return true;
        }
        return false;
    }

    /**
     * Updates the row when a row with the run's id already exists, and creates one otherwise.
     * SQLException is left for the caller, so both save methods log it.
     */
    final void createOrUpdate(Run run) throws SQLException {
        List<Run> list = databaseHelper.getRunDao().queryBuilder().where().eq("id", run.getId()).query();
        if ((list != null) && (list.size() > 0)) {
            databaseHelper.getRunDao().update(run);
        } else {
            databaseHelper.getRunDao().create(run);
        }
    }

    /**
     * Deletes the row by id only when exactly one row has that id; a failure is logged without the
     * exception.
     */
    public void deleteRun(Run run) {
        try {
            List<Run> list = databaseHelper.getRunDao().queryBuilder().where().eq("id", run.getId()).query();
            if ((list != null) && (list.size() == 1)) {
                databaseHelper.getRunDao().deleteById(run.getId());
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error in deleting run from database ");
        }
    }

    /**
     * Returns the single non-deleted run with this UUID, unpopulated. For no match, several
     * matches or a failed query it returns a new empty Run, never null.
     */
    public Run getRunByUUID(String runUUID) {
        List<Run> list = new ArrayList<>();
        try {
            list = databaseHelper.getRunDao().queryBuilder().where().eq("runUUID", runUUID).and().eq("deleted", false).query();
        } catch (SQLException e) {
            Log.e(TAG, "Error in deleting run from database ");
        }
        return ((list != null) && (list.size() == 1)) ? list.get(0) : new Run();
    }

    /**
     * Returns every run with this runId, deleted ones included, or null if the query fails.
     */
    public List<Run> getRunsByRunId(String runId) {
        List<Run> list = null;
        try {
            list = databaseHelper.getRunDao().queryBuilder().where().eq("runId", runId).query();
        } catch (SQLException e) {
            Log.e(TAG, "Error in getting run by runId run from database ");
        }
        return list;
    }
}
