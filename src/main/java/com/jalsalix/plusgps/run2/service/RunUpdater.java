/*
 * Applies motion engine events to one Run and finishes the run when recording ends. onUpdate
 * appends outdoor waypoints and, once the GPS signal is strong enough, starts one background
 * weather lookup and one reverse-geocoding lookup. onLocationChange copies live fuel, pace,
 * distance, duration, calories and steps onto the run. onFinishRun is skipped for cancelled runs;
 * otherwise it stops cheering, updates profile stats and challenges, recomputes fuel from the
 * distance intervals, then saves the run and writes a GPX file. The providers fetched in the
 * constructor are shared by all these steps, and setHandle supplies the Handler for the details
 * callback in updateStats.
 */
package com.jalsalix.plusgps.run2.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;

import com.jalsalix.plusgps.achievement.AchievementEngine;
import com.jalsalix.plusgps.achievement.AchievementsRuleEngine;
import com.jalsalix.plusgps.attaboy.AttaboyEngine;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.SpecialEventDao;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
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
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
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
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RunUpdater {
    final static String TAG = RunUpdater.class.getSimpleName();

    /**
     * Null until setHandle is called; updateStats hands whatever value it holds to the details
     * request through getHandle.
     */
    Handler mHandler;

    final Run mRun;
    private final Context mContext;
    final Geocoder mGeocoder;

    private final RunProvider mRunProvider;
    final ProfileProvider mProfileProvider;
    private final ChallengeProvider mChallengeProvider;
    private final SocialProvider mSocialProvider;
    final GamesProvider mGamesProvider;
    final IRunEngine mRunEngine;
    private FuelCalculator mFuelCalculator;
    private final SharedPreferencesWrapper mPreferencesWrapper;
    final WeatherProvider mWeatherProvider;
    final WeatherCatalog mWeatherCatalog;
    private final CoachProvider mCoachProvider;
    private final WidgetProvider mWidgetProvider;
    final AttaboyEngine mAttaboyEngine;
    final AchievementEngine mAchievementEngine;
    final ProfileDao mProfileDao;
    final SpecialEventDao mSpecialEventDao;

    /**
     * Set true as soon as a lookup starts, not when it succeeds, so each lookup is tried at most
     * once per updater even if it fails.
     */
    private boolean mIsWeatherLoaded = false;
    private boolean mIsLocationLoaded = false;


    /**
     * Rejects a null run with NullPointerException, then gathers the shared provider singletons
     * and refreshes all widgets once.
     */
    public RunUpdater(Context context, Run run) {
        if(run == null) {
            throw new NullPointerException();
        }
        mContext = context;
        mRun = run;
        mGeocoder = new Geocoder(context, Locale.getDefault());
        mRunProvider = RunProvider.getInstance(context.getApplicationContext());
        mProfileProvider = ProfileProvider.getInstance(context);
        mChallengeProvider = ChallengeProvider.getInstance(context);
        mSocialProvider = SocialProvider.getInstance(context);
        mGamesProvider = GamesProvider.getInstance(context);
        mRunEngine = RunEngine.getInstance(context);
        mPreferencesWrapper = SharedPreferencesWrapper.getInstance(context);
        mWeatherProvider = WeatherProvider.getInstance(context);
        mWeatherCatalog = WeatherCatalog.getInstance(context);
        mCoachProvider = CoachProvider.getInstance(context);
        mWidgetProvider = WidgetProvider.getInstance(context);
        mWidgetProvider.updateAll();
        mAttaboyEngine = new AttaboyEngine(context);
        mAchievementEngine = new AchievementEngine(new AchievementsRuleEngine(context));
        mProfileDao = ProfileDao.getInstance(context);
        mSpecialEventDao = SpecialEventDao.getInstance(context);
        mFuelCalculator = new FuelCalculator();
    }

    public void onUpdate(MotionUpdateEvent event) {

        // Each coordinate is checked separately, so a point with a latitude or longitude of
        // exactly 0 is dropped. Indoor runs pass this check but record nothing.
        if(event.getLatitudeDegrees() == 0 || event.getLongitudeDegrees() == 0) {
            return; //discard locations with a zero coordinate
        }

        if (!mRun.isIndoor()) {
            WayPoint wayPoint = new WayPoint();
            wayPoint.setLat((float) event.getLatitudeDegrees());
            wayPoint.setLon((float) event.getLongitudeDegrees());
            wayPoint.setEle(event.getAltitudeMeters());
            wayPoint.setTime(event.getTimeUtcSec());
            wayPoint.setSignalReadquired(event.isSignalReacquired());
            wayPoint.setStopwatchResumed(event.isResumed());
            mRun.getGeo().addWayPoint(wayPoint);

            // Both lookups wait for a signal strength above 0.41 and then use the first such
            // point, each in its own Location holding only latitude and longitude.
            if (!mIsWeatherLoaded && event.getGpsSignalStrenght() > 0.41) {
                Location location = new Location("MotionXEngine");
                location.setLatitude(event.getLatitudeDegrees());
                location.setLongitude(event.getLongitudeDegrees());
                loadWeather(location);
            }
            if (!mIsLocationLoaded && event.getGpsSignalStrenght() > 0.41) {
                Location location = new Location("MotionXEngine");
                location.setLatitude(event.getLatitudeDegrees());
                location.setLongitude(event.getLongitudeDegrees());
                loadLocation(location);
            }
        }
    }

    public void setHandle(Handler handle) {
        mHandler = handle;
    }

    public void onFinishRun(MotionSummaryEvent summaryEvent) {
        // A cancelled run skips everything below: nothing is saved, synced or written to GPX.
        if (!mRun.isCancelled()) {
            mSocialProvider.stopCheersService();
            mChallengeProvider.saveChallenge(mRun.getRunChallenge());

            // updateStats changes the profile now, but its details callback, which handles
            // achievements, challenge and games updates, may finish after this method returns.
            updateStats();

            mRun.setReadyForSync(true);
            Details details = mRun.getDetails();
            Log.d(TAG, "Recalculating fuel, currently: " + mRun.getFuel());
            // Replaces the live fuel value with one rebuilt from the first DISTANCE interval,
            // whose values the loop treats as cumulative kilometres. If no interval has that type,
            // the value set by onLocationChange stays.
            if (details != null && details.getIntervals().size() > 0) {
                for (Interval interval : details.getIntervals()) {
                    if ("DISTANCE".equals(interval.getType())) {
                        List<Float> values = interval.getValues();
                        if (values != null && values.size() > 0) {
                            float runningGpsDistance = 0;
                            int fuel = 0;
                            for (Float intervalValue: values) {
                                if (intervalValue != null) {
                                    // Each segment is the gap to the last non-null value; for
                                    // example, values 1.0 and 2.5 give segments of 1000 m and 1500
                                    // m. A null value is skipped, so the next segment spans it.
                                    float segmentDistance = intervalValue - runningGpsDistance;
                                    runningGpsDistance = intervalValue;
                                    //FuelCalculator.calculateFuel takes in meters.  intervalValue is in KM
                                    double segmentFuel = FuelCalculator.calculateFuel(segmentDistance * 1000, 10.0f);
                                    // Each segment's fuel is rounded before summing, so the total
                                    // can differ from rounding the whole distance at once.
                                    fuel += Math.round(segmentFuel);
                                }
                            }
                            Log.d(TAG, "Recalculated fuel value: " + fuel);
                            mRun.setFuel(fuel);
                        } else {
                            Log.w(TAG, "Interval values null or empty");
                        }
                        // Stops at the first DISTANCE interval, even when its values were empty
                        // and no fuel was set.
                        break;
                    } else {
                        Log.w(TAG, "Interval type: " + interval.getType() + " is not DISTANCE");
                    }
                }
            } else {
                Log.w(TAG, "Run details null or intervals empty");
            }

            mWidgetProvider.updateAll();
            // The run is synced with the pending coach program before saveRunSync stores it, and
            // the GPX file is written last from the run's waypoints under its recording id.
            mCoachProvider.syncRunWithProgram(mRun, mCoachProvider.getPendingProgramFromCacheSync());

            mRunProvider.saveRunSync(mRun);
            createGPXFile(mRun);
        }
    }

    /**
     * Scores the profile's current challenge against this run, counts the attempt and refreshes
     * challenge stats, then replaces it with the next challenge and saves. With no current
     * challenge nothing changes.
     */
    final void updateNextMoveChallenge() {
        Profile profile = mProfileProvider.getProfile();
        RunChallenge challenge = profile.getCurrentChallenge();
        if (challenge != null) {
            challenge.checkCompleted(mRun.getDistanceUnitValue(),
                    mRun.getDurationUnitValue());
            challenge.addAttempt();
            mChallengeProvider.update(mProfileProvider.getProfileStats());
            Log.w(TAG, "SHOULD UPDATE CHALLENGE");
            profile.setCurrentChallenge(mChallengeProvider.getNext(challenge));
            mChallengeProvider.saveChallenges();
        }
    }

    /**
     * Central method for writing Waypoint data out to a GPX file on disk from a completed run.
     */
    private void createGPXFile(Run completedRun) {
        GPXFileWriter writer = new GPXFileWriter();
        writer.writeFile(mContext, completedRun.getRecordingId(), completedRun.getGeo().getWaypoints());
        Log.d(TAG, "GPXFileWriter - RunDataRegistrationObserver createGPXFile done.");
    }

    /**
     * Saves the time since this run's date and the profile's total distance into preferences for
     * app widgets.
     */
    private void updateSettingsForAppWidgets() {
        float lastRun = 0.0f;
        if (mRun != null) {
            lastRun = TimeFormatUtil.getLastRunLapseFormat(mRun.getDate());
        }
        mPreferencesWrapper.setTimeInMSOfLastRun(lastRun);

        Profile profile = mProfileProvider.getProfile();
        float totalDistance = profile.getProfileStats().getDistance();
        mPreferencesWrapper.setTotalDistance(totalDistance);
    }

    public void updateStats() {
        // The clone is taken before updateRunStats changes the profile, so CollectRecordData
        // receives the stats from both before and after this run.
        final ProfileStats previousProfileStats = mProfileProvider.getProfileStats().clone();
        mProfileProvider.getProfile().updateRunStats(mRun);
        updateSettingsForAppWidgets();
        mRunProvider.getDetailsForRun(mRun, new ProgressResultListener<Run>() {
            @Override
            public Handler getHandle() {
                return mHandler;
            }

            @Override
            public void onResponse(Run result) {

                // Record data and achievements are processed first, then the challenge moves on,
                // and only after that is the complete profile saved. A failure response does
                // nothing.
                final ProfileStats newProfileStats = mProfileProvider.getProfileStats();
                mRunEngine.executeStatsRetrievalProcess(new CollectRecordData(previousProfileStats,
                        newProfileStats, mRun, mAttaboyEngine, mAchievementEngine, mProfileDao, mSpecialEventDao));
                updateNextMoveChallenge();
                mProfileProvider.saveCompleteProfile();
                mGamesProvider.addRunToGames(mRun.getDistance());
            }

            @Override
            public void onFailure(int code) {
            }

        });
    }

    /**
     * Converts the engine's running totals: metres become kilometres (5000 m gives 5.0), and
     * seconds become milliseconds with the cast truncating first, so 12.7 s becomes 12000 ms.
     */
    public void onLocationChange(LocationChangeEvent locationChangeEvent) {
        // The calculator is fed each event's distance and duration, and its total is rounded to an
        // int for the run.
        mFuelCalculator.updateFuel((float) locationChangeEvent.getDistanceM(),
                (float) locationChangeEvent.getDurationS());
        int fuel = (int) Math.round(mFuelCalculator.getFuel());
        mRun.setFuel(fuel);
        mRun.setCurrentPace(locationChangeEvent.getSpeedMetersPerSec());
        mRun.setDistance((float) locationChangeEvent.getDistanceM() / 1000.0F);
        mRun.setDuration((long) locationChangeEvent.getDurationS() * 1000L);
        mRun.setCalories(locationChangeEvent.getCalories() / 1000);
        mRun.setSteps(locationChangeEvent.getStepCount());
    }


    /**
     * Runs the weather request on a new thread. On success the run gets the catalog name for the
     * reported condition and the temperature; a failure is ignored.
     */
    private void loadWeather(final Location location){
        mIsWeatherLoaded = true;
        new Thread(){

            @Override
            public void run() {
                mWeatherProvider.getWeather(location, new ResultListener<Weather>() {
                    @Override
                    public void onResponse(Weather result) {
                        mRun.setWeather(mWeatherCatalog.getWeatherFromCondition(result.getCondition()).name());
                        mRun.setTemperature(result.getTemperature());
                    }

                    @Override
                    public void onFailure(int code) {

                    }
                });
            }
        }.start();
    }

    private void loadLocation(final Location location) {
        mIsLocationLoaded = true;
        new Thread(){
            @Override public void run(){
                try {
                    // Asks the Geocoder for at most one address and joins its locality, admin area
                    // and country with commas, with missing parts as empty strings; a null
                    // locality gives ", State, Country". The first latitude and longitude are set
                    // only when an address came back.
                    List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        String cityState = StringUtils.defaultString(address.getLocality())+", "+StringUtils.defaultString(address.getAdminArea())+", "+ StringUtils.defaultString(address.getCountryName());
                        mRun.setLocation(cityState);
                        mRun.setFirstLatitude(location.getLatitude());
                        mRun.setFirstLongitude(location.getLongitude());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "It is not possible to get the reverse location name for lat: " + location.getLatitude() +
                            " lon: " + location.getLongitude());
                }
            }
        }.start();
    }
}
