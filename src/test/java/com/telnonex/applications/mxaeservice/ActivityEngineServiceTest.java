/*
 * Drives a GPS run recording end to end. It starts the engine through EngineHost, feeds simulated
 * fixes through Robolectric's location manager shadow while moving the fake clock, then pauses,
 * resumes and finishes the recording. The stored recording is then read back to check its state,
 * that its distance matches the straight line between its first and last track points, and that
 * paused time is left out of the duration.
 */
package com.telnonex.applications.mxaeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSummary;
import com.telnonex.mxae.RecordingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = { "com.telnonex.activityengine", "com.telnonex.location", "unnamed" })
public class ActivityEngineServiceTest {

    @Test
    public void runRecordsTheDistanceAndDurationOfItsGpsFixes() throws Exception {
        ActivityEngine engine = EngineHost.startEngine();
        ActivityRecording recording = engine.getActivityRecorder().startNewRecording(RecordingType.RUNWALK);
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // One fix a second, 3.3 m apart going north; the first few are spent acquiring the signal.
        for (int i = 0; i < 15; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // 0.00003 degrees of latitude is roughly 3.3 m, so the 14 steps between 15 fixes span
            // about 46 m.
            fix.setLatitude(37.0 + i * 0.00003);
            fix.setLongitude(-122.0);
            fix.setAccuracy(5);
            gps.simulateLocation(fix);
            // Gives the engine's threads real time to take up the fix before the fake clock moves
            // on by one second.
            EngineHost.settle();
            EngineHost.advance(1000);
        }
        recording.pause();
        EngineHost.advance(5000);
        recording.resume();
        EngineHost.advance(2000);
        recording.finish();

        ActivityRecording stored = engine.getActivityRecorder().getRecordingById(recording.getId());
        ActivityRecordingSummary summary = stored.getSummary();
        ActivityLocation[] track = stored.getSegment(0).getLocations();
        // distanceBetween writes its result into element 0 of this array.
        float[] covered = new float[1];
        Location.distanceBetween(track[0].latitudeDegrees, track[0].longitudeDegrees,
                track[track.length - 1].latitudeDegrees, track[track.length - 1].longitudeDegrees, covered);
        assertEquals(ActivityRecordState.FINISHED, summary.state);
        // Requiring more than 10 m means the segment kept several points; without this check, a
        // track with a single point and a summary of 0 m would pass the 0.5 m tolerance below.
        assertTrue(covered[0] > 10);
        assertEquals(covered[0], summary.distanceM, 0.5);
        // 15 s before the pause and 2 s after the resume
        assertEquals(17.0, summary.durationS, 0.01);
    }
}
