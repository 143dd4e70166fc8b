/*
 * Keeps a user's calorie calibration table in step with the storage database, the engine core and
 * two per-type undo snapshots that mirror files on disk. The constructor starts background loads
 * of both snapshots and loads the profile. syncCalibration then rebuilds any missing or unparsable
 * stored table from the profile, and onCalibrationEnd makes the RUNWALK table live in the core.
 * calibrate and calibrateWithLocation feed step data into a trial calibrator copied from the live
 * table, and they replace the live table only when finishCalibration and core.setCalibrationRows
 * both succeed. undoCalibration restores the previous table from a snapshot, and a calibration
 * count kept in shared preferences drives HybridProcessor's mode.
 */
package com.telnonex.activityengine;

import android.content.SharedPreferences;

import com.telnonex.location.AutoCal;
import com.telnonex.location.CalSegment;
import com.telnonex.location.HybridProcessor;
import com.telnonex.mxae.Gender;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;

import java.io.File;

import unnamed.CalorieCalibrator;
import unnamed.Combiner;
import unnamed.DatabaseActivityStore;
import unnamed.DeviceApi;
import unnamed.IntervalReader;
import unnamed.RecordingSummary;
import unnamed.RecordingType2;
import unnamed.SampleSet;
import unnamed.UserProfile;

public final class Calibrator2 implements CalibrationListener, Combiner
{
  private static final Logger logger = Logger.getLogger(Calibrator2.class);
  /**
   * Receives every table that becomes live through setCalibrationRows; its boolean result decides
   * whether a trial table is adopted.
   */
  private CoreWrapper core;
  private UserProfile profile;
  private DeviceApi recordingStore;
  /**
   * Cached profile values: height in whole inches, weight in whole pounds, plus age and gender.
   * They are set by applyCalibration, updateUserProfile and onCalibrationEnd, and undoCalibration
   * reapplies them to restored tables.
   */
  private int heightIn;
  private int weightLb;
  private int age;
  private Gender gender;
  /**
   * The live table. Calibration and undo replace its contents in place, while combine,
   * checkRecording and createLocationTracker read from it.
   */
  private CalorieCalibrator calibrationData;
  private boolean hasPendingCalibration;
  private long calibratedRecordingId;
  /**
   * Wall-clock time of the last adopted or undone calibration. writeCalibrationEntry stores it in
   * seconds, so it stamps 0 until a calibration happens, and again after a reset.
   */
  private long calibrationTimeMs;
  private int calibrationValue;

  private static final Gender defaultGender = Gender.MALE;
  /**
   * Set by calibrate to the decimal string of the requested recording id, even when calibration
   * then fails.
   */
  public static String lastRecordingId = "";
  public static final RecordingType2 defaultType = RecordingType2.RUNWALK;

  /**
   * In-memory copy of one per-type calibration file: the previous table plus the long stored after
   * it. clearCalibration and failed loads or saves reset all three fields together.
   */
  class CachedCalibration
  {
    byte[] data;
    long timestamp;
    boolean valid;

    private CachedCalibration()
    {
    }
  }

  /**
   * These are filled asynchronously by CalibrationLoader, so they may still be empty right after
   * the constructor returns.
   */
  CachedCalibration runwalkSnapshot;
  CachedCalibration treadmillSnapshot;
  private SharedPreferences preferences;
  private boolean profileSet;

  Calibrator2()
  {

  }


  /**
   * Order matters here. Each snapshot must exist before its loader thread starts. core, the table
   * and the store must also be set before loadProfile, syncCalibration and onCalibrationEnd use
   * them.
   */
  public Calibrator2(CoreWrapper core)
  {
    this.core = core;

    treadmillSnapshot = new CachedCalibration();
    loadCalibrationAsync(RecordingType2.TREADMILL, treadmillSnapshot);
    runwalkSnapshot = new CachedCalibration();
    loadCalibrationAsync(RecordingType2.RUNWALK, runwalkSnapshot);

    calibrationData = new CalorieCalibrator();
    recordingStore = ActivityEngineCore.getStorageDb();

    // Profile needs to be initialized first.
    profileSet = true;
    loadProfile();

    // After profile is loaded, sync calibration from database
    syncCalibration();
    // Makes the stored RUNWALK table live and copies its profile values into the fields. If that
    // table cannot be parsed, syncCalibration runs a second time.
    onCalibrationEnd(defaultType);

    preferences = AppEnvironment.getContext().getSharedPreferences("calibratorPreferences", 0);
    // Seeds the counter at 0 on first run. The increment and decrement helpers read it with a
    // default of 0.
    if ( !preferences.contains("calibrationCount") )
    {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("calibrationCount", 0);
      editor.commit();
    }
  }

  public AutoCal createLocationTracker()
  {
    // The tracker resets the calibrator it is given when it starts, so it gets a copy of the live
    // table.
    CalorieCalibrator copy = new CalorieCalibrator();
    copy.loadCalibration(calibrationData.getCalibration());
    return new AutoCal(true, copy);
  }

  @Override
  public MXError setInitialCalibration(int height, int weight, int age,
                                       Gender gender)
  {
    // addEntry true saves the profile. ALL_TYPES writes the same table bytes to both stored
    // entries and zeroes both timestamps and calibrated flags.
    return applyCalibration(height, weight, age, gender, true,
        RecordingType2.ALL_TYPES);
  }

  /**
   * A zero argument means unknown and takes a default. Height is in centimetres and weight in
   * grams. The live table is rebuilt from the profile only when neither type is marked calibrated;
   * otherwise the current table is stored unchanged. The method always ends by discarding both
   * undo snapshots and their files.
   */
  synchronized private MXError applyCalibration(int height, int weight,
                                                int age, Gender gender, boolean addEntry, RecordingType2 type)
  {
    if (height == 0)
      height = 172; // 68 in

    if (weight == 0)
      weight = 72249; // about 159 lb

    if (age == 0)
      age = 35;

    if (gender == Gender.NO_GENDER)
      gender = defaultGender;

    // Rounds to the nearest unit. Example: 172 / 2.54 = 67.7, plus 0.5 gives 68.2, which truncates
    // to 68 in. Likewise 72249 / 453.59237 = 159.28, plus 0.5 truncates to 159 lb.
    final int heightIn = (int) (height / 2.54 + 0.5); // round to nearest int
    final int weightLb = (int) (weight / 453.59237 + 0.5); // round to nearest
    // int
    final boolean female = (gender == Gender.FEMALE);

    // hasBeenCalibrated reads the calibrated flags from the store, not from this object's fields.
    final boolean firstCalibration = !hasBeenCalibrated();

    if (firstCalibration)
    {
      calibrationData.reset();
      calibrationData.setProfile(heightIn, weightLb, age, female);
      core.setCalibrationRows(calibrationData);
    }

    // heightIn holds the rounded inch value computed above.
    this.heightIn = heightIn;
    this.weightLb = weightLb;
    this.age = age;
    this.gender = gender;
    hasPendingCalibration = false;

    DeviceApi store = ActivityEngineCore.getStorageDb();
    // loadProfile reads the store only on first use, so the edits below go to that same cached
    // object.
    loadProfile();
    if (addEntry)
    {
      profile.user.heightCm = height;
      profile.user.weightKg = weight / 1000.0; // grams->kilos
      profile.user.isFemale = gender == Gender.FEMALE;
      profile.user.age = age;
      store.saveUser(profile, false);
      profileSet = true;
    }

    final long userId = store.getCurrentUserId();
    // Serialized once, so every selected type receives identical bytes.
    final byte[] stream = calibrationData.toBytes();
    if (type == RecordingType2.RUNWALK || type == RecordingType2.ALL_TYPES)
    {
      store.setCalibrationTimestamp(userId, RecordingType2.RUNWALK.getCode(),  0);
      ((DatabaseActivityStore) store).setCalibrationData(userId, RecordingType2.RUNWALK.getCode(), stream, false);
      ((DatabaseActivityStore) store).clearCalibratedFlag(userId, RecordingType2.RUNWALK.getCode());
    }
    if ( type == RecordingType2.TREADMILL || type == RecordingType2.ALL_TYPES)
    {
      store.setCalibrationTimestamp(userId, RecordingType2.TREADMILL.getCode(), 0);
      ((DatabaseActivityStore) store).setCalibrationData(userId, RecordingType2.TREADMILL.getCode(), stream, false);
      ((DatabaseActivityStore) store).clearCalibratedFlag(userId, RecordingType2.TREADMILL.getCode());
    }
    clearCalibrations();

    return MXError.OK;
  }

  /**
   * Uses the same defaults and unit conversion as applyCalibration. For a user not yet calibrated,
   * both stored tables are reparsed, given the new profile and rewritten. A missing or unparsable
   * table returns GENERAL_ERROR and leaves the fields and saved profile unchanged, though a
   * RUNWALK table that was already rewritten stays written. For a calibrated user only the profile
   * changes.
   */
  @Override
  public MXError updateUserProfile(int height, int weight, int age, Gender gender)
  {
    if (height == 0)
      height = 172; // 68 in

    if (weight == 0)
      weight = 72249; // about 159 lb

    if (age == 0)
      age = 35;

    if (gender == Gender.NO_GENDER)
      gender = defaultGender;

    MXError result = MXError.OK;
    final int heightIn = (int) (height / 2.54 + 0.5); // round to nearest int
    final int weightLb = (int) (weight / 453.59237 + 0.5); // round to nearest
    // int
    final boolean female = (gender == Gender.FEMALE);

    final boolean updateProfile = !hasBeenCalibrated();

    if (updateProfile)
    {
      byte[] runwalkingCalibrationData;

      final long userId = recordingStore.getCurrentUserId();

      if((runwalkingCalibrationData = recordingStore.getCalibrationData(userId, RecordingType2.RUNWALK.getCode())) != null)
      {
        // The calibrated flags are cleared before parsing, so they stay cleared even when
        // GENERAL_ERROR follows.
        calibrationData.reset();
        ((DatabaseActivityStore)recordingStore).clearCalibratedFlags();


        if ( calibrationData.parseCalibration(runwalkingCalibrationData) )
        {
          calibrationData.setProfile(heightIn, weightLb, age, female);

          final long currentUserId = recordingStore.getCurrentUserId();
          ((DatabaseActivityStore) recordingStore).setCalibrationData(currentUserId, RecordingType2.RUNWALK.getCode(), calibrationData.toBytes(), false);

          // The TREADMILL bytes reuse the RUNWALK local and the live table is reset again. On
          // success the live table therefore ends up holding the TREADMILL table.
          if ((runwalkingCalibrationData = recordingStore.getCalibrationData(recordingStore.getCurrentUserId(), RecordingType2.TREADMILL.getCode())) != null)
          {
            calibrationData.reset();
            if ( calibrationData.parseCalibration(runwalkingCalibrationData))
            {
              calibrationData.setProfile(heightIn, weightLb, age, female);
              ((DatabaseActivityStore) recordingStore).setCalibrationData(currentUserId, RecordingType2.TREADMILL.getCode(), calibrationData.toBytes(), false);


            }
            else
              result = MXError.GENERAL_ERROR;
          }
          else
            result = MXError.GENERAL_ERROR;
        }
        else
          result = MXError.GENERAL_ERROR;
      }
      else
        result = MXError.GENERAL_ERROR;
    }

    if (result == MXError.OK)
    {
      this.heightIn = heightIn;
      this.weightLb = weightLb;
      this.age = age;
      this.gender = gender;
      hasPendingCalibration = false;

      DeviceApi store = ActivityEngineCore.getStorageDb();
      loadProfile();
      profile.user.heightCm = height;
      profile.user.weightKg = weight / 1000.0; // grams->kilos
      profile.user.isFemale = gender == Gender.FEMALE;
      profile.user.age = age;

      store.saveUser(profile, false);
      profileSet = true;
    }
    return result;
  }

  /**
   * Parses the stored table of the given type into the live table, takes its height, weight, age
   * and gender, and pushes it to the core without checking the result. A missing or unparsable
   * table falls back to syncCalibration.
   */
  @Override
  public void onCalibrationEnd(RecordingType2 type)
  {
    byte[] bytes;
    boolean succeeded = false;

    // get the stored calibration and take the profile values from it
    bytes = recordingStore.getCalibrationData(recordingStore.getCurrentUserId(), type.getCode());
    if (bytes != null)
    {
      if (calibrationData.parseCalibration(bytes))
      {
        SampleSet rows = calibrationData.getCalibration();
        heightIn = rows.getHeightIn();
        weightLb = rows.getWeightLbs();
        age = rows.getAge();
        gender = rows.isFemale() ? Gender.FEMALE : Gender.MALE;

        core.setCalibrationRows(calibrationData);

        succeeded = true;
      }
    }

    if (!succeeded)
      syncCalibration();
  }

  // Sync Calibration status from database
  private void syncCalibration()
  {
    // Each type is parsed into the live table in turn, so the RUNWALK table, parsed or rebuilt, is
    // what remains live. Each applyCalibration call rewrites only its own type's entry, but it
    // clears both snapshots.
    final long userId = recordingStore.getCurrentUserId();
    byte[] bytesForTreadmill = recordingStore.getCalibrationData(userId, RecordingType2.TREADMILL.getCode());
    if (bytesForTreadmill == null || !calibrationData.parseCalibration(bytesForTreadmill))
    {
      // If calibration data is missing or invalid, rebuild it from the stored profile.
      applyCalibration((int) profile.user.heightCm, (int) (profile.user.weightKg * 1000), profile.user.age, profile.user.isFemale ? Gender.FEMALE : Gender.MALE, true, RecordingType2.TREADMILL);
    }
    else
      calibrationData.dumpTable();

    byte[] bytesForWalk = recordingStore.getCalibrationData(userId, RecordingType2.RUNWALK.getCode());
    if (bytesForWalk == null || !calibrationData.parseCalibration(bytesForWalk))
    {
      // If calibration data is missing or invalid, rebuild it from the stored profile.
      applyCalibration((int) profile.user.heightCm, (int) (profile.user.weightKg * 1000), profile.user.age, profile.user.isFemale ? Gender.FEMALE : Gender.MALE, true, RecordingType2.RUNWALK);
    }
    else
      calibrationData.dumpTable();



    // The user is read again after any rebuild, because applyCalibration saved the profile and
    // cleared a flag.
    UserProfile user = new UserProfile();
    boolean success = recordingStore.loadUser(userId, user);
    if (success)
    {
      // Fix user profiles where only one type is marked as calibrated
      boolean walkCalibrated = user.hasCalibratedIndoors;
      boolean treadmillCalibrated = user.calibrated;
      if (walkCalibrated != treadmillCalibrated)
      {
        if (walkCalibrated == true && treadmillCalibrated == false)
        {
          calibrationData.parseCalibration(bytesForTreadmill);
          writeCalibrationEntry(userId, RecordingType2.RUNWALK);
        }
        else if (walkCalibrated == false && treadmillCalibrated == true)
        {
          calibrationData.parseCalibration(bytesForWalk);
          writeCalibrationEntry(userId, RecordingType2.TREADMILL);
        }
      }
    }
  }

  /**
   * Stores the live table's bytes under the type and stamps the entry with calibrationTimeMs in
   * whole seconds, so 5432 ms becomes 5.
   */
  private void writeCalibrationEntry(long userId, RecordingType2 type)
  {
    int code = type.getCode();
    byte[] data = calibrationData.toBytes();
    ((DatabaseActivityStore) recordingStore).setCalibrationData(userId, code, data, false);
    recordingStore.setCalibrationTimestamp(userId, code, (int) (calibrationTimeMs / 1000L));
  }


  /**
   * Calibrates against a stored recording whose true distance the caller supplies. The live table
   * and the stored entry change only if the core accepts the trial rows. The count and the
   * snapshot are updated after any finished calibration. A failed finish clears the recording's
   * can-use-to-calibrate mark and returns CALIBRATION_RECORDING_UNSUITABLE.
   */
  @Override
  synchronized public MXError calibrate(long recordingId, int calibrationMileage)
  {
    MXError result = MXError.CALIBRATION_RECORDING_UNSUITABLE;
    lastRecordingId = Long.toString(recordingId);

    ActivityRecordingImpl recording = (ActivityRecordingImpl) ActivityEngineCore.getRecorder().getRecordingById(recordingId);
    if (recording != null)
    {
      DeviceApi store = ActivityEngineCore.getStorageDb();
      boolean success = recording.isSuitableForCalibration();

      if (success)
      {
        long userId = store.getCurrentUserId();
        int code = recording.getType().getIntValue();
        getCalAdjustTimestamp(recording.getType());

        byte[] calibrationData = store.getCalibrationData(userId, code);

        // Rounds the mileage to the nearest hundred before passing it to setCalibratedDistance, e.g. 1234 -> 12
        // and 1250 -> 13.
        code = (calibrationMileage + 50)/100;
        store.setCalibratedDistance(recordingId, code);

        // code held the rounded distance above, so it is set back to the type code before being
        // used as a storage key.
        code = recording.getType().getIntValue();

        CalorieCalibrator testCalorieCalibrator = new CalorieCalibrator();

        //Set CalorieCalibrator's calibration to the one in use to avoid using factory default
        testCalorieCalibrator.reset();
        testCalorieCalibrator.loadCalibration(this.calibrationData.getCalibration());
        testCalorieCalibrator.dumpTable();
        double newTimestamp = store.getCalibrationTimestamp(store.getCurrentUserId(), code);

        // The flag is true when the recording started after the type's stored calibration time.
        boolean retroactive = recording.getSummary().startTimeUtcS > newTimestamp;
        testCalorieCalibrator.startCalibration(calibrationMileage, retroactive);

        IntervalReader intervalReader = store.readEntry(recordingId);
        RecordingSummary summary = new RecordingSummary();

        boolean succeededInFinishingCalibration = false;

        // Each stored interval contributes its cadMs and stepCount values, in storage order.
        while (intervalReader.moveToNext())
        {
          intervalReader.fillInterval(summary);
          testCalorieCalibrator.addStep(summary.cadMs, summary.stepCount);
        }
        succeededInFinishingCalibration = testCalorieCalibrator.finishCalibration();

        if (succeededInFinishingCalibration)
        {

          // If the core rejects the rows, the live table and stored entry stay as they were, yet
          // the result is still OK.
          if ( core.setCalibrationRows( testCalorieCalibrator) )
          {

            this.calibrationData.reset();
            this.calibrationData.loadCalibration(testCalorieCalibrator.getCalibration());
            calibratedRecordingId = recordingId;
            calibrationValue = calibrationMileage;
            calibrationTimeMs = System.currentTimeMillis();
            hasPendingCalibration = true;
            store.saveCalibration(store.getCurrentUserId(), code, (int) (calibrationTimeMs / 1000L), this.calibrationData.toBytes());
          }

          result = MXError.OK;

          incrementCalibrationCount();
          // The snapshot is chosen by getActivityKind. Its data are the bytes read from the store
          // before calibrating, meaning the previous table, and its long is calibratedRecordingId;
          // undoCalibration later restores these. The local calibrationData shadows the field
          // here.
          saveCalibration(recording.getActivityKind(), calibrationData, calibratedRecordingId);
          // After a TREADMILL calibration, the live table is also written as the RUNWALK entry if
          // the calibrated flag is clear. After a RUNWALK calibration, it is written as the
          // TREADMILL entry if hasCalibratedIndoors is clear.
          if (code == RecordingType2.TREADMILL.getCode())
          {
            UserProfile profile = new UserProfile();
            success = store.loadUser(userId, profile);
            if (success)
            {
              if (!profile.calibrated)
                writeCalibrationEntry(userId, RecordingType2.RUNWALK);
            }
          }
          else if (code == RecordingType2.RUNWALK.getCode())
          {
            UserProfile profile = new UserProfile();
            success = store.loadUser(userId, profile);
            if (success)
            {
              if (!profile.hasCalibratedIndoors)
                writeCalibrationEntry(userId, RecordingType2.TREADMILL);
            }
          }
          testCalorieCalibrator.dumpTable();
        }
        else
        {
          store.clearCanUseToCalibrate(recordingId);
        }
      }
    }
    else
      result = MXError.ITEM_NOT_FOUND;

    return result;
  }

  /**
   * Works like calibrate, but the steps come from the best segment's histogram, read as cadMs and
   * step-count pairs, and the result is always stored under RUNWALK. The distance is stored
   * negated, so 1500 becomes -1500. Adopted rows clear both snapshots instead of saving one, so
   * undoCalibration then finds nothing to restore.
   */
  synchronized public MXError calibrateWithLocation(long recordingId, int calibrationMileage, int distance, CalSegment oBestCalSegment)
  {
    MXError result = MXError.CALIBRATION_RECORDING_UNSUITABLE;

    ActivityRecordingImpl recording = (ActivityRecordingImpl) ActivityEngineCore.getRecorder().getRecordingById(recordingId);
    if (recording != null)
    {
      DeviceApi store =  ActivityEngineCore.getStorageDb();
      boolean success = recording.isSuitableForCalibration();

      if (success)
      {

        int calibratedDistance = distance;
        calibratedDistance *= -1;
        store.setCalibratedDistance(recordingId, calibratedDistance);

        CalorieCalibrator testCalorieCalibrator = new CalorieCalibrator();

        //Set CalorieCalibrator's calibration to the one in use to avoid using factory default
        testCalorieCalibrator.reset();
        testCalorieCalibrator.loadCalibration(this.calibrationData.getCalibration());

        double lastCalAdjustTimeRunwalk = getCalibrationTimestamp(RecordingType2.RUNWALK);
        double lastCalAdjustTimeTreadmill = getCalibrationTimestamp(RecordingType2.TREADMILL);
        boolean retroactive = recording.getSummary().startTimeUtcS > getCalAdjustTimestamp(recording.getType());
        testCalorieCalibrator.startCalibration(calibrationMileage, retroactive);

        int[][] intervals = oBestCalSegment.getHistogram();
        // A null histogram adds no steps before finishCalibration runs.
        if (intervals != null)
        {
          int end = intervals.length;
          for(int i = 0; i < end; ++i)
            testCalorieCalibrator.addStep(intervals[i][0], intervals[i][1]);
        }

        boolean succeededInFinishingCalibration = false;

        succeededInFinishingCalibration = testCalorieCalibrator.finishCalibration();

        long userId = store.getCurrentUserId();
        if (succeededInFinishingCalibration)
        {

          boolean goodcalibrationrows = core.setCalibrationRows( testCalorieCalibrator);
          if ( goodcalibrationrows )
          {

            this.calibrationData.reset();
            this.calibrationData.loadCalibration(testCalorieCalibrator.getCalibration());
            calibratedRecordingId = recordingId;
            calibrationValue = calibrationMileage;
            calibrationTimeMs = System.currentTimeMillis();
            hasPendingCalibration = true;
            store.saveCalibration(userId, RecordingType2.RUNWALK.getCode(), (int)(calibrationTimeMs / 1000), calibrationData.toBytes());

            UserProfile profile = new UserProfile();
            success = store.loadUser(userId, profile);
            if (success)
            {
              if (!profile.hasCalibratedIndoors)
                writeCalibrationEntry(userId, RecordingType2.TREADMILL);
            }

            clearCalibrations();
          }

          // The count is incremented even when the core rejected the rows.
          incrementCalibrationCount();
          result = MXError.OK;
        }
        else
        {
          store.clearCanUseToCalibrate(recordingId);
        }
      }
    }
    else
      result = MXError.ITEM_NOT_FOUND;

    return result;
  }

  private void clearCalibrations()
  {
    clearCalibration(RecordingType2.RUNWALK);
    clearCalibration(RecordingType2.TREADMILL);
  }

  /**
   * Picks the type with the later stored time: RUNWALK at 500 against TREADMILL at 300 undoes
   * RUNWALK. Equal times, including both being 0, give CALIBRATION_NOT_UNDOABLE.
   */
  @Override
  synchronized public MXError undoLastCalibration()
  {
    // undo the most recent calibration.
    // first, determine which type was most recently calibrated.

    long userId = recordingStore.getCurrentUserId();
    double lastCalAdjustTimeRunwalk = recordingStore.getCalibrationTimestamp(userId, RecordingType2.RUNWALK.getCode());
    double lastCalAdjustTimeTreadmill = recordingStore.getCalibrationTimestamp(userId, RecordingType2.TREADMILL.getCode());
    MXError result = MXError.OK;

    if ( lastCalAdjustTimeRunwalk == lastCalAdjustTimeTreadmill )
      result = MXError.CALIBRATION_NOT_UNDOABLE;
    else
    {
      RecordingType2 type = (lastCalAdjustTimeRunwalk > lastCalAdjustTimeTreadmill)?RecordingType2.RUNWALK:RecordingType2.TREADMILL;
      result = undoCalibration(type);
    }
    return result;
  }


  /**
   * Restores the type's snapshot table with the cached profile reapplied, then saves it with a
   * fresh timestamp. The snapshot is cleared afterwards, so a second undo of the same type returns
   * ITEM_NOT_FOUND. Any type other than RUNWALK is treated as TREADMILL.
   */
  synchronized public MXError undoCalibration(RecordingType2 type)
  {
    // undo the most recent calibration.

    // use the snapshot of the previous calibration.
    MXError result = MXError.OK;

    byte[] bytes = null;
    long timestamp;

    CalorieCalibrator cal = new CalorieCalibrator();
    if ( type == RecordingType2.RUNWALK)
    {
      if (runwalkSnapshot.valid == true)
      {
        bytes = runwalkSnapshot.data;
        timestamp = runwalkSnapshot.timestamp;
      }
      else
      {
        bytes = null;
        timestamp = 0;
      }
    }
    else
    {
      if (treadmillSnapshot.valid)
        bytes = treadmillSnapshot.data;

      if ( treadmillSnapshot.valid == true)
      {
        bytes = treadmillSnapshot.data;
        timestamp = treadmillSnapshot.timestamp;
      }
      else
        timestamp = 0;
    }

    if (bytes == null)
    {
      // no previous calibration. Clear the current one.
      clearCalibration(type);
      result = MXError.ITEM_NOT_FOUND;
    }
    else
    {

      if  (cal.parseCalibration(bytes))
      {

        cal.setProfile(heightIn, weightLb, age, gender == Gender.FEMALE);
        // If the core rejects the rows, nothing changes and the snapshot remains for another
        // attempt.
        if ( !core.setCalibrationRows(cal))
        {
          result = MXError.CALIBRATION_NOT_UNDOABLE;
        }
        else
        {
          this.calibrationData.reset();
          this.calibrationData.loadCalibration(cal.getCalibration());
          calibrationTimeMs = System.currentTimeMillis();
          clearCalibration(type);
          calibrationTimeMs = System.currentTimeMillis();
          recordingStore.saveCalibration(recordingStore.getCurrentUserId(), type.getCode(), (int) (calibrationTimeMs / 1000L), calibrationData.toBytes());
          ((DatabaseActivityStore) recordingStore).resetCalibratedDistance(timestamp);
          decrementCalibrationCount();
        }
      }
      else
        result = MXError.CALIBRATION_NOT_UNDOABLE;
    }

    return result;
  }


  @Override
  synchronized public void resetCalibration(RecordingType type)
  {
    // Converts to RecordingType2 through the shared integer code.
    resetCalibrationType(RecordingType2.fromCode(type.getIntValue()));
  }

  /**
   * Forgets the last calibration and clears every calibrated flag before applyCalibration checks
   * hasBeenCalibrated. The zero arguments make it use the default profile values, and addEntry
   * false keeps the saved profile.
   */
  synchronized public void resetCalibrationType(RecordingType2 type)
  {
    calibratedRecordingId = 0;
    calibrationTimeMs = 0;
    profileSet = false;
    hasPendingCalibration = false;
    this.calibrationValue = 0;

    ((DatabaseActivityStore)recordingStore).clearCalibratedFlags();

    applyCalibration(0, 0, 0, Gender.NO_GENDER, false, type);
  }

  @Override
  public void resetCalibration()
  {
    resetCalibrationType(RecordingType2.ALL_TYPES);
  }

  @Override
  public void onCalibrationStart()
  {
    core.resetHistogram();
  }

  // stores the histogram rows that have a non-zero count and returns how many were stored
  public int setPoints(long recordingId, int[][] histogram)
  {
    // Rows are kept in order. For example, counts 3, 0, 5 keep rows 0 and 2 and return 2. An empty
    // histogram stores an empty array.
    int numberOfPoints = 0;

    int size = histogram.length;
    RecordingSummary[] summaries = new RecordingSummary[size];
    for (int i = 0; i < size; ++i)
    {
      if (histogram[i][1] != 0)
      {
        summaries[numberOfPoints++] = new RecordingSummary(histogram[i]);
      }
    }
    // This trimmed copy leaves no null slots for insertHistograms.
    RecordingSummary[] storedSummaries = new RecordingSummary[numberOfPoints];
    System.arraycopy(summaries, 0, storedSummaries, 0, numberOfPoints);
    DeviceApi store = ActivityEngineCore.getStorageDb();
    store.insertHistograms(recordingId, storedSummaries);

    return numberOfPoints;
  }

  @Override
  public boolean isCalibrationUndoable(RecordingType type)
  {
    return isUndoable(RecordingType2.fromCode(type.getIntValue()));
  }


  /**
   * Returns true only while the type's snapshot is valid; ALL_TYPES returns false.
   */
  public boolean isUndoable(RecordingType2 type)
  {
    boolean valid = false;
    if (type == RecordingType2.RUNWALK)
    {
      valid = runwalkSnapshot.valid;
    }
    else if (type == RecordingType2.TREADMILL)
    {
      valid = treadmillSnapshot.valid;
    }

    return valid;
  }

  // checks the suitability and returns true if the recording is suitable
  boolean checkRecording(long recordingId)
  {
    // Runs a trial calibration on a copy of the live table and stores nothing. An unknown id
    // returns false.
    boolean result = false;
    CalorieCalibrator calorieCalibrator = new CalorieCalibrator();
    calorieCalibrator.reset();
    calorieCalibrator.loadCalibration(calibrationData.getCalibration());

    ActivityRecordingImpl recording = (ActivityRecordingImpl) ActivityEngineCore.getRecorder().getRecordingById(recordingId);

    if ( recording != null)
    {
      // The target is the distance in metres times 110, truncated, so 1000 m gives 110000.
      int suitability = (int) (recording.getSummary().distanceM * 110.0);
      calorieCalibrator.startCalibrationDefault(suitability);
      IntervalReader reader = recordingStore.readEntry(recordingId);
      RecordingSummary summary = new RecordingSummary();
      while (reader.moveToNext())
      {
        reader.fillInterval(summary);
        calorieCalibrator.addStep(summary.cadMs, summary.stepCount);
      }
      result = calorieCalibrator.finishCalibration();
    }
    return result;
  }

  /**
   * Writes the stored table to fileName on a ByteWriterThread. A null fileName throws before the
   * store is touched.
   */
  public void exportCalibration(RecordingType2 type, String fileName)
  {
    // get the calibration row data
    if (fileName == null)
      throw new NullPointerException();

    long userId = recordingStore.getCurrentUserId();
    byte[] bytes = recordingStore.getCalibrationData(userId, type.getCode());

    ByteWriterThread thread = new ByteWriterThread(this, fileName,
        bytes);
    thread.start();
  }

  /**
   * The profile is loaded at most once; later calls keep the cached object.
   */
  private void loadProfile()
  {
    if ( profile == null)
    {
      profile = new UserProfile();
      recordingStore.loadCurrentUser(profile);
    }
  }


  private void decrementCalibrationCount()
  {
    // The new value is committed synchronously and then passed to HybridProcessor.setMode. It is
    // not clamped, so 0 becomes -1.
    int calibrationCount = preferences.getInt("calibrationCount", 0);
    calibrationCount -= 1;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("calibrationCount", calibrationCount);
    editor.commit();
    HybridProcessor.setMode(calibrationCount);
  }

  private void incrementCalibrationCount()
  {
    int calibrationCount = preferences.getInt("calibrationCount", 0);
    calibrationCount += 1;
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("calibrationCount", calibrationCount);
    editor.commit();
    HybridProcessor.setMode(calibrationCount);
  }

  /**
   * Returns null when type is null (which is logged) or when there is no files directory.
   * Otherwise it returns the absolute directory path followed by "C." and the type code. The
   * loader, the saver and clearCalibration all derive their file from this path.
   */
  final String getCalibrationFilePath(RecordingType2 type)
  {
    String result = null;

    if ( type == null)
      AppEnvironment.saveError("Calibrator", "type is null", new Throwable());
    else
    {
      final File dir = AppEnvironment.getFilesDirectory();
      if ( dir != null)
      {
        try
        {
          result = dir.getAbsolutePath() + "C." + Integer.toString(type.getCode());
        }
        catch ( NullPointerException x )
        {
          AppEnvironment.saveError("Calibrator", null, x);
        }
      }
    }
    return result;
  }


  /**
   * Deletes the type's file. Only RUNWALK and TREADMILL also have a snapshot to reset.
   */
  private void clearCalibration(RecordingType2 type)
  {
    final String path = getCalibrationFilePath(type);
    if ( path != null )
    {
      final File outputFile = new File(path);
      outputFile.delete();
      if ( type == RecordingType2.RUNWALK)
      {
        runwalkSnapshot.data = null;
        runwalkSnapshot.timestamp = 0;
        runwalkSnapshot.valid = false;
      }
      else
      {
        if ( type == RecordingType2.TREADMILL)
        {
          treadmillSnapshot.data = null;
          treadmillSnapshot.timestamp = 0;
          treadmillSnapshot.valid = false;
        }
      }
    }
  }


  public void resetEngine()
  {
    calibrationData.dumpTable();
  }

  public void stopEngine()
  {
    calibrationData.checkTable();
  }


  /**
   * Reads from the cached profile and truncates centimetres to an int.
   */
  @Override
  public int getUserHeight()
  {
    loadProfile();
    return (int) profile.user.heightCm;
  }

  @Override
  public int getUserWeight()
  {
    loadProfile();
    return (int) (profile.user.weightKg * 1000); // kg -> grams
  }

  @Override
  public int getUserAge()
  {
    loadProfile();
    return profile.user.age;
  }

  @Override
  public Gender getUserGender()
  {
    loadProfile();
    return profile.user.isFemale ? Gender.FEMALE : Gender.MALE;
  }

  @Override
  @Deprecated
  public boolean hasUserProfile()
  {
    return profileSet;
  }

  /**
   * Queries the store on every call. Returns false when the user cannot be loaded.
   */
  @Override
  public boolean hasBeenCalibrated()
  {
    UserProfile user = new UserProfile();
    return recordingStore.loadUser(recordingStore.getCurrentUserId(), user) && (user.hasCalibratedIndoors || user.calibrated);
  }

  @Override
  public long getCalAdjustTimestamp(RecordingType type)
  {
    return getCalibrationTimestamp(RecordingType2.fromCode(type.getIntValue()));
  }

  public long getCalibrationTimestamp(RecordingType2 type)
  {
    final long userId = recordingStore.getCurrentUserId();
    return recordingStore.getCalibrationTimestamp(userId, type.getCode());
  }


  /**
   * Calories come straight from the live table, so they change as soon as a calibration or undo
   * replaces it.
   */
  @Override
  public double combine(double distanceInMeters, double durationInSeconds)
  {
    return calibrationData.caloriesBurned(distanceInMeters, durationInSeconds);
  }


  /**
   * The loader fills cache on its own thread, and nothing here waits for it to finish.
   */
  private void loadCalibrationAsync(RecordingType2 type, CachedCalibration cache)
  {
    CalibrationLoader loader = new CalibrationLoader(this, type, cache);
    loader.start();
  }

  /**
   * Updates the snapshot right away, then writes the file on a CalibrationSaver thread. That
   * thread sets the snapshot again on success or clears it on failure.
   */
  private void saveCalibration(RecordingType2 type, byte[] bytes, long timestamp)
  {
    if (type == RecordingType2.RUNWALK)
    {
      runwalkSnapshot.data = bytes;
      runwalkSnapshot.timestamp = timestamp;
      runwalkSnapshot.valid = true;
    } else if (type == RecordingType2.TREADMILL)
    {
      treadmillSnapshot.data = bytes;
      treadmillSnapshot.timestamp = timestamp;
      treadmillSnapshot.valid = true;
    }
    CalibrationSaver saver = new CalibrationSaver(this, type, bytes, timestamp);
    saver.start();
  }

}
