/*
 * Fetches, stores and parses run details from the remote activities service, and pushes runs,
 * tags, shoe retirements and deletions to the remote sync, tag and activity services. A detail
 * fetch runs getRunDetails, then RunRequestAdapter, then parseRunDetails, then parseDetails: the
 * raw response is saved through FileRunProvider and parsed into the run's geo and its split and
 * interval details. A sync builds a JSON run and, for outdoor runs, a GPX file, then marks the run
 * synced and stores the returned activity and device ids. A single lazily created instance shares
 * the DAOs and service factory across callers.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.text.TextUtils;

import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.dao.DeviceDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.exceptions.CouldNotSyncException;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.DeviceResponse;
import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.model.Geo;
import com.jalsalix.plusgps.model.Interval;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.model.json.ActivityDetail;
import com.jalsalix.plusgps.model.json.SyncResponse;
import com.jalsalix.plusgps.model.json.Tags;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;
import com.jalsalix.plusgps.util.GPXFileWriter;
import com.jalsalix.temp.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for communicating with NSL to synchronize and retrieve details
 * of runs.
 */
public class ServerRunProvider {

    /**
     * Used in various logging statements.
     */
    private static final String TAG = ServerRunProvider.class.getSimpleName();

    /**
     * Volatile so that the unlocked null check in getInstance never sees a partly built instance.
     */
    private static volatile ServerRunProvider sInstance;
    private static final Object sLock = new Object();

    /**
     * Tells the caller that the run they are trying to delete has not
     * been synced to NSL.
     */
    public class UnsyncedRunException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnsyncedRunException() {
            super("Run cannot be deleted from server because it has not been synced.");
        }
    }

    private final NslDao nslDao;

    /**
     * Always the application context, because getInstance passes getApplicationContext() to the
     * private constructor.
     */
    private final Context context;
    private final ProfileDao profileDao;
    private final DeviceDao deviceDao;
    private final FileRunProvider fileRunProvider;
    private final MotionXRunProvider motionXRunProvider;
    private final NikeServiceFactory serviceFactory;

    //==================================================//
    // Constructors
    //==================================================//

    /**
     * Singleton constructor.
     *
     * @param context
     *            The context that is used to access settings and preferences.
     */
    private ServerRunProvider(final Context context) {
        profileDao = ProfileDao.getInstance(context);
        fileRunProvider = FileRunProvider.getInstance(context);
        nslDao = NslDao.getInstance(context);
        serviceFactory = NikeServiceFactory.getInstance(context);
        deviceDao = DeviceDao.getInstance(context);
        this.context = context;
        motionXRunProvider = MotionXRunProvider.getInstance(context);
    }

    /**
     * Double-checked locking: the fast path reads the volatile field without locking, and only the
     * first callers take sLock, where the second check stops a race from creating two instances.
     */
    public static ServerRunProvider getInstance(final Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (sLock) {
                if (sInstance != null) {
                    return sInstance;
                } else {
                    // The application context is stored rather than the caller's, so the
                    // long-lived singleton does not keep an activity alive.
                    sInstance = new ServerRunProvider(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }

    //==================================================//
    // Run details
    //==================================================//

    /**
     * Fetch the GPS data and splits for the specified run, and store
     * them in local files.
     */
    public void getRunDetails(final Run run,
                              final ResultListener<Run> listener) {
        Log.i(TAG, "About to fetch run " + run.getRunId() + " from server");
        // The response is handled by RunRequestAdapter, which saves and parses the details into
        // the run and then notifies the listener.
        serviceFactory.getActivitiesService().getDetails(run.getRunId(), new RunRequestAdapter(run, listener));
    }

    /**
     * Parse and populate details on the server run details response.
     *
     * @param run  The run object
     * @param data The json for the run details.
     */
    private Details parseDetails(final Run run, final ActivityDetail data) {

        final Details details = new Details();

        // Each split list is set only when its snapshot exists, so a response without snapshots
        // leaves the Details splits as their defaults.
        if (data.activity.snapshots != null && data.activity.snapshots.kmSplits != null) {
            details.setKilometerSplits(loadSplit(run, data.activity.snapshots.kmSplits, Unit.km));
        }
        if (data.activity.snapshots != null && data.activity.snapshots.mileSplits != null) {
            details.setMileSplits(loadSplit(run, data.activity.snapshots.mileSplits, Unit.mi));
        }

        // This needs run.getGeo() to be already set, which parseRunDetails does before calling
        // this method.
        calculateLocationsForSplits(run, details);

        details.setIntervals(loadIntervals(data));

        return details;
    }

    /**
     * Calculates the location for the splits with the provided waypoints and assigns
     * them to the newly created details
     *
     * @param run     The run from which we will get the waypoints
     * @param details The details object with the splits
     */
    private void calculateLocationsForSplits(final Run run,
                                             final Details details) {
        final int numberOfWayPoints;
        final Geo geo = run.getGeo();

        // Without waypoints there is nothing to place, so the splits keep no coordinates.
        if (geo == null || geo.getWaypoints() == null || geo.getWaypoints().size() == 0) {
            return;
        }

        numberOfWayPoints = geo.getWaypoints().size();

        final List<DistanceSplit> kmSplits = details.getKilometerSplits();
        final List<DistanceSplit> miSplits = details.getMileSplits();

        // currentKmSplit and currentMiSplit are cursors into their lists, and a null cursor means
        // that list is finished or empty.
        DistanceSplit currentKmSplit = kmSplits.size() > 0 ? kmSplits.get(0) : null;
        DistanceSplit currentMiSplit = miSplits.size() > 0 ? miSplits.get(0) : null;

        double distance = 0.0;
        int nextKmSplit = 0;
        int nextMiSplit = 0;
        // A single pass over the waypoints places both split lists. Each waypoint can advance each
        // list by at most one split, so two split boundaries passed between two waypoints are
        // placed on consecutive waypoints.
        for (int i = 0; i < numberOfWayPoints; i++) {
            final WayPoint wayPoint = geo.getWaypoints().get(i);

            if (i > 0) {
                // distance is the running path length along the waypoints, compared below as
                // metres against split distances held in kilometres.
                distance += WayPoint.getLocation(wayPoint).distanceTo(WayPoint.getLocation(geo.getWaypoints().get(i - 1)));
            }

            // A split is placed at the first waypoint whose cumulative distance strictly exceeds
            // its boundary. For example, with a 1 km split, waypoints at 980 m and 1 010 m give
            // the split the second waypoint's offsets.
            if (currentKmSplit != null && (distance > currentKmSplit.getDistance() * 1000)) {
                currentKmSplit.setLatitude(wayPoint.getLatOffset());
                currentKmSplit.setLongitude(wayPoint.getLonOffset());

                currentKmSplit = ++nextKmSplit < kmSplits.size() ? kmSplits.get(nextKmSplit) : null;
            }

            // Mile splits are compared in kilometres as well, because loadSplit converts their
            // distance; the first mile split's boundary is about 1 609 m.
            if (currentMiSplit != null && (distance > currentMiSplit.getDistance() * 1000)) {
                currentMiSplit.setLatitude(wayPoint.getLatOffset());
                currentMiSplit.setLongitude(wayPoint.getLonOffset());

                currentMiSplit = ++nextMiSplit < miSplits.size() ? miSplits.get(nextMiSplit) : null;
            }
        }
    }

    /**
     * Load the splits from the snapshot.
     *
     * @param run  The run from which other data will be extracted if needed.
     * @param snap The snapshot.
     * @return The splits.
     */
    private ArrayList<DistanceSplit> loadSplit(final Run run, final ActivityDetail.Snapshot snap, final Unit unit) {
        // Returns null for a null snapshot, otherwise one split for each dataset with a positive
        // duration, in dataset order.
        ArrayList<DistanceSplit> splits;

        if (snap == null) {
            splits = null;
        } else {
            splits = new ArrayList<DistanceSplit>();
            // unitValue is the 1-based index of the split in its own unit, and it only counts
            // datasets that are kept.
            int unitValue = 1;
            for (final ActivityDetail.Data dataset : snap.datasets) {
                // Datasets with zero or negative duration are skipped and do not use up a split
                // number, so the following split keeps the next index.
                if (dataset.duration > 0) {
                    final DistanceSplit split = new DistanceSplit();

                    // The split distance is stored in kilometres whatever the source unit: the
                    // third mile split gets 3 mi converted to about 4.83 km.
                    split.setDistance(UnitValue.convert(unit, unitValue, Unit.km));
                    split.setDuration(dataset.duration);
                    split.setHeartRate(dataset.heartRate);
                    split.setPace(dataset.paceMsPerKm);
                    // The frequency unit is km for both km and mile splits, matching the converted
                    // distance.
                    split.setSplitFrequencyUnit(Unit.km);

                    splits.add(split);
                    unitValue++;
                }
            }
        }

        return splits;
    }

    private List<Interval> loadIntervals(final ActivityDetail data) {

        List<Interval> intervals;
        // Without data streams an empty list is returned rather than null.
        if (data.activity.dataStreams == null) {
            intervals = new Vector<Interval>();
        } else {
            intervals = new ArrayList<Interval>();
            for (final ActivityDetail.Interval activityInterval : data.activity.dataStreams) {
                final Interval iv = new Interval();

                iv.setIntervalUnit(activityInterval.intervalUnit);
                iv.setIntervalValue(activityInterval.intervalMetric);
                iv.setType(activityInterval.type);
                iv.setValues(activityInterval.values);

                intervals.add(iv);
            }
        }

        return intervals;
    }

    /**
     * Parses a json object containing run details.
     *
     * @param run The run to "add" the details to.
     */
    public void parseRunDetails(final Run run, final InputStream data) {
        Log.i(TAG, "About to parse JSON returned from details request");
        ActivityDetail parsedJson = null;
        try {
            StringWriter writer = new StringWriter();
            // The whole stream is read into memory as UTF-8 before the JSON is parsed.
            IOUtils.copy(data, writer, "UTF-8");
            parsedJson = ActivityDetail.parse(new JSONObject(writer.toString()));
        } catch (NullPointerException e) {
            Log.e(TAG, "Could not convert InputStream to string.", e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse activity JSON.", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not convert InputStream to string.", e);
        }

        if (parsedJson != null) {
            // Geo must be set before parseDetails, since split locations are computed from the
            // run's waypoints.
            run.setGeo(parsedJson.activity.geo);
            run.setDetails(parseDetails(run, parsedJson));
        }
    }

    //==================================================//
    // Sync
    //==================================================//

    /**
     * Checks if the sync has finished on server side.
     *
     * @param syncId The sync identifier received prior to synching the runs and motion data.
     * @return true if sync has finished on server side.
     */
    public boolean getSyncStatus(final String syncId) {
        boolean syncCompleted = false;

        // A blocking call, unlike the adapter-based detail fetch.
        final ServiceResult result = serviceFactory.getSyncService().syncStatus(syncId, null);
        if (result.isOk()) {
            try {
                // Returns false both when processing is still running and when the request or
                // parsing fails, so callers cannot tell these apart.
                syncCompleted = result.getJsonResult().getBoolean("allProcessingComplete");
            } catch (JSONException e) {
                Log.e(TAG, "An error ocurred while trying to parse the sync status response " + e.getMessage());
            }
        } else {
            Log.e(TAG, "An error ocurred while trying to poll the sync status.");
        }

        return syncCompleted;
    }

    /**
     * Initiates a sync with NSL for the specified run, sending the run
     * and, for outdoor runs, its GPX file.
     *
     * @param run The run that will be synced.
     */
    public void sync(final Run run) {
        com.jalsalix.plusgps.model.json.Run toSync = null;
        File gpxFile = null;

        try {
            // Checked first so that no GPX file is generated for a user who cannot sync.
            if (!nslDao.isLoggedIn()) {
                Log.e(TAG, "Trying to sync when you are not logged in, or when the token is empty.");
                throw new CouldNotSyncException("Trying to sync when you are not logged in");
            }

            toSync = com.jalsalix.plusgps.model.json.Run.build(context, run, profileDao, deviceDao);

            // Null for indoor runs, so only the run JSON is sent for them.
            gpxFile = getGPXFile(run);

            // A failed result becomes a CouldNotSyncException, which the catch below rethrows to
            // the caller.
            final ServiceResult result = serviceFactory.getSyncService().sync(toSync, gpxFile, null);
            if (!result.isOk()) {
                throw new CouldNotSyncException(result.toString());
            } else {
                // The run is marked synced on any successful response, even when it carries no
                // activities.
                final SyncResponse response = gson.fromJson(result.getJsonResult().toString(), SyncResponse.class);

                Log.d(TAG, "RUN IS SYNCHING - SERVER RUN PROVIDER");
                run.setSynced(true);

                // Only the first activity's id is used as the run's server id.
                if (response.activities.size() > 0) {
                    run.setRunId(response.activities.get(0).activityId);
                }

                if (response.devices.size() > 0) {
                    updateDeviceId(response);
                }
            }

            // The GPX file is deleted only after a successful sync; on failure the exception skips
            // this, and the file stays for the next attempt.
            if (gpxFile != null && !gpxFile.delete()) {
                Log.e(TAG, "Could not delete file: " + gpxFile.getAbsolutePath());
            }
        } catch (CouldNotSyncException e) {
            Crittercism.logHandledException(e);
            // propagate exception up
            throw e;
        } catch (Exception e) {
            Crittercism.logHandledException(e);
            Log.e(TAG, "Could not complete sync process for the run " + run.getId());
        }
    }

    private File getGPXFile(final Run run) {
        File gpxFile = null;

        // Indoor runs have no route, so null is returned and no file is generated.
        if (!run.isIndoor()) {
            gpxFile = GPXFileWriter.getGPXFile(context, run.getRecordingId());
            // An existing GPX file for the recording is reused; otherwise one is written from the
            // run's waypoints.
            if (!gpxFile.exists()) {
                Log.w(TAG, "Could not get the GPX file. Generating a new one.");
                // The details are loaded first when the run lacks GPS data, so that run.getGeo()
                // has waypoints to write.
                if (!run.hasGpsData()) {
                    Log.d(TAG, "Fetching run details during sync.");
                    // details are needed for geo info to create gpx
                    motionXRunProvider.getRunDetails(run, null);
                }
                final GPXFileWriter gpxFileWriter = new GPXFileWriter();
                gpxFileWriter.writeFile(context, run.getRecordingId(), run.getGeo().getWaypoints());

                // The file is looked up again after writing, so the returned File points at the
                // newly generated file.
                gpxFile = GPXFileWriter.getGPXFile(context, run.getRecordingId());
            }
        }
        return gpxFile;
    }

    /**
     * An instance field initializer, so it runs before the constructor body even though it is
     * declared here.
     */
    private final Gson gson = GsonProvider.instance().getGson();

    private void updateDeviceId(final SyncResponse response) {
        DeviceResponse userDevice = deviceDao.getDeviceResponse();
        // With no stored device a new DeviceResponse is created, so the first sync can still
        // record the server's device id.
        if (userDevice == null) {
            userDevice = new DeviceResponse();
        }

        // Only the first device's id is used, and a null id leaves the stored device untouched.
        if (response.devices.get(0).deviceId != null) {
            userDevice.setUserDeviceId(response.devices.get(0).deviceId);
            deviceDao.setDeviceResponse(userDevice);
        }
    }

    //==================================================//
    // Tags
    //==================================================//

    /**
     * Update metadata. Throws a runtime exception if the request
     * does not succeed.
     *
     * @param run The run whose tags will be updated.
     */
    public void updateTags(final Run run) {
        final ServiceResult result = serviceFactory.getTagService().updateTags(Tags.buildFrom(run), null);
        if (!result.isOk()) {
            Log.e(TAG, "Could not update tags. {}", result.getError());
            // Unlike retireShoe, a failed tag update is thrown to the caller, with no message.
            throw new RuntimeException();
        }
    }

    //==================================================//
    // Shoes
    //==================================================//

    /**
     * Marks a shoes as retired
     *
     * @param shoe the shoe to retire
     */
    public void retireShoe(final Shoe shoe) {
        // A failure is only logged, and the caller gets no indication of it.
        final ServiceResult result = serviceFactory.getTagService().retireShoe(shoe.getName(), null);
        if (!result.isOk()) {
            Log.e(TAG, "Could not retire shoe. {}", result.getError());
        }
    }

    //==================================================//
    // Delete run
    //==================================================//

    /**
     * Deletes a run from the server (NSL).
     *
     * @param run The run that needs to be deleted.
     * @throws UnsyncedRunException if the run has not yet been synced to NSL
     */
    public void deleteRun(final Run run, final ServiceResultHandler handler) throws UnsyncedRunException {
        final String rawId = run.getRawRunId();

        // An empty or null raw id means the run has no server copy, so the request is never sent.
        if (TextUtils.isEmpty(rawId)) {
            throw new UnsyncedRunException();
        }

        Log.i(TAG, "Deleting run " + rawId + " from server...");
        // Asynchronous variant: the handler is called later by the async activities service.
        serviceFactory.getActivitiesServiceAsync().delete(rawId, handler);
    }

    public void deleteRunSync(final Run run, final ServiceResultHandler handler) throws UnsyncedRunException {
        final String rawId = run.getRawRunId();

        if (TextUtils.isEmpty(rawId)) {
            throw new UnsyncedRunException();
        }

        Log.i(TAG, "Deleting run " + rawId + " from server...");
        // Same rules as deleteRun, but through the blocking activities service.
        serviceFactory.getActivitiesService().delete(rawId, handler);
    }


    /**
     * Finishes a sync and returns the server's sync id, the kind of value getSyncStatus takes, or
     * null when the call or parsing fails.
     */
    public String complete() {
        String syncId = null;

        ServiceResult result = serviceFactory.getSyncService().syncComplete(null);
        if (!result.isOk()) {
            Log.e(TAG, "Complete service call failed.");

        } else {
            try {
                syncId = result.getJsonResult().getString("syncId");
            } catch (JSONException e) {
                Log.e(TAG, "Complete service call failed.");
            }
        }

        return syncId;
    }

    /**
     * Inner class so that it can use fileRunProvider and parseRunDetails of the enclosing
     * provider.
     */
    private class RunRequestAdapter implements ServiceResultHandler {

        private Run run;
        private ResultListener<Run> resultListener;

        public RunRequestAdapter(final Run run,
                                 final ResultListener<Run> resultListener) {
            this.resultListener = resultListener;
            this.run = run;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleServiceResult(final ServiceResult result) {
            if (result.isOk()) {
                final InputStream is = result.getInputStreamResult();
                // When the details are saved, the original stream is closed and the run is parsed
                // from the saved copy, so the file and the parsed run match.
                if (fileRunProvider.saveDetails(run, is)) {
                    IOUtils.closeQuietly(is);
                    InputStream detailsStream = fileRunProvider.getRunDetails(run);
                    parseRunDetails(run, detailsStream);
                    IOUtils.closeQuietly(detailsStream);
                } else {
                    // If saving fails, the response stream is parsed directly instead.
                    parseRunDetails(run, is);
                    IOUtils.closeQuietly(is);
                }
                // The listener is told of success even if parsing failed; in that case the run has
                // no new geo or details.
                resultListener.onResponse(run);
            } else {
                // Any failed service result is reported with the code 1.
                resultListener.onFailure(1);
            }
        }
    }
}
