/*
 * Builds and refines a 32-row table that maps a step interval to a distance per step and a calorie
 * value per step for one body profile. setProfile derives stride lengths from height, weight and
 * sex and fills each row from a formula chosen by the row's cadence. loadCalibration and
 * parseCalibration instead restore a table from a SampleSet or from the 877-byte layout that
 * toBytes writes. A calibration run calls startCalibration, then addStep or addSample to fill
 * per-row buckets, then finishCalibration, which corrects well-sampled rows, interpolates between
 * them and recomputes calories. The table, buckets and stepCount are shared by all these calls,
 * and stepCount stays 0 until a table is built or loaded.
 */
package unnamed;

import com.telnonex.support.ByteUtils;
import com.telnonex.support.Logger;

public final class CalorieCalibrator
{
  // Step interval bounds; each table entry covers the range between two neighbouring bounds.
  private static final int[] CADENCE_BOUNDS = new int[] { 250, 254, 258, 263, 268, 274, 280, 287, 294, 302, 310, 319, 328, 338, 348, 360, 373, 386, 401, 418, 438, 460, 484, 510, 540, 575, 610, 650, 695, 740, 800, 900, 1000 };
  private static final Logger LOG = Logger.getLogger(CalorieCalibrator.class);
  // Per-entry scale factors applied to the computed distance per step.
  private static final double[] FEMALE_FACTORS = new double[] { 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.91, 0.92, 0.93, 0.94, 0.96, 0.98, 0.99, 1.01, 1.02, 1.03, 0.9, 0.95, 1.0, 1.025, 1.015, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 };
  /**
   * setProfile reads both factor arrays at index i, the upper bound of a row's range, so row j
   * uses entry j+1.
   */
  private static final double[] MALE_FACTORS = new double[] { 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.93, 0.96, 0.99, 1.01, 1.03, 1.05, 0.95, 0.95, 0.95, 0.975, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0 };
  // Damping percent, indexed by the band of the current bucket share and the band of the previous maximum share.
  private final int[][] adjustPercent;
  /**
   * Per-row sample totals for the current calibration run, indexed like table.steps.
   */
  private final Bucket[] buckets;
  /**
   * Set by setProfile or by a successful load or parse, and cleared by reset; without it toBytes
   * and getCalibration return null.
   */
  private boolean calibrated;
  private final MutableCalibrationData table;
  private int targetCalories;
  private int accumulatedCalories;
  private boolean rawCalories;
  private int totalSteps;
  /**
   * Number of rows in use: 32 once a table is built or loaded, 0 after reset; lookups and the
   * finalize loops stop at it.
   */
  private int stepCount;
  /**
   * Correction each row received in the latest finalize pass, read afterwards to pass the same
   * correction to the first and last rows.
   */
  private final double[] stepCalories;
  
  public CalorieCalibrator()
  {
    // Rows are the band of the current share and columns the band of the previous maximum share;
    // the diagonal is 50, and the factor grows as the current share outranks the old one, e.g.
    // current 85% against a previous 10% gives 90.
    this.adjustPercent = new int[][] { new int[4], new int[4], new int[4], new int[4] };
    this.adjustPercent[0][0] = 50;
    this.adjustPercent[0][1] = 35;
    this.adjustPercent[0][2] = 25;
    this.adjustPercent[0][3] = 15;
    this.adjustPercent[1][0] = 65;
    this.adjustPercent[1][1] = 50;
    this.adjustPercent[1][2] = 35;
    this.adjustPercent[1][3] = 25;
    this.adjustPercent[2][0] = 75;
    this.adjustPercent[2][1] = 60;
    this.adjustPercent[2][2] = 50;
    this.adjustPercent[2][3] = 35;
    this.adjustPercent[3][0] = 90;
    this.adjustPercent[3][1] = 75;
    this.adjustPercent[3][2] = 65;
    this.adjustPercent[3][3] = 50;
    this.buckets = new Bucket[32];
    this.stepCalories = new double[32];
    // Rows start at zero; the MutableCalibrationData constructor copies them into its own entries,
    // and reset leaves stepCount 0 until a profile or table is supplied.
    MutableCalibrationEntry[] initialSteps = new MutableCalibrationEntry[32];
    for (int i = 0; i < 32; ++i)
    {
        initialSteps[i] = new MutableCalibrationEntry(0D, 0D, 0D, 0, 0);
        buckets[i] = new Bucket();
    }
    table = new MutableCalibrationData(0, 0, 0, 0, false, false, initialSteps);
    reset();
  }

  /**
   * Turns metres per second into km/h with the factor 3.6 and uses the profile weight; with no
   * profile or table the weight is 0, so the result is 0.
   */
  public double caloriesBurned(double distanceInMeters, double durationInSeconds)
  {
    if (distanceInMeters <= 0.0D || durationInSeconds <= 0.0D) {
        return 0D;
    }
    double speed = distanceInMeters / durationInSeconds * 3.6D;
    return estimateCalories(table.weightLbs, speed, durationInSeconds);
  }

  double estimateCalories(double weightLbs, double speedKmh, double durationInSeconds)
  {
    // The three linear pieces meet at 3.5 mph (1.7295) and at 5 mph (3.63), so the per-weight rate
    // has no jump across those boundaries.
    double speedMph = speedKmh / 1.609344D;
    double caloriesPerSecond;
    if (speedMph <= 0.0D) {
        caloriesPerSecond = 0.0D;
    } else if (speedMph < 3.5D) {
        caloriesPerSecond = (speedMph * 0.393D + 0.354D) * weightLbs;
    } else if (speedMph < 5.0D) {
        caloriesPerSecond = (speedMph * 1.267D - 2.705D) * weightLbs;
    } else {
        caloriesPerSecond = (speedMph * 0.837D - 0.555D) * weightLbs;
    }
    return caloriesPerSecond * 1000D * durationInSeconds / 3600D;
  }

  /**
   * Takes the duration in milliseconds; setProfile and processSamples pass a row's cadence here,
   * so the result covers one step interval at that row's speed.
   */
  private double estimateCaloriesForWeight(int weightLbs, double speedKmh, double durationInMillis)
  {
    return estimateCalories(weightLbs, speedKmh, durationInMillis * 0.001D);
  }

  public void setProfile(int heightIn, int weightLbs, int age, boolean female)
  {
    // Height is clamped to 58..78 first, and both stride lengths derive from the clamped value.
    int height = Math.max(Math.min(heightIn, 78), 58);
    table.version = 23;
    table.heightIn = height;
    table.weightLbs = weightLbs;
    table.age = age;
    table.female = female;
    // Body mass index from pounds and inches, clamped to 20..36
    int bmi = (int)(((double)weightLbs / (double)(height * height)) * 703D + 0.5D);
    bmi = Math.min(bmi, 36);
    bmi = Math.max(bmi, 20);
    double strideInches;
    // Worked example, male, 70 in, 160 lb: BMI 23 gives modifier 0.0281 and stride 75.95, plus 2.5
    // since BMI is under 25, rounded to 78; height becomes 69, so strideMax is 78 and strideMin
    // 69.
    if (female) {
        double modifier = (12.53D + (bmi * -0.769D)) / 100D;
        strideInches = (double)height * (1D + 2D * modifier) + 3.5D;
        // Adding 0.5 before the int cast rounds, so on a whole height this subtracts exactly 2 (1
        // for males), giving the shorter length used by the higher-cadence formula.
        height = (int)(height - 2D + 0.5D);
    } else {
        double modifier = (34.78D + (-1.39D * bmi)) / 100D;
        strideInches = (double)height * (1D + 1.5D * modifier) + 3D;
        height = (int)(height - 1D + 0.5D);
        if (bmi < 25) {
            strideInches = strideInches + 2.5D;
        }
    }
    
    strideInches = (int)(strideInches + 0.5D);
    double strideMax = Math.min(Math.max(strideInches, 58D), 82D);
    double strideMin = Math.min(Math.max(height, 58D), 78D);
    // CADENCE_BOUNDS holds 33 bounds, so the loop fills rows 0..31 with i one ahead of j; each
    // row's cadence is the midpoint of its two bounds, e.g. row 0 is (250+254)/2 = 252.
    int i = 1;
    int max_n = CADENCE_BOUNDS.length;
    int j;
    for (j = 0; i < max_n; i++, j++) {
      double cadence = (CADENCE_BOUNDS[i-1] + CADENCE_BOUNDS[i]) / 2.0D;
      double scaleFactor = female ? FEMALE_FACTORS[i] : MALE_FACTORS[i];
      double distancePerStep;
      // Cadences under 419 use a quadratic in cadence plus the long stride (with strideMax 78, row
      // 0 gives 185.07 before its 0.9 factor); higher cadences use the short stride plus a term
      // falling with cadence, whose constants grow with each inch of strideMin.
      if (cadence < 419D) {
        distancePerStep = 0.0015D * (cadence * cadence) - 1.41D * cadence + 1.771D * strideMax + 307D;
      } else {
        distancePerStep = 1.771D * strideMin;
        if (strideMin <= 58) {
            distancePerStep = distancePerStep + 19000D / cadence - 72D;
        } else if (strideMin <= 59) {
            distancePerStep = distancePerStep + 19500D / cadence - 74D;
        } else if (strideMin <= 60) {
            distancePerStep = distancePerStep + 20000D / cadence - 76D;
        } else if (strideMin <= 61) {
            distancePerStep = distancePerStep + 21000D / cadence - 78D;
        } else if (strideMin <= 62) {
            distancePerStep = distancePerStep + 22500D / cadence - 81D;
        } else if (strideMin <= 63) {
            distancePerStep = distancePerStep + 24000D / cadence - 85D;
        } else if (strideMin <= 64) {
            distancePerStep = distancePerStep + 25500D / cadence - 88D;
        } else if (strideMin <= 65) {
            distancePerStep = distancePerStep + 26000D / cadence - 89D;
        } else if (strideMin <= 66) {
            distancePerStep = distancePerStep + 27000D / cadence - 92D;
        } else if (strideMin <= 67) {
            distancePerStep = distancePerStep + 28500D / cadence - 95D;
        } else if (strideMin <= 68) {
            distancePerStep = distancePerStep + 30000D / cadence - 98D;
        } else if (strideMin <= 69) {
            distancePerStep = distancePerStep + 31500D / cadence - 101D;
        } else if (strideMin <= 70) {
            distancePerStep = distancePerStep + 32500D / cadence - 103D;
        } else if (strideMin <= 71) {
            distancePerStep = distancePerStep + 33500D / cadence - 106D;
        } else if (strideMin <= 72) {
            distancePerStep = distancePerStep + 35000D / cadence - 109D;
        } else if (strideMin <= 73) {
            distancePerStep = distancePerStep + 36000D / cadence - 111D;
        } else if (strideMin <= 74) {
            distancePerStep = distancePerStep + 37500D / cadence - 114D;
        } else if (strideMin <= 75) {
            distancePerStep = distancePerStep + 39000D / cadence - 117D;
        } else if (strideMin <= 76) {
            distancePerStep = distancePerStep + 40500D / cadence - 121D;
        } else if (strideMin <= 77) {
            distancePerStep = distancePerStep + 41500D / cadence - 124D;
        } else {
            distancePerStep = distancePerStep + 42000D / cadence - 126D;
        }
      }
      
      table.steps[j].cadence = cadence;
      distancePerStep *= scaleFactor;
      // Once a calibration run has adjusted the table, its stored distances are kept and only
      // calories per step are recomputed for the new weight.
      if (!table.adjusted) {
        table.steps[j].distancePerStep = distancePerStep;
      } else {
        distancePerStep = table.steps[j].distancePerStep;
      }
      
      // Continuing the example, row 0 holds 166.57 at cadence 252, so the speed passed on is 36 ×
      // 166.57 / 252 = 23.80.
      double speed = 36.0D * distancePerStep / cadence;
      table.steps[j].caloriesPerStep = estimateCaloriesForWeight(weightLbs, speed, cadence);
    }
    
    // j ends at 32, the row count; setProfile resets neither the adjusted flag nor the bucket
    // state.
    stepCount = j;
    calibrated = true;
  }

  public int getStepCount()
  {
    return stepCount;
  }

  public StepTable getStep(int tableIndex)
  {
    // tableIndex 0 maps to row stepCount-1, the row with the longest interval, and any index past
    // the end maps to row 0.
    int index = tableIndex > stepCount - 1 ? 0 : stepCount - 1 - tableIndex;
    // The cadence reported is the row's lower bound, not its midpoint; with stepCount 0 it is 0.
    short cadence = (index >= 0) && (index < stepCount) ? (short) CADENCE_BOUNDS[index] : 0;
    // Distance and calories are rounded and capped at 255 so each fits one unsigned byte.
    byte distancePerStep = (byte) (int) Math.min(table.steps[index].distancePerStep + 0.5D, 255D);
    byte calsPerStep = (byte) (int) Math.min(table.steps[index].caloriesPerStep + 0.5D, 255D);
    return new StepTableEntry((byte) tableIndex, cadence, distancePerStep, calsPerStep);
  }

  public boolean loadCalibration(SampleSet data)
  {
    boolean success = false;
    // Only a set with exactly as many rows as the table (32) is taken; a null set or any other
    // count leaves the current state as it was and returns false.
    if (data != null) {
      SampleView[] samples = data.getSteps();
      int count = samples != null ? samples.length : 0;
      if (count == table.steps.length) {
        reset();
        table.version = data.getVersion();
        table.heightIn = data.getHeightIn();
        table.weightLbs = data.getWeightLbs();
        table.age = data.getAge();
        table.female = data.isFemale();
        table.adjusted = data.isAdjusted();
        for (int i = 0; i < count; i++) {
          SampleView source = samples[i];
          MutableCalibrationEntry dest = table.steps[i];
          dest.cadence = source.getCadence();
          dest.distancePerStep = source.getDistancePerStep();
          dest.caloriesPerStep = source.getCaloriesPerStep();
          dest.adjustCount = source.getAdjustCount();
          dest.maxCalPct = source.getMaxCalPct();
        }
        
        // Only version 23 is accepted, and cadences must not fall from row to row, starting from
        // 0; a fall returns false with the copied rows kept but calibrated still false from the
        // reset above, while a wrong version resets again.
        if (table.version == 23) {
          double previous = 0D;
          count = table.steps.length;
          for (int i = 0; i < count; i++) {
                if (table.steps[i].cadence < previous)
                {
                  return false;
                }
                previous = table.steps[i].cadence;
          }
          
          calibrated = true;
          stepCount = count;
          success = true;
        } else {
          reset();
        }
      }
    }
    
    return success;
  }

  public boolean parseCalibration(byte[] payload)
  {
    boolean success = false;
    // Byte 0 is the version, 1 the height, 2 the weight as a short, 4 the age, 5 the female flag,
    // 9 the adjusted flag, then from byte 13 come 32 rows of 27 bytes (three doubles, a short, one
    // byte): 13 + 32 × 27 = 877; longer payloads are read only up to 877.
    if (payload != null && payload.length >= 877) {
      reset();
      table.version = payload[0];
      table.heightIn = payload[1];
      table.weightLbs = ByteUtils.readShort(payload, 2);
      table.age = payload[4];
      table.female = ByteUtils.readBoolean(payload, 5);
      table.adjusted = ByteUtils.readBoolean(payload, 9);
      int offset = 13;
      int i = 0;
      
      while (offset < 877) {
        MutableCalibrationEntry dest = table.steps[i];
        dest.cadence = ByteUtils.readDouble(payload, offset);
        offset += 8;
        dest.distancePerStep = ByteUtils.readDouble(payload, offset);
        offset += 8;
        dest.caloriesPerStep = ByteUtils.readDouble(payload, offset);
        offset += 8;
        dest.adjustCount = ByteUtils.readShort(payload, offset);
        offset += 2;
        dest.maxCalPct = payload[offset];
        ++offset;
        i++;
      }
      
      if (table.version == 23) {
        int count = table.steps.length;
        double prev = 0;
        for (i = 0; i < count; ++i) {
            if (table.steps[i].cadence < prev) {
                return false;
            }

            prev = table.steps[i].cadence;
        }

        calibrated = true;
        stepCount = count;
        success = true;
      }
      else
      {
        reset();
      }
    }

    return success;
  }

  public SampleSet getCalibration()
  {
    // Returns the live table object, so later calibration runs change what the caller holds.
    return calibrated ? table : null;
  }

  /**
   * Writes the same 877-byte layout that parseCalibration reads, or returns null when not
   * calibrated.
   */
  public byte[] toBytes()
  {
    byte[] payload = null;
    if (calibrated) {
      payload = new byte[877];
    }

    if (calibrated) {
      payload[0] = table.getVersion();
      payload[1] = ByteUtils.extractByte(table.getHeightIn(), 0);
      ByteUtils.writeShort(payload, 2, table.getWeightLbs());
      payload[4] = ByteUtils.extractByte(table.getAge(), 0);
      ByteUtils.writeBoolean(payload, 5, table.isFemale());
      ByteUtils.writeBoolean(payload, 9, table.isAdjusted());
      int offset = 13;
      SampleView[] samples = table.getSteps();
      for (int i = 0, count = samples.length; i < count; i++) {
        ByteUtils.writeDouble(payload, offset, samples[i].getCadence());
        offset += 8;
        ByteUtils.writeDouble(payload, offset, samples[i].getDistancePerStep());
        offset += 8;
        ByteUtils.writeDouble(payload, offset, samples[i].getCaloriesPerStep());
        offset += 8;
        ByteUtils.writeShort(payload, offset, samples[i].getAdjustCount());
        offset += 2;
        payload[offset] = ByteUtils.extractByte(samples[i].getMaxCalPct(), 0);
        ++offset;
      }
    }

    return payload;
  }

  /**
   * Clears the header and each row's cadence, adjustCount and maxCalPct; distance, calories per
   * step, the female flag and the buckets keep their values.
   */
  public void reset()
  {
    for (int i = 0, count = table.steps.length; i < count; i++) {
      table.steps[i].cadence = 0D;
      table.steps[i].adjustCount = 0;
      table.steps[i].maxCalPct = 0;
    }
    
    table.heightIn = 0;
    table.weightLbs = 0;
    table.age = 0;
    table.version = 0;
    table.adjusted = false;
    stepCount = 0;
    calibrated = false;
  }

  /**
   * Returns the row whose bounds contain the interval: 300 lies between 294 and 302, so row 8;
   * intervals below 254 give row 0, those at or above CADENCE_BOUNDS[stepCount-1] give the last
   * row, and with stepCount 0 it returns -1.
   */
  int stepIndexForCadence(int cadenceInMillis)
  {
    int i = 1;
    int max_n = CADENCE_BOUNDS.length;
    while (i < stepCount && i < max_n) {
        if (cadenceInMillis < CADENCE_BOUNDS[i]) {
            return i - 1;
        }

        i++;
    }
    
    return stepCount - 1;
  }

  public void startCalibrationDefault(int calories)
  {
    startCalibration(calories, false);
  }

  /**
   * Clears all 32 buckets and the totals for a new run; rawData makes finalize compare the target
   * with the summed sample values instead of the table's distance total.
   */
  public void startCalibration(int calories, boolean rawData)
  {
    rawCalories = rawData;
    
    for (int i = 0; i < 32; i++) {
      buckets[i].percent = 0;
      buckets[i].count = 0;
      buckets[i].calories = 0;
    }
    
    targetCalories = calories;
    accumulatedCalories = 0;
    totalSteps = 0;
  }

  /**
   * Maps a percent share to an index of adjustPercent: under 25 gives 0, under 50 gives 1, under
   * 80 gives 2, the rest 3.
   */
  private int shareBand(int percent)
  {
    if (percent < 25) return 0;
    if (percent < 50) return 1;
    if (percent < 80) return 2;
    return 3;
  }

  /**
   * Maps between table rows and getStep's reversed numbering, undoing itself for indexes
   * 0..stepCount-1.
   */
  private int reverseIndex(int index)
  {
    return index > stepCount - 1 ? 0 : stepCount - 1 - index;
  }

  /**
   * Adds perStep times the modifier to the row's distance per step, first scaling the modifier by
   * adjustPercent if the row was adjusted before: a 60% share (band 2) against a 20% maximum (band
   * 0) gives 75%, so 1.0 becomes 0.75. The amount goes to stepCalories, maxCalPct keeps the larger
   * share and adjustCount rises by one.
   */
  private void distributeCalories(int idx, double perStep, double modifier)
  {
    int newPct = buckets[idx].percent;
    int oldPct = table.steps[idx].maxCalPct;
    double adjustFactor = modifier;
    if (table.steps[idx].maxCalPct > 0) {
      int newBand = shareBand(newPct);
      int oldBand = shareBand(oldPct);
      adjustFactor = modifier * (adjustPercent[newBand][oldBand] / 100.0D);
    }
    
    double distributed = perStep * adjustFactor;
    stepCalories[idx] = distributed;
    MutableCalibrationEntry dest = table.steps[idx];
    dest.distancePerStep = dest.distancePerStep + distributed;
    table.steps[idx].maxCalPct = Math.max(oldPct, newPct);
    dest = table.steps[idx];
    dest.adjustCount = dest.adjustCount + 1;
  }

  boolean addSample(int calories, int duration, int count)
  {
    return processSamples(calories, duration, count, false);
  }

  /**
   * A call with a positive count files the sample under the row of its average interval, duration
   * / count in integer division. Non-finalizing calls always return true; finalize returns false
   * when the samples are too spread, leaving the table unchanged.
   */
  boolean processSamples(int calories, int duration, int count, boolean finalize)
  {
    boolean calibrationFailed = false;
    if (count > 0) {
      int bucketIndex = stepIndexForCadence(duration / count);
      buckets[bucketIndex].calories = buckets[bucketIndex].calories + calories;
      buckets[bucketIndex].count = buckets[bucketIndex].count + count;
      accumulatedCalories += calories;
      totalSteps += count;
    }
    
    if (finalize) {
      double hiRate = 0D;
      double loRate = 0D;
      int loSteps = 0;
      int hiSteps = 0;
      
      int i;
      for (i = 0; i < 32; i++) {
        stepCalories[i] = 0D;
      }
      
      for (i = 0; i < stepCount; i++) {
        if (buckets[i].count != 0) {
          // Shares round to the nearest percent: 33 of 200 steps gives (3300+100)/200 = 17;
          // totalSteps is 0 only when no bucket holds steps, so this never divides by zero.
          buckets[i].percent = (buckets[i].count * 100 + (totalSteps >> 1)) / totalSteps;
          if (table.steps[i].cadence < 419D) {
            loSteps++;
            loRate += buckets[i].percent;
          } else {
            hiSteps++;
            hiRate += buckets[i].percent;
          }
        } else {
          buckets[i].percent = 0;
        }
      }
      
      // Enough data when 90% of the steps fall in one cadence range or in six neighbouring buckets
      if (loRate >= 90D || hiRate >= 90D) {
        calibrationFailed = false;
      } else {
        // Window starts run from 0 to stepCount-7, so 26 windows for 32 rows; with no samples
        // every sum is 0 and the run fails.
        int j = stepCount - 6;
        calibrationFailed = true;
        for (i = 0; i < j && calibrationFailed; i++) {
          int windowPercent = 0;
          for (int k = 0; k < 6; k++) {
            windowPercent += buckets[k+i].percent;
          }
          
          if (windowPercent >= 90) {
            calibrationFailed = false;
          }
        }
      }
        
      if (calibrationFailed) {
        return false;
      }
        
      // Each sum adds count times the current distance per step, split by whether a bucket and
      // both neighbours hold under 15%; the two are added together below to give the table's
      // total.
      for (i = 0, loRate = 0D, hiRate = 0D; i < stepCount; i++) {
        double bucketDistance = buckets[i].count * table.steps[i].distancePerStep;
        if ((buckets[i].percent < 15) && (i <= 0 || buckets[i - 1].percent < 15) && (i >= stepCount - 1 || buckets[i + 1].percent < 15)) {
          loRate += bucketDistance;
        } else {
          hiRate += bucketDistance;
        }
      }
        
      double totalDistance = rawCalories ? accumulatedCalories : loRate + hiRate;
      // Example: target 1000 against a total of 900 over 400 steps gives tryCalories 100, ratio
      // 0.1 and perStep 0.25; a negative gap shrinks distances instead.
      double tryCalories = targetCalories - totalDistance;
      double calorieRatio = Math.abs(tryCalories / targetCalories);
      double perStep = tryCalories / totalSteps;
        
      // Rows holding 15% or more get perStep; when the gap is already under 15% and the row was
      // adjusted before, the modifier drops to 0.7 for shares of 30% or more and 0.5 below. With
      // perStep 0.25, a 40% row with a previous 35% maximum gets 0.25 × 0.7 × 0.5 = 0.0875.
      for (i = 0; i < stepCount; i++) {
          double stepcalories;
          double dmod;
          int pct = buckets[i].percent;
          if (pct >= 30) {
              stepcalories = perStep;
              dmod = 1.0D;
              if (calorieRatio < 0.15D && table.steps[i].adjustCount > 0) {
                  dmod = 0.7D;
              }
                
              distributeCalories(i, stepcalories, dmod);
              continue;
          }

          if (pct >= 15) {
              stepcalories = perStep;
              dmod = 1.0D;
              if (calorieRatio < 0.15D && table.steps[i].adjustCount > 0) {
                  dmod = 0.5D;
              }
                
              distributeCalories(i, stepcalories, dmod);
          }
      }

      // Collect the adjusted entries as nodes, with the table ends as fallback
      int[] nodes = new int[32];
      i = 1;
      int nodeIndex = 1;
      boolean foundNode = false;
      // Scans rows from 1 while cadence is at most 472, recording adjusted rows from nodes[1];
      // nodes[0] stays 0, the table start, unless none was found, in which case it becomes the
      // last row scanned.
      while (i < stepCount && !(table.steps[i].cadence > 472D)) {
          if (table.steps[i].maxCalPct > 0) {
              nodes[nodeIndex] = i;
              foundNode = true;
              nodeIndex++;
          }

          i++;
      }

      if (!foundNode) {
        nodes[0] = i - 1;
      }

      foundNode = false;
      // Adds the adjusted rows above 472; without any, the last low row closes the list, otherwise
      // the final row is appended unless it is already a node.
      for (int j = i; j < stepCount; j++) {
        if (table.steps[j].maxCalPct > 0) {
          nodes[nodeIndex] = j;
          foundNode = true;
          nodeIndex++;
        }
      }

      if (!foundNode) {
        nodes[nodeIndex] = i - 1;
        nodeIndex++;
      } else if (nodes[nodeIndex - 1] != stepCount - 1) {
        nodes[nodeIndex] = stepCount - 1;
        nodeIndex++;
      }

      // With three or more nodes starting at row 0, row 0 also receives the correction given to
      // the first adjusted node.
      if (nodeIndex > 2 && nodes[0] == 0) {
        MutableCalibrationEntry dest = table.steps[nodes[0]];
        dest.distancePerStep = dest.distancePerStep + stepCalories[nodes[1]];
      }
      // When it is not an adjusted node itself, the last entry also receives the correction given to the node before it.
      if ((nodeIndex > 3) && (nodes[nodeIndex - 1] == stepCount - 1) && table.steps[stepCount - 1].maxCalPct == 0) {
        MutableCalibrationEntry dest = table.steps[nodes[nodeIndex - 1]];
        dest.distancePerStep = dest.distancePerStep + stepCalories[nodes[nodeIndex - 2]];
      }

      // Linearly interpolate the entries between neighbouring nodes
      i = 1;
      while (i < nodeIndex) {
          int span = nodes[i] - nodes[i - 1];
          if (span >= 2) {
              int start = nodes[i - 1];
              int end = nodes[i];
              double left = table.steps[start].distancePerStep;
              double right = table.steps[end].distancePerStep;
              // Example: row 2 at 100 and row 6 at 80 give span 4 and step 5, so rows 3, 4 and 5
              // become 95, 90 and 85 while both end rows keep their values.
              double adjust = (left - right) / span;
              double nudge = left - adjust;

              for (int fill = start + 1; fill < end; fill++) {
                  table.steps[fill].distancePerStep = nudge;
                  nudge -= adjust;
              }
          }
                
          i++;
      }

      // Calories per step are recomputed for every row from the new distances, and adjusted is set
      // so a later setProfile keeps these distances.
      for (i = 0; i < stepCount; i++) {
          double cadence = table.steps[i].cadence;
          double speedKph = 36.0D * table.steps[i].distancePerStep / cadence;
          table.steps[i].caloriesPerStep = estimateCaloriesForWeight(table.weightLbs, speedKph, cadence);
      }
        
      table.adjusted = true;
    }
    
    return !calibrationFailed;
  }

  public void addStep(int cadenceInMillis, int stepsDelta)
  {
    // reverseIndex and getStep's mapping cancel out, so the entry is the row stepIndexForCadence
    // chose; only an interval equal to the entry's minimum cadence is recorded, with distance
    // times stepsDelta as the value and interval times stepsDelta as the duration, which files it
    // back under that same row.
    StepTable entry = getStep(reverseIndex(stepIndexForCadence(cadenceInMillis)));
    if ((entry.getMinCadence() == cadenceInMillis)) {
      addSample(entry.getDistancePerStep() * stepsDelta, cadenceInMillis * stepsDelta, stepsDelta);
    }
  }

  public boolean finishCalibration()
  {
    // Runs the finalize pass without adding a sample; call it after startCalibration and the
    // samples.
    return processSamples(0, 0, 0, true);
  }

  public void dumpTable()
  {
    // Formats the header and all rows, highest row first, into a StringBuilder.
    if (table != null && table.steps != null) {
      StringBuilder dumpString = new StringBuilder("\nCalibration Table");
      dumpString.append(String.format("\n%-10s = %s", "Version", table.version));
      dumpString.append(String.format("\n%-10s = %s", "HeightIn", table.heightIn));
      dumpString.append(String.format("\n%-10s = %s", "WeightLbs", table.weightLbs));
      dumpString.append(String.format("\n%-10s = %s", "Age", table.age));
      dumpString.append(String.format("\n%-10s = %s", "Female", table.female));
      dumpString.append(String.format("\n%-10s = %s", "Adjusted", table.adjusted));
      dumpString.append("\n");
      dumpString.append(String.format("%-10s %-20s %-20s %-20s %-20s\n", "cadence", "distancePerStep", "caloriesPerStep", "adjustCount", "maxCalPct"));
      for (int i=table.steps.length-1; i>=0; i--) {
        MutableCalibrationEntry step = table.steps[i];
        dumpString.append(String.format("%-10.2f %-20.2f %-20.2f %-20d %-20d\n", step.cadence, step.distancePerStep, step.caloriesPerStep, step.adjustCount, step.maxCalPct));
      }
    }
  }

  public void checkTable()
  {
    if (table != null && table.steps != null) {
      for (int i = 0; i < table.steps.length; i++) {
        // Values of 255 or more are clamped when encoded by getStep
        if (table.steps[i].distancePerStep >= 255.0D) {}
      }
    }
  }

  /**
   * Totals for one row during a run: summed sample values, step count, and the share of all steps
   * set at finalize.
   */
  private class Bucket
  {
    int calories;
    int count;
    int percent;
    
    private Bucket()
    {
    }
  }
}
