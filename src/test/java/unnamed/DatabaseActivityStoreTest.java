/*
 * Robolectric tests of the activity store reached through DeviceApi. Before each test, the
 * application context goes to DatabaseHelper2, the store is opened, and a generator is registered
 * whose id the recording tests use. One test writes a recording with a segment, two step slots and
 * three track points, then reads them back. Others check that a track point reader stops at its
 * first row and that saving calibration type 3 sets only the indoor flag. The last builds a
 * version-14 schema by hand and expects DeviceApi.open on it to give a user that loads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.telnonex.support.AppEnvironment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Config puts the plain Application in place of any application class the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseActivityStoreTest {

    private DeviceApi store;
    /**
     * Id from registerName; recordings start under it, and getActiveRecordingId is looked up by
     * it.
     */
    private long generator;

    @Before
    public void open() {
        // The context is set before DeviceApi.open; the upgrade test repeats this before its own
        // open.
        DatabaseHelper2.setContext(RuntimeEnvironment.getApplication());
        store = DeviceApi.open("ActivityStorageDB");
        generator = store.registerName("FPGENERATOR", "test generator");
    }

    /**
     * Only start time, steps and distance are checked on read-back; the other fields are fixed
     * filler.
     */
    private static ActivityStats2 slot(long startMs, int steps, double meters) {
        ActivityStats2 s = new ActivityStats2();
        s.startTimeUtcMs = startMs;
        s.steps = steps;
        s.distanceMeters = meters;
        s.kiloCalories = 0.5;
        s.activeTimeMs = 9000;
        s.stepRecordType = 1;
        return s;
    }

    /**
     * Of setAll's arguments only time, latitude, the two flag words and distance (10.0) are
     * checked later; longitude -122.0 and the rest are fixed.
     */
    private static TrackPoint2 point(long timeMs, double lat, int status, int extended) {
        TrackPoint2 p = new TrackPoint2();
        p.setAll(0, timeMs, lat, -122.0, 12, 11.5, 0, 3.3, status, extended, 10.0, 0.02, 0.9);
        return p;
    }

    @Test
    public void storesAndReadsBackARecordingWithItsSlotsAndTrackPoints() {
        // Start 1000000 ms and offset 3600000 ms come back later as startTimeMs and
        // offsetFromGmtMs.
        long recording = store.startRecording(generator, 1, 1000000L, 3600000, 150);
        long segment = store.startSegment(recording, 1000000L, 150);
        assertEquals(recording, store.getActiveRecordingId(generator));
        ActivitySummary2 summary = new ActivitySummary2();
        // The summary is loaded first and then written back with saveRecording; the test expects 0
        // from both calls.
        assertEquals(0, store.loadRecording(recording, summary));
        summary.distanceM = 1234.5;
        summary.steps = 1500;
        summary.durationMs = 600000;
        summary.state = 130;
        assertEquals(0, store.saveRecording(summary));
        // The later slot goes in first, yet the first row read back is the 1000000 ms slot with 18
        // steps, so reads are expected in start-time order.
        store.addSlotToSegment(slot(1010000L, 20, 17.5), segment);
        store.addSlotToSegment(slot(1000000L, 18, 15.0), segment);
        // 0x80000001 is a negative int, so this checks that the sign bit of the status survives
        // storage.
        store.insertLocation(point(1000000L, 37.0, 0x80000001, 7), segment);
        store.insertLocation(point(1001000L, 37.0001, 2, 0), segment);
        store.insertLocation(point(1002000L, 37.0002, 3, 0), segment);

        ActivitySummary2 read = new ActivitySummary2();
        assertEquals(0, store.loadRecording(recording, read));
        assertEquals(1234.5, read.distanceM, 0.0);
        assertEquals(1500, read.steps);
        assertEquals(600000, read.durationMs);
        assertEquals(1000000L, read.startTimeMs);
        assertEquals(3600000, read.offsetFromGmtMs);
        // a finished recording is no longer the generator's open one
        assertEquals(0, store.getActiveRecordingId(generator));
        assertEquals(segment, store.getLatestSegmentId(recording));

        // Two rows are expected, one per slot added.
        ActivityReader slots = store.getRecord(recording);
        assertEquals(2, slots.getCount());
        assertTrue(slots.moveToFirst());
        ActivityStats2 first = slots.readCurrent();
        assertEquals(1000000L, first.startTimeUtcMs);
        assertEquals(18, first.steps);
        assertEquals(15.0, first.distanceMeters, 0.0);
        slots.close();

        assertEquals(3, store.getCount(segment));
        // Of the three points stored, readRange(segment, 1, 2) is expected to give two rows, the
        // first being the second point (latitude 37.0001).
        TrackPointReader points = store.readRange(segment, 1, 2);
        assertEquals(2, points.getCount());
        assertTrue(points.moveToFirst());
        assertEquals(37.0001, points.getTrackPoint().latitudeDegrees, 0.0);
        points.close();
        // getSegmentLocations starts at the earliest point, so its flags, extended flags and
        // distance can be compared with the first point inserted.
        points = store.getSegmentLocations(segment);
        assertTrue(points.moveToFirst());
        TrackPoint2 p = points.getTrackPoint();
        assertEquals(1000000L, p.timestampMs);
        assertEquals(0x80000001, p.statusFlags);
        assertEquals(7, p.extendedStatusFlags);
        assertEquals(10.0, p.distance, 0.0);
        points.close();
    }

    @Test
    public void steppingBackFromTheFirstTrackPointStops() {
        // Same start as the first test but with offset 0; only one point is stored, so position 0
        // is both first and last.
        long segment = store.startSegment(store.startRecording(generator, 1, 1000000L, 0, 150), 1000000L, 150);
        store.insertLocation(point(1000000L, 37.0, 2, 0), segment);
        TrackPointReader points = store.getSegmentLocations(segment);
        assertTrue(points.moveToPosition(0));
        // At position 0 moveToPrevious must report false.
        assertFalse(points.moveToPrevious());
        points.close();
    }

    @Test
    public void calibrationMarksItsTypeCalibrated() {
        // A new store is expected to hold a current user that loads with neither calibration flag
        // set.
        long user = store.getCurrentUserId();
        UserProfile profile = new UserProfile();
        assertTrue(store.loadUser(user, profile));
        assertFalse(profile.calibrated || profile.hasCalibratedIndoors);
        byte[] rows = { 23, 70 };
        // Type 3, timestamp 1234 and two data bytes; afterwards only hasCalibratedIndoors should
        // be set, and the bytes and timestamp must read back unchanged for type 3.
        assertTrue(store.saveCalibration(user, 3, 1234, rows));
        assertTrue(store.loadUser(user, profile));
        assertTrue(profile.hasCalibratedIndoors);
        assertFalse(profile.calibrated);
        assertArrayEquals(rows, store.getCalibrationData(user, 3));
        assertEquals(1234, store.getCalibrationTimestamp(user, 3));
    }

    @Test
    public void upgradesAVersion14Database() {
        // The old schema goes in its own file, OldStorageDB, so it is kept apart from
        // ActivityStorageDB.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("OldStorageDB");
        // openOrCreateDatabase cannot create a file in a directory that does not exist, so the
        // databases folder is made first.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE TSlots (_id INTEGER PRIMARY KEY, nGeneratorId, nUniqueRecId, tTimestamp, "
                + "nOffsetFromGmtSecs, nDistanceM, nSteps, nKiloCalories, nActiveTime, bIsAerobic, eActivityType, eStepRecordType)");
        old.execSQL("CREATE TABLE TRecording (_id INTEGER PRIMARY KEY, eType, nGeneratorId, nOffsetFromGmtSecs, "
                + "szRecordingName, bCanUseToCalibrate, bCalibrationPending, nCalibratedDistanceM, nReferenceId, eState, "
                + "nDistanceM, nSteps, nKiloCalories, nActiveTimeS, tStartTime, tStopTime, nDurationS, nAscentM, nDescentM)");
        old.execSQL("CREATE TABLE TSegment (_id INTEGER PRIMARY KEY, nRecordingId, eState, nDistanceM, nSteps, "
                + "nKiloCalories, nActiveTimeS, tStartTime, tStopTime, nDurationS, nAscentM, nDescentM)");
        old.execSQL("CREATE TABLE TLocation (_id INTEGER PRIMARY KEY, tTimestamp, nLatitudeDeg, nLongitudeDeg, "
                + "nAltitudeM, nSpeedMPS, nStatusFlags)");
        old.execSQL("CREATE TABLE TUser (_id INTEGER PRIMARY KEY, nUserHeightCm, tUserBirthtime, nUserWeightKg, "
                + "bIsFemale, eAlertType, nAlertDayMask, nAlertStartTimeMins, nAlertStopTimeMins, nAlertDurationMins, "
                + "nAlertThreshold, eGoalType, nGoalStartTimeMins, nGoalStopTimeMins, nGoalThresholdCompleted, "
                + "nGoalThresholdMajority, nGoalThresholdPartial, nAlarmStartTimeMins, nAlarmStopTimeMins, nAlarmDayMask, "
                + "nLightSleepThreshold, nAwakeThreshold, tStrideTableTimestamp, nCalibrationStateLen, blobCalibrationState)");
        // A user row with id 1 is present, so the upgraded store has a user to load.
        old.execSQL("INSERT INTO TUser (_id, tStrideTableTimestamp) VALUES (1, 0)");
        // SQLite's user_version is set to 14, and the handle is closed so that DeviceApi.open
        // opens the file afresh.
        old.setVersion(14);
        old.close();

        // Unlike the setup, this test also gives AppEnvironment the context before the open.
        AppEnvironment.setContext(RuntimeEnvironment.getApplication());
        DatabaseHelper2.setContext(RuntimeEnvironment.getApplication());
        DeviceApi upgraded = DeviceApi.open("OldStorageDB");
        assertTrue(upgraded.loadUser(upgraded.getCurrentUserId(), new UserProfile()));
    }
}
