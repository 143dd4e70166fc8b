/*
 * Stores a user's profile: local and server ProfileStats, the current run and the current
 * challenge as ORMLite foreign fields, plus an in-memory collection of runs. buildFrom turns a
 * ProfileResponse into a profile. It creates one Run per activity and gives each run achievements
 * from buildAchievements, which also links personal records in the local stats to the run and
 * tells the SpecialEventDao when a special achievement is found. updateRunStats and
 * updateRemovingRunStats add or subtract one run's totals to the local stats only, leaving the
 * server copy as received.
 */
package com.jalsalix.plusgps.model.run;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.dao.SpecialEventDao;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.ActivityStats;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.json.ProfileResponse;
import com.jalsalix.temp.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

@DatabaseTable
public class Profile extends AbstractModel
{

    private static final long serialVersionUID = -3434553280935523210L;

    private static final String TAG = Profile.class.getSimpleName();

    /**
     * Not a database field and skipped by Java serialization, so runs live only in memory. It is a
     * Vector, and buildFrom also locks the Vector while adding to it.
     */
    private transient Collection<Run> runs = new Vector<Run>();

    /**
     * The column holds the ProfileStats id; foreignAutoRefresh loads the full stats object when
     * the profile is queried. On a new profile the field starts as an empty ProfileStats, not
     * null.
     */
    @DatabaseField(columnName = "profile_stats_id", foreign = true, foreignAutoRefresh = true)
    private ProfileStats profileStats = new ProfileStats();

    /**
     * Kept apart from the local stats so that adding or removing runs leaves the values from the
     * server unchanged.
     */
    @DatabaseField(columnName = "server_profile_stats_id", foreign = true, foreignAutoRefresh = true)
    private ProfileStats serverProfileStats = new ProfileStats();

    /**
     * Null until setCurrentRun is called.
     */
    @DatabaseField(columnName = "current_run_id", foreign = true, foreignAutoRefresh = true)
    private Run currentRun;

    @DatabaseField(columnName = "challenge_id", foreign = true, foreignAutoRefresh = true)
    private RunChallenge currentChallenge;

    public Profile()
    {
        // Required empty constructor
    }

    public Collection<Run> getRuns()
    {
        return this.runs;
    }

    public void setRuns(Collection<Run> runs)
    {
        this.runs = runs;
    }

    public ProfileStats getProfileStats()
    {
        return this.profileStats;
    }

    public void setProfileStats(ProfileStats profileStats)
    {
        this.profileStats = profileStats;
    }

    public ProfileStats getServerProfileStats()
    {
        return this.serverProfileStats;
    }

    public void setServerProfileStats(ProfileStats serverProfileStats)
    {
        this.serverProfileStats = serverProfileStats;
    }

    public Run getCurrentRun()
    {
        return currentRun;
    }

    public void setCurrentRun(Run currentRun)
    {
        this.currentRun = currentRun;
    }

    public RunChallenge getCurrentChallenge()
    {
        return currentChallenge;
    }

    public void setCurrentChallenge(RunChallenge currentChallenge)
    {
        this.currentChallenge = currentChallenge;
    }

    public static Profile buildFrom(ProfileResponse pr, SpecialEventDao specialEventDao)
    {
        Profile profile = new Profile();
        // Local and server stats are separate objects built from the same response, so
        // updateRunStats changes only the local stats.
        ProfileStats stats = ProfileStats.buildFrom(pr);
        profile.setProfileStats(stats);
        profile.setServerProfileStats(ProfileStats.buildFrom(pr));
        // A response with no activities gives a profile with stats but no runs.
        if (pr.activities != null)
        {
            for (final ProfileResponse.ActivityHolder activityHolder : pr.activities)
            {
                final ProfileResponse.Activity activity = activityHolder.activity;
                final Run run = Run.buildFrom(activity);
                // The local stats are passed in, so personal-record links are made on the local
                // copy, not on the server copy.
                run.setAchievements(buildAchievements(pr, stats, activity, run, specialEventDao));
                run.setProfile(profile);
                final Collection<Run> profileRuns = profile.getRuns();
                // Synchronizing on the Vector uses the same monitor as its own methods, which
                // keeps this add atomic with other code that locks the collection.
                synchronized (profileRuns)
                {
                    profileRuns.add(run);
                }
            }
        }
        return profile;
    }

    /**
     * Builds the achievements for one activity, sorted by name in a TreeSet. If two entries share
     * a name, only the first is kept. The result comes from Arrays.asList, so it is fixed-size and
     * add or remove on it throws UnsupportedOperationException.
     */
    public static List<Achievement> buildAchievements(ProfileResponse pr, ProfileStats stats, ProfileResponse.Activity a, Run run, SpecialEventDao specialEventDao)
    {
        // Order achievements by name
        final Collection<Achievement> achieves = new TreeSet<Achievement>(new Comparator<Achievement>()
        {
            @Override
            public int compare(Achievement lhs, Achievement rhs)
            {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        for (final ProfileResponse.Achievement pa : pr.getAchievementsForActivityId(a.activityId))
        {
            Log.w(TAG, "GET ACHIEVEMENT " + pa.name + " / " + pa.value);
            final Achievement achieve = new Achievement(pa.achievementId, new Date(pa.date),
                    pa.name, pa.value, pa.metricType);
            achieves.add(achieve);

            // Each matching achievement calls setAchievement on the DAO, so an activity with
            // several matches calls it several times.
            if (pa.name.equals(RunningAchievements.PR_DELIGHT_ATHENIAN.code))
            {
                specialEventDao.setAchievement();
                Log.i(TAG, "PR_DELIGHT_ATHENIAN ALREADY EXISTS");
            }

            // Link the matching personal record to this run
            final Record record = stats.getRecord(pa.name);
            // A record is linked only when its value equals the achievement value and a run
            // exists; the record then takes its date from the run.
            if (record != null && record.getValue() == pa.value && run != null)
            {
                record.setRun(run);
                record.setDate(run.getDate());
            }
        }
        return Arrays.asList(achieves.toArray(new Achievement[0]));
    }

    /**
     * Adds the run to the running totals. For example, a distance of 10 plus a run of 5 gives 15,
     * and the run count goes up by one. The running activity value grows by the run's fuel cast to
     * int, and only if that stats object exists.
     */
    public void updateRunStats(Run run)
    {
        profileStats.setDistance(profileStats.getDistance() + run.getDistance());
        profileStats.setDuration(profileStats.getDuration() + run.getDuration());
        profileStats.setCalories(profileStats.getCalories() + run.getCalories());
        profileStats.setFuel(profileStats.getFuel() + run.getFuel());

        ActivityStats runStats = profileStats.getRunningActivityStats();
        if (runStats != null)
        {
            runStats.setValue(runStats.getValue() + (int) run.getFuel());
        }

        profileStats.setRuns(profileStats.getRunCount() + 1);
    }

    /**
     * Exact inverse of updateRunStats, using the same int-cast fuel, so removing a run that was
     * added once restores the earlier totals. The run count is decremented without a floor, so
     * zero becomes -1.
     */
    public void updateRemovingRunStats(Run run)
    {
        profileStats.setDistance(profileStats.getDistance() - run.getDistance());
        profileStats.setDuration(profileStats.getDuration() - run.getDuration());
        profileStats.setCalories(profileStats.getCalories() - run.getCalories());
        profileStats.setFuel(profileStats.getFuel() - run.getFuel());

        ActivityStats runStats = profileStats.getRunningActivityStats();
        if (runStats != null)
        {
            runStats.setValue(runStats.getValue() - (int) run.getFuel());
        }

        profileStats.setRuns(profileStats.getRunCount() - 1);
    }
}
