/*
 * Keeps the user's profile in memory and in the local ORMLite database, and keeps it in step with
 * the remote profile services. A lazily built singleton holds one cached Profile in
 * currentProfile. getProfile fills it from the database on first use, and falls back to a fresh
 * anonymous profile when no row is stored. Server data arrives through
 * GetActivitiesRequestListener, ProfileFetchTask and the sync methods. It is parsed into a
 * ProfileResponse or read from the SDK profile, written into profileDao values and ProfileStats,
 * merged run by run with the stored runs, and then saved with saveCompleteProfile. Most database
 * failures are only logged, so callers see stale or partial data rather than an exception.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.plusgps.achievements.AchievementsCatalog;
import com.jalsalix.plusgps.common.net.BackgroundFetchTask;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.AttaboyDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.SpecialEventDao;
import com.jalsalix.plusgps.database.DataProviderException;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.ActivityStats;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.LoadAllRunsListener;
import com.jalsalix.plusgps.model.NikeProfileStats;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.SyncListener;
import com.jalsalix.plusgps.model.Tags;
import com.jalsalix.plusgps.model.Trophy;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.json.ProfileResponse;
import com.jalsalix.plusgps.model.run.Event;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

public class ProfileProvider {

    static final String TAG = ProfileProvider.class.getSimpleName();

    /**
     * Cached profile that nearly every method reads. It is volatile so that the unlocked first
     * check in getProfile sees a profile set by another thread. It stays null until getProfile,
     * createAnonymousProfile, setCurrentProfile or a server load assigns it, and
     * getProfileFromServer does nothing while it is null.
     */
    volatile Profile currentProfile;

    // Lock used to synchronize singleton access
    private static final Object sLock = new Object();

    /**
     * Volatile so that the lock-free fast path in getInstance never sees a half-built instance
     * published by another thread.
     */
    private static volatile ProfileProvider sInstance;

    private final DatabaseHelper databaseHelper;
    final NslDao nslDao;
    final ProfileDao profileDao;
    private final AttaboyDao attaboyDao;
    private final NikeServiceFactory serviceFactory;
    ShoeProvider shoeProvider;
    private final AchievementsCatalog achievementsCatalog;
    private ChallengeProvider challengeProvider;
    private RunProvider runProvider;
    private NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private Context mContext;
    /**
     * Key of the per-activity metrics map inside the SDK's user stats; loadActivities reads
     * lifetime fuel from it.
     */
    public static final String FLD_METRICS_MAP = "metrics";
    public static final String FLD_LIFETIME_FUEL = "lifetimeTotalFuel";
    /**
     * Created on first use by getProfileFromServer and then reused, so every later call only swaps
     * its listener.
     */
    private ProfileFetchTask profileFetchTask;
    CoachProvider coachProvider;
    /**
     * Runs requested per page in loadAllRuns. With 30 runs stored and 250 on the server, requests
     * start at offsets 30, 130 and 230.
     */
    private static final int PAGE_SIZE = 100;
    SpecialEventDao specialEventDao;

    /**
     * Return the singleton {@link ProfileProvider} instance.
     *
     * @param context Use the application context as this object might outlive the scope of a single Activity.
     * @return the {@link ProfileProvider} singleton instance.
     */
    public static ProfileProvider getInstance(Context context) {
        // Fast path without the lock once the singleton exists.
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            // Checked again under the lock, so two threads racing past the first check build only
            // one instance.
            if (sInstance != null) {
                return sInstance;
            }

            // Keeps the application context, so the singleton never holds on to an Activity.
            sInstance = new ProfileProvider(context.getApplicationContext());
            return sInstance;
        }
    }

    /**
     * Fetches every collaborator singleton eagerly, so building this provider also builds all of
     * them, each with the same application context.
     */
    private ProfileProvider(Context context) {
        mContext = context;
        OnePlusNikePlusApplication.getSharedPrefs(context);
        databaseHelper = DatabaseHelper.getInstance(context);
        nslDao = NslDao.getInstance(context);
        profileDao = ProfileDao.getInstance(context);
        attaboyDao = AttaboyDao.getInstance(context);
        serviceFactory = NikeServiceFactory.getInstance(context);
        achievementsCatalog = AchievementsCatalog.getInstance(context);
        challengeProvider = ChallengeProvider.getInstance(context);
        runProvider = RunProvider.getInstance(context);
        nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
        coachProvider = CoachProvider.getInstance(context);
        shoeProvider = ShoeProvider.getInstance(context);
        specialEventDao = SpecialEventDao.getInstance(context);
    }

    class ProfileFetchTask extends BackgroundFetchTask {

        // it's ok to retain the listener
        // whenever a new listener is set the old listener is replaced
        ResultListener<Profile> listener;

        public ProfileFetchTask(Context context) {
            // Passes 120000 ms (two minutes) to BackgroundFetchTask along with the context.
            super(1000 * 60 * 2, context);
        }

        public void setListener(ResultListener<Profile> listener) {
            this.listener = listener;
        }

        @Override
        protected FetchTask getFetchTask(boolean background) {
            // The returned task reads the SDK user profile and writes its identity fields into
            // nslDao and profileDao. It then copies fuel, trophy and friend data into the cached
            // profile's stats and rebuilds trophies, activity stats and the latest event. It saves
            // these, and only then notifies the listener.
            return new FetchTask() {

                @Override
                public void execute() {
                    com.jalsalix.oneplussdk.user.Profile profile;
                    try {
                        profile = OneNikeContext.getInstance().getUser().getProfileService().getProfile();
                    } catch (Exception e) {
                        Log.e(TAG, "Error retrieving the user profile" + e.getMessage());
                        e.printStackTrace();
                        if (listener != null) {
                            // A failed fetch reports -1 and returns before any stored value is
                            // touched.
                            listener.onFailure(-1);
                        }
                        return;
                    }

                    final Map<String, Object> userInfo = profile.getUserInfo("ALL");
                    logUserInfo(userInfo);

                    nslDao.setPlusId(userInfo.get("plusId").toString());
                    nslDao.setUPMId(userInfo.get("upmId").toString());
                    // The upmId is stored twice: as the NSL user id and as the profile hash code.
                    profileDao.setHashCode(userInfo.get("upmId").toString());

                    // The stored privacy level is only replaced when the string maps to a known
                    // PrivacyLevel; otherwise the previous value stays.
                    PrivacyLevel privacyLevel = PrivacyLevel.fromString((String)userInfo.get("globalPrivacy"));
                    if (privacyLevel != null) {
                        profileDao.setGlobalPrivacy(privacyLevel);
                    }

                    // A missing name or email is stored as an empty string, not null.
                    profileDao.setLastName(userInfo.get("lastName") != null ? userInfo.get("lastName").toString() : "");
                    profileDao.setEmail(userInfo.get("email") != null ? userInfo.get("email").toString() : "");
                    profileDao.setScreenName(userInfo.get("screenName") != null ? userInfo.get("screenName").toString() : "");
                    profileDao.setFirstName(userInfo.get("firstName") != null ? userInfo.get("firstName").toString() : "");
                    loadAvatar(profile);

                    // Mutates the cached profile's stats in place, so readers of currentProfile
                    // see the new values even before they are saved. getProfileFromServer only
                    // starts this task when currentProfile is set.
                    ProfileStats profileStats = currentProfile.getProfileStats();
                    profileStats.setFuel(profile.getCurrentFuelTotal());
                    profileStats.setFuelGoal(profile.getFuelGoal());
                    profileStats.setFuelGoalProgress(profile.getFuelGoalProgress());
                    profileStats.setTrophiesCount(profile.getTrophiesCount());
                    profileStats.setFriendsCount(profile.getFriendsCount());
                    loadTrophies(profile, profileStats);

                    loadActivities(profile, profileStats);
                    loadLatestActivity(profile, profileStats);
                    // Must run after the load calls above, because saveProfileServiceChanges
                    // replaces the trophy and activity tables with exactly the lists those calls
                    // built.
                    saveProfileServiceChanges(profileStats);

                    if (listener != null) {
                        listener.onResponse(currentProfile);
                        // The coach sync only runs when a listener was set.
                        coachProvider.syncRunsWithPendingProgram();
                    }
                }

            };
        }

    }

    public void getProfile(ResultListener<Profile> listener) {
        // Delegates to the asynchronous database load; the listener is called from onPostExecute.
        this.getProfileFromDatabase(listener);
    }

    public void getProfileSummaryFromServer(ResultListener<Profile> listener) {
        // When offline or logged out, fails at once with -1. Otherwise
        // GetActivitiesRequestListener rebuilds the whole stored profile from the summary.
        if (Connectivity.isConnected(mContext) && nslDao.isLoggedIn()) {
            serviceFactory.getProfileServiceAsync().getProfileSummary(new GetActivitiesRequestListener(listener));
        } else {
            listener.onFailure(-1);
        }
    }

    public void getProfileFromServer(ResultListener<Profile> listener, boolean background) {
        // Without a cached profile this returns silently and the listener is never called.
        if (currentProfile != null) {
            if (profileFetchTask == null) {
                profileFetchTask = new ProfileFetchTask(mContext);
            }
            // Replaces any earlier listener, so only the latest caller is notified by the shared
            // task.
            profileFetchTask.setListener(listener);
            profileFetchTask.execute(background);
        }
    }

    /**
     * Does the same work as the fetch task, but synchronously, on an SDK profile the caller
     * already has. Unlike the task, it leaves the hash code, privacy level, trophy count and
     * friend count unchanged and starts no coach sync. It also needs currentProfile to be set.
     */
    public void getProfile(final com.jalsalix.oneplussdk.user.Profile profile, final ResultListener<Profile> listener) {
        Map<String, Object> userInfo = profile.getUserInfo("ALL");
        logUserInfo(userInfo);

        nslDao.setPlusId(userInfo.get("plusId").toString());
        nslDao.setUPMId(userInfo.get("upmId").toString());

        profileDao.setEmail(userInfo.get("email") != null ? userInfo.get("email").toString() : "");
        profileDao.setScreenName(userInfo.get("screenName") != null ? userInfo.get("screenName").toString() : "");
        profileDao.setFirstName(userInfo.get("firstName") != null ? userInfo.get("firstName").toString() : "");
        profileDao.setLastName(userInfo.get("lastName") != null ? userInfo.get("lastName").toString() : "");
        loadAvatar(profile);

        ProfileStats profileStats = currentProfile.getProfileStats();
        profileStats.setFuel(profile.getCurrentFuelTotal());
        profileStats.setFuelGoal(profile.getFuelGoal());
        profileStats.setFuelGoalProgress(profile.getFuelGoalProgress());
        loadTrophies(profile, profileStats);

        loadActivities(profile, profileStats);
        loadLatestActivity(profile, profileStats);
        saveProfileServiceChanges(profileStats);
        if (listener != null) {
            listener.onResponse(currentProfile);
        }

    }

    /**
     * Replaces the data rather than merging it: it deletes every Trophy row and inserts the given
     * list, does the same for ActivityStats, then updates the existing stats row. Any exception is
     * logged, and the steps already done stay in place, so a failure after a delete leaves that
     * table short of the list.
     */
    protected void saveProfileServiceChanges(ProfileStats stats) {
        try {
            // Updating Trophies
            databaseHelper.getTrophyDao().delete(databaseHelper.getTrophyDao().deleteBuilder().prepare());
            for (Trophy trophy : stats.getTrophies()) {
                databaseHelper.getTrophyDao().create(trophy);
            }

            // Updating Activities
            databaseHelper.getActivityStatsDao().delete(databaseHelper.getActivityStatsDao().deleteBuilder().prepare());
            for (ActivityStats activityStats : stats.getActivityStats()) {
                databaseHelper.getActivityStatsDao().create(activityStats);
            }

            // Updating Profile Stats
            databaseHelper.getProfileStatsDao().update(stats);
        } catch (Exception e) {
            Log.e(TAG, "Error updating profile information");
        }
    }

    protected void loadActivities(com.jalsalix.oneplussdk.user.Profile profile, ProfileStats profileStats) {
        // Only these four activity types are read; stats for any other type are ignored.
        final String[] supportedTypes = new String[] {"running", "fuelband", "basketball", "training"};
        List<ActivityStats> activities = new Vector<>();
        for (String type : supportedTypes) {
            Map<String, Object> userStats = profile.getUserStats(type);
            if (userStats != null) {
                HashMap<String,Object> metrics = (HashMap<String,Object>)userStats.get(FLD_METRICS_MAP);
                int fuel = 0;
                // A type whose metrics lack lifetimeTotalFuel gets no entry at all rather than one
                // with 0. For example, basketball stats with no such metric add nothing.
                if (metrics != null && metrics.containsKey(FLD_LIFETIME_FUEL)) {
                    // Unboxing cast; the map value has to be an Integer.
                    fuel = (int)metrics.get(FLD_LIFETIME_FUEL);
                    activities.add(new ActivityStats(type, fuel));
                }
            }
        }
        // Replaces the previous list; it does not merge with it.
        profileStats.setActivityStats(activities);
    }

    protected void loadTrophies(com.jalsalix.oneplussdk.user.Profile profile, ProfileStats profileStats) {
        List<Trophy> trophies = new Vector<>();
        for (com.jalsalix.oneplussdk.user.Trophy receivedTrophy : profile.getTrophies()) {
            // The trophy date is stored as epoch milliseconds.
            Trophy trophy = new Trophy(receivedTrophy.getType(), receivedTrophy.getValue(),
                    receivedTrophy.getCount(), receivedTrophy.getDate().getTime(),
                    receivedTrophy.getFuelValue(), receivedTrophy.getGoalValue());
            trophies.add(trophy);
        }
        profileStats.setTrophies(trophies);
    }

    protected void loadLatestActivity(com.jalsalix.oneplussdk.user.Profile profile, ProfileStats profileStats) {
        // With no latest event, the previously stored event stays on the stats.
        if (profile.getLatestEvent() != null) {
            Event latestActivity = new Event(profile.getLatestEvent());
            profileStats.setLastestEvent(latestActivity);
        }
    }

    /**
     * Writes every user-info key and value to the debug log.
     */
    final void logUserInfo(Map<String, Object> userInfo) {
        Log.d(TAG, "Logged In: User Information --------");
        for (Map.Entry<String,Object> property : userInfo.entrySet()) {
            Log.d(TAG, "Key is ::: " + property.getKey() + " and Value is ::: " + property.getValue());
        }
    }

    final void loadAvatar(com.jalsalix.oneplussdk.user.Profile profile) {
        // Any exception while reading or storing the avatar URL is treated as having no photo, and
        // the stored photo is left unchanged.
        try {
            Log.d(TAG, "The user has an image: " + profile.getAvatarUrl());
            profileDao.setUserPhoto(profile.getAvatarUrl());
        } catch (Exception e) {
            Log.w(TAG, "The user has no profile photo: " + e.getMessage());
        }
    }

    public void updateProfileStatsFromServer(NikeProfileStats profileStats) {
        if (Connectivity.isConnected(mContext) && nslDao.isLoggedIn()) {
            // Fire and forget: the request is sent with a null handler, so its result is not
            // observed.
            serviceFactory.getProfileServiceAsync().updateProfile(profileStats, null);
        } else {
            Log.w(TAG, "Not connected/logged-in - cannot update profile");
        }
    }

    /**
     * Order matters. The tables are rebuilt while runs are kept, then shoes are saved so that
     * saveCompleteProfile can match each run's shoe, then the profile is saved, and only then are
     * the kept runs relinked to the newly saved profile's id. Each step is timed to the debug log.
     */
    final void deleteOldAndStoreNew(Profile profile, List<Shoe> custom) {
        long start = System.currentTimeMillis();
        databaseHelper.recreateProfilePreservingRuns();
        Log.d(TAG, "Time to recreate profile preserving runs " + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        shoeProvider.saveShoes(custom);
        Log.d(TAG, "Time to save shoes " + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        saveCompleteProfile(profile);
        Log.d(TAG, "Time to save complete profile " + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        updateOlderRuns(profile);
        Log.d(TAG, "Time to update older runs " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * The update has no where clause, so every row in the run table has its challenge cleared and
     * points to this profile.
     */
    private void updateOlderRuns(Profile profile) {
        try {
            Dao<Run, Integer> runDao = databaseHelper.getRunDao();
            UpdateBuilder<Run, Integer> ub = runDao.updateBuilder();
            ub.updateColumnValue("challenge_id", null);
            ub.updateColumnValue("profile_id", profile.getId());
            runDao.update(ub.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "Could not update the previous runs");
        }
    }

    /**
     * Runtime failures while clearing are logged and swallowed, so callers go on as if the tables
     * were empty.
     */
    public void deleteCurrentProfile() {
        try {
            databaseHelper.clearProfileTables();
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not delete the profile tables properly - cause:{}", e);
        }
    }

    /**
     * Get the Profile from the DB.
     */
    public void getProfileFromDatabase(final ResultListener<Profile> listener) {
        // Loads through getProfile() on a background thread; if a profile is already cached, no
        // database read happens. The listener must not be null, because onPostExecute calls it
        // unconditionally.
        Log.i(TAG, "About to fetch profile from database /// ");
        new AsyncTask<ResultListener<Profile>, Void, Void>() {

            private ResultListener<Profile> mListener;

            @Override
            protected Void doInBackground(ResultListener<Profile>... listeners) {
                mListener = listeners[0];
                getProfile();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Passes whatever currentProfile holds when this runs on the main thread, not a
                // value captured in doInBackground.
                mListener.onResponse(currentProfile);
            }
        }.execute(listener);
    }

    public void createAnonymousProfile() {
        final Profile profile = new Profile();

        // Clears the tables first so that only one profile row exists. getProfileFromDatabaseSync
        // always takes the first row the iterator returns.
        deleteCurrentProfile();
        saveCompleteProfile(profile);
        Log.w(TAG, "CREATE ANONYMOUS PROFILE");
        // Cached even when saveCompleteProfile only logged an error, so memory can hold a profile
        // that was never stored.
        currentProfile = profile;
    }

    public ProfileStats getProfileStats() {
        return getProfile().getProfileStats();
    }

    /**
     * The first call does database I/O on the calling thread while holding this object's lock, and
     * later calls return the cached value. It returns the loaded or anonymous profile, or lets
     * DataProviderException escape.
     */
    public Profile getProfile() {
        if (currentProfile != null) {
            return currentProfile;
        }

        synchronized (this) {
            if (currentProfile == null) {
                getProfileFromDatabaseSync();
            }

            return currentProfile;
        }
    }

    /**
     * @see #saveProfile(Profile)
     */
    public void saveProfile() {
        saveProfile(getProfile());
    }

    /**
     * @see #saveCompleteProfile(Profile)
     */
    public void saveCompleteProfile() {
        saveCompleteProfile(getProfile());
    }


    /**
     * Updates only the existing stats row, and may load the whole profile first through
     * getProfileStats.
     */
    public void saveProfileStats() {
        try {
            databaseHelper.getProfileStatsDao().update(getProfileStats());
        } catch (SQLException e) {
            Log.d(TAG, "Troubles when attempting to update profilestats");
        }
    }

    /**
     * Saves the whole profile incl. stats, runs and records.
     *
     * @param profile the profile to save.
     */
    final void saveCompleteProfile(Profile profile) {

        // serialize profile / profile stats
        try {
            long start = System.currentTimeMillis();
            // Stats and server stats are written before the profile row. Any failure in this block
            // returns before any run or record is written.
            databaseHelper.getProfileStatsDao().createOrUpdate(profile.getProfileStats());
            Log.d(TAG, "Time to createOrUpdate profileStats " + (System.currentTimeMillis() - start) + "ms");

            start = System.currentTimeMillis();
            databaseHelper.getProfileStatsDao().createOrUpdate(profile.getServerProfileStats());
            Log.d(TAG, "Time to createOrUpdate serverProfileStats " + (System.currentTimeMillis() - start) + "ms");

            start = System.currentTimeMillis();
            databaseHelper.getProfileDao().createOrUpdate(profile);
            Log.d(TAG, "Time to createOrUpdate profile " + (System.currentTimeMillis() - start) + "ms");
        } catch (SQLException e) {
            Log.e(TAG, "saveCompleteProfile error", e);
            return;
        }

        // Read once before the loop. contains and indexOf use Shoe.equals, so a run whose shoe
        // equals a stored shoe gets that stored instance.
        final List<Shoe> shoes = shoeProvider.getShoes();

        // serialize runs
        long start = System.currentTimeMillis();
        boolean measueredOne = true;
        Collection<Run> runs = profile.getRuns();
        // Locks the same collection that mergeRuns locks when adding or removing runs, so the loop
        // does not run while those changes are made.
        synchronized (runs) {
            for (Run run : runs) {
                if (shoes.contains(run.getShoe())) {
                    // make sure Shoe is the right object
                    run.setShoe(shoes.get(shoes.indexOf(run.getShoe())));
                }
                Log.d(TAG, ("Saving run in profile, save complete profile:..."));

                try {
                    databaseHelper.getRunDao().createOrUpdate(run);
                } catch (SQLException e) {
                    Log.e(TAG, "saveCompleteProfile error", e);
                    // One failing run ends the save, which skips the remaining runs and every
                    // record.
                    return;
                }

                // Only the first run's time is logged separately; the total for all runs is logged
                // after the loop.
                if (measueredOne) {
                    Log.d(TAG, "Time to createOrUpdate a single run " + (System.currentTimeMillis() - start) + "ms");
                    measueredOne = false;
                }
            }

            Log.d(TAG, "Time to createOrUpdate " + runs.size() + " runs " + (System.currentTimeMillis() - start) + "ms");
        }

        // serialize records
        try {
            start = System.currentTimeMillis();
            measueredOne = true;
            // Records are saved in their own try block, so a failure here does not undo the runs
            // already saved.
            for (Record record : profile.getProfileStats().getRecords()) {
                databaseHelper.getRecordDao().createOrUpdate(record);

                if (measueredOne) {
                    Log.d(TAG, "Time to createOrUpdate a single profile stat record " + (System.currentTimeMillis() - start) + "ms");
                    measueredOne = false;
                }
            }

            Log.d(TAG, "Time to createOrUpdate " + profile.getProfileStats().getRecords().size() + " profile stat records " + (System.currentTimeMillis() - start) + "ms");
        } catch (SQLException e) {
            Log.e(TAG, "saveCompleteProfile error", e);
        }
    }

    /**
     * Writes only the profile row, not its stats, runs or records.
     */
    private void saveProfile(Profile profile) {
        try {
            databaseHelper.getProfileDao().createOrUpdate(profile);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public boolean hasProfileChanged(SyncListener listener) {
        // The flag is read as soon as the request call returns, so it reflects the handler only if
        // the handler ran before that. Otherwise it is still false.
        final ProfileChangedRequestListener profileListener = new ProfileChangedRequestListener(listener);
        getLightweightProfileFromServer(profileListener);
        return profileListener.hasChanged();
    }

    protected void getLightweightProfileFromServer(ServiceResultHandler listener) {
        if (Connectivity.isConnected(mContext) && nslDao.isLoggedIn()) {
            serviceFactory.getProfileService().getLightweightProfileSummary(listener);
        } else {
            // When offline or logged out, an error result is passed to the handler, so
            // ProfileChangedRequestListener reports onError(-1).
            listener.handleServiceResult(ServiceResult.buildErrorServiceResult(null));
        }
    }

    public void getUpdatedRunsFromServer(final SyncListener listener) {
        // The listener hears onError(-1) when offline or on a failed result. A response that fails
        // to parse does nothing and tells the listener nothing.
        if (Connectivity.isConnected(mContext) && nslDao.isLoggedIn()) {
            serviceFactory.getProfileService().getProfileSummary(new ServiceResultHandler() {
                @Override
                public void handleServiceResult(ServiceResult result) {
                    if (result.isOk()) {
                        ProfileResponse profileResponse = null;
                        try {
                            profileResponse = ProfileResponse.parse(result.getJsonResult());
                        } catch (JSONException e) {
                            Log.e(TAG, "Could not parse profile.", e);
                        }

                        if (profileResponse != null) {
                            // Shoes are saved before runs are merged, so that tag syncing and
                            // saveCompleteProfile can find the stored shoes.
                            shoeProvider.saveShoes(profileResponse.custom);

                            if (profileResponse.activities != null) {
                                Log.d(TAG, "Returned " + profileResponse.activities.size() + " activities (runs)");
                                // finished=true stretches the deletion check window up to the
                                // present moment.
                                mergeRuns(profileResponse, true, listener);
                            }

                            if (profileResponse.lifetimeTotals != null) {
                                updateProfileStats(profileResponse);
                            }

                            // Runs, stats and records merged above only reach the database through
                            // this save.
                            saveCompleteProfile(getProfile());
                        }
                    } else {
                        listener.onError(-1);
                    }
                }
            });
        } else {
            listener.onError(-1);
        }
    }

    protected void updateProfileStats(ProfileResponse profileResponse) {
        Profile profile = getProfile();

        // Both copies are hydrated. The server copy is the baseline whose lastUpdated
        // ProfileChangedRequestListener compares against.
        profile.getProfileStats().hydrateWith(profileResponse);
        profile.getServerProfileStats().hydrateWith(profileResponse);
    }

    /**
     * For each server activity it looks up the stored run by id. A new run is built, given
     * achievements, added to the cached runs and reported. A known run gets its achievements
     * merged and then either its tags synced or its sync confirmed. Finally, stored runs in the
     * covered date window that the server no longer returns are marked deleted.
     */
    final void mergeRuns(ProfileResponse profileResponse, boolean finished, final SyncListener listener) {
        final List<ProfileResponse.ActivityHolder> activities = profileResponse.activities;

        final List<Run> runs = new ArrayList<>();
        Collection<Run> savedRuns = getProfile().getRuns();

        for (ProfileResponse.ActivityHolder holder : activities) {
            ProfileResponse.Activity activity = holder.activity;
            // Looks in the database, not in the cached run collection.
            Run run = findRun(activity.activityId);

            if (run == null) {
                run = Run.buildFrom(activity);
                run.setAchievements(Profile.buildAchievements(profileResponse, getProfile().getProfileStats(), activity, run, specialEventDao));

                // Same lock that saveCompleteProfile holds while it iterates these runs.
                synchronized (savedRuns) {
                    savedRuns.add(run);
                }
                if (listener != null) {
                    listener.onRunSynced(run);
                }
            } else {
                List<Achievement> achievements = Profile.buildAchievements(profileResponse, getProfile().getProfileStats(), activity, run, specialEventDao);
                mergeAchievements(achievements, run, listener);

                // A run that is not yet confirmed is only flagged as confirmed in this pass; its
                // tags are not copied until a later merge.
                if (run.isSyncConfirmed()) {
                    updateTagsFrom(run, activity);
                } else {
                    confirmRun(run);
                }
            }

            if (run != null) {
                runs.add(run);
            }
        }

        if (runs.size() > 0) {
            // The last run is taken as the earliest, so the code expects activities ordered newest
            // first. If the page's last run is dated day 10 and its first day 20, a non-final page
            // checks days 10 to 20, while a finished sync checks day 10 up to now.
            Date minDate = runs.get(runs.size() - 1).getDate();
            Date maxDate = (finished) ? new Date() : runs.get(0).getDate();

            final List<ProfileResponse.ActivityHolder> activitiesFromServer = profileResponse.activities;
            List<Run> dbRuns = findRuns(minDate, maxDate);

            if ((dbRuns!= null) && (dbRuns.size() > 0)) {
                for (Run run : dbRuns) {
                    // Runs already flagged deleted are dropped from the cached collection; the
                    // removal depends on Run.equals.
                    if (run.isDeleted() == true) {
                        synchronized (savedRuns) {
                            savedRuns.remove(run);
                        }
                    }
                    else {
                        String uniqueId = run.getRawRunId();
                        // Runs without a raw id are left alone. A run whose id is missing from
                        // this response is flagged deleted both in the database and in memory.
                        if (uniqueId != null) {
                            if (!isRunInServer(activitiesFromServer, uniqueId)) {
                                Log.d(TAG, ("Saving run in profile, delete run:..."));
                                Map<String, Object> fields = new HashMap<>();
                                fields.put("deleted", true);
                                this.runProvider.updateFields(run, fields);
                                run.setDeleted(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the query fails and an empty list when nothing is in range. The SQL
     * between is inclusive at both ends.
     */
    public List<Run> findRuns(Date minDate, Date maxDate) {
        List<Run> runs = null;
        try {
            runs = this.databaseHelper.getRunDao().queryBuilder().where().between("date", minDate, maxDate).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }

        return runs;
    }

    private void confirmRun(Run run) {
        Map<String, Object> map = new HashMap<>();
        map.put("sync_confirmed", true);
        runProvider.updateFields(run, map);
    }

    public void updateTagsFrom(Run run, ProfileResponse.Activity activity) {
        // Without tags nothing is changed or written.
        if (activity.tags == null) { return; }

        Map<String, Object> map = new HashMap<>();

        // A missing server tag defaults to the AMPED name. Comparison ignores case, so a stored
        // "amped" against a null server emotion makes no change. Only fields that differ go into
        // the update map.
        String emotion = (activity.tags.emotion != null) ? activity.tags.emotion : Tags.HowItFelt.AMPED.name();
        if (!run.getHowItFelt().equalsIgnoreCase(emotion)) {
            run.setHowItFelt(emotion);
            map.put("howItFelt", emotion);
        }

        String terrain = (activity.tags.terrain != null) ? activity.tags.terrain : Tags.Terrain.AMPED.name();
        if (!run.getTerrain().equalsIgnoreCase(terrain)) {
            run.setTerrain(terrain);
            map.put("terrain", terrain);
        }

        String weather = (activity.tags.weather != null) ? activity.tags.weather : Tags.Weather.AMPED.name();
        if (!run.getWeather().equalsIgnoreCase(weather)) {
            run.setWeather(weather);
            map.put("weather", weather);
        }

        if (activity.tags.shoe != null) {
            // A server shoe name with no stored match is ignored, and the run keeps its current
            // shoe.
            if ((run.getShoe() == null) ||
                    (run.getShoe() != null && !run.getShoe().getName().equalsIgnoreCase(activity.tags.shoe.name))) {
                Shoe shoe = new Shoe();
                shoe.setName(activity.tags.shoe.name);
                List<Shoe> shoes = shoeProvider.getShoes();
                if (shoes != null) {
                    // A probe Shoe with only its name set is looked up with contains and indexOf,
                    // so the match depends on Shoe.equals.
                    if (shoes.contains(shoe)) {
                        shoe = shoes.get(shoes.indexOf(shoe));
                        run.setShoe(shoe);
                        map.put("shoe_id", shoe.getId());
                    }
                }
            }
        }

        // Called even when the map is empty.
        runProvider.updateFields(run, map);
    }

    /**
     * Linear scan over the response. A null list or a null id gives false.
     */
    protected boolean isRunInServer(List<ProfileResponse.ActivityHolder> activitiesFromServer, String uniqueId) {
        boolean result = false;
        if (activitiesFromServer != null && uniqueId != null) {
            for (ProfileResponse.ActivityHolder holder : activitiesFromServer) {
                if (uniqueId.equals(holder.getActivity().getActivityId())) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Matches achievements by name. A known achievement with an empty code is updated in place; an
     * unknown one is appended. For example, old [A with empty code, B with code] and new [A, B, C]
     * update A, leave B, and append C. The whole list is then written. The listener hears about it
     * only when something was appended and at least one appended achievement has a celebration.
     */
    private void mergeAchievements(List<Achievement> newAchievements, Run run, SyncListener listener) {
        boolean changed = false;

        List<Achievement> achievements = new Vector<>();
        for (Achievement achievement : newAchievements) {
            boolean found = false;
            for (Achievement oldAchievement : run.getAchievements()) {
                if (oldAchievement.getName().equals(achievement.getName())) {
                    found = true;
                    if (TextUtils.isEmpty(oldAchievement.getCode())) {
                        oldAchievement.updateFrom(achievement);
                        changed = true;
                    }
                    else {
                        found = true;
                    }
                }
            }

            if (!found) {
                achievements.add(achievement);
                changed = true;
            }
        }

        if (changed) {
            run.getAchievements().addAll(achievements);

            Map<String, Object> map = new HashMap<>();
            map.put("achievements", run.getAchievements());
            runProvider.updateFields(run, map);

            if (listener != null && achievements.size() > 0 && hasShowableAchievements(achievements)) {
                listener.onAchievementsReceived(run);
            }
        }
    }

    private boolean hasShowableAchievements(List<Achievement> achievements) {
        boolean result = false;

        for (Achievement achievement : achievements) {
            // Stops at the first achievement whose simple name has a celebration in the catalog.
            if (achievementsCatalog.containsCelebration(achievement.getSimpleName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    private Run findRun(String runId) {
        Run run = null;
        try {
            // Returns the first matching row, or null when there is no match or the query fails.
            List<Run> runs = this.databaseHelper.getRunDao().queryForEq("runId", runId);
            if (runs.size() > 0) {
                run =runs.get(0);
            }

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        return run;
    }

    protected void loadChallenges(Profile profile) {
        // Loads challenges from the profile stats. A profile with no current challenge is given
        // the next one, and its row is saved.
        challengeProvider.loadChallenges(profile.getProfileStats());
        if (profile.getCurrentChallenge() == null) {
            profile.setCurrentChallenge(challengeProvider.getNext(null));
            saveProfile(profile);
        }

    }

    /**
     * Loads the fully populated profile from the database into the current profile.
     */
    protected void getProfileFromDatabaseSync() {
        CloseableIterator<Profile> iter = null;
        try {
            iter = databaseHelper.getProfileDao().iterator();
            Log.w(TAG, "iter has next? " + iter.hasNext());
            if (iter.hasNext()) {
                Profile profile = iter.next();

                databaseHelper.getProfileStatsDao().refresh(profile.getProfileStats());
                profile.getProfileStats().setRecords(databaseHelper.getRecordDao().queryForAll());
                profile.getProfileStats().setTrophies(databaseHelper.getTrophyDao().queryForAll());
                profile.getProfileStats().setActivityStats(databaseHelper.getActivityStatsDao().queryForAll());
                databaseHelper.getProfileStatsDao().refresh(profile.getServerProfileStats());

                if (profile.getCurrentChallenge() != null) {
                    profile.getCurrentChallenge().populateForLoad();
                    // The stored challenge is populated first and then converted to its concrete
                    // subclass.
                    profile.setCurrentChallenge(RunChallenge.createSubclassFromChallenge(profile.getCurrentChallenge()));
                }

                loadChallenges(profile);

                Log.w(TAG, "SETTING CURRENT PROFILE " + profile);
                currentProfile = profile;

            } else {
                createAnonymousProfile();
            }

        } catch (Exception e) {
            Log.e(TAG, "Could not fetch profile to create ProfileStats: ", e);
            // created a fresh one to prevent other exceptions
            try {
                createAnonymousProfile();
            } catch (Exception e2) {
                throw new DataProviderException("Could not fetch profile to create ProfileStats", e2);
            }
        } finally {
            if (iter != null) {
                try {
                    iter.close();
                } catch (SQLException e) {
                    Log.e(TAG, "Error closing iterator", e);
                }
            }
        }
    }

    /**
     * Blocks the calling thread, since each page is fetched synchronously. It pages from the local
     * run count up to the run count in currentProfile's stats. When the local count is not below
     * that total, the listener is never called. A page that fails to parse is skipped but still
     * counts toward progress. A failed request ends the loop with onError.
     */
    public void loadAllRuns(final LoadAllRunsListener listener) {
        try {
            long currentRuns = this.databaseHelper.getRunDao().countOf();
             int totalRuns = this.currentProfile.getProfileStats().getRunCount();

            if (currentRuns < totalRuns) {
                boolean errorReceived = false;

                listener.onStart();

                int offset = (int)currentRuns;
                while (offset < totalRuns && !errorReceived) {
                    // The end index is the offset plus PAGE_SIZE; for example, offset 30 asks for
                    // 30 to 130.
                    ServiceResult serviceResult = serviceFactory.getProfileService().downloadAllRuns(offset, offset + PAGE_SIZE, null);
                    if (serviceResult.isOk()) {
                        ProfileResponse profileResponse = null;
                        try {
                            profileResponse = ProfileResponse.parse(serviceResult.getJsonResult());
                        } catch (JSONException e) {
                            Log.e(TAG, "Could not parse ProfileResponse.", e);
                        }

                        if (profileResponse != null) {
                            shoeProvider.saveShoes(profileResponse.custom);

                            if (profileResponse.activities != null) {
                                Log.d(TAG, "Returned " + profileResponse.activities.size() + " activities (runs)");
                                mergeRuns(profileResponse, false, null);
                            }

                            saveCompleteProfile(getProfile());
                        }

                        // Progress uses the offset before it advances. Offset 30 of 250 reports
                        // (int)(0.12 * 100) = 12, so the last page reports less than 100 and
                        // onFinish marks completion.
                        listener.onProgress((int)((float)offset / (float)totalRuns * 100f));
                    } else {
                        errorReceived = true;
                    }

                    offset = offset + PAGE_SIZE;
                }

                if(!errorReceived) {
                    listener.onFinish();
                    coachProvider.syncRunsWithPendingProgram();
                } else  {
                    listener.onError();
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Could not download all runs", e);
        }
    }

    public int getServerPendingLoadRuns() {
        int result = 0;

        try {
            if (this.currentProfile != null) {
                long runs = this.databaseHelper.getRunDao().countOf();
                int totalRunsAvailable = this.currentProfile.getProfileStats().getRunCount();
                // Can be negative when more runs are stored locally than the stats count. It is 0
                // when no profile is cached or counting fails.
                result = (int)(totalRunsAvailable - runs);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Could not count the number of runs", e);
        }

        return result;
    }

    /**
     * On a successful summary it starts a thread that parses the response and builds a Profile.
     * That thread seeds the attaboy state, replaces the stored profile, saves user preferences,
     * caches the profile, loads challenges and then calls the listener. A failed result reports 1
     * at once. A response that fails to parse reaches no listener.
     */
    public class GetActivitiesRequestListener implements ServiceResultHandler {

        final ResultListener<Profile> resultListener;

        public GetActivitiesRequestListener(ResultListener<Profile> resultListener) {
            this.resultListener = resultListener;
        }

        final void setInitialAttaboyState(Profile profile) {
            // Runs only once: after setInitialized(true), later profile loads skip it.
            if (!attaboyDao.isInitialized()) {
                final long now = Calendar.getInstance().getTimeInMillis();

                attaboyDao.setLastPlayedAnotherWeekCommitted(now);
                attaboyDao.setLastPlayedRanFurther(now);
                attaboyDao.setLastPlayedRanMoreOften(now);
                attaboyDao.setLastPlayedRanThreeDaysInARow(now);

                // Next milestones above the current lifetime distance
                float mileMilestone = profile.getProfileStats().getDistanceValue(Unit.mi);
                float kilometerMilestone = profile.getProfileStats().getDistanceValue(Unit.km);
                // Sets the next multiple strictly above the current distance. For 612 mi, 612 %
                // 250 = 112, so 612 + 138 = 750. Exactly 500 mi gives 750, and 0 km gives 500.
                attaboyDao.set250MileMilestone(mileMilestone + (250f - mileMilestone % 250f));
                attaboyDao.set500KilometerMilestone(kilometerMilestone + (500f - kilometerMilestone % 500f));

                attaboyDao.setInitialized(true);
            }
        }

        @Override
        public void handleServiceResult(final ServiceResult result) {
            if (result.isOk()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        long ini = System.currentTimeMillis();
                        ProfileResponse profileResponse = null;
                        try {
                            profileResponse = ProfileResponse.parse(result.getJsonResult());
                            Log.d(TAG, "Time to parse response  " + (System.currentTimeMillis() - ini) + "ms");
                        } catch (JSONException e) {
                            Log.e(TAG, "Could not parse profile", e);
                        }

                        if (profileResponse != null) {
                            ini = System.currentTimeMillis();
                            final Profile profile = Profile.buildFrom(profileResponse, specialEventDao);
                            Log.d(TAG, "Time to build profile  " + (System.currentTimeMillis() - ini) + "ms");

                            ini = System.currentTimeMillis();
                            setInitialAttaboyState(profile);
                            Log.d(TAG, "Time to set initial attaboy state  " + (System.currentTimeMillis() - ini) + "ms");

                            ini = System.currentTimeMillis();
                            // The profile row has to be stored before saveUserProfile and the
                            // cache swap below.
                            deleteOldAndStoreNew(profile, profileResponse.custom);
                            Log.d(TAG, "Time to delete and store new profile  " + (System.currentTimeMillis() - ini) + "ms");

                            ini = System.currentTimeMillis();
                            saveUserProfile(profileResponse);
                            // Cached only after the store, so getProfile callers never see a
                            // profile that has not been written yet.
                            currentProfile = profile;
                            Log.d(TAG, "Time to save profile  " + (System.currentTimeMillis() - ini) + "ms");

                            loadChallenges(profile);
                            // Called on this worker thread, not on the main thread.
                            resultListener.onResponse(profile);
                        }
                    }
                }).start();
            } else {
                Log.e(TAG, "Could not retrieve the profile information.");
                resultListener.onFailure(1);
            }
        }

        final void saveUserProfile(ProfileResponse profileResponse) {
            // Height is taken as centimetres and weight as kilograms.
            profileDao.setHeight(new UnitValue(Unit.cm, profileResponse.userData.height));
            profileDao.setWeight(new UnitValue(Unit.kg, profileResponse.userData.weight));
            // Only "m" gives MALE; any other value, null included, gives FEMALE.
            profileDao.setGender("m".equals(profileResponse.userData.gender) ? Gender.MALE : Gender.FEMALE);
            profileDao.setFirstName(profileResponse.userData.firstName);
            profileDao.setLastName(profileResponse.userData.lastName);

            // Set the units
            List<ProfileResponse.Preference> preferences = profileResponse.userData.preferences;
            if (preferences != null) {
                for (ProfileResponse.Preference preference : preferences) {
                    try {
                        // Only preferences whose app id matches the client config are applied.
                        // DISTANCE_UNIT sets the distance unit and UNIT_FORMAT sets the weight
                        // unit.
                        if (nikeServiceHostConfiguration.get().getClientConfig().getAppId().equalsIgnoreCase(preference.appId)) {
                            if ("DISTANCE_UNIT".equalsIgnoreCase(preference.preferenceName)) {
                                profileDao.setDistanceUnit(Unit.valueOf(preference.preferenceValue));
                            } else if ("UNIT_FORMAT".equalsIgnoreCase(preference.preferenceName)) {
                                profileDao.setWeightUnit(Unit.valueOf(preference.preferenceValue));
                            }
                        }
                    } catch (Exception e) {
                        // Unit.valueOf throws on an unknown name. It is caught per preference, so
                        // one bad preference does not stop the others.
                        Log.e(TAG, "Wrong unit returned from server: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Compares the stored server stats with fresh ones by lastUpdated. A null or failed result
     * reports onError(-1). A parse failure, or missing stored server stats, leaves hasChanged
     * false without telling the listener.
     */
    private class ProfileChangedRequestListener implements ServiceResultHandler {
        private boolean hasChanged = false;
        private SyncListener syncListener;

        public ProfileChangedRequestListener(SyncListener syncListener) {
            this.syncListener = syncListener;
        }

        public boolean hasChanged() {
            return hasChanged;
        }

        @Override
        public void handleServiceResult(ServiceResult result) {
            if (result != null && result.isOk()) {
                ProfileResponse profileResponse = null;
                try {
                    profileResponse = ProfileResponse.parse(result.getJsonResult());
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse ProfileResponse.", e);
                }

                if (profileResponse != null) {
                    final ProfileStats serverProfileStats = ProfileStats.buildFrom(profileResponse);
                    Profile profile = getProfile();
                    Log.w(TAG, "CURRENT PROFILE " + profile);

                    ProfileStats currentProfileStats = profile.getServerProfileStats();
                    if (currentProfileStats != null) {
                        Log.w(TAG, "GETTING PROFILE FROM SERVER --------- " + currentProfileStats.getDistance() + " / " + serverProfileStats.getDistance());
                        hasChanged = currentProfileStats.getLastUpdated() != serverProfileStats.getLastUpdated();
                    }
                }
            } else {
                syncListener.onError(-1);
            }
        }
    }

    public void setCurrentProfile(Profile profile) {
        // Replaces the cache without saving anything to the database.
        currentProfile = profile;
    }
}
