/*
 * Stores and reads the running-coach training data (programs, phases, workouts, segments, goals,
 * segment templates and workout runs) through ORMLite DAOs taken from DatabaseHelper. A single
 * instance is created lazily by getInstance. Its constructor caches each DAO and fills the
 * per-instance template map, and every other method works through those fields. Programs are built
 * from JSON raw resources, picked either by distance and difficulty or by a template ID string.
 * Restored programs are either rebuilt from their template or have their distance goals merged
 * into the cached rows. Most methods run on the caller's thread and print or log an SQLException
 * instead of throwing it, while the segment-template methods start their own thread and report
 * through a ResultListener.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.networking.schema.coach.CoachSegmentTemplateSchema;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.coach.CoachDifficulty;
import com.jalsalix.plusgps.coach.CoachDistance;
import com.jalsalix.plusgps.dataaccess.entity.coach.GoalEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.SegmentEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutRunEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.SegmentTemplateEntity;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.temp.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachDatabaseProvider {

    /**
     * Tag passed to Log for every message written by this provider.
     */
    static final String TAG = CoachDatabaseProvider.class.getSimpleName();

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance when
     * another thread has just published it.
     */
    private static volatile CoachDatabaseProvider sInstance;
    /**
     * Guards the singleton's creation and also the read-then-set of the template-loading
     * preference flags in createSegmentTemplates, so both share one monitor.
     */
    private static final Object sLock = new Object();

    /**
     * Package-visible helper that owns the DAOs. It is also handed to SegmentTemplateEntity and
     * ProgramEntity when they are built from schemas.
     */
    DatabaseHelper databaseHelper;

    /**
     * Each DAO is assigned once in the constructor, in the order shown. An SQLException there
     * leaves every DAO after the failing lookup unassigned.
     */
    private Dao<ProgramEntity, Integer> coachProgramDao;
    private Dao<PhaseEntity, Integer> coachPhaseDao;
    private Dao<WorkoutEntity, Integer> coachWorkoutDao;
    private Dao<SegmentEntity, Integer> coachSegmentDao;
    private Dao<GoalEntity, Integer> coachGoalDao;
    Dao<SegmentTemplateEntity,Integer> coachSegmentTemplateDao;

    private Dao<WorkoutRunEntity, Integer> coachWorkoutRunDao;

    /**
     * Maps a template ID string to the name of its raw resource, for templateResourceIdFromID. It
     * is only filled if all DAO lookups in the constructor succeed.
     */
    private HashMap<String,String> templateMap = new HashMap<>();
    /**
     * Maps the same template ID strings to raw resource IDs. getCoachProgramSchema(Context,
     * String) uses it to open a program template.
     */
    private static HashMap<String,Integer> sTemplates = new HashMap<>();

    static {
        // Each key here pairs with the resource of the same number that initTemplateMap records by
        // name, so a new template needs an entry in both maps.
        sTemplates.put("5EE1A959-5645-43FD-B1BB-755238C0D3B0", R.raw.coach_program_template_0);
        sTemplates.put("17E405AB-2897-48D1-90AC-BA58DDEE793", R.raw.coach_program_template_1);
        sTemplates.put("94C15966-A155-458C-BCBD-4DB1FD0D8A97", R.raw.coach_program_template_10);
        sTemplates.put("AF25E1CD-E215-4BD3-A9B1-A8BF7C2FCC1E", R.raw.coach_program_template_11);
        sTemplates.put("480E4D63-3B4B-4FDE-810A-2955EABCCEB7", R.raw.coach_program_template_12);
        sTemplates.put("A56417D7-8C09-4E67-AD1D-B18FBF51013E", R.raw.coach_program_template_13);
        sTemplates.put("1EE069B1-0883-4F5B-A0B6-68AC327A1AE3", R.raw.coach_program_template_14);
        sTemplates.put("91502126-8739-4D20-9FD7-D5383A7939E1", R.raw.coach_program_template_15);
        sTemplates.put("90961BCF-0EEE-4711-89DB-94DFEA6BC864", R.raw.coach_program_template_16);
        sTemplates.put("F53E2468-CC0E-4986-80AF-D72787A376C9", R.raw.coach_program_template_17);
        sTemplates.put("5F562CAC-0117-4593-815A-E47E55DD5621", R.raw.coach_program_template_18);
        sTemplates.put("CA935400-F798-4B77-B93D-B2AC1A02A342", R.raw.coach_program_template_19);
        sTemplates.put("02A171E6-448F-4234-BD0A-8924FAC8B57C", R.raw.coach_program_template_2);
        sTemplates.put("746BD3C3-C1E0-4EF6-8290-338D5087251D", R.raw.coach_program_template_20);
        sTemplates.put("D408309A-DC7B-4145-89C8-A85E93D09E8F", R.raw.coach_program_template_21);
        sTemplates.put("69122C7A-7C20-46BA-973C-628D97544BE1", R.raw.coach_program_template_22);
        sTemplates.put("2C22234B-1700-4BB9-B1A0-E7B4AE0C2E24", R.raw.coach_program_template_23);
        sTemplates.put("B1D1EE79-0C4A-4D2E-9826-8EF43BD036EA", R.raw.coach_program_template_3);
        sTemplates.put("A58F8DA6-227D-49C9-83DE-3B5E8C80526C", R.raw.coach_program_template_4);
        sTemplates.put("6C0AC3B6-A3CC-4988-B8F0-A7E7E3D12FFC", R.raw.coach_program_template_5);
        sTemplates.put("81DE5CA1-5663-4759-AC84-263CE201FB45", R.raw.coach_program_template_6);
        sTemplates.put("B82D9D90-9D06-46E8-A367-CE0BD7589A5A", R.raw.coach_program_template_7);
        sTemplates.put("2D8291DE-3CE9-430C-8200-7117D565F635", R.raw.coach_program_template_8);
        sTemplates.put("7956C0E2-5A0A-4BA1-9E2F-36664EBDEFFD", R.raw.coach_program_template_9);
    }

    /**
     * Private, so the only way to get an instance is through getInstance, which passes the
     * application context.
     */
    private CoachDatabaseProvider(Context context) {

        try {
            // DatabaseHelper is also a shared instance, so the DAOs below come from the same
            // helper that other providers use.
            databaseHelper = DatabaseHelper.getInstance(context);

            coachProgramDao = databaseHelper.getCoachProgramDao();
            coachPhaseDao = databaseHelper.getCoachPhaseDao();
            coachWorkoutDao = databaseHelper.getCoachWorkoutDao();
            coachSegmentDao = databaseHelper.getCoachSegmentDao();
            coachGoalDao = databaseHelper.getCoachGoalDao();
            coachSegmentTemplateDao = databaseHelper.getCoachSegmentTemplateDao();
            coachWorkoutRunDao = databaseHelper.getCoachWorkoutRunDao();

            // Runs inside the try, so a DAO lookup failure skips it and templateMap stays empty.
            initTemplateMap();

        } catch (SQLException e) {
            // The failure is only logged, and getInstance still stores and returns this partly
            // initialised instance.
            Log.e(TAG, "Exception in constructor: ", e);
        }
    }

    /**
     * Returns the singleton instance of this data provider. The first call creates it with the
     * application context of the given context; later calls return the stored instance.
     */
    public static CoachDatabaseProvider getInstance(Context context) {
        CoachDatabaseProvider instance;

        // Fast path with no lock once the instance exists.
        if (sInstance != null) {
            instance = sInstance;
        } else {
            synchronized (sLock) {
                // Checked again under the lock because another thread may have created the
                // instance between the unlocked check and acquiring sLock.
                if (sInstance != null) {
                    instance = sInstance;
                } else {
                    // The application context is used so the long-lived singleton never holds a
                    // reference to a short-lived Activity context.
                    sInstance = new CoachDatabaseProvider(context.getApplicationContext());
                    instance = sInstance;
                }
            }
        }

        return instance;
    }

    /**
     * Fills templateMap with the same keys as sTemplates, but maps them to resource names as
     * strings instead of resource IDs.
     */
    private void initTemplateMap(){
        templateMap.put("5EE1A959-5645-43FD-B1BB-755238C0D3B0", "coach_program_template_0");
        templateMap.put("17E405AB-2897-48D1-90AC-BA58DDEE793", "coach_program_template_1");
        templateMap.put("94C15966-A155-458C-BCBD-4DB1FD0D8A97", "coach_program_template_10");
        templateMap.put("AF25E1CD-E215-4BD3-A9B1-A8BF7C2FCC1E", "coach_program_template_11");
        templateMap.put("480E4D63-3B4B-4FDE-810A-2955EABCCEB7", "coach_program_template_12");
        templateMap.put("A56417D7-8C09-4E67-AD1D-B18FBF51013E", "coach_program_template_13");
        templateMap.put("1EE069B1-0883-4F5B-A0B6-68AC327A1AE3", "coach_program_template_14");
        templateMap.put("91502126-8739-4D20-9FD7-D5383A7939E1", "coach_program_template_15");
        templateMap.put("90961BCF-0EEE-4711-89DB-94DFEA6BC864", "coach_program_template_16");
        templateMap.put("F53E2468-CC0E-4986-80AF-D72787A376C9", "coach_program_template_17");
        templateMap.put("5F562CAC-0117-4593-815A-E47E55DD5621", "coach_program_template_18");
        templateMap.put("CA935400-F798-4B77-B93D-B2AC1A02A342", "coach_program_template_19");
        templateMap.put("02A171E6-448F-4234-BD0A-8924FAC8B57C", "coach_program_template_2");
        templateMap.put("746BD3C3-C1E0-4EF6-8290-338D5087251D", "coach_program_template_20");
        templateMap.put("D408309A-DC7B-4145-89C8-A85E93D09E8F", "coach_program_template_21");
        templateMap.put("69122C7A-7C20-46BA-973C-628D97544BE1", "coach_program_template_22");
        templateMap.put("2C22234B-1700-4BB9-B1A0-E7B4AE0C2E24", "coach_program_template_23");
        templateMap.put("B1D1EE79-0C4A-4D2E-9826-8EF43BD036EA", "coach_program_template_3");
        templateMap.put("A58F8DA6-227D-49C9-83DE-3B5E8C80526C", "coach_program_template_4");
        templateMap.put("6C0AC3B6-A3CC-4988-B8F0-A7E7E3D12FFC", "coach_program_template_5");
        templateMap.put("81DE5CA1-5663-4759-AC84-263CE201FB45", "coach_program_template_6");
        templateMap.put("B82D9D90-9D06-46E8-A367-CE0BD7589A5A", "coach_program_template_7");
        templateMap.put("2D8291DE-3CE9-430C-8200-7117D565F635", "coach_program_template_8");
        templateMap.put("7956C0E2-5A0A-4BA1-9E2F-36664EBDEFFD", "coach_program_template_9");
    }

    /**
     * Writes every column of the program's existing row, matched by its integer id. A failure is
     * printed and the in-memory object keeps its changes.
     */
    public void update(ProgramEntity coach_program) {
        try {
            coachProgramDao.update(coach_program);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the program update, for a workout row.
     */
    public void update(WorkoutEntity workoutEntity) {
        try {
            coachWorkoutDao.update(workoutEntity);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the workout up by its integer primary key. It returns null both when no row matches
     * and when the query throws.
     */
    public WorkoutEntity getWorkoutFromCacheByIdSync(int id) {
        WorkoutEntity entity = null;
        try {
            entity = coachWorkoutDao.queryForId(id);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Phase counterpart of the workout lookup: null when the id has no row or the query fails.
     */
    public PhaseEntity getPhaseFromCacheByIdSync(int id) {
        PhaseEntity entity = null;
        try {
            entity = coachPhaseDao.queryForId(id);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Counts finished programs with a raw SQL count query. String.format has no arguments here, so
     * the concatenated string passes through unchanged.
     */
    public boolean doCompleteOrIncompleteProgramsExist() {
        String query = String.format("select count(*) from coach_program where status = '" +
                                             ProgramEntity.STATUS_COMPLETE + "' or status = '" +
                                             ProgramEntity.STATUS_INCOMPLETE + "'");

        int count = 0;
        try {
            // queryRaw gives each row as a String array, so the single count value arrives as text
            // in row 0, column 0.
            GenericRawResults<String[]> results = coachProgramDao.queryRaw(query);
            List<String[]> resultsList = results.getResults();
            // The checks leave count at 0 for an empty result or a null cell. For example, a cell
            // "3" parses to 3 and the method returns true. Only SQLException is caught.
            if (resultsList != null && !resultsList.isEmpty()) {
                String[] resultArray = resultsList.get(0);
                if (resultArray != null && resultArray.length > 0) {
                    String resultString = resultArray[0];
                    count = (resultString != null) ? Integer.parseInt(resultString) : count;
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error executing query.", e);
        }
        return (count > 0);
    }

    /**
     * Returns programs whose status is complete or incomplete, which is the same filter as the
     * count above. It returns null rather than an empty list when the query fails.
     */
    public List<ProgramEntity> getCompletedPrograms() {

        List<ProgramEntity> results = null;
        try {
            QueryBuilder<ProgramEntity, Integer> queryBuilder = coachProgramDao.queryBuilder();

            queryBuilder.where()
                    .eq("status", ProgramEntity.STATUS_COMPLETE)
                    .or()
                    .eq("status", ProgramEntity.STATUS_INCOMPLETE);

            PreparedQuery<ProgramEntity> preparedQuery = queryBuilder.prepare();

            results = coachProgramDao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Adds pending to the statuses above, so only programs with another status, such as abandoned,
     * are left out. It returns null on failure.
     */
    public List<ProgramEntity> getAllPrograms() {

        List<ProgramEntity> results = null;
        try {
            QueryBuilder<ProgramEntity, Integer> queryBuilder = coachProgramDao.queryBuilder();

            queryBuilder.where()
                    .eq("status", ProgramEntity.STATUS_COMPLETE)
                    .or()
                    .eq("status", ProgramEntity.STATUS_INCOMPLETE)
                    .or()
                    .eq("status", ProgramEntity.STATUS_PENDING);

            PreparedQuery<ProgramEntity> preparedQuery = queryBuilder.prepare();

            results = coachProgramDao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Persists one goal row. Callers change the goal's fields first.
     */
    public void update(GoalEntity goalEntity) {
        try {
            coachGoalDao.update(goalEntity);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new run row with create, not update, so each call adds a row.
     */
    public void saveWorkoutRunId(WorkoutRunEntity runEntity) {
        try {
            coachWorkoutRunDao.create(runEntity);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the goals from the last index to the first. The catch sits outside the loop, so a
     * failure stops the remaining updates. For example, with three goals the order is 2, 1, 0, and
     * a failure at 1 leaves goal 0 unwritten. A null list does nothing.
     */
    public void updateGoals(List<GoalEntity> goals){
        if(goals != null) {
            try {
                for (int i = goals.size()-1; i > -1; i--) {
                    coachGoalDao.update(goals.get(i));
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the workout's fields from its database row into the given object, replacing any
     * unsaved in-memory changes.
     */
    public void refreshWorkoutEntity(WorkoutEntity workoutEntity) {
        try {
            coachWorkoutDao.refresh(workoutEntity);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Program counterpart of the workout refresh: it overwrites the object's fields with the
     * stored row.
     */
    public void refreshProgramEntity(ProgramEntity programEntity) {
        try {
            coachProgramDao.refresh(programEntity);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every goal, program, segment, workout and phase row, in that order. Each queryForAll
     * loads the whole table before its delete. Workout runs and segment templates are left alone,
     * and an SQLException stops the deletes that come after it.
     */
    public void deleteAllCoachDataSync() {
        try {

            coachGoalDao.delete(coachGoalDao.queryForAll());
            coachProgramDao.delete(coachProgramDao.queryForAll());
            coachSegmentDao.delete(coachSegmentDao.queryForAll());
            coachWorkoutDao.delete(coachWorkoutDao.queryForAll());
            coachPhaseDao.delete(coachPhaseDao.queryForAll());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the programId column, the string ID, not the integer key. It returns the first
     * match or null, and a null argument throws NullPointerException before any query.
     */
    public ProgramEntity getProgramFromCacheByIdSync(String programId) {

        if (programId == null) {
            throw new NullPointerException("programId");
        }

        try {
            QueryBuilder<ProgramEntity, Integer> queryBuilder = coachProgramDao.queryBuilder();

            queryBuilder.where().eq("programId", programId);

            PreparedQuery<ProgramEntity> preparedQuery = queryBuilder.prepare();

            List<ProgramEntity> results = coachProgramDao.query(preparedQuery);
            // If several rows share a programId, only the first one the query returns is used.
            if (results.size() > 0) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a pending program, or null when there is none or the query fails. The query sets no
     * order, so with several pending rows it is not fixed which one comes back.
     */
    public ProgramEntity getPendingProgramFromCacheSync() {

        try {
            QueryBuilder<ProgramEntity, Integer> queryBuilder = coachProgramDao.queryBuilder();

            queryBuilder.where().eq("status", ProgramEntity.STATUS_PENDING);

            PreparedQuery<ProgramEntity> preparedQuery = queryBuilder.prepare();

            List<ProgramEntity> results = coachProgramDao.query(preparedQuery);
            if (results.size() > 0) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Programs whose synced flag is false. setProgramAsSynced clears them from this list. The
     * result is an empty list, never null, when the query fails.
     */
    public ArrayList<ProgramEntity> getUnsyncdProgramsFromCacheSync() {

        ArrayList<ProgramEntity> arrayList = new ArrayList<>();

        try {
            QueryBuilder<ProgramEntity, Integer> queryBuilder = coachProgramDao.queryBuilder();

            queryBuilder.where().eq("synced", false);

            PreparedQuery<ProgramEntity> preparedQuery = queryBuilder.prepare();

            arrayList.addAll(coachProgramDao.query(preparedQuery));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Lists every program that isn't abandoned, reading only the listed columns. distinct applies
     * across all those columns together. It returns null on failure.
     */
    public List<ProgramEntity> getProgramsFromCacheSync() {

        List<ProgramEntity> results = null;

        try {

            QueryBuilder<ProgramEntity, Integer> queryBuilder = coachProgramDao.queryBuilder();

            queryBuilder.where().ne("status", ProgramEntity.STATUS_ABANDONED);

            PreparedQuery<ProgramEntity> preparedQuery = queryBuilder.distinct().selectColumns("programId", "name",
                                                                                               "status", "durationDays",
                                                                                               "targetMetres",
                                                                                               "actualMetres", "level",
                                                                                               "categoryId", "start_year",
                                                                                               "start_day", "start_month",
                                                                                               "end_month", "end_year",
                                                                                               "end_day"
            ).prepare();
            results = coachProgramDao.query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, "getProgramsFromCacheSync threw an exception", e);
        }

        return results;
    }

    /**
     * Counts all program rows whatever their status, and returns 0 if the count fails.
     */
    public long getProgramCountFromCacheSync() {
        long count = 0;
        try {
            count = coachProgramDao.countOf();
        } catch (SQLException e) {
            Log.e(TAG, "getProgramCountFromCacheSync threw an exception", e);
        }

        return count;
    }

    /**
     * Finds a cached segment by its segment_id string. It returns the first match or null, and a
     * null argument throws NullPointerException.
     */
    public SegmentEntity getSegmentFromCacheByIdSync(String segmentId) {

        if (segmentId == null) {
            throw new NullPointerException("programId");
        }
        try {
            QueryBuilder<SegmentEntity, Integer> queryBuilder = coachSegmentDao.queryBuilder();

            queryBuilder.where().eq("segment_id", segmentId);

            PreparedQuery<SegmentEntity> preparedQuery = queryBuilder.prepare();

            List<SegmentEntity> results = coachSegmentDao.query(preparedQuery);
            if (results.size() > 0) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Queries on a new thread and calls the listener from that thread, not the main thread. The
     * loop adds one eq clause per ID, and or(n) joins the last n clauses. For example, IDs [a, b,
     * c] become segment_id = a OR segment_id = b OR segment_id = c.
     */
    public void getSegmentTemplatesByIds(final List<String> segmentIds,
                                                   final ResultListener<List<SegmentTemplateEntity>> resultListener) {
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<SegmentTemplateEntity> results = null;

                try {
                    QueryBuilder<SegmentTemplateEntity,Integer> queryBuilder = coachSegmentTemplateDao.queryBuilder();
                    Where where = queryBuilder.where();

                    for(String segmentId : segmentIds){
                        where.eq("segment_id", segmentId);
                    }

                    where.or(segmentIds.size());

                    PreparedQuery<SegmentTemplateEntity> preparedQuery = queryBuilder.prepare();

                    results = coachSegmentTemplateDao.query(preparedQuery);

                } catch (SQLException e) {
                    // The return means a failure is reported only through onFailure, never also
                    // through onResponse.
                    resultListener.onFailure(e);
                    return;
                }

                resultListener.onResponse(results, HitType.DATABASE);
            }
        });
        newThread.start();
    }

    /**
     * Looks up one template on a background thread. If nothing matches, onResponse still runs,
     * with a null result.
     */
    public void getSegmentTemplateById(final String segmentId, final ResultListener<SegmentTemplateEntity>
                                                                                                        resultListener) {

        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SegmentTemplateEntity result = null;

                try {
                    // queryForEq returns every row with that segment_id. Only the first is
                    // delivered.
                    List<SegmentTemplateEntity> matches = coachSegmentTemplateDao.queryForEq("segment_id", segmentId);
                    if (!matches.isEmpty()) {
                        result = matches.get(0);
                    }

                } catch (SQLException e) {
                    resultListener.onFailure(e);
                    return;
                }

                resultListener.onResponse(result, HitType.DATABASE);

            }
        });

        newThread.start();
    }

    /**
     * Imports the segments raw JSON into the template table once, on a new thread. Two
     * shared-preference flags record whether the import is done or running. The listener gets true
     * after a successful import, false when the templates are already loaded or another call is
     * loading them, and onFailure on an error.
     */
    public void createSegmentTemplates(final Context context, final ResultListener<Boolean> resultListener) {
        Log.d(TAG, "Creating segment templates...");

        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean templates_loaded;
                boolean templates_loading;
                // The flags are read and the loading flag set under one lock, and commit() writes
                // synchronously, so a second call arriving meanwhile sees it and answers false
                // instead of inserting the same templates again.
                synchronized (sLock) {
                    templates_loaded = prefs.getBoolean("coach_templates_loaded", false);
                    templates_loading = prefs.getBoolean("coach_templates_loading", false);
                    if (!templates_loaded && !templates_loading) {
                        prefs.edit().putBoolean("coach_templates_loading", true).commit();
                    }
                }

                // The local copies hold the values read under the lock, so this branch runs only
                // for the call that set the loading flag.
                if (!templates_loaded && !templates_loading) {
                    Exception exception = null;
                    try {
                        InputStream rawResInputStream = context.getResources().openRawResource(R.raw.segments);
                        StringWriter stringWriter = new StringWriter();
                        try {
                            // Copies the whole resource into memory before parsing. The finally
                            // closes the stream even when the copy fails.
                            IOUtils.copy(rawResInputStream, stringWriter);
                        } finally {
                            IOUtils.closeQuietly(rawResInputStream);
                        }

                        CoachSegmentTemplateSchema schema =
                                CoachSegmentTemplateSchema.parse(new JSONObject(stringWriter.toString()));

                        for (CoachProgramSchema.Segment segment : schema.segments) {
                            SegmentTemplateEntity segmentEntity = new SegmentTemplateEntity(databaseHelper, segment);
                            // createIfNotExists inserts a template only when no row with that
                            // entity's id exists yet.
                            coachSegmentTemplateDao.createIfNotExists(segmentEntity);
                        }

                        // Loaded is committed before loading is cleared. A later call that sees
                        // either flag set answers false.
                        prefs.edit().putBoolean("coach_templates_loaded", true).commit();
                        prefs.edit().putBoolean("coach_templates_loading", false).commit();

                        Log.d(TAG, "Segment templates created");

                        if (resultListener != null) {
                            resultListener.onResponse(true, null);
                        }

                    } catch (SQLException e) {
                        Log.e(TAG, "Could not write to database.", e);
                        exception = e;
                    } catch (IOException e) {
                        Log.e(TAG, "Could not write stream to string.", e);
                        exception = e;
                    } catch (JSONException e) {
                        Log.e(TAG, "Could not parse CoachSegmentTemplateSchema.", e);
                        exception = e;
                    }

                    // On a caught failure the loading flag is cleared and the loaded flag stays
                    // false, so a later call can run the import again.
                    if (exception != null) {
                        prefs.edit().putBoolean("coach_templates_loading", false).commit();

                        if (resultListener != null) {
                            resultListener.onFailure(exception);
                        }
                    }
                } else {
                    if (resultListener != null) {
                        resultListener.onResponse(false, null);
                    }
                }
            }
        });

        newThread.start();
    }

    /**
     * Fetches the phase DAO from the helper again, replacing the cached field, before reloading
     * the phase from its row.
     */
    public void refreshPhase(PhaseEntity phaseEntity) {
        try {
            coachPhaseDao = databaseHelper.getCoachPhaseDao();
            coachPhaseDao.refresh(phaseEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new program from the template for the distance and difficulty, dated by the given
     * start and end. Months follow the Calendar convention, so 0 is January. The null checks run
     * first and throw NullPointerException naming the argument.
     */
    public ProgramEntity createProgramSync(Context context, String name, int startDay, int startMonth,
                                           int startYear, int endDay, int endMonth, int
                                                   endYear,
			CoachDistance coachDistance, CoachDifficulty coachDifficulty) {

        if (context == null) {
            throw new NullPointerException("context");
        }
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (coachDistance == null) {
            throw new NullPointerException("distance");
        }
        if (coachDifficulty == null) {
            throw new NullPointerException("difficulty");
        }

        // getCoachProgramSchema returns null when the template resource can't be read or parsed.
        CoachProgramSchema schema = getCoachProgramSchema(context, coachDistance, coachDifficulty);
        // Calendar.set(year, month, day) keeps the current time of day, and
        // CalendarHelper.zeroTimePart is applied before the date is stored in the schema.
        Calendar startDate = Calendar.getInstance();
        startDate.set(startYear, startMonth, startDay);
        CalendarHelper.zeroTimePart(startDate);
        schema.startDate = CalendarHelper.fromCalendar(startDate);

        Calendar endDate = Calendar.getInstance();
        endDate.set(endYear, endMonth, endDay);
        CalendarHelper.zeroTimePart(endDate);
        schema.endDate = CalendarHelper.fromCalendar(endDate);

        ProgramEntity entity = ProgramEntity.build(databaseHelper, schema);
        // name is already known to be non-null here. An empty name keeps whatever name
        // ProgramEntity.build set.
        if (name != null && !name.isEmpty()) {
            entity.setName(name);
        }

        try {
            // The update persists the name change, and refresh then re-reads the row so the
            // returned entity matches what is stored.
            coachProgramDao.update(entity);
            coachProgramDao.refresh(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Sets the flag in memory before the write, so the object holds the new value even if the
     * write fails. getUnsyncdProgramsFromCacheSync reads this flag.
     */
    public void setProgramAsSynced(ProgramEntity programEntity, boolean synced) {
        programEntity.setSynced(synced);

        try {
            coachProgramDao.update(programEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private restore step. If the schema's program ID isn't cached, it rebuilds the
     * program from the restore schema plus its template and writes the whole tree. Otherwise it
     * merges goal distances into the cached program and returns that. It returns null when the
     * template ID is unknown or its resource fails to parse.
     */
    ProgramEntity restoreProgramEntity(Context context, CoachProgramSchema schema) {

        ProgramEntity programEntity = getProgramFromCacheByIdSync(schema.getProgramID());
        if (programEntity == null) {

            CoachProgramSchema templateSchema = getCoachProgramSchema(context, schema.templateID);
            // An unknown or unparsable template leaves programEntity null, and that null is
            // returned.
            if (templateSchema != null) {

                CloseableIterator<PhaseEntity> phaseEntityCloseableIterator = null;
                CloseableIterator<WorkoutEntity> workoutEntityCloseableIterator = null;
                CloseableIterator<SegmentEntity> segmentEntityCloseableIterator = null;
                CloseableIterator<GoalEntity> goalEntityCloseableIterator = null;
                try {
                    programEntity = ProgramEntity.buildFromRestoreSchema(databaseHelper, schema, templateSchema);
                    coachProgramDao.refresh(programEntity);

                    if (programEntity != null && programEntity.getPhases() != null) {

                        // Each level of the tree is walked with a closeable iterator over the
                        // entity's collection. Each one is closed after its loop, and the finally
                        // closes any still open when an exception cuts the walk short.
                        phaseEntityCloseableIterator = programEntity.getPhases().closeableIterator();

                        while (phaseEntityCloseableIterator.hasNext()) {

                            PhaseEntity phaseEntity = phaseEntityCloseableIterator.next();

                            if (phaseEntity != null && phaseEntity.getWorkouts() != null) {
                                workoutEntityCloseableIterator = phaseEntity.getWorkouts().closeableIterator();

                                while (workoutEntityCloseableIterator.hasNext()) {

                                    WorkoutEntity workoutEntity = workoutEntityCloseableIterator.next();

                                    if (workoutEntity != null && workoutEntity.getSegments() != null) {
                                        segmentEntityCloseableIterator = workoutEntity.getSegments().closeableIterator();

                                        while (segmentEntityCloseableIterator.hasNext()) {

                                            SegmentEntity segmentEntity = segmentEntityCloseableIterator.next();

                                            if (segmentEntity != null && segmentEntity.getGoals() != null) {
                                                goalEntityCloseableIterator = segmentEntity.getGoals().closeableIterator();

                                                while (goalEntityCloseableIterator.hasNext()) {

                                                    GoalEntity goalEntity = goalEntityCloseableIterator.next();

                                                    if (goalEntity != null) {
                                                        // Children are written before their parent: goals,
                                                        // then the segment, then the workout, then the
                                                        // phase, and the program last.
                                                        coachGoalDao.update(goalEntity);
                                                    }
                                                }

                                                goalEntityCloseableIterator.closeQuietly();
                                            }
                                            coachSegmentDao.update(segmentEntity);
                                        }

                                        segmentEntityCloseableIterator.closeQuietly();
                                    }
                                    coachWorkoutDao.update(workoutEntity);
                                }

                                workoutEntityCloseableIterator.closeQuietly();
                            }
                            coachPhaseDao.update(phaseEntity);
                        }

                        phaseEntityCloseableIterator.closeQuietly();
                    }
                    coachProgramDao.update(programEntity);
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    // thrown when the process is cancelled by a logout; logged and ignored
                    Log.d(TAG, e.toString());
                    Log.d(TAG, "Illegal State Exception thrown in CoachDatabaseProvider, caused by cancelation " +
                            "of process from logout");
                } finally {
                    if (goalEntityCloseableIterator != null) {
                        goalEntityCloseableIterator.closeQuietly();
                    }
                    if (segmentEntityCloseableIterator != null) {
                        segmentEntityCloseableIterator.closeQuietly();
                    }
                    if (workoutEntityCloseableIterator != null) {
                        workoutEntityCloseableIterator.closeQuietly();
                    }
                    if (phaseEntityCloseableIterator != null) {
                        phaseEntityCloseableIterator.closeQuietly();
                    }
                }
            }
        } else {
            // program is already saved; sync it with the restored data
            syncProgramWithRestore(schema);
        }

        return programEntity;
    }

    // copies the distances of the restored segments ("<segmentId>_<distance>") onto the cached
    // distance goals of those segments
    private void syncProgramWithRestore(CoachProgramSchema programSchema) {

        if (programSchema != null && programSchema.phases != null) {
            for (CoachProgramSchema.Phase phase : programSchema.phases) {
                if (phase != null && phase.workouts != null) {
                    for (CoachProgramSchema.Workout workout : phase.workouts) {
                        if (workout != null && workout.segments != null) {

                            boolean distanceUpdated = false;
                            for (String segmentGoalString : workout.segments) {
                                if (segmentGoalString != null) {

                                    String segmentId;
                                    float segmentGoalDistance;

                                    // For example, " abc_1200.5 " trims and splits into segmentId
                                    // "abc" and distance 1200.5f. A distance that doesn't parse is
                                    // stored as 0.
                                    String[] segmentIdAndDistance = segmentGoalString.trim().split("_");

                                    segmentId = segmentIdAndDistance[0];
                                    String segmentDistance = segmentIdAndDistance[1];
                                    try {
                                        segmentGoalDistance = Float.parseFloat(segmentDistance);
                                    } catch (NumberFormatException e) {
                                        segmentGoalDistance = 0.0f;
                                        e.printStackTrace();
                                    }

                                    // get segment
                                    SegmentEntity segmentEntity = getSegmentFromCacheByIdSync(segmentId);
                                    if (segmentEntity != null && segmentEntity.getGoals() != null) {
                                        for (GoalEntity goalEntity : segmentEntity.getGoals()) {
                                            if (goalEntity != null &&
                                                    goalEntity.getType() != null &&
                                                    goalEntity.getType().equals("distance") &&
                                                    !distanceUpdated) {

                                                goalEntity.setActual(segmentGoalDistance);
                                                try {
                                                    coachGoalDao.update(goalEntity);
                                                    // The flag is set even when the write fails, so a
                                                    // failed goal still counts as that workout's one
                                                    // update.
                                                    distanceUpdated = true;
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                    distanceUpdated = true;
                                                }
                                            }
                                            try {
                                                // The segment row is written once for every goal
                                                // iterated, whether or not that goal changed.
                                                coachSegmentDao.update(segmentEntity);
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null if any argument is null. getTemplateResourceID returns 0 for a pair it doesn't
     * list, and openRawResource throws Resources.NotFoundException for an ID with no resource.
     */
    public CoachProgramSchema getCoachProgramSchema(final Context context, final CoachDistance distance, final CoachDifficulty
            difficulty) {
        CoachProgramSchema schema = null;
        if (context != null && distance != null && difficulty != null) {
            schema = getCoachProgramSchema(context, getTemplateResourceID(distance, difficulty));
        }

        return schema;
    }

    /**
     * Looks the template ID up in sTemplates. An unknown ID returns null without opening any
     * resource.
     */
    public CoachProgramSchema getCoachProgramSchema(Context context, String templateID) {
        CoachProgramSchema schema = null;
        if (context != null && templateID != null) {
            Integer rawRscId = sTemplates.get(templateID);
            schema = (rawRscId == null) ? null : getCoachProgramSchema(context, rawRscId.intValue());
        }
        return schema;
    }

    /**
     * Reads the whole raw resource into a string and parses it as a CoachProgramSchema. IO and
     * JSON errors are logged and give null, and the finally always closes the stream.
     */
    private CoachProgramSchema getCoachProgramSchema(final Context context, int resourceID) {
        CoachProgramSchema coachProgramSchema = null;

        InputStream rawResInputStream = context.getResources().openRawResource(resourceID);
        StringWriter stringWriter = new StringWriter();

        try {
            IOUtils.copy(rawResInputStream, stringWriter);
            JSONObject jsonObject = new JSONObject(stringWriter.toString());
            coachProgramSchema = CoachProgramSchema.parse(jsonObject);
        } catch (IOException ie) {
            Log.e(TAG, "Could not write stream to string.", ie);
        } catch (JSONException je) {
            Log.e(TAG, "Could not parse CoachProgramSchema.", je);
        } finally {
            IOUtils.closeQuietly(rawResInputStream);
        }
        return coachProgramSchema;
    }

	/**
	 * Maps the twelve distance and difficulty pairs to templates 12 to 23. Distance runs 5K, 10K,
	 * half marathon, marathon, and difficulty runs beginner, intermediate, advanced within each
	 * distance. For example, 10K intermediate gives template 16. Any other pair returns 0.
	 */
	protected int getTemplateResourceID(CoachDistance coachDistance, CoachDifficulty coachDifficulty){
		int resourceID = 0;
		if(CoachDistance.COACH_DISTANCE_5K == coachDistance && coachDifficulty == CoachDifficulty.BEGINNER){
			resourceID = R.raw.coach_program_template_12;

		} else if(CoachDistance.COACH_DISTANCE_5K == coachDistance && coachDifficulty == CoachDifficulty.INTERMEDIATE){
			resourceID = R.raw.coach_program_template_13;

		} else if(CoachDistance.COACH_DISTANCE_5K == coachDistance && coachDifficulty == CoachDifficulty.ADVANCED){
			resourceID = R.raw.coach_program_template_14;

		} else if(CoachDistance.COACH_DISTANCE_10K == coachDistance && coachDifficulty == CoachDifficulty.BEGINNER){
			resourceID = R.raw.coach_program_template_15;

		} else if(CoachDistance.COACH_DISTANCE_10K == coachDistance && coachDifficulty == CoachDifficulty.INTERMEDIATE){
			resourceID = R.raw.coach_program_template_16;

		} else if(CoachDistance.COACH_DISTANCE_10K == coachDistance && coachDifficulty == CoachDifficulty.ADVANCED){
			resourceID = R.raw.coach_program_template_17;

		} else if(CoachDistance.COACH_DISTANCE_HALF_MARATHON == coachDistance && coachDifficulty == CoachDifficulty
				.BEGINNER){
			resourceID = R.raw.coach_program_template_18;

		} else if(CoachDistance.COACH_DISTANCE_HALF_MARATHON == coachDistance && coachDifficulty == CoachDifficulty
				.INTERMEDIATE){
			resourceID = R.raw.coach_program_template_19;

		} else if(CoachDistance.COACH_DISTANCE_HALF_MARATHON == coachDistance && coachDifficulty == CoachDifficulty
				.ADVANCED){
			resourceID = R.raw.coach_program_template_20;

		} else if(CoachDistance.COACH_DISTANCE_MARATHON == coachDistance && coachDifficulty == CoachDifficulty
				.BEGINNER){
			resourceID = R.raw.coach_program_template_21;

		} else if(CoachDistance.COACH_DISTANCE_MARATHON == coachDistance && coachDifficulty == CoachDifficulty
				.INTERMEDIATE){
			resourceID = R.raw.coach_program_template_22;

		} else if(CoachDistance.COACH_DISTANCE_MARATHON == coachDistance && coachDifficulty == CoachDifficulty
				.ADVANCED){
			resourceID = R.raw.coach_program_template_23;
		}
		return resourceID;
	}

    /**
     * Returns the resource name string, not the integer resource ID. It returns null for an
     * unknown ID, or when templateMap was never filled.
     */
    public String templateResourceIdFromID(String id) {
        return templateMap.get(id);
    }

	/**
	 * The status is set in memory first, so if the write fails the object is abandoned but its row
	 * is not. getProgramsFromCacheSync and getAllPrograms skip abandoned programs.
	 */
	public void dropOutOfProgram(ProgramEntity programEntity) {
		programEntity.setStatus(ProgramEntity.STATUS_ABANDONED);
		try {
			coachProgramDao = databaseHelper.getCoachProgramDao();
			coachProgramDao.update(programEntity);
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
		}
	}

    /**
     * Deletes just this program's row, matched by its id.
     */
    public void deleteProgram(ProgramEntity programEntity) {
        try {
            coachProgramDao.delete(programEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the in-memory name first, then writes the row. A failed write leaves the object
     * renamed.
     */
    public void renameProgram(ProgramEntity programEntity, String title) {
        programEntity.setName(title);
        try {
            coachProgramDao.update(programEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a program with generated progress. Each workout is marked complete or incomplete with
     * even odds. Each goal's actual is set to its target divided by its phase index. The actuals
     * are summed into the program's actualMetres, and the program is set to pending.
     */
    public void populateProgramWithDummyData(ProgramEntity programEntity) {
        Random random = new Random();

        try {
            float programDistance = 0;
            for (PhaseEntity phaseEntity : programEntity.getPhases()) {
                for (WorkoutEntity workoutEntity : phaseEntity.getWorkouts()) {
                    boolean complete = random.nextFloat() <= 0.5f;

                    if (complete) {
                        workoutEntity.setStatus(WorkoutEntity.STATUS_COMPLETE);
                    } else {
                        workoutEntity.setStatus(WorkoutEntity.STATUS_INCOMPLETE);
                    }
                    for (SegmentEntity segmentEntity : workoutEntity.getSegments()) {
                        for (GoalEntity goalEntity : segmentEntity.getGoals()) {

                            int phaseIndex = phaseEntity.getIndex();
                            // Index 0 is treated as 1, so phases 0 and 1 both get the full target.
                            // For example, a target of 5000 in phase 2 gives 2500.
                            phaseIndex = (phaseIndex == 0) ? ++phaseIndex : phaseIndex;
                            goalEntity.setActual(goalEntity.getTarget() / phaseIndex);

                            coachGoalDao.update(goalEntity);

                            programDistance += goalEntity.getActual();
                        }
                        coachSegmentDao.update(segmentEntity);
                    }

                    coachWorkoutDao.update(workoutEntity);
                }
            }
            programEntity.setActualMetres(programDistance);
            programEntity.setStatus(ProgramEntity.STATUS_PENDING);
            coachProgramDao.update(programEntity);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Iterates over a copy, so removing each run from the workout's own collection doesn't disturb
     * the loop.
     */
    public void removeRunsFromWorkout(WorkoutEntity workoutEntity) {
        for (WorkoutRunEntity runEntity : new ArrayList<>(workoutEntity.getRunIds())) {
            workoutEntity.getRunIds().remove(runEntity);
            try {
                coachWorkoutRunDao.delete(runEntity);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // This first pass zeroes only the non-distance goals. Distance goals keep their values
        // until the second pass has used them.
        for (SegmentEntity segmentEntity : workoutEntity.getSegments()) {
            for (GoalEntity goalEntity : segmentEntity.getGoals()) {
                if (!goalEntity.getType().contentEquals("distance")) {
                    goalEntity.setActual(0);
                }
                try {
                    coachGoalDao.update(goalEntity);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            workoutEntity.setStatus(WorkoutEntity.STATUS_INCOMPLETE);
            coachWorkoutDao.update(workoutEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ProgramEntity programEntity = workoutEntity.getPhase().getProgram();

        // Distance actuals are subtracted from the program total before being zeroed. Zeroing them
        // first would subtract 0. For example, a program at 12000 m with a distance goal of 3000
        // drops to 9000.
        for (SegmentEntity segmentEntity : workoutEntity.getSegments()) {
            for (GoalEntity goalEntity : segmentEntity.getGoals()) {

                if (goalEntity.getType().contentEquals("distance")) {
                    programEntity.setActualMetres(programEntity.getActualMetres() - goalEntity.getActual());
                    goalEntity.setActual(0);
                }
                try {
                    coachGoalDao.update(goalEntity);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            coachProgramDao.update(programEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A workout with manual status (matched ignoring case) keeps it. Otherwise it is complete when
     * the actual distance reaches the goal. For example, a goal of 5000 with 5000 is complete, and
     * 4999.5 is incomplete. The row is written in every case.
     */
    public void updateWorkoutStatus(WorkoutEntity currentWorkoutInProgress, float goalMetres, float actualMetres) {
        if (currentWorkoutInProgress.getStatus().equalsIgnoreCase(WorkoutEntity.STATUS_MANUAL)) {

            Log.d(TAG, "Skipped changing status because is manual");
        } else {
            if (actualMetres >= goalMetres) {
                currentWorkoutInProgress.setStatus(WorkoutEntity.STATUS_COMPLETE);
            } else {
                currentWorkoutInProgress.setStatus(WorkoutEntity.STATUS_INCOMPLETE);
            }
        }
        try {
            coachWorkoutDao.update(currentWorkoutInProgress);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the pending program after setCompletedStatus has run on it and it has been saved. It
     * returns null when no program is pending.
     */
    public ProgramEntity getLatestProgram() {
        ProgramEntity returnProgramEntity = getPendingProgramFromCacheSync();

        if (returnProgramEntity != null) {
            returnProgramEntity.setCompletedStatus();
            try {
                coachProgramDao.update(returnProgramEntity);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return returnProgramEntity;
    }

    /**
     * Same recalculation and save as getLatestProgram, for a program the caller already holds.
     */
    public void verifyCompletedStatus(ProgramEntity programEntity) {
        programEntity.setCompletedStatus();
        try {
            coachProgramDao.update(programEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
