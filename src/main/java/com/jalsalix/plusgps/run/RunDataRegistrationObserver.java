/*
 * Copies motion engine events into one Run while it is being recorded, then saves the finished run
 * and the profile figures that depend on it. Location-change events overwrite distance, duration,
 * calories, steps and a running fuel figure with the engine's totals. Update events add waypoints
 * for outdoor runs and, once the GPS signal is strong enough, start one background weather lookup
 * and one reverse-geocoding lookup. When a run that was not cancelled finishes, it saves the
 * challenge, starts the stats update, recomputes fuel from the DISTANCE interval, saves the run
 * and writes a GPX file. Part of the stats update runs later, in the listener passed to
 * getDetailsForRun.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;

import com.telnonex.mxae.ActivityRecording;
import com.jalsalix.plusgps.achievement.AchievementEngine;
import com.jalsalix.plusgps.achievement.AchievementsRuleEngine;
import com.jalsalix.plusgps.attaboy.AttaboyEngine;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.SpecialEventDao;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.MotionXRunProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.ProgressResultListener;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.dataprovider.WeatherProvider;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.Interval;
import com.jalsalix.plusgps.model.Weather;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionInitializationCompleteEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.runengine.CollectRecordData;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.util.FuelCalculator;
import com.jalsalix.plusgps.util.GPXFileWriter;
import com.jalsalix.plusgps.util.TimeFormatUtil;
import com.jalsalix.plusgps.weather.WeatherCatalog;
import com.jalsalix.temp.Log;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RunDataRegistrationObserver implements MotionEngineObserver {

    static final String TAG = RunDataRegistrationObserver.class.getSimpleName();

    /**
     * The run that every callback and both background lookup threads write into; it is owned by
     * the caller and never replaced.
     */
    Run run;

    Geocoder geocoder;

    private RunProvider runProvider;

    private MotionXRunProvider motionXRunProvider;

    ProfileProvider profileProvider;

    private ChallengeProvider challengeProvider;

    private SocialProvider socialProvider;

    GamesProvider gamesProvider;

    IRunEngine runEngine;

    private SharedPreferencesWrapper settings;

    WeatherProvider weatherProvider;

    WeatherCatalog weatherCatalog;

    AttaboyEngine attaboyEngine;

    AchievementEngine achievementEngine;

    ProfileDao profileDao;

    SpecialEventDao specialEventDao;

    /**
     * Set before the weather thread starts, so each observer starts at most one weather lookup,
     * even if that lookup fails.
     */
    private boolean weatherLoaded = false;

    /**
     * Same rule as weatherLoaded, for the reverse-geocoding lookup.
     */
    private boolean locationLoaded = false;

    private FuelCalculator fuelCalculator;

    /**
     * Handed to the details listener through getHandle; it stays null until setHandle is called.
     */
    Handler handler;

    private Context mContext;

    public RunDataRegistrationObserver(Context context, Run run) {
        this.run = run;
        geocoder = new Geocoder(context, Locale.getDefault());
        runProvider = RunProvider.getInstance(context);
        motionXRunProvider = MotionXRunProvider.getInstance(context);
        profileProvider = ProfileProvider.getInstance(context);
        challengeProvider = ChallengeProvider.getInstance(context);
        socialProvider = SocialProvider.getInstance(context);
        gamesProvider = GamesProvider.getInstance(context);
        runEngine = RunEngine.getInstance(context);
        settings = SharedPreferencesWrapper.getInstance(context);

        weatherProvider = WeatherProvider.getInstance(context);
        weatherCatalog = WeatherCatalog.getInstance(context);

        attaboyEngine = new AttaboyEngine(context);
        achievementEngine = new AchievementEngine(new AchievementsRuleEngine(context));
        profileDao = ProfileDao.getInstance(context);
        specialEventDao = SpecialEventDao.getInstance(context);

        fuelCalculator = new FuelCalculator();

        mContext = context;
    }

    @Override
    public void onUpdate(MotionUpdateEvent event) {
        storeWayPoint(event);
    }

    private void storeRunStats(LocationChangeEvent event) {
        // The engine reports totals: 5230 m becomes 5.23 km and 1800 s becomes 1,800,000 ms.
        run.setDistance((float) event.getDistanceM() / 1000f);
        run.setDuration((long) event.getDurationS() * 1000L);
        run.setCalories(event.getCalories() / 1000);
        run.setSteps(event.getStepCount());
    }

    private void storeWayPoint(MotionUpdateEvent mue) {

        // A zero latitude or longitude counts as no fix. Indoor runs store no waypoints, so they
        // never trigger the weather or location lookups either.
        if (mue.getLatitudeDegrees() != 0 && mue.getLongitudeDegrees() != 0 && !run.isIndoor()) {
            WayPoint wayPoint = new WayPoint();

            wayPoint.setLat((float) mue.getLatitudeDegrees());
            wayPoint.setLon((float) mue.getLongitudeDegrees());
            wayPoint.setEle(mue.getAltitudeMeters());
            wayPoint.setTime(mue.getTimeUtcSec());
            wayPoint.setSignalReadquired(mue.isSignalReacquired());
            wayPoint.setStopwatchResumed(mue.isResumed());

            //Set the waypoint
            run.getGeo().addWayPoint(wayPoint);

            // get weather only when the signal is stable enough.
            if (!weatherLoaded && mue.getGpsSignalStrenght() > .41) {
                // Only the coordinates are copied into this Location, because the lookups use
                // nothing else.
                Location location = new Location("MotionXEngine");
                location.setLatitude(mue.getLatitudeDegrees());
                location.setLongitude(mue.getLongitudeDegrees());
                loadWeather(location);
            }

            // get location only when the signal is stable enough.
            if (!locationLoaded && mue.getGpsSignalStrenght() > .41) {
                Location location = new Location("MotionXEngine");
                location.setLatitude(mue.getLatitudeDegrees());
                location.setLongitude(mue.getLongitudeDegrees());
                loadLocation(location);
            }
        }
    }

    public void setHandle(Handler handle) {
        this.handler = handle;
    }

    @Override
    public void onFinishRun(MotionSummaryEvent mse) {
        // A cancelled run is neither saved nor written to GPX, and the cheers service is left
        // running.
        if (run.isCancelled()) {
            //Do not store activity
        } else {
            socialProvider.stopCheersService();

            challengeProvider.saveChallenge(run.getRunChallenge());
            //handle all of the stats
            updateStats();

            //Set ready to sync
            run.setReadyForSync(true);

            Details details = run.getDetails();

            // Only the first DISTANCE interval is used. Intervals of other types that come before
            // it are logged and skipped.
            if (details != null && details.getIntervals().size() > 0) {
                for (Interval interval : details.getIntervals()) {

                    if ("DISTANCE".equals(interval.getType())) {
                        List<Float> values = interval.getValues();

                        if (values != null && values.size() > 0) {
                            // The values are cumulative distances in km. For 1.0, 2.0 and 3.5 the
                            // segments are 1.0, 1.0 and 1.5 km. Each segment is passed in metres
                            // with 10 to calculateFuel, and the rounded results are added up.
                            float lastValue = 0;
                            int effort = 0;

                            for (Float value : values) {
                                // A null value is skipped without moving lastValue, so the next
                                // segment covers the gap.
                                if (value != null) {
                                    float segmentDistance = value - lastValue;
                                    lastValue = value;
                                    effort += (int) Math.round(FuelCalculator.calculateFuel(segmentDistance * 1000, 10));
                                }
                            }

                            // Replaces the running fuel set by onLocationChange. When there is no
                            // usable DISTANCE interval, that running value is kept.
                            run.setFuel(effort);
                        } else {
                            Log.w(TAG, "Interval values null or empty");
                        }

                        // break now since we have handled the DISTANCE interval
                        break;
                    } else {
                        Log.w(TAG, "Interval type: " + interval.getType() + " is not DISTANCE");
                    }

                }
            } else {
                Log.w(TAG, "Run details null or intervals empty");
            }

            //Submit the run
            runProvider.saveRunSync(run);

            // Create GPXFile
            createGPXFile(run);
        }
    }

    /**
     * This method updates the next move challenge after the run is over.
     */
    final void updateNextMoveChallenge() {
        // Assumes the profile is loaded; a null profile would throw here.
        Profile profile = profileProvider.getProfile();
        final RunChallenge challenge = profile.getCurrentChallenge();

        //If there is a current challenge.
        if (challenge != null) {
            //Check if the challenge was completed.
            challenge.checkCompleted(run.getDistanceUnitValue(), run.getDurationUnitValue());
            //Add the attempt to the challenge
            challenge.addAttempt();

            // update all future challenges with the latest stats. Future here is per the current list dependency
            // not the last challenge in the list
            challengeProvider.update(profileProvider.getProfileStats());

            Log.w(TAG, "SHOULD UPDATE CHALLENGE");

            //Set the new current challenge to the next challenge.
            final RunChallenge nextChallenge = challengeProvider.getNext(challenge);
            // The profile's current challenge becomes whatever getNext returns for the challenge
            // just attempted.
            profile.setCurrentChallenge(nextChallenge);

            //Persist the challenges.
            challengeProvider.saveChallenges();
        }
    }

    private void createGPXFile(Run run) {
        // The file is keyed by the engine's recording id and holds every waypoint gathered by
        // storeWayPoint.
        new GPXFileWriter().writeFile(mContext, run.getRecordingId(), run.getGeo().getWaypoints());
        Log.d(TAG, "GPXFileWriter - RunDataRegistrationObserver createGPXFile done.");
    }

    /**
     * Updates the shared preferences, which are shared with widgets
     */
    private void updateSettingsForAppWidgets() {
        // Despite the setter's name, the stored value is the lapse that getLastRunLapseFormat
        // derives from the run date. It stays 0 when there is no run.
        float hours = 0f;
        if (run != null) {
            hours = TimeFormatUtil.getLastRunLapseFormat(run.getDate());
        }

        settings.setTimeInMSOfLastRun(hours);

        // This is read after updateRunStats has run, so the total already includes this run.
        float totalDistance = profileProvider.getProfile().getProfileStats().getDistance();
        settings.setTotalDistance(totalDistance);
    }

    public void updateStats() {
        //clone the profileStats
        final ProfileStats oldStats = profileProvider.getProfileStats().clone();

        //Update profile stats
        profileProvider.getProfile().updateRunStats(run);

        //update the shared preferences for agregation of information
        updateSettingsForAppWidgets();

        //Get the details for the run
        runProvider.getDetailsForRun(run, new ProgressResultListener<Run>() {
            @Override
            public void onResponse(final Run run) {

                final ProfileStats stats = profileProvider.getProfileStats();

                // The observer's own run field is used rather than the callback parameter. When
                // onFailure calls onResponse, both are the same object.
                runEngine.executeStatsRetrievalProcess(new CollectRecordData(
                        oldStats,
                        stats,
                        RunDataRegistrationObserver.this.run,
                        attaboyEngine,
                        achievementEngine,
                        profileDao,
                        specialEventDao));

                //Update NextMoveChallenge
                updateNextMoveChallenge();

                //Save the complete profile.
                profileProvider.saveCompleteProfile();

                //Add the run for games.
                gamesProvider.addRunToGames(RunDataRegistrationObserver.this.run.getDistance());
            }

            @Override
            public Handler getHandle() {
                // Whatever setHandle stored, or null if it was never called.
                return handler;
            }

            // On failure the run is still processed with the data already held, so the profile
            // stats changed above are persisted.
            @Override
            public void onFailure(int errorId) {
                Log.e(TAG, "Could not get details for run, error: " + errorId);
                // Reusing onResponse means the challenge, profile save and games steps still run
                // when the details cannot be fetched.
                onResponse(RunDataRegistrationObserver.this.run);
            }
        });
    }

    public void reloadRun() {
        // A recording id of 0 means there is no recording, so there is nothing to reload.
        if (runEngine.getRecordingId() != 0) {
            ActivityRecording recording = runEngine.getRecording(runEngine.getRecordingId());

            if (recording != null) {
                // Fills the run's summary from the stored recording, for example after the
                // observer is created again during a run.
                motionXRunProvider.loadRunSummaryFromRecording(run, recording, runEngine.getRecordingId());
            }
        }
    }

    @Override
    public void onInitializationComplete(MotionInitializationCompleteEvent event) {
        // no op
    }

    @Override
    public void onTerminationComplete() {
        // no op
    }

    @Override
    public void onLocationChange(LocationChangeEvent arg0) {
        // The event carries totals, so each call overwrites the earlier figures instead of adding
        // to them.
        storeRunStats(arg0);

        // calculate the new fuel with the totals up to this point
        fuelCalculator.updateFuel((float) arg0.getDistanceM(), (float) arg0.getDurationS());
        run.setFuel(Math.round(fuelCalculator.getFuel()));
    }

    @Override
    public void onAutoPause() {
        // no op
    }

    @Override
    public void onAutoResume() {
        // no op
    }

    private void loadWeather(final Location location) {
        // The flag is set on the calling thread before the lookup starts, so a later waypoint
        // cannot start a second request.
        weatherLoaded = true;
        new Thread() {
            @Override
            public void run() {
                weatherProvider.getWeather(location, new ResultListener<Weather>() {

                    @Override
                    public void onResponse(Weather weather) {
                        // The provider's condition is mapped to a catalog entry, and that entry's
                        // enum name is stored.
                        run.setWeather(weatherCatalog.getWeatherFromCondition(weather.getCondition()).name());
                        run.setTemperature(weather.getTemperature());
                    }

                    @Override
                    public void onFailure(int errorId) {
                    }
                });
            }
        }.start();
    }

    private void loadLocation(final Location location) {
        locationLoaded = true;
        new Thread() {
            @Override
            public void run() {
                if (geocoder != null) {
                    try {
                        // At most one address is requested, and only that first one is used.
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            // Missing parts become empty strings. A locality "Springfield" with no
                            // admin area and a country "X" gives "Springfield, , X".
                            final String cityState = StringUtils.defaultString(address.getLocality()) + ", " + StringUtils.defaultString(address.getAdminArea()) + ", " + StringUtils.defaultString(address.getCountryName());
                            run.setLocation(cityState);
                            // The first coordinates are recorded only when geocoding returns an
                            // address.
                            run.setFirstLatitude(location.getLatitude());
                            run.setFirstLongitude(location.getLongitude());
                        }
                    } catch (IOException e) {
                        // The run keeps no location name, and locationLoaded stays true, so no
                        // retry follows.
                        Log.e(TAG, "It is not possible to get the reverse location name for lat: " + location.getLatitude() + " lon: " + location.getLongitude());
                    }
                }
            }
        }.start();
    }
}
