package com.jalsalix.plusgps.run2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;

import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RunUpdaterTest {

    /**
     * The engine's cumulative totals (metres, seconds, calories x1000) land on the run in km, ms
     * and calories, with the current pace and some fuel.
     */
    @Test
    public void engineTotalsBecomeTheRunsStats() {
        Run run = new Run();
        RunUpdater updater = new RunUpdater(RuntimeEnvironment.getApplication(), run);

        updater.onLocationChange(new LocationChangeEvent(5230, 6000, 1800.7, 350000, 59.3, 18.0, 20,
                2.9, 170, 0.9, 5, 0.34));

        assertEquals(5.23f, run.getDistance(), 0.0001f);
        assertEquals(1800000L, run.getDuration());
        assertEquals(350L, run.getCalories());
        assertEquals(6000L, run.getSteps());
        assertEquals(2.9, run.getCurrentPace(), 0.0001);
        assertTrue(run.getFuel() > 0);
    }

    /**
     * Outdoors each fix becomes a waypoint; a fix with a zero coordinate is dropped, and an indoor
     * run keeps no track at all.
     */
    @Test
    public void onlyOutdoorFixesWithBothCoordinatesAreTracked() {
        Run run = new Run();
        RunUpdater updater = new RunUpdater(RuntimeEnvironment.getApplication(), run);

        updater.onUpdate(fix(59.3, 18.0));
        updater.onUpdate(fix(0, 18.0));
        assertEquals(1, run.getGeo().getWaypoints().size());
        assertEquals(59.3f, run.getGeo().getWaypoints().get(0).getLat(), 0.0001f);

        Run indoor = new Run();
        indoor.setIndoor(true);
        new RunUpdater(RuntimeEnvironment.getApplication(), indoor).onUpdate(fix(59.3, 18.0));
        assertEquals(0, indoor.getGeo().getWaypoints().size());
    }

    /**
     * A place with only a country, as in the countryside, names the run without "null" parts.
     */
    @Test
    public void placeWithoutTownOrRegionIsNamedWithoutNullText() throws Exception {
        Run run = new Run();
        RunUpdater updater = new RunUpdater(RuntimeEnvironment.getApplication(), run);
        Address countryside = new Address(Locale.US);
        countryside.setCountryName("Sweden");
        shadowOf(updater.mGeocoder).setFromLocation(Collections.singletonList(countryside));

        updater.onUpdate(new MotionUpdateEvent(10, 12, 5, 0, 59.3, 18.0, 20, 2.0, 160, 0.9, 5,
                1000, false, false, 0.5));
        for (int i = 0; i < 50 && run.getLocation() == null; i++) {
            Thread.sleep(100);
        }

        assertTrue(run.getLocation().endsWith("Sweden"));
        assertFalse(run.getLocation().contains("null"));
    }

    private static MotionUpdateEvent fix(double latitude, double longitude) {
        // A weak signal, so no weather or place lookup starts.
        return new MotionUpdateEvent(10, 12, 5, 0, latitude, longitude, 20, 2.0, 160, 0.2, 5,
                1000, false, false, 0.5);
    }
}
