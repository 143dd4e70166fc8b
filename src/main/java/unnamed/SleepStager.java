/*
 * Stages sleep from motion. configure sets wrist placement and thresholds, then resets. onSample
 * waits in WAIT_INITIAL_IDLE until the session state is 3, and the next type-1 tick switches to
 * MEASURING. While measuring, samples add motion scores to quietCount. Each type-1 tick classifies
 * that score into AWAKE, LIGHT or DEEP, emits events 38 to 40 on changes, and zeroes the score.
 * Event 12 restarts the stager.
 */
package unnamed;

import com.telnonex.support.Logger;

public class SleepStager {

	private SleepLevel	level;
	private int				levelRun;
	private final int[]					axisPrev	= new int[3];
	private int							ringIndex;
	private final int[]					ring		= new int[10];
	private int							accumulator;
	private Placement placement;
	private int							highThreshold;
	private boolean						paused;
	private boolean						wasMoving;
	private int				lastLevelValue;
	private int							lowThreshold;
	private Phase	phase;
	private int							quietCount;
	private int				smoothedLevel;
	private int							motionThreshold;
	private int							sensitivity;
	private final Pedometer				clockSession;
	private static final Logger			log			= Logger.getLogger(SleepStager.class);
	private final MotionTracker							tracker;

	public enum Level {
		LIGHT, AWAKE
	}

	public enum Placement {
		BED, WRIST
	}

	public enum SleepLevel {
		AWAKE, LIGHT, DEEP
	}

	public SleepStager(Pedometer sessionImpl, MotionTracker motionTracker) {
		super();
		clockSession = sessionImpl;
		tracker = motionTracker;
	}

	public void configure() {
		sensitivity = 50;
		placement = Placement.WRIST;
		paused = false;
		chooseThresholds();
		resetState();
	}

	public void resetState() {
		quietCount = 0;
		level = SleepLevel.AWAKE;
		levelRun = 0;
		lastLevelValue = 255;
		ringIndex = 0;
		accumulator = 0;
		smoothedLevel = 0;
		phase = Phase.WAIT_INITIAL_IDLE;
		for (int i = 0; i < 10; ++i)
			ring[i] = 0;
		wasMoving = false;
	}

	/**
	 * Adds sample.first until a threshold is crossed and keeps the remainder, so 5300000 leaves
	 * 300000. Wrist mode compares each axis's newest sample with the one seen at the previous
	 * check and scores 10 for a change above motionThreshold. Bed mode checks each axis's
	 * 40-sample range and scores 5. The cap is tested before adding, so 119 can reach 129.
	 */
	private void measureWhileAsleep(AccelSample sample) {
		int moved = 0;
		accumulator += sample.first;
		if (placement != Placement.BED) {
			if (accumulator < 5000000)
				return;
			else
				while (accumulator >= 5000000)
					accumulator -= 5000000;
			int maxTemp = 0;
			for (int i = 0; i < 3; i++) {
				int t = tracker.axisSample(i, 0);
				maxTemp = Math.max(Math.abs(t - axisPrev[i]), maxTemp);
				axisPrev[i] = t;
			}
			if (maxTemp > motionThreshold)
				moved = 10;
		} else {
			if (accumulator >= 500000)
				while (accumulator >= 500000)
					accumulator -= 500000;
			else
				return;
			int range = 0;
			for (int axis = 0; axis < 3; ++axis) {
				int mx = tracker.axisSample(axis, 0);
				int mn = mx;
				for (int i = 1; i < 40; ++i) {
					int v = tracker.axisSample(axis, -i);
					mn = Math.min(mn, v);
					mx = Math.max(mx, v);
				}
				range = Math.max(range, mx - mn);
			}
			if (range > motionThreshold)
				moved = 5;
		}
		if (quietCount < 120)
			quietCount += moved;
	}

	private void measureInBed(AccelSample sample) {
		accumulator += sample.first;
		// Reports event 41 once per burst, then ignores motion until sample.first has added up to
		// more than 1000000.
		if (!wasMoving && tracker.axisSpan(-1) > motionThreshold) {
			wasMoving = true;
			clockSession.notifyEvent(41);
			accumulator = 0;
		}
		if (accumulator > 1000000) {
			wasMoving = false;
			accumulator = 0;
		}
	}

	public void onSample(AccelSample sample) {
		if (paused)
			measureInBed(sample);
		else
			switch (phase) {
			case WAIT_INITIAL_IDLE:
				if (clockSession.getState() == 3)
					phase = Phase.WAIT_MINUTE_SYNC;
				break;
			case MEASURING:
				measureWhileAsleep(sample);
				break;
			default:
				break;
			}
	}

	private void emitLevel(SleepLevel newLevel) {
		switch (newLevel) {
		case AWAKE:
			clockSession.notifyEvent(38);
			break;
		case LIGHT:
			clockSession.notifyEvent(39);
			break;
		case DEEP:
			clockSession.notifyEvent(40);
			break;
		}
	}

	private void classify() {
		SleepLevel newLevel = level;
		int prevLevel = lastLevelValue;
		int lowT = lowThreshold;
		int highT = highThreshold;
		// The tick score, capped at 255, enters a ten-slot ring. sumRing(5, 5) adds the five
		// newest entries, and every fifth tick that sum is latched into smoothedLevel.
		ring[ringIndex++] = Math.min(255, quietCount);
		if (ringIndex >= 10)
			ringIndex = 0;
		int smoothed = sumRing(5, 5);
		if (levelRun < 255)
			levelRun++;
		if (ringIndex % 5 == 0)
			smoothedLevel = smoothed;
		int currentLevel = Math.max(smoothed, smoothedLevel);
		lastLevelValue = Math.min(255, currentLevel);
		int levelAge = levelRun;
		// With the wrist thresholds of 25 and 150, AWAKE moves to LIGHT when the level is under 75
		// and levelRun is at least 3. Any state returns to AWAKE at 150 or more, and a level of
		// 255 always forces AWAKE.
		switch (level) {
		case AWAKE:
			if (currentLevel < lowT && prevLevel < lowT && levelAge >= 3)
				newLevel = SleepLevel.DEEP;
			else if (currentLevel < highT / 2 && levelAge >= 3)
				newLevel = SleepLevel.LIGHT;
			break;
		case DEEP:
			if (currentLevel >= highT)
				newLevel = SleepLevel.AWAKE;
			else if (smoothedLevel > lowT && levelAge > 5)
				newLevel = SleepLevel.LIGHT;
			break;
		case LIGHT:
			if (currentLevel >= highT)
				newLevel = SleepLevel.AWAKE;
			else if (smoothedLevel <= lowT && levelAge > 15)
				newLevel = SleepLevel.DEEP;
			break;
		}
		if (currentLevel >= 255)
			newLevel = SleepLevel.AWAKE;
		if (level != newLevel) {
			levelRun = 0;
			level = newLevel;
			emitLevel(newLevel);
		} else if (smoothedLevel > lowT)
			levelRun = 0;
	}

	public void onTick(int event) {
		if (event == 1) {
			switch (phase) {
			case WAIT_MINUTE_SYNC:
				phase = Phase.MEASURING;
				break;
			case MEASURING:
				classify();
				break;
			default:
				break;
			}
			// Cleared on every type-1 tick, so each ring entry scores one tick interval.
			quietCount = 0;
		} else if (event == 12)
			restart();
	}

	private int sumRing(int offset, int count) {
		int r = 0;
		int k = ringIndex - offset;
		if (k < 0)
			k += 10;
		for (int i = 0; i < count; ++i) {
			if (k >= 10)
				k = 0;
			r += ring[k++];
		}
		return r;
	}

	/**
	 * Filling the ring with 255 makes the following classify sums at least 255, which forces AWAKE
	 * until fresh entries replace them.
	 */
	public void restart() {
		quietCount = 0;
		lastLevelValue = 255;
		ringIndex = 0;
		accumulator = 0;
		for (int i = 0; i < 10; ++i)
			ring[i] = 255;
		if (level != SleepLevel.AWAKE) {
			level = SleepLevel.AWAKE;
			levelRun = 0;
			clockSession.notifyEvent(38);
		}
	}

	// Linear interpolation of value from the range [inLow, inHigh] onto [outLow, outHigh]
	private static int scale(final int value, final int inHigh, final int inLow, final int outHigh, final int outLow) {
		// Example with integer division: scale(75, 100, 50, 5, 10) = 25 × -5 / 50 + 10 = 8.
		return (value - inLow) * (outHigh - outLow) / (inHigh - inLow) + outLow;
	}

	/**
	 * In bed placement, sensitivity above 50 lowers motionThreshold toward 5 and below 50 raises
	 * it toward 15. Wrist placement ignores sensitivity.
	 */
	private void chooseThresholds() {
		if (placement == Placement.BED) {
			lowThreshold = 10;
			highThreshold = 150;
			if (sensitivity == 50)
				motionThreshold = 10;
			else if (sensitivity > 50)
				motionThreshold = scale(sensitivity, 100, 50, 5, 10);
			else
				motionThreshold = scale(sensitivity, 50, 0, 10, 15);
		} else {
			lowThreshold = 25;
			highThreshold = 150;
			motionThreshold = 20;
		}
	}

	enum Phase {
		WAIT_INITIAL_IDLE, WAIT_MINUTE_SYNC, MEASURING
	}

}
