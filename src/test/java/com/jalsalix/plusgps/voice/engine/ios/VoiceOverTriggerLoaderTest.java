package com.jalsalix.plusgps.voice.engine.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class VoiceOverTriggerLoaderTest {

    private final List<VoiceOverTrigger> distanceTriggers = new ArrayList<VoiceOverTrigger>();
    private final List<VoiceOverTrigger> timeTriggers = new ArrayList<VoiceOverTrigger>();

    /**
     * A 5 km run with a cue each km: the km points, the halfway point and the goal, in order. The
     * km cue at the goal gives way to the goal cue.
     */
    @Test
    public void distanceRunGetsIntervalHalfwayAndGoalCues() {
        VoiceOverEngine engine = configure(VOWorkoutMode.VOWorkoutModeDistance, 5000f, 1000f, 0f, 0f);

        engine.buildInitialDistanceTriggers(distanceTriggers, timeTriggers);

        assertPoints(distanceTriggers, 1000, 2000, 2500, 3000, 4000, 5000);
        assertTrue(distanceTriggers.get(2).isGoalBased());
        assertTrue(distanceTriggers.get(5).isGoalBased());
        assertTrue(timeTriggers.isEmpty());

        // Past the goal each further cue is one interval on.
        engine.buildAdditionalTriggerForDistanceTriggers(distanceTriggers);
        assertEquals(6000f, distanceTriggers.get(6).getTriggerPoint(), 0.01f);
    }

    /**
     * A 30 minute run with a cue every 5 minutes: the halfway and goal points take the place of the
     * interval cues there, and one cue follows past the goal.
     */
    @Test
    public void timedRunGetsIntervalHalfwayAndGoalCues() {
        configure(VOWorkoutMode.VOWorkoutModeTime, 1800f, 0f, 300f, 0f);

        VoiceOverEngine.instance().buildInitialDistanceTriggers(distanceTriggers, timeTriggers);

        assertPoints(timeTriggers, 300, 600, 900, 1200, 1500, 1800, 2100);
        assertTrue(timeTriggers.get(2).isGoalBased());
        assertTrue(timeTriggers.get(5).isGoalBased());
        assertTrue(distanceTriggers.isEmpty());
    }

    /**
     * A run picked up again at 2.3 km gets no cues for points it has passed.
     */
    @Test
    public void resumedRunSkipsPassedPoints() {
        configure(VOWorkoutMode.VOWorkoutModeDistance, 5000f, 1000f, 0f, 2300f);

        VoiceOverEngine.instance().buildInitialDistanceTriggers(distanceTriggers, timeTriggers);

        assertPoints(distanceTriggers, 2500, 3000, 4000, 5000);
    }

    private static VoiceOverEngine configure(VOWorkoutMode mode, float goal, float distanceInterval,
            float durationInterval, float currentMeters) {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        engine.setActiveLanguage("en");
        engine.resetCurrentValues();
        engine.configureWithWorkoutMode(mode, goal, distanceInterval, durationInterval,
                VODistanceUnits.VODistanceUnitsKM, VODistanceUnits.VODistanceUnitsKM);
        engine.setCurrentMeters(currentMeters);
        return engine;
    }

    private static void assertPoints(List<VoiceOverTrigger> triggers, float... points) {
        assertEquals(triggers.toString(), points.length, triggers.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(triggers.toString(), points[i], triggers.get(i).getTriggerPoint(), 0.01f);
        }
    }
}
