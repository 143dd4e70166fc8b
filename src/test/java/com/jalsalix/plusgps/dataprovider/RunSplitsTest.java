/*
 * Builds a recording out of java.lang.reflect.Proxy instances and puts a proxy run engine into
 * RunEngine's static sInstance. It then creates MotionXRunProvider through its Context constructor
 * and calls getRunDetails to fill in the route and the kilometre and mile splits. The recording's
 * summaries cost 0.3 s per metre, so the expected times and paces follow from distances alone. The
 * @After method puts null back into sInstance.
 */
package com.jalsalix.plusgps.dataprovider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSegment;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.ActivityRecordingSummary;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RunSplitsTest {

    /**
     * A 2.5 km recording at 5 min/km gets a split at each whole km and mile passed, with the time
     * and the average pace there, placed at the first track point past it.
     */
    @Test
    public void recordingGivesKilometreAndMileSplits() throws Exception {
        final ActivityLocation[] track = new ActivityLocation[4];
        for (int i = 0; i < track.length; i++) {
            // Four points; the split latitudes asserted below show that the second argument is the
            // latitude, here 59, 60, 61 and 62.
            track[i] = new ActivityLocation(100 + 180 * i, 59 + i, 18, 0, 0, 3.3, 600, 0, 0, 0, 1);
        }
        // The segment returns the track for getLocations and an empty slot array for any other
        // method.
        final Object segment = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ActivityRecordingSegment.class},
                (proxy, method, args) -> method.getName().equals("getLocations") ? track : new ActivityRecordingSlot[0]);
        final Object recording = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ActivityRecording.class},
                (proxy, method, args) -> {
                    // One segment; every other method returns a summary: 2500 m for getSummary,
                    // otherwise the distance passed as the first argument, with 0.3 s per metre,
                    // so 1000 m gives 300 s.
                    if (method.getName().equals("getNumberOfSegments")) return 1;
                    if (method.getName().equals("getSegment")) return segment;
                    ActivityRecordingSummary summary = new ActivityRecordingSummary();
                    // For calls other than getSummary, the first argument must be a Double, or the
                    // cast throws ClassCastException.
                    summary.distanceM = method.getName().equals("getSummary") ? 2500 : (Double) args[0];
                    summary.durationS = summary.distanceM * 0.3;
                    return summary;
                });
        // The engine returns the recording for getRecording and null for every other method.
        inject(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IRunEngine.class},
                (proxy, method, args) -> method.getName().equals("getRecording") ? recording : null));
        // The Context constructor is opened by reflection to build a provider directly.
        Constructor<MotionXRunProvider> create = MotionXRunProvider.class.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        Run run = new Run();

        create.newInstance(RuntimeEnvironment.getApplication()).getRunDetails(run, null);

        // 2500 m passes 1 km and 2 km, so there are two kilometre splits.
        List<DistanceSplit> km = run.getDetails().getKilometerSplits();
        assertEquals(2, km.size());
        assertEquals(2f, km.get(1).getDistance(), 0.001f);
        // 2000 m × 0.3 s = 600 s, or 600000 ms; the average pace is 600000 / 2 = 300000 ms per km.
        assertEquals(600000f, km.get(1).getDuration(), 1f);
        assertEquals(300000f, km.get(1).getPace(), 1f);
        // Each split sits at the first track point past its distance: 1 km at latitude 60 and 2 km
        // at 62.
        assertEquals(60f, km.get(0).getLatitude(), 0.001f);
        assertEquals(62f, km.get(1).getLatitude(), 0.001f);
        List<DistanceSplit> miles = run.getDetails().getMileSplits();
        // Only one mile (1609.344 m) fits in 2500 m; its time is 1609.344 × 0.3 = 482.803 s, or
        // 482803 ms.
        assertEquals(1, miles.size());
        assertEquals(482803f, miles.get(0).getDuration(), 1f);
        assertEquals(61f, miles.get(0).getLatitude(), 0.001f);
    }

    /**
     * The same track, paused after its second point, keeps the route of both segments and places
     * each split by the distance of the whole run.
     */
    @Test
    public void pausedRecordingKeepsEverySegmentsRouteAndSplits() throws Exception {
        // Two segments of two points each; n = 2s + i numbers the points 0 to 3 across segments,
        // so the latitudes match the single-segment test.
        final Object[] segments = new Object[2];
        for (int s = 0; s < segments.length; s++) {
            final ActivityLocation[] track = new ActivityLocation[2];
            for (int i = 0; i < track.length; i++) {
                int n = 2 * s + i;
                track[i] = new ActivityLocation(100 + 180 * n, 59 + n, 18, 0, 0, 3.3, 600, 0, 0, 0, 1);
            }
            segments[s] = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ActivityRecordingSegment.class},
                    (proxy, method, args) -> method.getName().equals("getLocations") ? track : new ActivityRecordingSlot[0]);
        }
        final Object recording = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ActivityRecording.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getNumberOfSegments")) return 2;
                    // getSegment's index argument picks the segment.
                    if (method.getName().equals("getSegment")) return segments[(Integer) args[0]];
                    ActivityRecordingSummary summary = new ActivityRecordingSummary();
                    summary.distanceM = method.getName().equals("getSummary") ? 2500 : (Double) args[0];
                    summary.durationS = summary.distanceM * 0.3;
                    return summary;
                });
        inject(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IRunEngine.class},
                (proxy, method, args) -> method.getName().equals("getRecording") ? recording : null));
        Constructor<MotionXRunProvider> create = MotionXRunProvider.class.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        Run run = new Run();

        create.newInstance(RuntimeEnvironment.getApplication()).getRunDetails(run, null);

        // The waypoints of both segments are joined: 2 + 2 = 4.
        assertEquals(4, run.getGeo().getWaypoints().size());
        List<DistanceSplit> km = run.getDetails().getKilometerSplits();
        assertEquals(2, km.size());
        // The same latitudes as the unpaused test show that splits are measured over the whole
        // run, not restarted for each segment.
        assertEquals(60f, km.get(0).getLatitude(), 0.001f);
        assertEquals(62f, km.get(1).getLatitude(), 0.001f);
        assertEquals(61f, run.getDetails().getMileSplits().get(0).getLatitude(), 0.001f);
    }

    @After
    public void restoreEngine() throws Exception {
        // Puts null back so later tests don't get the proxy engine.
        inject(null);
    }

    /**
     * Writes RunEngine's static sInstance by reflection, replacing whatever engine it held.
     */
    private static void inject(Object engine) throws Exception {
        Field instance = RunEngine.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, engine);
    }
}
