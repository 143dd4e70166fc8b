/*
 * Keeps 40-slot rings of per-axis samples with 20- and 40-sample running means, and folds the
 * FIR-filtered axes into one magnitude that passes through two cascaded fixed-point smoothers.
 * feed is called once per sample. It tracks the dominant axis, queues trend events on the
 * Pedometer, and periodically refreshes the range and per-axis extremes that the getters return.
 */
package unnamed;

import com.telnonex.support.Logger;

class MotionTracker {

	private final int		axisCount;

	private static final Logger		log		= Logger.getLogger(MotionTracker.class);

	private int						energy;
	private int						threshold;

	private int						windowHalf;
	private int						windowLength;

	private int						lastEventTime;
	private int						cooldown;
	private int						peakCount;
	private int						seedHigh;

	private int						lastPeakAxis;
	private int						activeAxis;
	private int						activeStart;

	private int						range;

	private int						seedLow;

	private int smoothed;
	private int lastRangeTime;
	private int					head;

	private final int[]				history	= new int[40];
	private final int[]				peaks	= new int[4];

	private final AxisState[]		axisStates;
	private final Pedometer			clock;

	public MotionTracker(Pedometer clock) {
		this.clock = clock;
		axisCount = 3;
		axisStates = new AxisState[axisCount];
		for (int i = 0; i < axisCount; ++i)
			axisStates[i] = new AxisState();
	}

	/**
	 * Must run before feed, because windowHalf and windowLength start at zero and feed divides by
	 * them. seedLow 204800 is 200 × 1024, so the first smoothed energy is near 200.
	 */
	public void reset() {
		head = 0;
		windowLength = 40;
		windowHalf = 20;
		lastPeakAxis = 0;
		activeAxis = -1;
		lastRangeTime = clock.getClockHigh();
		for (int i = 0; i < 40; ++i)
			history[i] = 0;
		for (int i = 0; i < axisCount; ++i) {
			AxisState st = axisStates[i];
			st.filter.reset(1);
			st.shortMean = 0;
			st.longMean = 0;
			st.shortSum = 0;
			st.longSum = 0;
			st.max = 0;
			st.min = 0;
			for (int j = 0; j < 40; ++j)
				st.samples[j] = 0;
		}
		for (int i = 0; i < 4; ++i)
			peaks[i] = 0;
		cooldown = 0;
		threshold = 100;
		range = 100;
		seedLow = 204800;
	}

	private void updateExtremes() {
		for (int i = 0; i < axisCount; ++i) {
			AxisState st = axisStates[i];
			st.min = st.max = st.samples[0];
			for (int j = 1; j < 40; ++j) {
				st.min = Math.min(st.min, st.samples[j]);
				st.max = Math.max(st.max, st.samples[j]);
			}
		}
	}

	void feed(AccelSample sample) {
		int time = clock.getClockHigh();
		if (++head >= 40)
			head = 0;
		int idx = head;
		for (int i = 0; i < axisCount; i++) {
			AxisState st = axisStates[i];
			// Each running sum drops the value from 20 or 40 slots back before adding the new one.
			// With a 40-slot ring the long drop index equals idx, which is read before
			// samples[idx] is overwritten.
			int shortDropIndex = idx - windowHalf;
			int longDropIndex = idx - windowLength;
			int value = sample.axes[i];
			if (shortDropIndex < 0)
				shortDropIndex += 40;
			if (longDropIndex < 0)
				longDropIndex += 40;
			st.shortSum -= st.samples[shortDropIndex];
			st.shortSum += value;
			st.shortMean = st.shortSum / windowHalf;
			st.longSum -= st.samples[longDropIndex];
			st.longSum += value;
			st.longMean = st.longSum / windowLength;
			st.samples[idx] = value;
			st.filtered = st.filter.filter(value);
		}
		history[idx] = computeEnergy();
		// Each smoother computes s = s·967/1024 + 57·x, which settles at s = 1024·x. A steady
		// input of 300 therefore settles energy and then smoothed at 300. Adding 512 rounds before
		// the shift, and the mask keeps 16 bits.
		seedLow = (seedLow * 967 + 512 >> 10) + history[idx] * 57;
		energy = (seedLow + 512 >> 10) & 0xFFFF;
		seedHigh = (seedHigh * 967 + 512 >> 10) + energy * 57;
		smoothed = (seedHigh + 512 >> 10) & 0xFFFF;
		int bestAxis = 0;
		for (int i = 1; i < axisCount; ++i)
			if (Math.abs(axisTrough(i)) > Math.abs(axisTrough(bestAxis)))
				bestAxis = i;
		// A new active axis is taken when the strongest long-mean magnitude beats the current
		// reference axis by more than 54. It only becomes lastPeakAxis, with event 16 queued,
		// after it has held for unpackSteps(800000).
		if (activeAxis < 0 && Math.abs(axisTrough(bestAxis)) > Math.abs(axisTrough(lastPeakAxis)) + 54 || activeAxis >= 0 && Math.abs(axisTrough(bestAxis)) > Math.abs(axisTrough(activeAxis)) + 54) {
			activeAxis = bestAxis;
			activeStart = time;
		}
		if (activeAxis >= 0 && time - activeStart > Pedometer.unpackSteps(800000)) {
			lastPeakAxis = activeAxis;
			activeAxis = -1;
			clock.queueEvent(16);
		}
		if (time - lastEventTime > Pedometer.unpackSteps(250000)) {
			lastEventTime = time;
			peaks[peakCount & 3] = smoothed;
			// Checks the last four stored values. delta telescopes to the current value minus an
			// older one, so 100 after 160 gives -60 and queues 14. A final rise of 41 to 50 queues
			// 15 instead. Either event starts an eight-period cooldown.
			if (cooldown == 0 && smoothed < 300) {
				int vPrev = smoothed, delta = 0;
				boolean event = false;
				for (int ii = 1; ii < 4 && !event; ++ii) {
					int vii = peaks[peakCount - ii & 3];
					delta += vPrev - vii;
					if (Math.abs(delta) > 50) {
						clock.queueEvent(14);
						event = true;
					}
					vPrev = vii;
				}
				if (!event && delta > 40) {
					clock.queueEvent(15);
					event = true;
				}
				if (event)
					cooldown = 8;
			} else if (cooldown > 0)
				--cooldown;
			peakCount++;
		}
		// Every unpackSteps(1000000) of clock time, the energy range and the per-axis min/max are
		// recomputed over the whole 40-slot history.
		int rc = (time - lastRangeTime) & 0xFFFF;
		if (rc > Pedometer.unpackSteps(1000000)) {
			int minV = history[0];
			int maxV = minV;
			for (int i = 1; i < 40; ++i) {
				minV = Math.min(minV, history[i]);
				maxV = Math.max(maxV, history[i]);
			}
			range = maxV - minV;
			lastRangeTime = time;
			updateExtremes();
		}
	}

	int axisEnergy(int i) {
		return axisStates[i].filtered;
	}

	/**
	 * Offsets 0 to -39 reach back through the ring, and 0 is the newest sample.
	 */
	int axisSample(int axis, int offset) {
		int v = head + offset;
		if (v < 0)
			v += 40;
		return axisStates[axis].samples[v];
	}

	int sampleAt(int offset) {
		int v = head + offset;
		if (v < 0)
			v += 40;
		return history[v];
	}

	int smoothedValue() {
		return energy;
	}

	void onAxisChange(int newAxis) {

	}

	int axisPeak(int axis) {
		return axisStates[axis].shortMean;
	}

	int axisTrough(int axis) {
		return axisStates[axis].longMean;
	}

	int peakAxis() {
		return lastPeakAxis;
	}

	int getRange() {
		return range;
	}

	/**
	 * Passing -1 asks for the widest span across all axes, using the extremes from the last
	 * updateExtremes run.
	 */
	int axisSpan(int axis) {
		int v = 0;
		if (axis != -1) {
			v = axisStates[axis].max - axisStates[axis].min;
		} else
			for (int i = 0; i < axisCount; ++i)
				v = Math.max(v, axisStates[i].max - axisStates[i].min);
		return v;
	}

	private int computeEnergy() {
		int value = 0;
		for (int i = 0; i < axisCount; ++i) {
			int e = axisEnergy(i);
			value += e * e;
		}
		return MathUtil.sqrt(value);
	}

	class AxisState {
		final int[]		samples	= new int[40];
		int				filtered;
		int				max;
		int				shortMean;
		final FirFilter	filter	= new FirFilter();
		int				min;
		int				longMean;
		int				shortSum;
		int				longSum;
	}

}
