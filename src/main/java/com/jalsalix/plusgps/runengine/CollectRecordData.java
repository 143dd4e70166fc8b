/*
 * Computes the post-run rewards for a run from profile stats taken before and after it. execute
 * first hands the motion engine, both stats snapshots and the special-event DAO to the achievement
 * engine. It then asks the attaboy engine for an attaboy and writes its type and artist info onto
 * the Run.
 */
package com.jalsalix.plusgps.runengine;

import com.jalsalix.plusgps.achievement.AchievementEngine;
import com.jalsalix.plusgps.attaboy.Attaboy;
import com.jalsalix.plusgps.attaboy.AttaboyEngine;
import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.SpecialEventDao;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.motionengine.MotionEngine;

public class CollectRecordData {

    private final AchievementEngine achievementEngine;
    private final AttaboyEngine attaboyEngine;
    private final ProfileDao profileDao;
    private final Run run;
    private final ProfileStats profileStats;
    /**
     * Only the achievement step uses these earlier stats; the attaboy step sees only the current
     * ones.
     */
    private final ProfileStats previousProfileStats;
    private final SpecialEventDao specialEventDao;

    public CollectRecordData(final ProfileStats previousProfileStats,
                             final ProfileStats currentProfileStats,
                             final Run run,
                             final AttaboyEngine attaboyEngine,
                             final AchievementEngine achievementEngine,
                             final ProfileDao profileDao,
                             final SpecialEventDao specialEventDao) {
        this.run = run;
        this.previousProfileStats = previousProfileStats;
        this.profileStats = currentProfileStats;
        this.attaboyEngine = attaboyEngine;
        this.achievementEngine = achievementEngine;
        this.profileDao = profileDao;
        this.specialEventDao = specialEventDao;
    }

    /**
     * The caller must supply the motion engine. Achievements are calculated before the attaboy,
     * and both work on the same Run instance.
     */
    public void execute(final MotionEngine motionEngine) {
        calculateAchievements(motionEngine);
        calculateAttaboys();
    }

    private void calculateAttaboys() {
        // The distance unit comes from the profile, not from the run.
        Attaboy attaboy = attaboyEngine.calculateAttaboyForRun(run, profileDao.getDistanceUnit(), profileStats);
        // A null result or a NONE type leaves whatever attaboy fields the run already has
        // untouched.
        if (attaboy != null && AttaboyType.NONE != attaboy.getType()) {
            run.setAttaboyType(attaboy.getType());
            run.setAttaboyTalent(attaboy.getArtistInfo());
        }
    }

    private void calculateAchievements(final MotionEngine motionEngine) {
        achievementEngine.calculateAchievements(motionEngine, previousProfileStats, profileStats, run, specialEventDao);
    }

}
