/*
 * Checks that every word the English voice engine can speak during a 5 km run has a clip for both
 * male and female voices. The test collects words from the engine's distance cues, its time cues,
 * the time and pace read at each cue, one on-demand report and the workout summary. It then opens
 * each word's clip path through the localized asset manager and reports all missing paths at once.
 */
package com.jalsalix.plusgps.voice.engine.ios;

import static org.junit.Assert.assertTrue;

import com.jalsalix.plusgps.i18n.AssetManagerFileDescriptorMode;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.model.Gender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every word the English voice engine schedules for a 5 km run has a clip in the shipped bundle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceOverClipsTest {

    @Test
    public void everyWordOfA5kRunHasAClipForBothVoices() {
        VoiceOverEngine engine = VoiceOverEngine.instance();
        engine.setActiveLanguage("en");
        engine.resetCurrentValues();
        // Sets a 5000 m goal, a cue every 1000 m and a time cue every 300 s.
        engine.configureWithWorkoutMode(VOWorkoutMode.VOWorkoutModeDistance, 5000f, 1000f, 300f,
                VODistanceUnits.VODistanceUnitsKM, VODistanceUnits.VODistanceUnitsKM);
        List<VoiceOverTrigger> distance = new ArrayList<>();
        List<VoiceOverTrigger> duration = new ArrayList<>();
        engine.buildInitialDistanceTriggers(distance, duration);

        // The start, pause and resume words are added by hand because no trigger is built from
        // them.
        Set<String> words = new TreeSet<>(Arrays.asList("beginning_workout", "pausing_workout", "resuming_workout"));
        // Takes at most eight distance cues, popping each one and then letting the engine add the
        // next cue past the goal. The run therefore also covers words spoken after the goal.
        for (int i = 0; i < 8 && !distance.isEmpty(); i++) {
            // 5 min 31 s a kilometre, as the manager speaks at each trigger
            VoiceOverTrigger trigger = distance.remove(0);
            // Uses 0.331 s per metre, so the 1000 m cue falls at 331 s, which is 5:31.
            float seconds = trigger.getTriggerPoint() * 0.331f;
            words.addAll(Arrays.asList(trigger.getVoiceOverString().split(" ")));
            words.addAll(engine.localizedConversion().wordsForDuration(seconds));
            // Pace is metres per second, which comes to 1/0.331 ≈ 3.02 at every cue.
            words.addAll(engine.localizedConversion().wordsForAveragePace(trigger.getTriggerPoint() / seconds));
            engine.buildAdditionalTriggerForDistanceTriggers(distance);
        }
        for (VoiceOverTrigger trigger : duration) {
            words.addAll(Arrays.asList(trigger.getVoiceOverString().split(" ")));
        }
        // An on-demand report at 2600 m and 861 s (2600 × 0.331 ≈ 861), with the same 3.02 pace.
        words.addAll(Arrays.asList(engine.stringForOnDemandTriggerWithDistance(2600f, 861f, 3.02f).split(" ")));
        words.addAll(Arrays.asList(engine.stringForWorkoutSummaryWithDistance(5012f, 1662f).split(" ")));

        LocalizedAssetManager assets = LocalizedAssetManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> missing = new ArrayList<>();
        for (Gender gender : new Gender[] {Gender.MALE, Gender.FEMALE}) {
            for (String word : words) {
                // Each word maps to one clip path per voice.
                String path = VoiceOverManager.getPathToTrackByName(word, gender);
                try {
                    // Opening and closing the file descriptor is enough to prove that the clip
                    // exists. An IOException records the path as missing.
                    assets.openFd(path, AssetManagerFileDescriptorMode.MODE_READ_ONLY).close();
                } catch (IOException e) {
                    missing.add(path);
                }
            }
        }
        assertTrue("no clip for " + missing, missing.isEmpty());
    }
}
