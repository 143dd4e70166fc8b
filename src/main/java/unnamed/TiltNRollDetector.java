/*
 * Classifies motion samples into tilt and roll levels from -3 to 3, and into still or moving,
 * reporting each change to one TiltEventListener. Tilt is x measured against a base captured by
 * startTracking; roll is y taken as is. Both are banded by three thresholds, with hysteresis for
 * tilt only. Tracking begins once settling ends by stillness or by timer. stop always returns to
 * settling, and pause does so only when not tracking. setListener must come before pause, stop or
 * processSample, since every event path calls the listener directly.
 */
package unnamed;

import static java.lang.Math.abs;

import com.telnonex.support.Logger;

import java.util.Timer;

public class TiltNRollDetector {
  private static final Logger LOG = Logger.getLogger(TiltNRollDetector.class);

  /**
   * The setters accept only 1 and 2 here; computePrimaryDelta and computeSecondaryDelta throw for
   * any other value.
   */
  private int primaryAxis = 1;
  private int secondaryAxis = 2;

  private int tiltLevel1 = 0;
  private int tiltLevel2 = 0;
  private int tiltLevel3 = 0;

  private int rollLevel1 = 0;
  private int rollLevel2 = 0;
  private int rollLevel3 = 0;

  private int baseAngle = 0;
  private int baseDirection = 0;

  private int stableFrames = 0;
  private int tolerance = 0;
  /**
   * Stays zero until setStabilityDelay is called; a negative value makes Timer.schedule in
   * beginSettling throw IllegalArgumentException.
   */
  private long stabilityDelayMs = 0L;

  private TiltEventListener listener = null;

  /**
   * running means a base is set and samples are classified. settling means a settle timer is
   * pending. paused only makes startTracking report onTiltLeft.
   */
  private boolean paused = false;
  private boolean running = false;
  private boolean settling = false;

  /**
   * Last reported levels. A suppressed change leaves them untouched, so a later sample reports it,
   * and stop keeps them.
   */
  private int lastTiltState = 0;
  private int lastRollState = 0;
  private int pendingSamples = 0;
  private boolean held = false;

  /**
   * Later samples are compared with this first sample of the still period, not with each other, so
   * slow drift adds up until it leaves tolerance.
   */
  private MotionSample anchorSample = null;
  private int stableCount = 0;
  private Timer settleTimer = null;

  // Only the X axis is supported as primary axis.
  public boolean setPrimaryAxis(int axis) {
    boolean result = true;

    switch (axis) {
      case 1:
        this.primaryAxis = axis;
        break;
      default:
        result = false;
    }

    return result;
  }

  public boolean setTiltThresholds(int level1, int level2, int level3) {
    this.tiltLevel1 = level1;
    this.tiltLevel2 = level2;
    this.tiltLevel3 = level3;
    return true;
  }

  // Only the Y axis is supported as secondary axis.
  public boolean setSecondaryAxis(int axis) {
    boolean result = false;

    switch (axis) {
      case 2:
        this.secondaryAxis = axis;
        result = true;
        break;
      default:
        result = false;
    }

    return result;
  }

  public boolean setRollThresholds(int level1, int level2, int level3) {
    this.rollLevel1 = level1;
    this.rollLevel2 = level2;
    this.rollLevel3 = level3;
    return true;
  }

  public boolean isNeutral(int level) {
    return (level == 0);
  }

  // stableFrames: samples needed to count as held still; tolerance: allowed deviation per axis.
  public boolean setStabilityParams(int stableFrames, int tolerance) {

    this.stableFrames = stableFrames;
    this.tolerance = tolerance;

    return true;
  }

  public boolean setStabilityDelay(long delayMs) {
    this.stabilityDelayMs = delayMs;

    return true;
  }

  public boolean setListener(TiltEventListener listener) {
    this.listener = listener;
    return true;
  }

  /**
   * When tracking, this reports onTiltLeft at once. Otherwise it settles first, reporting
   * onTiltRight, and onTiltLeft follows when tracking starts.
   */
  public boolean pause() {
    return pauseDetection();
  }

  public void unpause() {
    this.paused = false;
  }

  public boolean isPaused() {
    return this.paused;
  }

  public void stop() {
    beginSettling();
  }

  /**
   * Three stages run in order: classification against the base while running, then the stillness
   * check, then possible re-anchoring. As a result, the sample that starts tracking is not itself
   * classified.
   */
  public void processSample(MotionSample sample) {
    int tiltDelta = 0;
    int rollDelta = 0;
    int tiltState = 0;
    int rollState = 0;
    int lastTiltState = 0;
    int lastRollState = 0;
    boolean outOfRange = false;

    if (this.running) {
      tiltDelta = computePrimaryDelta(sample);
      rollDelta = computeSecondaryDelta(sample);

      int noise = computeTertiaryDelta(sample);

      outOfRange = isOutOfRange(tiltDelta, rollDelta, noise);

      lastTiltState = this.lastTiltState;
      tiltState = classifyTilt(tiltDelta, lastTiltState);

      // A change is reported when all deltas are within 256 or the new level is 0. With roll at
      // 300 and tilt moving to 1, nothing is reported until roll is back in range.
      if (tiltState != lastTiltState && (!outOfRange || tiltState == 0)) {
        this.listener.onRotationAxis(lastTiltState, tiltState);
        if (tiltState == 0) {
          this.listener.onTiltStop();
        } else {
          this.listener.onTiltAngle(tiltState);
        }

        this.lastTiltState = tiltState;
      }

      lastRollState = this.lastRollState;
      rollState = classifyRoll(rollDelta);

      if (rollState != lastRollState && (!outOfRange || rollState == 0)) {
        this.listener.onTiltSample(this.secondaryAxis, lastRollState, rollState);

        if (rollState == 0) {
          this.listener.onRollStopped(this.secondaryAxis);
          this.listener.onStable();
        } else {
          this.listener.onTiltStart();
          this.listener.onRollEvent(this.secondaryAxis, rollState);
        }

        this.lastRollState = rollState;
      }
    }

    // A null anchor makes this sample the new anchor with a count of 1; the sample that left
    // tolerance never becomes the anchor itself.
    if (null == this.anchorSample) {
      this.anchorSample = sample;
      this.held = false;
      this.stableCount = 1;
    } else {
      boolean withinRange = false;

      if ((abs(sample.getX() - this.anchorSample.getX()) <= this.tolerance) && (abs(sample.getY() - this.anchorSample.getY()) <= this.tolerance)) {
        withinRange = true;
      } else {
        withinRange = false;
      }

      if (this.held) {
        if (!withinRange) {
          this.held = false;
          this.anchorSample = null;
          this.listener.onUnstable();
        }
      } else {
        if (!withinRange) {
          this.anchorSample = null;
        } else {
          // With stableFrames 10, the anchor and nine more samples within tolerance reach 10 and
          // report onRollStart once; held then blocks repeats until onUnstable.
          ++this.stableCount;
          if (this.stableCount >= this.stableFrames) {
            this.held = true;
            this.listener.onRollStart();
          }
        }
      }
    }

    // Re-anchor when idle, or when the device is held still while settling.
    boolean notHeldWhileSettling = !(this.settling && held);
    boolean runningOrSettling = !(! this.running && ! this.settling);

    // After pause at start-up, running is false and settling is true. Tracking therefore starts on
    // the sample that sets held, or on the first sample after the timer clears settling.
    if (!(notHeldWhileSettling && runningOrSettling)) {
      startTracking(sample.getX(), sample.getY(), sample.getZ());
    }
  }

  private boolean pauseDetection() {
    if (!this.running) {
      beginSettling();
    }

    this.paused = true;

    if (this.running) {
      this.listener.onTiltLeft();
    }

    return true;
  }

  private boolean isOutOfRange(int tilt, int roll, int noise) {
    int level = 256;
    return (abs(tilt) > level || abs(roll) > level || abs(noise) > level);
  }

  /**
   * With z on the same side as baseDirection, and z of 0 counting as the same side, the result is
   * base - x: base 100 and x 40 give 60. When the sides differ, the result is base + x plus or
   * minus 512: base 200 with direction -1, x 250 and z 10 gives 962.
   */
  private int computePrimaryDelta(MotionSample sample) {
    int result = 0;
    if (!this.running) {
      result = 0;
    } else {
      if (this.primaryAxis == 1) {
        int x = sample.getX();
        int direction = sample.getZ();

        if (this.baseDirection <= 0) {
          if (direction <= 0) {
            result = (x - this.baseAngle) * -1;
          } else {
            result = ((-256 - this.baseAngle) * -1) + (x + 256);
          }
        } else {
          if (direction >= 0) {
            result = (x - this.baseAngle) * -1;
          } else {
            result = ((256 - this.baseAngle) + (x - 256) * -1) * -1;
          }
        }

        // Folds the result into -512..512 over a span of 1024: 962 becomes -62, and -600 becomes
        // 424.
        if (abs(result) > 512) {
          if (result > 0) {
            result = abs(result);
            result = 1024 - result;
            result *= -1;
          } else {
            result = 1024 - abs(result);
          }
        }

      } else {
        throw new UnsupportedOperationException("(primaryAxis != TiltNRollTypes.AXIS_X)");
      }
    }

    return result;
  }

  private int computeSecondaryDelta(MotionSample sample) {
    int result = 0;
    if (!this.running) {
      result = 0;
    } else {
      if (this.secondaryAxis == 2) {
        result = sample.getY();
      } else {
        throw new UnsupportedOperationException("(secondaryAxis != TiltNRollTypes.AXIS_Y)");
      }
    }

    return result;
  }

  private int computeTertiaryDelta(MotionSample sample) {
    // Always returns 0.
    return 0;
  }

  /**
   * Staying in the current level needs 5 less than entering it: with thresholds 35/70/105 at level
   * 2, delta 67 stays 2, but from level 1 it stays 1.
   */
  private int classifyTilt(int tiltDelta, int previousLevel) {
    int result = 0;
    int delta = Math.abs(tiltDelta);
    int level1  = this.tiltLevel1;
    int level2  = this.tiltLevel2;
    int level3  = this.tiltLevel3;

    // Lower the threshold of the current level by 5 so the level does not flicker.
    switch(previousLevel) {
      case 0:
        break;
      case 1:
      case -1:
        level1 -= 5;
        break;
      case 2:
      case -2:
        level2 -= 5;
        break;
      case 3:
      case -3:
        level3 -= 5;
        break;
    }

    // Above 256 the level is 0 whatever the thresholds. From level 1 with thresholds 35/70/105, a
    // delta of 32 still gives 1, because level1 drops to 30.
    if (delta <= 256) {
      if (tiltDelta >= 0) {
        if (delta >= level1) {
          if (delta < level2) {
            result = 1;
          } else if (delta < level3) {
            result = 2;
          } else {
            result = 3;
          }
        }
      } else {
        if (delta >= level1) {
          if (delta < level2) {
            result = -1;
          } else if (delta < level3) {
            result = -2;
          } else {
            result = -3;
          }
        }
      }
    }

    return result;
  }

  /**
   * Same bands as classifyTilt but without hysteresis: with thresholds 60/120/180, y of -130 gives
   * -2 and y of 59 gives 0.
   */
  private int classifyRoll(int rollDelta) {
    int result = 0;
    int delta = abs(rollDelta);

    if (delta <= 256) {
      if (rollDelta >= 0) {
        if (delta >= this.rollLevel1) {
          if (delta < this.rollLevel2) {
            result = 1;
          } else if (delta < this.rollLevel3) {
            result = 2;
          } else {
            result = 3;
          }
        }
      } else {
        if (delta >= this.rollLevel1) {
          if (delta < this.rollLevel2) {
            result = -1;
          } else if (delta < this.rollLevel3) {
            result = -2;
          } else {
            result = -3;
          }
        }
      }
    }

    return result;
  }

  /**
   * Cancelling the timer clears settling, so the re-anchoring test in processSample stays false
   * until the next settling.
   */
  private void startTracking(int tilt, int roll, int direction) {
      cancelSettleTimer();
      this.baseAngle = tilt;
      this.baseDirection = direction;
      this.running = true;

      if (isPaused()) {
          this.listener.onTiltLeft();
      }
  }

  /**
   * A fresh Timer replaces any pending one, and onTiltRight is reported before the new timer is
   * scheduled.
   */
  private void beginSettling() {
      cancelSettleTimer();
      this.settling = true;
      this.running = false;

      this.listener.onTiltRight();

      this.settleTimer = new Timer();
      this.settleTimer.schedule(new SettleTimerTask(this), this.stabilityDelayMs);
  }

  /**
   * Called both from startTracking and from SettleTimerTask on the timer's own thread.
   */
  final void cancelSettleTimer() {
      this.settling = false;

      if (this.settleTimer != null) {
          this.settleTimer.cancel();
          this.settleTimer = null;
      }
  }
}
