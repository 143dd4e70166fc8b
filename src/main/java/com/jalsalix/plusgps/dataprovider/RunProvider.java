/*
 * Routes run operations to several backing providers: the local database for queries and saves,
 * the device recorder, a local file cache or the server for run details, and the server for
 * syncing, deleting and tag updates. One instance is created lazily from the application context
 * and shared. The sync entry point first retries failed health-data inserts, then handles every
 * sync-pending run, and then pushes pending tag edits. A pending run marked deleted is deleted on
 * the server. Any other pending run has its details loaded first, and ProcessSyncResultListener
 * then uploads it, records the result and sends pending social posts. The instance also keeps the
 * run being recorded in currentRun, which createNewRun replaces.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crittercism.app.Crittercism;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dataprovider.exceptions.CouldNotSyncException;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.Interval;
import com.jalsalix.plusgps.model.Runs;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.SyncListener;
import com.jalsalix.plusgps.model.Tags;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Facade over the run data providers.
 */
public class RunProvider {
    private static final String TAG = RunProvider.class.getSimpleName();

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed instance
     * and not a partly built one.
     */
    private static volatile RunProvider sInstance;

    /**
     * Guards creation only; reads of sInstance after creation take no lock.
     */
    private static final Object sLock = new Object();

    private final FileRunProvider fileRunProvider;
    private final ServerRunProvider serverRunProvider;
    private final MotionXRunProvider motionXRunProvider;
    private final DataBaseRunProvider databaseRunProvider;
    private final SocialProvider socialProvider;
    /**
     * Package-private, unlike the other providers, so code in the same package can reach it
     * directly.
     */
    SHealthProvider mSHealthProvider;

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    private ShoeProvider shoeProvider;
    private GFITProvider gfitProvider;

    /**
     * Always the application context, used for the connectivity check and for sharing.
     */
    private Context context;

    /**
     * Double-checked locking: the fast path returns without locking, and the second check inside
     * the lock stops two racing threads from each building an instance. Passing
     * getApplicationContext() means the singleton never holds on to the caller's context.
     */
    public static RunProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new RunProvider(context.getApplicationContext());
            return sInstance;
        }
    }

    /**
     * Each collaborator is fetched through its own getInstance, so all of them share the one
     * application context.
     */
    private RunProvider(Context context) {
        serverRunProvider = ServerRunProvider.getInstance(context);
        fileRunProvider = FileRunProvider.getInstance(context);
        motionXRunProvider = MotionXRunProvider.getInstance(context);
        databaseRunProvider = DataBaseRunProvider.getInstance(context);
        socialProvider = SocialProvider.getInstance(context);
        this.context = context;
        nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
        shoeProvider = ShoeProvider.getInstance(context);
        gfitProvider = GFITProvider.getInstance(context);
        mSHealthProvider = SHealthProvider.getInstance(context);
    }

    /**
     * Set by createNewRun or setCurrentRun and read by getCurrentRun, with no synchronization.
     */
    private Run currentRun;

    /**
     * Chooses the source by where the run came from. A non-zero recording id goes to the device
     * recorder. A manual run gets synthetic details. Any other run is read from the local file
     * cache, or from the server when no cached file exists. A RunOnDeviceListener learns which
     * case applies before any result arrives. The manual and cached-file branches call onResponse
     * synchronously on the caller's thread.
     */
    public void getDetailsForRun(final Run run, final ResultListener<Run> listener) {
        if (run.getRecordingId() != 0) {
            // The run was recorded on this device.
            if (listener instanceof RunOnDeviceListener) {
                ((RunOnDeviceListener)listener).runCreatedOnDevice(true);
            }
            motionXRunProvider.getRunDetails(run, listener);
        } else if (run.isManualRun()) {
            // A manual run has no interval details, so one interval with
            // distance set to the run distance is added.

            if (listener instanceof RunOnDeviceListener) {
                ((RunOnDeviceListener)listener).runCreatedOnDevice(true);
            }

            // These details live only on the Run object and are not saved here.
            final Details details = new Details();
            // Empty name, the run's own distance, and the "DISTANCE" type string.
            final Interval interval = new Interval("",
                    run.getDistance(),
                    "DISTANCE");

            final List<Interval> intervals = new ArrayList<Interval>();
            final List<Float> values = new ArrayList<Float>();
            // Placeholder pace values
            values.add(1e-7f);
            values.add(2e-7f);
            values.add(3e-7f);
            values.add(4e-7f);
            values.add(5e-7f);
            values.add(6e-7f);
            intervals.add(interval);
            details.setIntervals(intervals);
            // Values are set after the interval is already in the list, which works because the
            // list holds the same object.
            interval.setValues(values);

            run.setDetails(details);

            listener.onResponse(run);
        } else {
            if (listener instanceof RunOnDeviceListener) {
                ((RunOnDeviceListener)listener).runCreatedOnDevice(false);
            }
            // The local file is tried first, so a run that already has cached details makes no
            // network call.
            final InputStream responseStream = fileRunProvider.getRunDetails(run);

            if (responseStream == null) {
                // With no cached file, the server provider is given the listener and is
                // responsible for calling it.
                serverRunProvider.getRunDetails(run, listener);
            } else {
                // Fills the run's details from the cached stream. closeQuietly then discards any
                // exception thrown while closing.
                serverRunProvider.parseRunDetails(run, responseStream);
                IOUtils.closeQuietly(responseStream);
                listener.onResponse(run);
            }
        }


    }

    public void getRuns(ResultListener<Runs> listener) {
        databaseRunProvider.getRuns(listener);
    }

    public void getRunsByDate(ResultListener<Runs> listener, Calendar calendar) {
        databaseRunProvider.getRunsByDate(listener, calendar);
    }

    // Method for getting the latest X runs without a callback
    public Runs getLatestRuns(int runLimit) {
        // Synchronous, unlike getRuns, so it returns the result directly.
        return databaseRunProvider.getLatestRuns(runLimit);
    }

    public Run getRunById(int Id) {
        return databaseRunProvider.getRunById(Id);
    }

    /**
     * @param uuid uuid of the run
     * @return the run
     */
    public Run getRunByUUID(final String uuid)
    {
        return databaseRunProvider.getRunByUUID(uuid);
    }

    //Get the last local run that was created from the database
    public Run getLastRun() {
        return databaseRunProvider.getLastRun();
    }

    /**
     * A null challenge does not fail: it falls back to the basic challenge and is reported as a
     * handled exception. The new run replaces currentRun, starts unsynced and undeleted with
     * default tags, and is not saved to the database here.
     */
    public Run createNewRun(RunChallenge runChallenge, boolean allowCheers, boolean indoor) {
        if (runChallenge == null) {
            runChallenge = ChallengeProvider.getBasicChallenge();
            Crittercism.logHandledException(
                    new NullPointerException("runChallenge is null, defaulting to BasicChallenge"));
        }
        currentRun = new Run();
        Log.d(TAG, "CREATE NEW RUN " + runChallenge.getRecord());
        currentRun.setRunChallenge(runChallenge);
        currentRun.setIndoor(indoor);
        currentRun.setSynced(false);
        currentRun.setDeleted(false);
        currentRun.setTagsSynced(false);
        currentRun.setDate(new Date());
        currentRun.setHowItFelt(Tags.HowItFelt.AMPED.name());
        currentRun.setNotes("");
        currentRun.setAllowCheers(allowCheers);
        // For example, indoor=true gives terrain TREADMILL and indoor=false gives AMPED, while
        // weather is always AMPED.
        if (indoor)
            currentRun.setTerrain(Tags.Terrain.TREADMILL.name());
        else
            currentRun.setTerrain(Tags.Terrain.AMPED.name());
        currentRun.setWeather(Tags.Weather.AMPED.name());

        return currentRun;
    }

    /**
     * This updates a run that was edited
     *
     * @param run      run to be saved
     * @param listener the listener to be called
     */
    public void saveRun(Run run, ResultListener<Run> listener) {
        databaseRunProvider.saveRun(run, listener);
    }

    //For saving synced status without callbacks
    public void saveRunSync(Run run) {
        // Used by the delete and share callbacks to persist flag changes without a result
        // listener.
        databaseRunProvider.saveSyncedRun(run);
    }

    //For refreshing a run without doing complete save
    public void refreshRun(Run run) {
        databaseRunProvider.refreshRun(run);
    }

    public Run getCurrentRun() {
        return currentRun;
    }

    public void setCurrentRun(Run currentRun) {
        this.currentRun = currentRun;
    }

    /**
     * Order matters for the pending runs: the health-data retries read their failed lists before
     * this call's own new inserts for pending runs are started.
     */
    public void sync(final SyncListener syncListener) {
        retryFailedGfitRunDataInserts();
        retryFailedSHealthRunDataInserts();
        uploadSyncPendingRuns(syncListener);
        uploadTags(syncListener);
    }

    /**
     * Each failed run is handed to the insert again, and nothing here checks whether the retry
     * worked.
     */
    private void retryFailedGfitRunDataInserts() {
        List<Run> failedGfitRuns = databaseRunProvider.getFailedGfitRuns();
        if (failedGfitRuns != null && failedGfitRuns.size() > 0) {
            Log.d(TAG, "Retrying " + failedGfitRuns.size() + " failed gfit inserts");

            for (Run run : failedGfitRuns) {
                gfitProvider.insertRunData(run);
            }
        }
    }

    /**
     * Each retry is posted as its own Runnable to the main looper. The inserts therefore run on
     * the main thread later, even when sync is called from a background thread.
     */
    private void retryFailedSHealthRunDataInserts() {
        List<Run> failedSHealthRuns = databaseRunProvider.getFailedSHealthRuns();
        if (failedSHealthRuns != null && failedSHealthRuns.size() > 0) {
            Log.d(TAG, "Retrying " + failedSHealthRuns.size() + " failed shealth inserts");

            final Handler handler = new Handler(Looper.getMainLooper());

            for (final Run run : failedSHealthRuns) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSHealthProvider.insertRunData(run);
                    }
                });
            }
        }
    }

    /**
     * Same steps as ProcessSyncResultListener.onResponse, but for a run whose details are already
     * loaded. The listener is told of success only after the server sync returns. The server's
     * runId and synced=true are then written, and pending social posts are sent. On
     * CouldNotSyncException it reports error code 1, and nothing is written locally.
     */
    public void sync(Run run, final SyncListener syncListener) {
        Log.d(TAG, "Syncing run with Nike: " + run.getId());
        try {
            serverRunProvider.sync(run);
            syncListener.onRunSynced(run);
            // Keys name database fields; only these two fields are updated, not the whole run.
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("runId", run.getRunId());
            values.put("synced", true);
            databaseRunProvider.updateFields(run,values);

            shareRunInSocialNetworks(run);
        } catch (CouldNotSyncException e) {
            syncListener.onError(1);
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Returns null unless exactly one local run matches. For example, zero matches or two
     * duplicates both give null.
     */
    public Run getRunByRunId(String runId) {
        Run returnRun = null;
        List<Run> localRuns = databaseRunProvider.getRunsByRunId(runId);

        if (localRuns.size() == 1) {
            returnRun = localRuns.get(0);
        }

        return returnRun;
    }

    /**
     * Runs without a runId are skipped. A failure on one run is logged and the loop moves on, and
     * onRunSynced fires for every run with a runId whether or not its tag update succeeded.
     */
    private void uploadTags(final SyncListener syncListener) {
        Log.d(TAG, "Obtaining Tagged Pending Runs...");
        Runs taggedPendingRuns = databaseRunProvider.getTaggedPendingRuns();
        int size = 0;
        if (taggedPendingRuns != null && taggedPendingRuns.getRuns() != null) {
            size = taggedPendingRuns.getRuns().size();
        }
        Log.d(TAG, "Tagged Pending Runs: " + size);
        if (size > 0) {
            for (Run run : taggedPendingRuns.getRuns()) {
                if(run.getRunId() != null) {
                    try {
                        serverRunProvider.updateTags(run);
                        HashMap<String,Object> fieldsToUpdate = new HashMap<String, Object>();
                        fieldsToUpdate.put("tags_synced",true);
                        databaseRunProvider.updateFields(run,fieldsToUpdate);
                        // Also set in memory so the object passed to onRunSynced agrees with the
                        // saved tags_synced flag.
                        run.setTagsSynced(true);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while updating tags: " + e.getMessage());
                    }

                    syncListener.onRunSynced(run);
                }
            }
        }
    }

    public List<Run> getRunsBetwenTimespanSync(Date initialDate, Date finalDate) {
        return databaseRunProvider.getRunsBetweenTimespanSync(initialDate,finalDate);
    }

    public boolean runOverlapsPreviousRun(String uuid,Date initialDate, Date finalDate) {
        return databaseRunProvider.runOverlapsPreviousRun(uuid,initialDate,finalDate);
    }

    /**
     * Takes the largest distance, walking backwards. Null entries are skipped, and a null list
     * leaves the maximum at 0. The distance is treated as kilometres and converted to miles, so
     * runs of 5 and 10 km give about 6.21.
     */
    public float longestRunInMiles(List<Run> runs) {
        Run[] runsInArray;
        float longestRun = 0;

        if(runs!=null) {
            runsInArray = runs.toArray(new Run[runs.size()]);

            for (int i = runsInArray.length - 1; i >= 0; i--) {
                Run run = runsInArray[i];

                if (run != null && longestRun < run.getDistance()) {
                    longestRun = run.getDistance();
                }
            }
        }

        return UnitValue.convert(Unit.km, longestRun, Unit.mi);
    }

    /**
     * The retired flag is set before both calls, so the server request and the local save both see
     * it.
     */
    public void retireShoe(Shoe shoe) {
        shoe.setRetired(true);
        serverRunProvider.retireShoe(shoe);
        shoeProvider.saveShoe(shoe);
    }

    public int getNrRunsByShoe(Shoe shoe) {
        return shoeProvider.getNrRunsByShoe(shoe);
    }

    /**
     * Upload pending Runs to the backend.
     */
    private void uploadSyncPendingRuns(final SyncListener syncListener) {
        Log.d(TAG, "Obtaining Pending Runs...");
        Runs syncPendingRuns = databaseRunProvider.getSyncPendingRuns();
        int size = 0;
        if (syncPendingRuns != null && syncPendingRuns.getRuns() != null) {
            size = syncPendingRuns.getRuns().size();
        }
        Log.d(TAG, "Pending Runs: " + size);
       if (size > 0) {
            for (final Run run : syncPendingRuns.getRuns()) {
                try {
                    if(run.isDeleted()) {
                        try {
                            // Called with async=false, so the server delete runs through
                            // deleteRunSync; offline, the handler gets the 503 result at once.
                            deleteRun(run, new ServiceResultHandler() {
                                @Override
                                public void handleServiceResult(ServiceResult serviceResult) {
                                    // Only an OK result marks the run synced. Any other result
                                    // leaves it pending, so the next sync tries the delete again.
                                    if (serviceResult.isOk()) {
                                        run.setSynced(true);
                                        saveRunSync(run);
                                    }
                                }
                            },false);
                        } catch (ServerRunProvider.UnsyncedRunException e) {
                            // The run was never synced; mark it as done locally
                            run.setSynced(true);
                            // The UnsyncedRunException case sets every sync flag to done and
                            // clears readyForSync, so this run is not handled again.
                            run.setSyncConfirmed(true);
                            run.setTagsSynced(true);
                            run.setReadyForSync(false);
                            saveRunSync(run);
                        }

                    } else {
                        // The upload itself happens later, in ProcessSyncResultListener, once the
                        // details have been loaded by whichever branch of getDetailsForRun
                        // applies.
                        getDetailsForRun(run, new ProcessSyncResultListener(run, syncListener));

                        // Write run data to Google Fit.
                        gfitProvider.insertRunData(run);

                        // The health insert is posted to the main looper, as in the retry path.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSHealthProvider.insertRunData(run);
                            }
                        });
                    }
                } catch (CouldNotSyncException e) {
                    Log.e(TAG, "Could not Sync run", e);
                    Crittercism.logHandledException(e);
                }
            }
        }
    }

    /**
     * Stores the run as deleted and tries to delete it from the server.
     * When offline, the handler receives a service unavailable result.
     */
    public void deleteRun(Run run, ServiceResultHandler serviceResultHandler, boolean async)
    throws ServerRunProvider.UnsyncedRunException{
        // Marks the run deleted and pending before any network call. If the server delete fails,
        // or the device is offline, the run stays in the pending set and uploadSyncPendingRuns
        // retries it on a later sync. The fitness-data deletes run whatever the server outcome.
        run.setDeleted(true);
        run.setReadyForSync(true);
        run.setSynced(false);
        // Saved first so the deletion is kept even if the server call throws or never runs.
        databaseRunProvider.saveSyncedRun(run);

        if(Connectivity.isConnected(context)) {
            if(async) {
                serverRunProvider.deleteRun(run, serviceResultHandler);
            } else {
                serverRunProvider.deleteRunSync(run, serviceResultHandler);
            }
        } else {
            serviceResultHandler.handleServiceResult(new ServiceResult(1L,503,null,null,null,null));
        }

        // Also delete the associated run in Google Fit.
        gfitProvider.deleteRunData(run);

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mSHealthProvider.deleteRunData(run);
            }
        });
    }

    /**
     * Sends only posts that exist and are not yet marked sent. The Facebook post also gets fans
     * from the cheers post, and a location for outdoor runs only. The Twitter post's link is
     * shortened before sending.
     */
    public void shareRunInSocialNetworks(Run run) {
        Log.d(TAG, "Checking if there is pending social network posts...");
        if (run.getFacebookPost() != null && !run.getFacebookPost().wasSent()) {
            Log.d(TAG, "Sharing pending facebook post...");
            ShareMessage shareMessage = run.getFacebookPost();
            shareMessage.setRun(run);
            shareMessage.setRunId(run.getRunId());
            shareMessage.setDate(run.getDate());
            shareMessage.generateShareUrl(nikeServiceHostConfiguration.get());

            if(run.getCheersPost() != null) {
                shareMessage.setFans(run.getCheersPost().generateFans(nikeServiceHostConfiguration.get()));
            }

            if(!run.isIndoor()) {
                shareMessage.setLocation(nikeServiceHostConfiguration.get(),run.getLocation(), run.getFirstLatitude(), run.getFirstLongitude());
            }

            // Each share gets a listener bound to this run, which records the sharing state once
            // the share completes.
            socialProvider.share(context, shareMessage, getOnShareStatusChangeListener(run), false);
        }

        if (run.getTwitterPost() != null && !run.getTwitterPost().wasSent()) {
            Log.d(TAG, "Sharing pending twitter post...");
            ShareMessage shareMessage = run.getTwitterPost();
            shareMessage.setRun(run);
            shareMessage.setRunId(run.getRunId());
            shareMessage.setDate(run.getDate());
            shareMessage.generateShareUrl(nikeServiceHostConfiguration.get());
            // getLinkUrl is read after generateShareUrl has run, and the shortened result replaces
            // it.
            shareMessage.setLinkUrl(socialProvider.shorten(shareMessage.getLinkUrl()));
            socialProvider.share(context, shareMessage, getOnShareStatusChangeListener(run), false);
        }
    }

    public String complete() {
        return serverRunProvider.complete();
    }

    public boolean getSyncStatus(String transactionId) {
        return serverRunProvider.getSyncStatus(transactionId);
    }

    public boolean hasPendingRuns() {
        return databaseRunProvider.hasPendingRuns();
    }

    public void updateFields(Run run, Map<String, Object> valueMap) {
        databaseRunProvider.updateFields(run, valueMap);
    }

    /**
     * Binds the pending run and sync listener for the asynchronous details path. The work uses the
     * Run passed to onResponse, not the stored field.
     */
    private final class ProcessSyncResultListener implements ResultListener<Run> {

        private final Run run;
        private final SyncListener syncListener;

        private ProcessSyncResultListener(Run run, final SyncListener syncListener) {
            this.run = run;
            this.syncListener = syncListener;
        }

        @Override
        public void onResponse(Run response) {
            Log.d(TAG, "Syncing run with Nike: " + response.getId());
            try {
                // A CouldNotSyncException here is caught below as error code 1, so no local fields
                // change and the run stays pending.
                serverRunProvider.sync(response);
                syncListener.onRunSynced(response);
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("runId", response.getRunId());
                values.put("synced", true);
                databaseRunProvider.updateFields(response,values);

                shareRunInSocialNetworks(response);
            } catch (CouldNotSyncException e) {
                syncListener.onError(1);
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(int error) {
            // The provider's error code is passed on unchanged to the sync listener.
            Log.d(TAG, "Sync failed! Error: " + error);
            syncListener.onError(error);
        }

    }

    /**
     * Only completion does anything: it copies the share state into the run and saves it. A failed
     * share leaves the post unsent, so a later call to shareRunInSocialNetworks for this run sends
     * it again.
     */
    private SocialProvider.OnShareStatusChangeListener getOnShareStatusChangeListener(final Run run) {
        return new SocialProvider.OnShareStatusChangeListener(){

            @Override
            public void onShareStarted(ShareMessage shareMessage) {}

            @Override
            public void onShareCompleted(ShareMessage shareMessage) {
                run.updateSharing(shareMessage);
                saveRunSync(run);
            }

            @Override
            public void onShareFailed(ShareMessage shareMessage) {}

            @Override
            public void onLoggedOut(SocialNetwork network) {}

            @Override
            public void onLoggedIn(SocialNetwork network) {}
        };
    }
}
