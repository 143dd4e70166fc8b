package com.jalsalix.plusgps.attaboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalsalix.plusgps.achievements.AchievementRuleMatchInfo;
import com.jalsalix.plusgps.achievements.rules.Fastest5KmRule;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSummary;

import java.lang.reflect.Proxy;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttaboyEngineTest {

    /**
     * A run that holds the 5K record earns the best-5K attaboy: a talent from the catalog and the
     * audio file of that talent for the type.
     */
    @Test
    public void recordRunEarnsItsAttaboy() {
        Run run = run(5.2f, 1500000L);
        ProfileStats stats = new ProfileStats();
        stats.getFastest5KRecord().setRun(run);

        Attaboy attaboy = new AttaboyEngine(RuntimeEnvironment.getApplication()).calculateAttaboyForRun(run, Unit.km, stats);

        assertNotNull(attaboy);
        assertEquals(AttaboyType.BEST_5K, attaboy.getType());
        assertNotNull(attaboy.getArtistInfo());
        assertTrue(attaboy.getFilePath(), attaboy.getFilePath().contains(attaboy.getArtistInfo()));
    }

    /**
     * The 5K record is timed on whole 5 km stretches of the run: the faster second one of a
     * 10.5 km run beats the old record and is kept, with an achievement from the second run on.
     */
    @Test
    public void fasterFiveKStretchSetsTheRecord() {
        Run run = run(10.5f, 3100000L);
        ProfileStats stats = new ProfileStats();
        stats.setRuns(2);
        stats.getFastest5KRecord().setValue(1450000f);
        // Cumulative time at 5 km and at 10 km: the stretches take 1500 s and 1400 s.
        ActivityRecording recording = (ActivityRecording) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ActivityRecording.class}, (proxy, method, args) -> {
                    ActivityRecordingSummary summary = new ActivityRecordingSummary();
                    summary.durationS = ((Double) args[0]) <= 5000 ? 1500 : 2900;
                    return summary;
                });

        Achievement achievement = new Fastest5KmRule().matches(new AchievementRuleMatchInfo(run, null, stats, recording, null));

        assertNotNull(achievement);
        assertEquals(1400000f, stats.getFastest5KRecord().getValue(), 0.5f);

        // A slower run leaves the record as it is.
        assertNull(new Fastest5KmRule().matches(new AchievementRuleMatchInfo(run(5.1f, 1600000L), null, stats,
                (ActivityRecording) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ActivityRecording.class},
                        (proxy, method, args) -> { ActivityRecordingSummary s = new ActivityRecordingSummary(); s.durationS = 1600; return s; }),
                null)));
        assertEquals(1400000f, stats.getFastest5KRecord().getValue(), 0.5f);
    }

    private static Run run(float km, long ms) {
        Run run = new Run();
        run.setDate(new Date(1000003L));
        run.setDistance(km);
        run.setDuration(ms);
        return run;
    }
}
