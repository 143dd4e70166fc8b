package com.jalsalix.plusgps.dataprovider;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.jalsalix.networking.provider.CoachNetworkProvider;
import com.jalsalix.networking.request.config.CoachBackupConfig;
import com.jalsalix.networking.request.config.CoachRestoreConfig;
import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.networking.schema.coach.CoachServerProgramSchema;
import com.jalsalix.plusgps.coach.CoachDifficulty;
import com.jalsalix.plusgps.coach.CoachDistance;
import com.jalsalix.plusgps.coach.CoachPhaseStats;
import com.jalsalix.plusgps.dataaccess.entity.coach.GoalEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.SegmentEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutRunEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.SegmentTemplateEntity;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.CoachRecommender;
import com.jalsalix.plusgps.util.PercentArcUtil;
import com.jalsalix.temp.Log;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to facilitate coach data between the database, the network and the cache.
 * Most methods are backed by a corresponding method within the database provider and/or network provider.
 */
public class CoachProvider extends AbstractProvider {

    static final String TAG = CoachProvider.class.getSimpleName();

    private static volatile CoachProvider sInstance;
    private static final Object sLock = new Object();
    CoachDatabaseProvider coachDatabaseProvider;
    private Context mContext;
    private CoachRecommender coachRecommender;
    private PercentArcUtil coachChartHelper;
    private RunProvider runProvider;

    //used for singleton
    private CoachProvider(Context context) {
        super(context);
        mContext = context;
        coachDatabaseProvider = CoachDatabaseProvider.getInstance(context);
        coachRecommender = CoachRecommender.getInstance();
        coachChartHelper = PercentArcUtil.getInstance();
        runProvider = RunProvider.getInstance(context);
    }

    public static CoachProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        // The second null check covers a caller that was waiting on the lock while another thread
        // created the instance.
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            // Only the application context is kept, so the singleton does not hold on to whichever
            // activity first requested it.
            sInstance = new CoachProvider(context.getApplicationContext());
            return sInstance;
        }
    }

    /**
     * helper methods to reflectively pull id(s) from strings.xml
     *
     * @param c   - Current context to pull resources
     * @param aId - The name of the string resource, without the "@string/" or "R.string."
     * @return string fetched from key or default value
     */
    public static String getCoachString(Context c, String aId) {
        // If the resource cannot be found, the id itself is returned. Callers therefore always get
        // a non-null string whenever aId is non-null.
        String toReturn = aId;
        try {
            toReturn = c.getString(c.getResources().getIdentifier(aId,
                    "string", c.getPackageName()));
        } catch (Exception e) {
            Log.e(TAG, String.format("%s, string Identifier not found!", aId));
        }

        return toReturn;
    }

    /**
     * Creates a new program & syncs the runs data
     *
     * @param context
     * @param name
     * @param startDayOfMonth
     * @param startMonth
     * @param startYear
     * @param endDayOfMonth
     * @param endMonth
     * @param endYear
     * @param categoryName
     * @param level
     * @param springSpiceManager
     * @param listener
     */
    public void createProgram(final Context context,
                              final String name,
                              final int startDayOfMonth,
                              final int startMonth,
                              final int startYear,
                              final int endDayOfMonth,
                              final int endMonth,
                              final int endYear,
                              final CoachDistance categoryName,
                              final CoachDifficulty level,
                              final SpiceManager springSpiceManager,
                              final com.jalsalix.plusgps.running.database.ResultListener<ProgramEntity> listener) {
        // The program is created and backed up on a new thread. The listener is called on that
        // thread with a DATABASE hit type.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProgramEntity entity = createAndBackupProgramSync(context, name, startDayOfMonth, startMonth,
                        startYear, endDayOfMonth, endMonth, endYear, categoryName, level, springSpiceManager);
                listener.onResponse(entity, HitType.DATABASE);
            }
        }).start();
    }

    /**
     * Creates a new program & syncs the runs data (stalling version)
     *
     * @param context
     * @param name
     * @param startDayOfMonth
     * @param startMonth
     * @param startYear
     * @param endDayOfMonth
     * @param endMonth
     * @param endYear
     * @param categoryName
     * @param level
     * @param springSpiceManager
     */
    public ProgramEntity createAndBackupProgramSync(final Context context,
                                                    final String name,
                                                    final int startDayOfMonth,
                                                    final int startMonth,
                                                    final int startYear,
                                                    final int endDayOfMonth,
                                                    final int endMonth,
                                                    final int endYear,
                                                    final CoachDistance categoryName,
                                                    final CoachDifficulty level,
                                                    final SpiceManager springSpiceManager) {

        ProgramEntity newProgram = coachDatabaseProvider.createProgramSync(context, name, startDayOfMonth, startMonth,
                startYear, endDayOfMonth, endMonth, endYear, categoryName, level);
        // Null makes the runnable resolve the pending program itself. run() is called
        // directly here, so the runs are applied on the calling thread before the backup below is
        // sent.
        SyncProgramRunnable syncRunnable = new SyncProgramRunnable();
        syncRunnable.setProgramEntity(null);
        syncRunnable.run();
        // The backup is only queued here. Its result is logged by the default listener and is not
        // returned to the caller.
        backupProgram(newProgram, springSpiceManager);

        return newProgram;
    }

    /**
     * This will find any un-synced programs and attempt to backup them to the server
     *
     * @param springSpiceManager - the spice manager for networking
     * @param listener           - the listener to execute once the request has been completed
     */
    public void backupUnsyncdPrograms(final SpiceManager springSpiceManager,
                                      final com.jalsalix.plusgps.running.database.ResultListener<String> listener) {

        final List<ProgramEntity> programList = coachDatabaseProvider.getUnsyncdProgramsFromCacheSync();
        // A one-element array acts as a mutable counter that the anonymous listeners can capture.
        final int[] programsBackedUp = {0};
        final int size = programList.size();
        // An empty unsynced list is reported as success right away, without any network call.
        if (size == 0) {
            listener.onResponse("Success", HitType.SERVER);
        } else {
            //loop through all programs and backup
            for (final ProgramEntity entity : programList) {
                backupProgram(entity, springSpiceManager, new com.jalsalix.plusgps.running.database.ResultListener<String>() {

                    @Override
                    public void onResponse(String result, HitType hitType) {
                        programsBackedUp[0]++;
                        // Success is reported once, when the last program's backup has responded.
                        // If any program fails, that program never counts, so success is never
                        // reported for this batch.
                        if (programsBackedUp[0] >= size) {
                            listener.onResponse("Success", HitType.SERVER);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // Each failing program forwards its own failure, so the listener can
                        // receive several onFailure calls.
                        listener.onFailure(error);
                    }
                });
            }
        }
    }

    /**
     * Backup a program to the server
     *
     * @param entity             - Full program entity, not just the id
     * @param springSpiceManager - SpiceManager to perform network requests
     */
    public void backupProgram(final ProgramEntity entity, final SpiceManager springSpiceManager) {
        backupProgram(entity, springSpiceManager, null);
    }

    /**
     * Backup a program to the server
     *
     * @param entity             - full program entity, not just the id
     * @param springSpiceManager - SpiceManager to perform network requests
     * @param listener           - The listener/callback to execute on response from server
     */
    public void backupProgram(final ProgramEntity entity, final SpiceManager springSpiceManager,
                              final com.jalsalix.plusgps.running.database.ResultListener<String> listener) {

        com.jalsalix.plusgps.running.database.ResultListener<String> resultListener = null;
        // Without a listener, the backup result is only logged and failures are only printed.
        if (listener == null) {
            resultListener = new com.jalsalix.plusgps.running.database.ResultListener<String>() {
                @Override
                public void onResponse(String result, HitType hitType) {
                    Log.d(TAG, String.format("backupProgram listener response: %s", result));
                }

                @Override
                public void onFailure(Exception error) {
                    error.printStackTrace();
                }
            };
        } else {
            resultListener = listener;
        }

        //create the config
        CoachBackupConfig config = new CoachBackupConfig(entity.toSchema());

        //init the config
        super.init(config);

        //Set local program as unsyncd
        coachDatabaseProvider.setProgramAsSynced(entity, false);

        //perform the request
        CoachNetworkProvider.backupProgram(config, springSpiceManager, new NetworkRequestListener<String>(resultListener) {

            @Override
            public void onRequestSuccess(String result) {
                super.onRequestSuccess(result);
                // Only a successful response marks the program synced. The flag was cleared before
                // the request, so a failed backup stays in the unsynced list that
                // backupUnsyncdPrograms picks up.
                coachDatabaseProvider.setProgramAsSynced(entity, true);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
            }
        });

        // This records the time the request was queued, not the time a response arrived.
        updateLastNetworkCall();
    }

    /**
     * Requests programs from the server, not local storage
     *
     * @param context            - so we can persist programs that we pull
     * @param config             - CoachRestoreConfig to hold info to make requests
     * @param springSpiceManager - spiceManager to make request/response
     * @param listener           - ResultListener that is called back with the response or the failure
     */
    public void restorePrograms(final Context context, final CoachRestoreConfig config, final SpiceManager springSpiceManager,
                                final com.jalsalix.plusgps.running.database.ResultListener<ArrayList<ProgramEntity>> listener) {

        //init the config
        super.init(config);

        //make the request
        CoachNetworkProvider.restorePrograms(config, springSpiceManager, new NetworkRequestListener<List<CoachServerProgramSchema>>(listener) {

            // Restoring and syncing runs happens on a new thread, so the listener is called back
            // on that thread, not on the thread the request callback runs on.
            @Override
            public void onRequestSuccess(final List<CoachServerProgramSchema> response) {

                //backup the response on a separate thread, then call back
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // A null response is reported as a failure, and nothing is written
                        // locally.
                        if (response == null) {
                            listener.onFailure(new Exception("Null response from service"));
                        } else {
                            for (CoachServerProgramSchema schema : response) {
                                // A program abandoned on the server is deleted locally if it
                                // exists. Any other program is restored and then has its runs
                                // applied.
                                if (!schema.program.status.equalsIgnoreCase(ProgramEntity.STATUS_ABANDONED)) {
                                    ProgramEntity programEntity = coachDatabaseProvider.restoreProgramEntity(context, schema.program);
                                    if (programEntity != null) {
                                        SyncProgramRunnable syncRunnable = new SyncProgramRunnable();
                                        syncRunnable.setProgramEntity(programEntity);
                                        syncRunnable.run();
                                    }
                                } else {
                                    ProgramEntity programEntity = coachDatabaseProvider.getProgramFromCacheByIdSync(schema.program.getProgramId());
                                    if (programEntity != null) {
                                        deleteProgram(programEntity);
                                    }
                                }
                            }

                            // An empty list is only detected after the loop, which does nothing
                            // for it, and is reported as a failure rather than as success.
                            if (response.size() == 0) {
                                onRequestFailure(new SpiceException("Invalid response from service"));
                            } else {
                                callSuper(response);
                            }
                        }
                    }
                }).start();
            }

            // super.onRequestSuccess cannot be called from inside the Runnable above, because
            // super there would refer to the Runnable. This helper lets the background thread
            // reach the NetworkRequestListener's success handling.
            final void callSuper(List<CoachServerProgramSchema> response) {
                super.onRequestSuccess(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
            }
        });

        updateLastNetworkCall();
    }

    /**
     * Drops out of the program locally, backs it up to the server and deletes it locally
     * once the backup has succeeded.
     *
     * @param entity - program entity to drop out of
     */
    public void dropOutOfProgram(final ProgramEntity entity, SpiceManager springSpiceManager) {
        // The drop is applied locally first. The local delete happens only after the server
        // accepts the backup, so on failure the dropped program stays in the database.
        coachDatabaseProvider.dropOutOfProgram(entity);

        //backup the dropped program
        backupProgram(entity, springSpiceManager, new com.jalsalix.plusgps.running.database.ResultListener<String>() {
            @Override
            public void onResponse(String result, HitType hitType) {
                coachDatabaseProvider.deleteProgram(entity);
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
    }

    /**
     * Delete program on calling thread and synchronously from the database.
     */
    public void deleteProgram(ProgramEntity programEntity) {
        coachDatabaseProvider.deleteProgram(programEntity);
    }

    /**
     * synchronize given run to add it to the appropriate workout in the given program.
     */
    public void syncRunWithProgram(Run run, ProgramEntity programEntity) {
        if (run != null) {
            if (programEntity != null) {
                // Runs outside the program's date range are ignored.
                if (programEntity.isDateWithinProgram(run.getRunCalendar())) {
                    //start edit program block
                    WorkoutEntity workout = programEntity.getWorkoutByDate(run.getRunCalendar());
                    // A day without a workout, a run already applied, or a deleted run leaves the
                    // workout unchanged.
                    if (workout != null && !workout.hasRunAlreadyBeenApplied(run) && !run.isDeleted()) {
                        updateRunToWorkout(run, workout, true);
                    } else {
                        Log.d(TAG, "Run from " + run.getDate() + " already added to workout!");
                    }
                    //end edit program block
                }
            }
        }
    }

    /**
     * Update the upcoming program with missed/ran runs. Executes on a background thread.
     */
    public void syncRunsWithPendingProgram() {
        // Null makes the runnable use the pending program, which is resolved on the new
        // thread.
        SyncProgramRunnable syncRunnable = new SyncProgramRunnable();
        syncRunnable.setProgramEntity(null);
        new Thread(syncRunnable).start();
    }

    /**
     * change the name of the program
     *
     * @param programEntity      - program entity to manipulate
     * @param springSpiceManager - SpiceManager to perform network requests
     * @param programName        - string which is the program's new name
     */
    public void renameProgram(final ProgramEntity programEntity, final SpiceManager springSpiceManager,
                              final String programName) {

        coachDatabaseProvider.renameProgram(programEntity, programName);
        backupProgram(programEntity, springSpiceManager);

    }

    /**
     * Asynchronously possibly return programs from database if not in cache.
     * Does not return actual program details (phases, weeks, days, etc.)
     */
    public void getProgramsDetailsFromCacheAsync(final com.jalsalix.plusgps.running.database.ResultListener<List<ProgramEntity>> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ProgramEntity> programsDetails = coachDatabaseProvider.getProgramsFromCacheSync();
                listener.onResponse(programsDetails, HitType.DATABASE);
            }
        }).start();
    }

    /**
     * From retrieved cache or optionally database, return new set of program details. Does not include entire program
     * (phases, weeks, etc.)
     */
    public List<ProgramEntity> getProgramsDetailsFromCacheSync() {
        return coachDatabaseProvider.getProgramsFromCacheSync();
    }

    /**
     * Returns a workout from the pending program.
     *
     * @param date a specific date
     * @return a workout if there is one or null if none (e.g. done with all programs)
     */
    public WorkoutEntity getWorkoutFromPendingProgram(Calendar date) {
        ProgramEntity pendingProgram = getPendingProgramFromCacheSync();
        WorkoutEntity workout = null;
        if (pendingProgram != null && date != null) {
            workout = pendingProgram.getWorkoutByDate(date);
        }

        return workout;
    }

    /**
     * Get pending program from cache synchronously.
     *
     * @return pending program or null if none.
     */
    public ProgramEntity getPendingProgramFromCacheSync() {

        return coachDatabaseProvider.getPendingProgramFromCacheSync();
    }

    /**
     * Fetch a program asynchronously by the given program id
     *
     * @param programId The id of a program to be fetched
     * @param listener  The listener of the fetch response
     */
    public void getProgramFromCacheByIdAsync(final String programId,
                                             final com.jalsalix.plusgps.running.database.ResultListener<ProgramEntity> listener) {
        // A null listener fails fast on the calling thread instead of inside the worker thread.
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                ProgramEntity program = coachDatabaseProvider.getProgramFromCacheByIdSync(programId);
                listener.onResponse(program, HitType.DATABASE);
            }
        }).start();
    }

    /**
     * Fetches a full program synchronously fron the cache, if not cache then from the database.
     * <b>WARNING:</b> Performing database operations will STALL the calling thread.
     */
    public ProgramEntity getProgramFromCacheByIdSync(String programId) {
        return coachDatabaseProvider.getProgramFromCacheByIdSync(programId);
    }

    /**
     * Create default segment templates.
     */
    public void createSegmentTemplates(final Context context,
                                       final com.jalsalix.plusgps.running.database.ResultListener<Boolean> listener) {
        coachDatabaseProvider.createSegmentTemplates(context, listener);
    }

    /**
     * Seeds device with dummy data to facilitate testing. Assume we have run data to handle.
     */

    public void generateDummyCoachData(final Context context, Calendar startDate,
                                       final SpiceManager springSpiceManager,
                                       final com.jalsalix.plusgps.running.database.ResultListener<ProgramEntity> listener) {

        final String dummyProgramName = "Test program ";
        final CoachDistance categoryName = CoachDistance.COACH_DISTANCE_10K;
        final CoachDifficulty level = CoachDifficulty.ADVANCED;

        int startDayOfMonth;
        int startMonth;
        int startYear;
        int endDayOfMonth;
        int endMonth;
        int endYear;

        startDayOfMonth = startDate.get(Calendar.DAY_OF_MONTH);
        startMonth = startDate.get(Calendar.MONTH);
        startYear = startDate.get(Calendar.YEAR);

        // The start is cloned so the caller's Calendar is not moved by add().
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.MONTH, 1); // Create a program that's one month long.

        // Set the end date to one month from the start date, keeping the start's day of month
        // when the next month has it, otherwise that month's last day.
        endDayOfMonth = endDate.get(Calendar.DAY_OF_MONTH);
        // The end usually keeps the start's day of month with the month after. Example: a start of 15
        // March 2020 gives day 15, Calendar.MONTH 3 (zero-based April), year 2020.
        endMonth = endDate.get(Calendar.MONTH);
        endYear = endDate.get(Calendar.YEAR);

        createProgram(context, dummyProgramName, startDayOfMonth, startMonth, startYear, endDayOfMonth, endMonth, endYear,
                categoryName, level, springSpiceManager, new com.jalsalix.plusgps.running.database.ResultListener<ProgramEntity>() {
                    @Override
                    public void onResponse(ProgramEntity programEntity, HitType hitType) {
                        coachDatabaseProvider.populateProgramWithDummyData(programEntity);
                        // The listener is given null instead of the created program.
                        listener.onResponse(null, HitType.DATABASE);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        listener.onFailure(error);
                    }
                });
    }

    /**
     * Determine if there are any programs current and/or complete. Helpful to know if there's a running program or not. Query done on separate thread;
     * result is delivered via the given listener.
     */
    public void doCompleteOrIncompleteProgramsExist(final com.jalsalix.plusgps.running.database.ResultListener<Boolean> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is delivered on a background thread with a null hit type.
                listener.onResponse(coachDatabaseProvider.doCompleteOrIncompleteProgramsExist(), null);
            }
        }).start();
    }

    /**
     * Delete all coach data synchronously from the local database and cache.
     */
    public void deleteAllCoachDataSync() {
        coachDatabaseProvider.deleteAllCoachDataSync();
    }

    /**
     * Get the coach program schema for the given distance and difficulty.
     *
     * @param coachDistance   desired distance for the program.
     * @param difficulty      desired difficulty for the program.
     * @return coach program schema.
     */
    public CoachProgramSchema getCoachProgramSchema(Context context, CoachDistance coachDistance, CoachDifficulty difficulty) {
        return coachDatabaseProvider.getCoachProgramSchema(context, coachDistance, difficulty);
    }

    /**
     * Fetch the list of segment templates from the database by the ids of the templates specified.
     *
     * @param templateIds  List of template ids for fetching
     * @param listener     The listener of the fetch response
     */
    public void getSegmentTemplatesByIds(List<String> templateIds,
                                         com.jalsalix.plusgps.running.database.ResultListener<List<SegmentTemplateEntity>> listener) {
        coachDatabaseProvider.getSegmentTemplatesByIds(templateIds, listener);
    }

    /**
     * Refresh the state of the phase.
     *
     * @param phaseEntity The phase to be refreshed.
     */
    public void refreshPhase(PhaseEntity phaseEntity) {
        coachDatabaseProvider.refreshPhase(phaseEntity);
    }

    /**
     * Determines if there might be a pending program based on status field being pending.
     *
     * @return true if a program with "pending" status exists.
     */
    public boolean hasPendingProgram() {
        return (getPendingProgramFromCacheSync() != null);
    }

    /**
     * fetch the latest program, backing it up if it is not pending
     *
     * @param springSpiceManager SpiceManager for CoachNetworkProvider
     */
    public ProgramEntity getLatestProgram(SpiceManager springSpiceManager) {

        ProgramEntity entity = coachDatabaseProvider.getLatestProgram();
        // Every call backs up the latest program unless it is pending, so repeated calls send
        // repeated requests.
        if (entity != null && !entity.getStatus().equalsIgnoreCase(ProgramEntity.STATUS_PENDING)) {
            backupProgram(entity, springSpiceManager);
        }
        return entity;
    }

    /**
     * Update the program completed status based on the coachDatabaseProvider value.
     *
     * @param entity
     * @param springSpiceManager
     */
    public void verifyCompletedStatus(ProgramEntity entity, SpiceManager springSpiceManager) {
        // The status is captured before verification, so a backup is sent only when verification
        // changed it.
        String status = entity.getStatus();
        coachDatabaseProvider.verifyCompletedStatus(entity);
        if (!status.equals(entity.getStatus())) {
            backupProgram(entity, springSpiceManager);
        }
    }

    /**
     * Update the program, the selected workout (i.e. by day) and the overall program goal and actual
     * distance reached.
     * <p/>
     * The calendar passed in could be a <i>date and time</i> representation, therefore
     * it exactly matches a run by its date and time down to the millisecond(s).
     * Therefore we only store the "program" as something to compare date-ranges.
     */
    public void updateProgramByDay(final Run run, final Calendar day, final boolean add) {
        ProgramEntity programEntity = null;
        List<ProgramEntity> allPrograms = coachDatabaseProvider.getAllPrograms();
        if (allPrograms != null && day != null) {
            // Start from the latest programs as they'd most likely to have the desired program.
            for (int i = allPrograms.size() - 1; i > -1; i--) {
                if (containsRunWorkoutDate(day, allPrograms.get(i).getStartDate(), allPrograms.get(i).getEndDate())) {
                    programEntity = allPrograms.get(i);
                    break;
                }
            }
        }

        if (programEntity != null && run != null) {
            WorkoutEntity workoutByDay = programEntity.getWorkoutByDate(day);

            // Update workout data with data from the run.
            if (workoutByDay != null) {
                updateRunToWorkout(run, workoutByDay, add);
            }

            // Update the program to match this workout's status.
            SyncProgramRunnable syncRunnable = new SyncProgramRunnable();
            syncRunnable.setProgramEntity(programEntity);
            // A new runnable re-syncs this program on a new thread, after the workout itself
            // has been updated synchronously above.
            new Thread(syncRunnable).start();
        }
    }

    /**
     * For a given workout reset the distance for the goals to start fresh.
     * This assume that the workout wasn't touched.
     *
     * @param workoutEntity
     */
    private void resetDistance(WorkoutEntity workoutEntity) {

        /**
         *  traverse through the workout updating the actual distance
         */
        List<GoalEntity> goalEntityList = getAllSegmentGoals(workoutEntity);

        if (goalEntityList != null) {
            for (int i = goalEntityList.size() - 1; i > -1; i--) {
                GoalEntity goalEntity = goalEntityList.get(i);
                goalEntity.setActual(0);
            }

            /**
             *  Update goals
             */
            coachDatabaseProvider.updateGoals(goalEntityList);
        }

    }

    /**
     * Traverse through a given workout to collect the goals of all its segments
     *
     * @param workoutEntity workout entity to search
     */
    private List<GoalEntity> getAllSegmentGoals(WorkoutEntity workoutEntity) {
        List<GoalEntity> goals = new ArrayList<GoalEntity>();

        if (workoutEntity != null) {
            if (workoutEntity.getSegments() != null) {

                // ORMLite closeable iterators hold a database cursor. Both the segment and goal
                // iterators are closed with closeQuietly once they have been walked.
                CloseableIterator<SegmentEntity> segmentEntities = workoutEntity.getSegments().closeableIterator();
                while (segmentEntities.hasNext()) {
                    SegmentEntity segmentEntity = segmentEntities.next();
                    if (segmentEntity != null) {
                        if (segmentEntity.getGoals() != null) {
                            CloseableIterator<GoalEntity> goalEntities = segmentEntity.getGoals().closeableIterator();

                            while (goalEntities.hasNext()) {
                                GoalEntity goalEntity = goalEntities.next();
                                if (goalEntity != null) {
                                    goals.add(goalEntity);
                                }
                            }

                            // Each goal iterator is closed once its segment's goals have been
                            // read, before moving to the next segment.
                            goalEntities.closeQuietly();
                        }
                    }
                }

                segmentEntities.closeQuietly();
            }
        }
        return goals;

    }

    /**
     * when a user's runs have changed (via ADD, EDIT, REMOVE of a run) shift the workout entries
     * to reflect the changes
     *
     * @param run         a Run that was changed
     * @param workout     the workout to change
     * @param addingToMap [add=true],[remove=false] add or remove the workout from the map
     */
    private void updateRunToWorkout(Run run, WorkoutEntity workout, boolean addingToMap) {

        // Reset the distance if necessary.
        boolean comingFromRest = false;
        if (workout != null) {
            // A workout with no linked runs is treated as coming from rest. All its goals are
            // zeroed and the entity is refreshed so its collections show the reset values before
            // distances are added.
            if (workout.getRunIds() == null || workout.getRunIds().size() == 0) {
                resetDistance(workout);
                coachDatabaseProvider.refreshWorkoutEntity(workout);
                comingFromRest = true;
            }
        }
        // totes for remember how far we have left to go
        float[] totalDistances = new float[3]; // [TotalTarget, TotalActual, Difference]
        // should we "ADD" the run to the workout
        if (addingToMap) {
            //editing an existing run. We need these to find runs and calculate a new total for edit.
            Calendar runDateStart = Calendar.getInstance();
            Calendar runDateEnd = Calendar.getInstance();
            // The run is already linked to this workout. All links are removed and every run from
            // the same day is passed through again with comingFromRest true.
            if (editingRun(run, workout)) {
                //nuke the runRunEntries from this workout and let them be remade.
                coachDatabaseProvider.removeRunsFromWorkout(workout);
                runDateStart.setTime(run.getDate());
                runDateEnd.setTime(run.getDate());
                CalendarHelper.oneDayTimeSpan(runDateStart, runDateEnd);
                List<Run> runs = runProvider.getRunsBetwenTimespanSync(runDateStart.getTime(), runDateEnd.getTime());
                for (Run r : runs) {
                    getWorkoutGoalDistances(workout, true, totalDistances, r, false);
                }
            } else {
                //link the run to the workout
                WorkoutRunEntity workoutRunEntity = new WorkoutRunEntity(workout, run.getRunUUID());
                coachDatabaseProvider.saveWorkoutRunId(workoutRunEntity); // this is what links the run to the workout

                //Add the run's distance to the workout.
                getWorkoutGoalDistances(workout, comingFromRest, totalDistances, run, false);
            }

        } else {
            // Remove the runs from the workout and reset its distances.
            coachDatabaseProvider.removeRunsFromWorkout(workout);
            // On removal the difference stays 0: removeRunsFromWorkout has already taken the
            // goals' actual metres off the program. Only the workout status is recomputed, from
            // the summed targets and an actual of 0.
            resetGoalDistances(workout, totalDistances);
        }
        // workout return active goals and their actual/target distances.
        if (workout != null) {
            // The program total is moved by the difference, not overwritten. The workout status is
            // then set from total target against total actual.
            ProgramEntity programEntity = workout.getPhase().getProgram();
            programEntity.setActualMetres(programEntity.getActualMetres() + totalDistances[2]);
            coachDatabaseProvider.update(programEntity);
            coachDatabaseProvider.updateWorkoutStatus(workout, totalDistances[0], totalDistances[1]);
        }
    }

    /**
     * adds the runs distance to the workout.
     *
     * @param workout         current workout to update (passed in from the database)
     * @param comingFromRest  incorrect distance, reset to avoid glitch
     * @param distances       [x, y, z] -> [total target, total actual, total difference]
     * @param run             the run to append
     * @param passingOneevent passing on multiple events
     */
    private void getWorkoutGoalDistances(WorkoutEntity workout, boolean comingFromRest, float[] distances, Run run, boolean passingOneevent) {
        Iterator<SegmentEntity> segments = workout.getSegments().iterator();
        boolean passingMyrunOnce = passingOneevent;
        while (segments.hasNext()) {
            SegmentEntity seg = segments.next();
            Iterator<GoalEntity> goals = seg.getGoals().iterator();

            while (goals.hasNext()) {
                GoalEntity goal = goals.next();
                if (goal.getType().contentEquals("distance")) {
                    // The goal's previous actual is taken off the difference first, and when
                    // coming from rest the goal is then zeroed. The difference then reflects only
                    // the change this run makes.
                    distances[2] -= goal.getActual();
                    if (comingFromRest) {
                        goal.setActual(0);
                    }
                    // The run's distance is added to the first distance goal only. Example: goals
                    // with targets 3000 and 2000 m and a 4000 m run after a reset give actuals
                    // 4000 and 0, and distances become [5000, 4000, 4000].
                    if (!passingMyrunOnce) {
                        goal.setActual(goal.getActual()
                                + run.getDistanceValue(Unit.m));
                        passingMyrunOnce = true;
                    }
                    coachDatabaseProvider.update(goal);

                    // always do this.
                    distances[0] += goal.getTarget();
                    distances[1] += goal.getActual();
                    distances[2] += goal.getActual();
                }
            }
        }
    }

    /**
     * Check if we are currently editing the run or inserting
     *
     * @param run     the passed in run to check
     * @param workout the workout to check
     * @return true of the run passet in exists already, else false (meaning new run)
     */
    private boolean editingRun(Run run, WorkoutEntity workout) {
        boolean foundRun = false;
        if (run != null && run.getRunUUID() != null) {
            if (workout != null && workout.getRunIds() != null) {
                CloseableIterator<WorkoutRunEntity> runIds = workout.getRunIds().closeableIterator();
                while (runIds.hasNext()) {
                    WorkoutRunEntity entity = runIds.next();
                    if (entity != null && entity.getRunUUID() != null) {
                        if (entity.getRunUUID().equals(run.getRunUUID())) {
                            foundRun = true;
                            break;
                        }
                    }
                }
                // The iterator is closed explicitly because the loop can stop early at the break.
                // A partly read ORMLite closeable iterator keeps its database cursor open until it
                // is closed.
                runIds.closeQuietly();
            }
        }
        return foundRun;
    }

    /**
     * traverse through the workout and reset goal distances to meet the goals
     *
     * @param workout         the workout in question
     * @param totalsForEvent  goals with target distances
     */
    private void resetGoalDistances(WorkoutEntity workout, float[] totalsForEvent) {
        Iterator<SegmentEntity> segments = workout.getSegments().iterator();
        while (segments.hasNext()) {
            SegmentEntity seg = segments.next();
            Iterator<GoalEntity> goals = seg.getGoals().iterator();
            while (goals.hasNext()) {
                GoalEntity goal = goals.next();
                // always increment the total goal distance
                totalsForEvent[0] += goal.getTarget();
            }
        }
        totalsForEvent[1] = 0;
        totalsForEvent[2] = 0;
    }

    /**
     * Determine if the run date is within the workout's particular week/day of date range.
     * The run date itself should probably have the time set to zero to guarantee equality.
     */
    private boolean containsRunWorkoutDate(Calendar date, Calendar startDate, Calendar endDate) {
        boolean containsDate = false;
        if (startDate != null && endDate != null && date != null) {
            long startTime = startDate.getTimeInMillis();
            long endTime = endDate.getTimeInMillis();
            long dateTime = date.getTimeInMillis();
            // Comparison is exact to the millisecond and inclusive at both ends. A date later on
            // the end day than the stored end time is therefore outside the range.
            containsDate = (startTime <= dateTime && dateTime <= endTime);
        }

        return containsDate;
    }

    /**
     * Updates this workout in the db.
     *
     * @param workoutEntity
     */
    public void update(WorkoutEntity workoutEntity) {
        coachDatabaseProvider.update(workoutEntity);
    }

    /**
     * Checks if passed in program is the pending program
     *
     * @param programEntity the program to check
     * @return true if pending, else false
     */
    public boolean isCoachProgramPending(ProgramEntity programEntity) {
        ProgramEntity pending = getPendingProgramFromCacheSync();
        boolean isTheSame = programEntity != null && programEntity.getProgramId() != null
                && pending != null;

        if (isTheSame) {
            // Programs are matched by id, not by reference, so a separately loaded copy of the
            // pending program still counts.
            isTheSame = programEntity.getProgramId().equals(pending.getProgramId());
        }

        return isTheSame;
    }

    /**
     * find out how many workouts are running workouts
     *
     * @param context      pass the ActivityContext for reflectively getting resource strings
     * @param phaseEntity  with child workouts
     * @return the number of running workouts
     */
    public int getSumOfTargetRunCount(Context context, PhaseEntity phaseEntity) {
        int workoutRunTargetCount = 0;
        if (phaseEntity != null) {
            if (phaseEntity.getWorkouts() != null) {
                for (WorkoutEntity w : phaseEntity.getWorkouts()) {
                    if (w != null && w.getName() != null) {
                        if (isARunWorkout(context, w)) {
                            workoutRunTargetCount++;
                        }
                    }
                }
            }
        }
        return workoutRunTargetCount;
    }

    /**
     * check whether the workout is a run workout
     *
     * @param context       pass the ActivityContext for reflectively getting resource strings
     * @param workoutEntity the workout to be check for what type of workout it is
     * @return true or false if this workout is a run workout
     */
    public boolean isARunWorkout(Context context, WorkoutEntity workoutEntity) {
        // The workout name is first resolved as a string resource name, falling back to the name
        // itself. It matches when it contains the localized word, compared case-sensitively.
        return workoutEntity != null && workoutEntity.getName() != null
                && getCoachString(context, workoutEntity.getName()).contains(localizedRunString());
    }

    /**
     * This overload checks the raw name without any resource lookup.
     */
    public boolean isARunWorkout(String assetsWorkoutName) {
        return assetsWorkoutName != null
                && assetsWorkoutName.contains(localizedRunString());
    }

    /**
     * Cached localized word for "run", used to recognize run workouts by name.
     */
    private static String runLocalized;
    private static final String PORTUGUESE = "português";
    private static final String SPANISH = "español";

    private String localizedRunString() {
        // The word is cached in a static field on first use. A locale change afterwards is not
        // picked up until the process restarts.
        if (runLocalized == null) {
            // The display language is rendered in the default locale itself. That is why
            // Portuguese and Spanish are compared against their own lowercase names.
            String language = Locale.getDefault().getDisplayLanguage();
            if (language.equals(Locale.CHINESE.getDisplayLanguage())) {

                // Chinese is split by country. Only the country of Locale.TRADITIONAL_CHINESE gets
                // the first word; every other Chinese country gets the second.
                if (Locale.getDefault().getCountry()
                        .equalsIgnoreCase(
                                Locale.TRADITIONAL_CHINESE.getCountry())) {

                    // 跑步
                    runLocalized = "跑步";
                } else {   // 去跑吧
                    runLocalized = "去跑吧";
                }
            } else if (language.equals(Locale.FRENCH.getDisplayLanguage())) {
                runLocalized = "Course";
            } else if (language.equals(PORTUGUESE)) {
                runLocalized = "Corrida";
            } else if (language.equals(Locale.GERMAN.getDisplayLanguage())) {
                runLocalized = "Laufen";
            } else if (language.equals(Locale.KOREAN.getDisplayLanguage())) {
                runLocalized = "러닝";
            } else if (language.equals(Locale.JAPANESE.getDisplayLanguage())) {
                runLocalized = "ラン";
            } else if (language.equals(SPANISH)) {
                runLocalized = "Carrera";
            } else { // fall back default
                runLocalized = "Run";
            }
        }

        return runLocalized;
    }

    /**
     * @param workoutId the side assigned workout id
     * @return the workoutEntity that is associated with the id provided
     */
    public WorkoutEntity getWorkoutFromCacheByIdSync(int workoutId) {
        return coachDatabaseProvider.getWorkoutFromCacheByIdSync(workoutId);
    }

    /**
     * @param phaseId the side assigned phase id
     * @return the phaseEntity that is associated with the id provided
     */
    public PhaseEntity getPhaseFromCacheByIdSync(int phaseId) {
        return coachDatabaseProvider.getPhaseFromCacheByIdSync(phaseId);
    }

    /**
     * @return the number of programs that are stored in the db
     */
    public long getNumberOfPrograms() {
        return coachDatabaseProvider.getProgramCountFromCacheSync();
    }

    /**
     * this will find all the runs from the start and end date and compute the percentages
     * of when they were ran during the day.
     *
     * @param startDate date to start looking for all the runs
     * @param endDate   date to stop looking for all the runs
     * @return an array of floats with the time of day percentages
     */
    public float[] getTimeOfRunPercentages(Calendar startDate, Calendar endDate) {
        // The caller's Calendars are modified in place and widened to whole days, from
        // 00:00:00.000 on the start day to 23:59:59.999 on the end day.
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);
        endDate.set(Calendar.MILLISECOND, 999);
        List<Run> runs = runProvider.getRunsBetwenTimespanSync(startDate.getTime(), endDate.getTime());
        return coachChartHelper.runTimeOfDayPercentages(runs);
    }

    /**
     * Determine segment recommendations based on "recent" runs.
     * "Recent" runs are runs within the past 30 days, including today.
     */
    public CoachDifficulty getRecommendation(CoachDistance coachDistance) {
        CoachDifficulty recommended = null;
        int recentRunsCount = 0;
        // The window runs from midnight 30 days ago to midnight tomorrow, so all of today's runs
        // fall inside it. Example: a call at 15:00 on 10 May covers 10 April 00:00 to 11 May
        // 00:00.
        Calendar tomorrowDate = Calendar.getInstance(); // because of "one day" times we need tomorrow's date
        tomorrowDate.set(Calendar.HOUR_OF_DAY, 0);
        tomorrowDate.set(Calendar.MINUTE, 0);
        tomorrowDate.set(Calendar.SECOND, 0);
        tomorrowDate.set(Calendar.MILLISECOND, 0);
        tomorrowDate.add(Calendar.DATE, 1);

        Calendar thirtyDaysAgo = Calendar.getInstance();
        thirtyDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
        thirtyDaysAgo.set(Calendar.MINUTE, 0);
        thirtyDaysAgo.set(Calendar.SECOND, 0);
        thirtyDaysAgo.set(Calendar.MILLISECOND, 0);
        thirtyDaysAgo.add(Calendar.DATE, -30);

        List<Run> recentRuns = runProvider.getRunsBetwenTimespanSync(thirtyDaysAgo.getTime(), tomorrowDate.getTime());
        if (recentRuns != null) {
            recentRunsCount = recentRuns.size();
        }

        // The list passed here may be null when the run query returned null.
        float longestDistance = runProvider.longestRunInMiles(recentRuns);
        recommended = coachRecommender.getRecommendation(
                coachDistance,
                recentRunsCount,
                longestDistance,
                createDistanceDifficultyHolder(coachDatabaseProvider.getCompletedPrograms()));

        return recommended;
    }

    /**
     * Create a number of holders for {@link ProgramEntity}
     * that have been already completed.
     */
    private CoachRecommender.DistanceDifficultyHolder[] createDistanceDifficultyHolder(Collection<ProgramEntity> completePrograms) {
        // A null collection yields null, and an empty collection yields an empty array.
        CoachRecommender.DistanceDifficultyHolder[] holders = null;
        if (completePrograms != null) {
            ProgramEntity[] completedArray = completePrograms.toArray(new ProgramEntity[completePrograms.size()]);
            holders = new CoachRecommender.DistanceDifficultyHolder[completedArray.length];
            for (int i = completedArray.length - 1; i >= 0; i--) {
                // DistanceDifficultyHolder is an inner class of CoachRecommender, so it needs the
                // recommender instance to be created.
                holders[i] = coachRecommender.new DistanceDifficultyHolder(CoachDistance.fromCategoryId(completedArray[i].getCategoryId()),
                        CoachDifficulty.fromLevel(completedArray[i].getLevel()));
            }
        }

        return holders;
    }

    /**
     * calculate the pace between two dates of a program
     *
     * @param runs           - the collection of runs to access each run's duration and distance
     * @param distanceFormat - the distance format that the client stores
     * @return an array of paces in minutes per distance unit
     */
    private long[] getPaceBetweenDates(List<Run> runs, Unit distanceFormat) {
        long[] paceAverages = new long[0];
        if (runs != null) {
            // The array is sized for all runs, but only runs with a positive distance fill a slot.
            // When some runs have zero distance, the trailing entries stay 0.
            paceAverages = new long[runs.size()];
            int i = 0;
            for (Run run : runs) {
                if (run.getDistance() > 0) {
                    // Duration is truncated to whole minutes, with a floor of 1. Example: 25.8
                    // minutes over 5 km gives 25 / 5 = 5 minutes per km.
                    long duration = (long) run.getDurationValue(Unit.min);
                    if (duration == 0) {
                        duration = 1;
                    }
                    paceAverages[i] = (long) (duration / run.getDistanceValue(distanceFormat));
                    i++;
                }
            }
        }
        return paceAverages;
    }

    /**
     * iterate through a collection of runs and find the longest distance
     *
     * @param runs           - collection to iterate over
     * @param distanceFormat - the format to return the stat so the user does not have to convert
     * @return the longest distance ran as rounded number up or down
     */
    private long getLongestRunBetweenDates(List<Run> runs, Unit distanceFormat) {
        long longestDistance = 0;
        if (runs != null) {
            for (Run run : runs) {
                // Each distance is rounded to the nearest whole unit before comparing, so 4.6
                // counts as 5. An empty or null list gives 0.
                longestDistance = (Math.round(run.getDistanceValue(distanceFormat)) > longestDistance) ? Math.round(run.getDistanceValue(distanceFormat)) : longestDistance;
            }
        }
        return longestDistance;
    }

    /**
     * iterate through a collection of runs and add up all the run's fuel
     *
     * @param runs - collection to iterate over
     * @return the total of total run's fuel
     */
    private long getFuelBetweenDates(List<Run> runs) {
        long totalFuel = 0;
        if (runs != null) {
            for (Run run : runs) {
                totalFuel += run.getFuel();
            }
        }

        return totalFuel;
    }

    public CoachPhaseStats getStatsBetweenDates(Date start, Date end, Unit distanceFormat) {
        // Runs here come from ProfileProvider, not from runProvider.
        List<Run> runs = ProfileProvider.getInstance(mContext).findRuns(start, end);
        return new CoachPhaseStats(getPaceBetweenDates(runs, distanceFormat),
                getLongestRunBetweenDates(runs, distanceFormat),
                getFuelBetweenDates(runs));
    }

    /**
     * Comparator to compare two programs end dates. Sorts programs with the latest end date first.
     */
    private Comparator<ProgramEntity> compareProgramEndDate = new Comparator<ProgramEntity>() {
        @Override
        public int compare(ProgramEntity lhs, ProgramEntity rhs) {
            // Explicit comparisons are used instead of subtracting the millisecond values, which
            // could overflow when narrowed to an int.
            return lhs.getEndDate().getTimeInMillis() > rhs.getEndDate()
                    .getTimeInMillis() ? -1 : (lhs.getEndDate()
                    .getTimeInMillis() < rhs.getEndDate().getTimeInMillis() ? 1
                    : 0);
        }
    };

    /**
     * Comparator used when sorting by start date. Compares the programs' end dates and sorts
     * programs with the earliest end date first.
     */
    private Comparator<ProgramEntity> compareProgramStartDate = new Comparator<ProgramEntity>() {
        @Override
        public int compare(ProgramEntity lhs, ProgramEntity rhs) {
            return lhs.getEndDate().getTimeInMillis() > rhs.getEndDate()
                    .getTimeInMillis() ? 1 : (lhs.getEndDate()
                    .getTimeInMillis() < rhs.getEndDate().getTimeInMillis() ? -1
                    : 0);
        }
    };

    /**
     * Sort a list of coach programs by date. Only sorts when descending is false; the list is left
     * untouched otherwise.
     */
    public void sortCoachProgramsByDate(List<ProgramEntity> programs,
                                        boolean descending, boolean sortByStartDate) {

        // The list is sorted in place. With descending false, sortByStartDate puts the earliest
        // end date first; otherwise the latest end date comes first.
        if (!descending && sortByStartDate) {
            Collections.sort(programs, compareProgramStartDate);

        } else if (!descending && !sortByStartDate) {
            Collections.sort(programs, compareProgramEndDate);
        }

    }

    /**
     * iterate over the provided workoutEntity and add up all the run distances
     *
     * @param workoutEntity to get the runs from and convert the UUID into the Run object from Provider
     * @return the distance ran in meters for the given workout
     */
    public float workoutDistanceRanInMeters(WorkoutEntity workoutEntity) {
        float totalDistance = 0;
        if (workoutEntity != null) {
            if (workoutEntity.getRunIds() != null) {
                if (isARunWorkout(workoutEntity.getName())) {
                    for (WorkoutRunEntity workoutRunEntity : workoutEntity.getRunIds()) {
                        Run run = runProvider.getRunByUUID(workoutRunEntity.getRunUUID());
                        totalDistance += run.getDistanceValue(Unit.m);
                    }
                }
            }
            // The result is the larger of the summed linked runs and the workout's stored actual
            // distance. A workout that is not a run workout therefore reports its stored value.
            if (workoutEntity.getActualDistance() > totalDistance) {
                totalDistance = workoutEntity.getActualDistance();
            }
        }
        return totalDistance;
    }

    /**
     * iterate over the provided programEntity and collect the actual run distances
     * unlike api for RunPRovider the distance is measured in meters
     *
     * @param programEntity to iterate over for phases and workouts
     * @return the actual run distances
     */
    public List<Float> getAllActualRunDistances(ProgramEntity programEntity) {
        List<Float> distances = new ArrayList<Float>();
        if (programEntity != null) {
            // One entry is added per workout, in phase and workout order, including workouts with
            // 0 m.
            for (PhaseEntity phaseEntity : programEntity.getPhases()) {
                for (WorkoutEntity workoutEntity : phaseEntity.getWorkouts()) {
                    distances.add(workoutDistanceRanInMeters(workoutEntity));
                }
            }
        }
        return distances;
    }

    /**
     * helper to refresh the program from the database synchronously
     *
     * @param programEntity - passed to find by id
     */
    public void refreshProgram(ProgramEntity programEntity) {
        coachDatabaseProvider.refreshProgramEntity(programEntity);
    }

    /**
     * Each sync call uses its own instance. Callers set the program immediately before
     * run() or before starting a thread with it.
     */
    class SyncProgramRunnable implements Runnable {

        private ProgramEntity programEntity = null;

        private SyncProgramRunnable() {

        }

        public void setProgramEntity(ProgramEntity _programEntity) {
            programEntity = _programEntity;
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "finding pending program...");
                // Null means no program was set, so the pending program is used. If there is none,
                // nothing is synced.
                if (programEntity == null) {
                    programEntity = getPendingProgramFromCacheSync();
                }

                if (programEntity != null) {
                    // Get runs within this program's range.
                    Calendar startDate = CalendarHelper.dup(programEntity.getStartDate());
                    Calendar endDate = CalendarHelper.dup(programEntity.getEndDate());
                    // The range is widened to whole days, from 00:00:00.000 on the start day to
                    // 23:59:59.999 on the end day.
                    CalendarHelper.oneDayTimeSpan(startDate, endDate);

                    ProfileProvider profileProvider = ProfileProvider.getInstance(mContext);
                    List<Run> runs = profileProvider.findRuns(startDate.getTime(), endDate.getTime());

                    Log.d(TAG, "Found " + runs.size() + " in program date range");

                    // Add each run to its appropriate date. Assume runs are valid with respect to the program date range.
                    for (Run run : runs) {
                        Log.d(TAG, run.toString());
                        // Deleted runs are skipped. The program is refreshed before each run
                        // because syncRunWithProgram writes workout and goal rows that the
                        // in-memory entity would otherwise not show.
                        if (!run.isDeleted()) {
                            //prevent concurrent modification exceptions
                            refreshProgram(programEntity);
                            syncRunWithProgram(run, programEntity);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the program here means a later run() with no setProgramEntity call falls
            // back to the pending program instead of reusing the previous one.
            programEntity = null;
        }

    }
}
