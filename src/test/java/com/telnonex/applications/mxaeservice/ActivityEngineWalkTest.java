/*
 * Tests the step-based parts of the engine, fed with synthetic accelerometer walks from
 * EngineHost. It covers calibration from a user profile and a treadmill recording, resetting the
 * calibration, deleting a recording, and the daily monitor's one-minute and one-hour slots. Each
 * test starts the engine anew and relies on EngineHost.walk giving two steps a second, so a 30 s
 * walk is expected to count 60 steps.
 */
package com.telnonex.applications.mxaeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telnonex.activityengine.ActivityEngineCore;
import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityMonitor;
import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.Calibrator;
import com.telnonex.mxae.Gender;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.telnonex.mxae.Slot;
import com.telnonex.mxae.SlotResolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.UserProfile;

/**
 * Walks on the accelerometer, which the step core turns into steps. Its own instrumented packages
 * keep it in a sandbox of its own, apart from the GPS test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = { "com.telnonex.activityengine", "com.telnonex.location",
        "com.telnonex.support", "unnamed" })
public class ActivityEngineWalkTest {

    @Test
    public void calibrationStoresTheProfileAndCalibratesFromAWalk() throws Exception {
        ActivityEngine engine = EngineHost.startEngine();
        Calibrator calibrator = engine.getCalibrator();
        // Weight is passed in grams: 75000 is read back from storage as 75.0 kg, while the height
        // of 180 is stored as centimetres.
        assertEquals(MXError.OK, calibrator.setInitialCalibration(180, 75000, 30, Gender.FEMALE));
        UserProfile stored = new UserProfile();
        assertTrue(ActivityEngineCore.getStorageDb().loadCurrentUser(stored));
        assertEquals(180.0, stored.user.heightCm, 0.0);
        assertEquals(75.0, stored.user.weightKg, 0.0);
        assertEquals(30, stored.user.age);
        assertTrue(stored.user.isFemale);
        // Storing the profile alone doesn't count as calibration; only calibrate() with a
        // recording sets it.
        assertFalse(calibrator.hasBeenCalibrated());

        ActivityRecording treadmill = engine.getActivityRecorder().startNewRecording(RecordingType.TREADMILL);
        EngineHost.walk(30);
        treadmill.finish();
        // 30 s at two steps a second gives exactly 60 steps.
        assertEquals(60, treadmill.getSummary().stepCount);
        assertTrue(treadmill.isSuitableForCalibration());
        assertEquals(MXError.OK, calibrator.calibrate(treadmill.getId(), 4000));
        assertTrue(calibrator.hasBeenCalibrated());
    }

    @Test
    public void resettingTheCalibrationKeepsTheUsersProfile() throws Exception {
        Calibrator calibrator = EngineHost.startEngine().getCalibrator();
        assertEquals(MXError.OK, calibrator.setInitialCalibration(180, 75000, 30, Gender.FEMALE));
        // The reset must keep the profile set above; height 180, weight 75000 and the gender are
        // all read back afterwards.
        calibrator.resetCalibration();
        assertEquals(180, calibrator.getUserHeight());
        assertEquals(75000, calibrator.getUserWeight());
        assertEquals(Gender.FEMALE, calibrator.getUserGender());
    }

    @Test
    public void aDeletedRecordingHasNoSlots() throws Exception {
        ActivityRecorder recorder = EngineHost.startEngine().getActivityRecorder();
        ActivityRecording walk = recorder.startNewRecording(RecordingType.TREADMILL);
        EngineHost.walk(10);
        walk.finish();
        // The recorder must be idle once finish() returns, before the recording is deleted.
        assertFalse(recorder.isRecording());
        assertEquals(MXError.OK, recorder.deleteRecording(walk.getId()));
        // The Java object of the deleted recording is still held here, but it must now report an
        // empty slot array.
        assertEquals(0, walk.getSlots(SlotResolution.ONE_MINUTE).length);
    }

    @Test
    public void dailyMonitorSumsTheStepSlots() throws Exception {
        ActivityEngine engine = EngineHost.startEngine();
        ActivityMonitor monitor = engine.getActivityMonitor();
        monitor.enableMonitoring();
        EngineHost.walk(30);
        // The first walk takes 30 s of clock time, so after 60 s more the second walk runs from
        // about 90 s to 100 s, which the test expects in the second one-minute slot.
        EngineHost.advance(60000);
        EngineHost.walk(10);
        // Distance is read while monitoring is still on; the hour slot's distance must match it
        // within 0.5 m.
        double walked = monitor.getActivitySummary().distanceM;
        monitor.disableMonitoring();
        // Both queries start at slot 0, so the single hour slot must hold the sum of the two
        // minute slots.
        Slot[] minutes = monitor.getActivitySlots(SlotResolution.ONE_MINUTE, 0, 2);
        Slot[] hour = monitor.getActivitySlots(SlotResolution.ONE_HOUR, 0, 1);
        assertEquals(60, minutes[0].stepCount);
        assertTrue(minutes[1].stepCount > 0);
        assertEquals(minutes[0].stepCount + minutes[1].stepCount, hour[0].stepCount);
        assertTrue(walked > 10);
        assertEquals(walked, hour[0].distanceM, 0.5);
    }
}
