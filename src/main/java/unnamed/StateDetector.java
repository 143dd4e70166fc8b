/*
 * Runs a per-axis peak and trough state machine over MotionTracker's newest axis samples and
 * counts full oscillations. While no fast step sequence is active, update turns cycle counts into
 * Pedometer events.
 */
package unnamed;

import com.telnonex.support.Logger;

class StateDetector {
	private final Pedometer		clock;
	private final StepDetector	stopwatch;
	private final DetectorState[]	states;
	private final int[]				tmp		= new int[1];
	private static final Logger		log		= Logger.getLogger(StateDetector.class);

	private int						firstAxis;
	private boolean					motionFlag;
	private boolean					secondFlag;
	private boolean					thirdFlag;

	private final MotionTracker motionTracker;

	private final int	axisCount;

	public StateDetector(Pedometer clock, MotionTracker motionTracker) {
		this.clock = clock;
		this.motionTracker = motionTracker;
		stopwatch = clock.getStepDetector();
		axisCount = 3;
		states = new DetectorState[3];
		for (int i = 0; i < 3; i++)
			states[i] = new DetectorState();
	}

	/**
	 * Classifies the middle of the last three samples. A peak at or above hi gives 1, a trough at
	 * or below lo gives -1, a peak or trough inside the band gives 2 or -2, and anything else
	 * gives 0. With hi at 350, the samples 100, 400, 200 give 1 and 100, 200, 150 give 2. The band
	 * narrows to ±300 after the first cycle.
	 */
	private int direction(int track) {
		int r = 0;
		DetectorState ti = states[track];
		int v0 = ti.prevValue;
		int v1 = ti.midValue;
		int v2 = ti.curValue;
		int hi = 350;
		int lo = -350;
		if (ti.cycles >= 1) {
			hi = 300;
			lo = -300;
		}
		if (v1 >= v0 && v1 > v2 || v1 <= v0 && v1 < v2) {
			if (v1 < v2 && v1 > lo) {
				if (v1 < hi)
					r = -2;
			} else if (v1 > v2 && v1 < hi) {
				if (v1 > lo)
					r = 2;
			} else
				r = v1 < v2 ? -1 : 1;
		}
		return r;
	}

	boolean check(int track, int[] outDir) {
		boolean r = false;
		int sense = direction(track);
		DetectorState ti = states[track];
		outDir[0] = sense;
		switch (sense) {
		case -2:
			if (ti.stage == 4 && Math.abs(ti.midValue - ti.anchor) > 900)
				r = true;
			break;
		case -1:
			if (ti.stage == 4)
				r = true;
			break;
		case 1:
			if (ti.stage == 3)
				r = true;
			break;
		case 2:
			if (ti.stage == 3 && ti.midValue - ti.anchor > 900)
				r = true;
			break;
		case 0:
		}
		return r;
	}

	/**
	 * Stage 0 waits for a full peak (1) or trough (-1). Stages 1 and 2 hold for more than 10000
	 * clock units, then stages 4 and 3 wait for the opposite extreme. Accepting it flips back to
	 * stage 2 or 1 and counts a cycle only on the extreme opposite the starting one. After 320000
	 * units without one, or on a rejected small extreme, the axis drops to stage 0 with cycles
	 * cleared.
	 */
	boolean advance(int track) {
		DetectorState ti = states[track];
		ti.prevValue = ti.midValue;
		ti.midValue = ti.curValue;
		ti.curValue = motionTracker.axisSample(track, 0);
		switch (ti.stage) {
		case 0: {
			int sense = direction(track);
			if (sense == 1 || sense == -1) {
				ti.stage = sense == 1 ? 1 : 2;
				ti.cycles = 0;
				ti.direction = sense;
				ti.stageStart = clock.getClock();
				ti.onPeakAxis = motionTracker.peakAxis() == track;
				ti.anchor = ti.midValue;
			}
		}
			break;
		case 1:
		case 2:
			int elapsed = clock.getClock() - ti.stageStart;
			if (elapsed > 10000)
				ti.stage = ti.stage == 1 ? 4 : 3;
			break;
		case 3:
		case 4: {
			boolean b = check(track, tmp);
			int di = tmp[0];
			if (b) {
				if (ti.direction == 1 && ti.stage == 4 || ti.direction == -1 && ti.stage == 3)
					ti.cycles++;
				ti.stage = ti.stage == 3 ? 1 : 2;
				ti.stageStart = clock.getClock();
				ti.anchor = ti.midValue;
				break;
			}
			if (clock.getClock() - ti.stageStart > 320000) {
				ti.cycles = 0;
				ti.stage = 0;
			} else if (di == -2 || di == 2) {
				ti.cycles = 0;
				ti.stage = 0;
			}
		}
			break;
		}
		return false;
	}

	/**
	 * Skipped while a step sequence runs with a cadence period under 480000. The flags clear only
	 * once every axis is idle.
	 */
	void update(int arg1) {
		if (stopwatch.isActive() && stopwatch.getCadenceUs() < 480000)
			return;
		boolean moved = true;
		for (int i = 0; i < axisCount; i++) {
			DetectorState st = states[i];
			int prev = st.cycles;
			advance(i);
			if (st.stage != 0)
				moved = false;
			// Cycle counts map to events. Reaching 2 on the first axis gives event 3. A second
			// axis reaching 2, or a non-peak axis reaching 3, gives event 36 once. Reaching 4
			// gives event 4 once. A count of 99 is pulled back to 98, so the counter stays put.
			if (prev != st.cycles)
				switch (st.cycles) {
				case 2:
					if (!motionFlag) {
						clock.notifyEvent(3);
						motionFlag = true;
						firstAxis = i;
						break;
					}
					if (!motionFlag || secondFlag || firstAxis == i)
						break;
					clock.notifyEvent(36);
					secondFlag = true;
					break;
				case 3:
					if (secondFlag || st.onPeakAxis)
						break;
					clock.notifyEvent(36);
					secondFlag = true;
					break;
				case 4:
					if (thirdFlag)
						break;
					clock.notifyEvent(4);
					thirdFlag = true;
					break;
				case 99:
					st.cycles--;
				default:
					break;
				}
		}
		if (moved) {
			thirdFlag = false;
			secondFlag = false;
			motionFlag = false;
			firstAxis = -1;
		}

	}

	void reset() {
		for (int i = 0; i < 3; i++) {
			DetectorState st = states[i];
			st.stage = 0;
			st.cycles = 0;
		}
		thirdFlag = false;
		secondFlag = false;
		motionFlag = false;
		firstAxis = -1;
	}

	class DetectorState {
		boolean	onPeakAxis;
		int		stage;
		int		stageStart;
		int		cycles;
		int		direction;
		int		prevValue;
		int		midValue;
		int		curValue;
		int		anchor;
	}
}
