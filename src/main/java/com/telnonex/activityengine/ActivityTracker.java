/*
 * Divides a recording's sensor data into slots on a grid that starts at the recording start, and
 * persists those slots together with buffered location points. consume is the entry point: it
 * passes each snapshot to the recording, unwraps the step clock for kind 2 snapshots and buffers
 * locations for kind 3. It then calls addSample, which spreads distance, calories and time over
 * the slots the sample's time range covers. start loads recent slots from storage and schedules a
 * FlushTask at the next slot boundary; each tick calls flushSlots, which writes the buffered
 * locations and saves leading slots that are both ready and settled. The slot list and clock
 * fields are guarded by this object's monitor, and pendingLocations also locks on itself.
 */
package com.telnonex.activityengine;

import com.telnonex.mxae.ActivityLocation;
import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecordingSlot;
import com.telnonex.mxae.SlotResolution;
import com.telnonex.support.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import unnamed.ActivityReader;
import unnamed.ActivityStats2;
import unnamed.LocationSample;
import unnamed.SensorRegistry;
import unnamed.SensorSnapshot;
import unnamed.SnapshotConsumer;
import unnamed.StepData;
import unnamed.TrackPoint2;

final class ActivityTracker implements SnapshotConsumer {
	private static final Logger logger = Logger
			.getLogger(ActivityTracker.class);

	/**
	 * Timer period for the FlushTask schedule, in milliseconds.
	 */
	private final static int slotSeconds = SlotResolution.TEN_SECONDS
			.getSeconds();
	private final static int slotPeriodMs = slotSeconds * 1000;
	/**
	 * clockOffset is the epoch time in ms that corresponds to the raw reading rawClockBase;
	 * unwrapClock maps raw step-clock readings through the pair, and a zero clockOffset means the
	 * clock has not been anchored yet.
	 */
	private long clockOffset;
	private long rawClockBase;
	/**
	 * Set by a kind 2 snapshot with zero distance and cleared by one with distance; while it is
	 * set, isSampleUsable drops empty snapshots, so lastSample keeps its older timestamp.
	 */
	private boolean stationary;
	private long maxRawClock;

	private RecordingManager store = null;
	private ActivityRecordingImpl recording = null;
	private Timer timer = null;
	private TimerTask flushTask = null;
	private Vector pendingLocations = null;
	/**
	 * Last snapshot that put a share into some slot.
	 */
	private SensorSnapshot lastAccepted = new SensorSnapshot();
	/**
	 * Previous usable non-kind-2 snapshot; its lon is the start time in seconds for the next
	 * sample's span, and 0.0 means there is none.
	 */
	private SensorSnapshot lastSample;
	// slots are kept ordered from the oldest to the most recent
	private final ArrayList slots = new ArrayList();
	private TimerTask pendingTask = null;
	private boolean active = false;
	private PeakDetector altitudeFilter = null;
	private PeakDetector pressureAltitudeFilter = null;
	/**
	 * Slot width in seconds, used for grid alignment, slot lookups and each slot's share of a
	 * sample.
	 */
	private final int slotLength;

	ActivityTracker(ActivityRecordingImpl recording, RecordingManager store) {
		super();
		this.lastSample = new SensorSnapshot();
		this.recording = recording;
		this.store = store;
		ActivityEngineCore.getStorageDb();
		this.pendingLocations = new Vector();
		this.slotLength = SlotResolution.TEN_SECONDS.getSeconds();
	}

	/**
	 * Marks every slot ready and settled so that flushSlots saves each non-empty one; with no
	 * slots it returns before flushing, so pending locations stay buffered.
	 */
	synchronized void markSlotsReady() {
		int slotsLength = slots.size();
		if (slotsLength == 0) {
			return;
		} else {
			for (Object slot : slots) {
				ActivityTracker.SlotRecord slotRecord = (SlotRecord) slot;
				slotRecord.ready = true;
				slotRecord.settled = true;
			}
			flushSlots();
			return;
		}
	}

	synchronized void flush() {
		flushCurrentLocations();
	}

	/**
	 * Calling this while already running does nothing and returns true.
	 */
	synchronized boolean start() {
		if (isRunning()) {
			return true;
		}

		this.lastAccepted = new SensorSnapshot();
		this.lastSample = new SensorSnapshot();
		loadRecentSlots();
		this.stationary = false;
		double startTimeUtcS = recording.getSummary().startTimeUtcS;
		double currentTimeS = System.currentTimeMillis() * 0.001;
		double elapsedS = currentTimeS - startTimeUtcS;
		double slotLength = 10.0;
		// Delays the first flush to the next slot boundary. Example: recording start 1000.0 s and
		// now 1023.4 s give elapsed 23.4, remainder 3.4, offset 6.6 and a 6600 ms delay, so
		// flushes land at 1030, 1040 and so on. An exact multiple waits a full 10 s rather than
		// zero.
		double offsetS = slotLength - elapsedS % slotLength;
		long startDelay = (long) (offsetS * 1000.0 + 0.5);
		// Both filters are recreated on each start, so their earlier state is discarded.
		altitudeFilter = new AltitudeFilter(this, 5.0, 5.0 * 10.0);
		pressureAltitudeFilter = new PressureAltitudeFilter(this, 2.0,10.0);
		timer = new Timer();
		flushTask = new FlushTask(this);
		timer.scheduleAtFixedRate(flushTask, startDelay, (long) slotPeriodMs);
		
		return true;
	}

	/**
	 * flushTask is nulled only after markSlotsReady, because flushSlots returns early once
	 * isRunning is false; nulling it first would skip the final save.
	 */
	synchronized void stop() {
		if (!isRunning())
			return;

		this.flushTask.cancel();
		this.timer.purge();

		this.timer.cancel();
		this.markSlotsReady();
		this.timer = null;
		this.flushTask = null;
	}

	boolean isRunning() {
		return flushTask != null;
	}

	void onResume() {
		start();
	}

	void onPause() {
		stop();
	}

	final synchronized void flushSlots() {
		if (!isRunning()) {
			return;
		}
		RecordingSegment segment = (RecordingSegment) recording.getCurrentSegment();
		long segmentId = 0L;
		if (segment != null) {
			segmentId = segment.getId();
		}
		if (segmentId > 0L) {
			drainPendingLocations(segmentId);
		}
		// Age-based settling needs more than two slots; otherwise latestSlotStart stays 0.0 and
		// only flags set elsewhere settle a slot.
		double latestSlotStart = 0.0;
		int slotsLength = slots.size();
		if (slotsLength > 2) {
			ActivityTracker.SlotRecord latestSlot = (ActivityTracker.SlotRecord) slots
					.get(slotsLength - 1);
			latestSlotStart = latestSlot.startTimeUtcS;
		}
		// Always examines the oldest slot and stops at the first one that is not both ready and
		// settled, so slots are saved in order and newer ones wait. A slot settles by age once its
		// start plus slotLength plus 18 s is before the newest slot's start. With the newest at
		// 1100 and a length of 10, a slot at 1070 gives 1098 and settles, but one at 1080 gives
		// 1108 and does not.
		for (int i = 0; i < slotsLength; ++i) {
			SlotRecord slot = (SlotRecord) slots.get(0);
			slot.settled = slot.settled
					|| (slot.startTimeUtcS + (double) slotLength + 18.0) < latestSlotStart;
			if (!slot.ready || !slot.settled)
				break;
			slots.remove(0);
			// Empty slots leave the list without being saved.
			if (slot.isEmpty())
				continue;
			store.saveSlot(segmentId, slot, slot.sequenceNumber);
		}
		// The split and the recording are saved on every run, even if no slot was written.
		if (segment != null) {
			store.saveSplit(segment);
		}
		store.saveRecording(recording);
	}

	private synchronized void flushCurrentLocations() {
		if (!isRunning()) {
			return;
		}
		RecordingSegment segment = (RecordingSegment) recording.getCurrentSegment();
		long segmentId = 0L;
		if (segment != null) {
			segmentId = segment.getId();
		}
		if (segmentId > 0L) {
			drainPendingLocations(segmentId);
		}
	}
	/**
	 * Copies and clears the buffer under its own monitor, then writes each point to the store in
	 * arrival order under the given segment id.
	 */
	private void drainPendingLocations(long segmentId) {
		Vector vector = pendingLocations;
		TrackPoint2[] array = new TrackPoint2[0];
		TrackPoint2[] locations;
		synchronized (vector) {
			locations = (TrackPoint2[]) pendingLocations.toArray(array);
			pendingLocations.clear();
		}
		for (TrackPoint2 tp : locations){
			store.addLocation(segmentId, tp);
		}
	}

	/**
	 * Reloads stored slots from at most 40 s ago, but not before the recording start, up to 60 s
	 * ahead, and appends each one to the slot list. The stored id becomes the sequence number
	 * later passed to saveSlot.
	 */
	private synchronized void loadRecentSlots() {
		int currentSlots = this.slots.size();
		if (currentSlots > 0) {
		}
		long currentTime = System.currentTimeMillis();
		long minTime = currentTime - 40000L;
		long segmentStartTime = (long) (this.recording
				.getSummary().startTimeUtcS * 1000.0);
		if (minTime < segmentStartTime) {
			minTime = segmentStartTime;
		}
		long maxTime = currentTime + 60000L;
		ActivityReader reader = ActivityEngineCore.getStorageDb().getRecords(minTime, maxTime, 1);
		while (reader.moveToNext()) {
			ActivityStats2 stats = reader.readCurrent();
			ActivityTracker.SlotRecord slot = new SlotRecord(stats);
			this.slots.add(slot);
		}
	}

	/**
	 * Integer division floors the elapsed time to a whole slot. With a 10 s length, start 1000.0 s
	 * and currentMs 1023400 give 23400 / 10000 = 2 and a slot start of 1020.0. A time less than
	 * one slot before the recording start truncates toward zero and gets 1000.0.
	 */
	private void initSlot(ActivityTracker.SlotRecord slot, long currentMs) {
		double startTimeUtcS = this.recording.getSummary().startTimeUtcS;
		long startUtcMs = (long) (1000.0 * startTimeUtcS);
		long bucketSize = (long) (1000 * this.slotLength);
		// align to the slot grid that starts at the recording start
		slot.startTimeUtcS = startTimeUtcS + (currentMs - startUtcMs) / bucketSize * this.slotLength;
		slot.offsetFromGmtS = ActivityEngineCore.getTimeZoneOffset() / 1000;
	}

	/**
	 * Scans the oldest-first list. A time inside a slot's window returns that slot, a time before
	 * a slot's start inserts a new grid-aligned slot at that position, and a time past every slot
	 * appends one, so the result is never null and the order is kept.
	 */
	private SlotRecord slotAt(long currentMs) {
		Object slot;
		long slotStartUtcMs;
		for (int i = 0; i < slots.size(); i++) {
			slot = slots.get(i);
			slotStartUtcMs = (long) (((SlotRecord) slot).startTimeUtcS * 1000.0);
			if (currentMs < slotStartUtcMs) {
				slot = new SlotRecord();
				initSlot((SlotRecord) slot, currentMs);
				slots.add(i, slot);
				return (SlotRecord) slot;
			} else if (currentMs < slotStartUtcMs + (long) (slotLength * 1000))
				return (SlotRecord) slot;
		}

		slot = new SlotRecord();
		initSlot((SlotRecord) slot, currentMs);
		slots.add(slot);
		return (SlotRecord) slot;
	}

	private SlotRecord[] slotsInRange(long startUtcMs, int duration) {
		SlotRecord[] result = null;
		SlotRecord firstSlot = slotAt(startUtcMs);
		long endUtcMs = startUtcMs + (long) duration;
		if (endUtcMs < (firstSlot.startTimeUtcS + (double) this.slotLength)) {
			// needed = 1
			result = new SlotRecord[] { firstSlot };
		} else if (endUtcMs < (firstSlot.startTimeUtcS + (double) (this.slotLength * 2))) {
			// needed = 2
			SlotRecord lastSlot = this.slotAt(endUtcMs);
			result = new SlotRecord[] { firstSlot, lastSlot };
		} else {
			// needed > 2
			SlotRecord lastSlot = this.slotAt(endUtcMs);
			// Counts whole slots between the two starts inclusively, so starts 1020 and 1040 with
			// length 10 give 3. Intermediate slots are fetched by stepping the start time one slot
			// length per index, which creates any that are missing.
			int slotsNeeded = (int) (lastSlot.startTimeUtcS - firstSlot.startTimeUtcS)
					/ slotLength + 1;
			result = new SlotRecord[slotsNeeded];
			result[0] = firstSlot;
			result[slotsNeeded - 1] = lastSlot;
			for (int i = 1; i < slotsNeeded - 1; ++i) {
				SlotRecord arrSlot = this.slotAt(startUtcMs + (long) (this.slotLength * i)
						* 1000);
				result[i] = arrSlot;
			}
		}
		return result;
	}

	/**
	 * Anchors the raw step clock. clockOffset becomes the snapshot's lon in ms minus getCalories()
	 * / 1000 * 10, with the integer division done first; rawClockBase becomes the raw
	 * getDistance() reading.
	 */
	private void initClock(SensorSnapshot snapshot) {
		if (snapshot.kind != 2) {
		}
		if (snapshot.lon == 0.0) {
		}
		long snapshotTime = (long) (1000.0 * snapshot.lon)
				- snapshot.cuSample.getCalories() / 1000 * 10L;
		long rawClock = snapshot.cuSample.getDistance();
		this.clockOffset = snapshotTime;
		this.rawClockBase = rawClock;
	}

	private void resetClock() {
		this.clockOffset = 0L;
		this.rawClockBase = 0L;
	}

	/**
	 * Maps a raw reading to epoch ms relative to rawClockBase. A reading below the base is taken
	 * as a wrap of a 2^31 counter, so base 2147483000 and raw 600 give 1248 ms past clockOffset.
	 */
	private long unwrapClock(long rawClock) {
		if (this.clockOffset == 0L) {

		}
		long result;
		if (rawClock < this.rawClockBase) {
			// the raw clock wrapped around
			result = 2147483648L + rawClock - this.rawClockBase
					+ this.clockOffset;
		} else {
			if (rawClock > this.maxRawClock) {
				this.maxRawClock = rawClock;
			}
			result = rawClock - this.rawClockBase + this.clockOffset;
		}
		return result;
	}

	/**
	 * An altitude-filter hit sets bit 30 of startMins and a pressure-filter hit sets bit 31; the
	 * pressure filter is skipped when barAlt is negative infinity. The point is buffered for the
	 * next flush. The slot found at getAltitudeBaro scaled to ms keeps the latest altitude and
	 * pressure altitude.
	 */
	synchronized void addLocation(LocationSample sample) {
		double currentBarSteps = (double) sample.barSteps / 100.0;
		if (altitudeFilter != null && altitudeFilter.update(sample)) {
			sample.startMins |= 0x40000000;
		}
		if (pressureAltitudeFilter != null){
			if (sample.fix.barAlt != Double.NEGATIVE_INFINITY ){
				if (pressureAltitudeFilter.update(sample)){
					sample.startMins |= 0x80000000;
				}
			}
		}
		TrackPoint2 currentLocation = new TrackPoint2();
		currentLocation
				.setAll(0L, 
						(long)(sample.getAltitudeBaro() / .001),
						sample.getLat(), sample.getLon(),
						(int)sample.getAlt(), sample.fix.barAlt,
						0.0, currentBarSteps,
						sample.startMins, 
						sample.stopMins, 
						sample.satellites / 100.0,
						sample.mode / 1000.0, sample.getSpeedRaw());
		Vector vector = pendingLocations;
		synchronized (vector) {
			pendingLocations.add(currentLocation);
		}
		new ActivityLocation(
				sample.getAltitudeBaro(),
				sample.getLat(), 
				sample.getLon(),
				(int)sample.getAlt(),
				sample.fix.getBarAlt(),
				sample.getBarAlt(),
				sample.getSatellites(),
				0.0,
				sample.getTimestamp(), 
				sample.getStopMins(), 
				sample.getSpeedRaw());
		SlotRecord slot = slotAt((long) (sample.altitudeBaro * 1000.0));
		if (slot != null) {
			slot.altitudeM = (int) sample.getAlt();
			slot.pressureAltitudeM = sample.fix.barAlt;
		}
	}

	/**
	 * A kind 2 snapshot carries its own start (lon) and duration (getCalories() * 1e-6 s); other
	 * kinds span from lastSample.lon to their own lon. The time range, widened by 5 s for kind 2,
	 * selects the slots, and the loop hands each slot a fraction of the distance, calories and
	 * time.
	 */
	synchronized void addSample(SensorSnapshot snapshot) {
		if (!isRunning())
			return;

		boolean isDistanceUpdate = snapshot.kind == 2;
		boolean useForCalories = snapshot.alt != 0.0
				|| snapshot.calories != 0;
		if (!isDistanceUpdate && !useForCalories)
			return;

		double startTime;
		double duration;
		if (snapshot.kind == 2) {
			startTime = snapshot.lon;
			duration = snapshot.cuSample.getCalories() * 1.0E-006;
		} else {
			if (this.lastSample.lon == 0.0) {
			}

			startTime = this.lastSample.lon;
			duration = snapshot.lon - this.lastSample.lon;
			// A span with under 0.1 distance per second collapses to 1 ms ending at the snapshot.
			// Last at 100.0, now 110.0 and distance 0.5 give 0.05, so the sample is placed at
			// 109.999 for 0.001 s.
			if (snapshot.alt / duration < 0.1) {
				duration = 0.001;
				startTime = snapshot.lon - duration;
			}
		}

		double endTime = startTime + duration;
		double distance = snapshot.alt;
		double calories = snapshot.calories;
		double activeTime = isDistanceUpdate ? duration
				: 0.0;
		int rangeMs = (isDistanceUpdate ? 5000 : 0)
				+ (int) (1000.0 * duration);
		SlotRecord[] touchedSlots = slotsInRange((long) (1000.0 * startTime),
				rangeMs);
		int touchedSlotCount = touchedSlots.length;
		if (touchedSlotCount > 2) {
			if (isDistanceUpdate) {
			}
		}

		double remainingFraction = 1.0;
		ActivityTracker.SlotRecord lastUpdatedSlot = null;
		boolean hasSteps = isDistanceUpdate;
		// loop through the touched slots
		for (int i = 0; i < touchedSlotCount; ++i) {
			// A ready slot, or any slot when the sample has no distance or calories, takes only a
			// kind 2 update, and only while it is not settled.
			if (touchedSlots[i].ready || !useForCalories) {
				if (touchedSlots[i].settled)
					continue;
				if (!isDistanceUpdate)
					continue;
			}
			double fraction = remainingFraction;
			// the first time through, just account for distance time
			if (i == 0 && isDistanceUpdate) {
				double slotStartTime = touchedSlots[i].startTimeUtcS;
				double slotEndTime = slotStartTime + (double) ActivityTracker.this.slotLength;
				double startOffset = slotStartTime
						+ touchedSlots[i].startOffsetS;
				if (startTime < startOffset) {
					startTime = startOffset;
					endTime = startTime + duration;
				}
				if (slotEndTime < endTime) {
					endTime = slotEndTime;
				}
				if (slotStartTime > startTime) {
					startTime = slotStartTime;
				}
				double timeInSlot = endTime - startTime;
				if (timeInSlot < 0.0) {
					timeInSlot = 0.0;
				}
				fraction = timeInSlot / duration;
				if (0.99 < fraction && fraction < 1.01) {
					fraction = 1.0;
				}
			} else if (isDistanceUpdate) {
				double slotThreshold = (double) slotLength
						- touchedSlots[i].startOffsetS;
				if (!SensorRegistry.isEnabled()
						&& fraction * duration > slotThreshold) {
					fraction = remainingFraction;
				} else {
					fraction = remainingFraction;
				}
			} else {
				double slotStartTime = touchedSlots[i].startTimeUtcS;
				double slotEndTime = slotStartTime + (double) ActivityTracker.this.slotLength;
				double timeInSlot = endTime - slotEndTime;
				if (timeInSlot < 0.0) {
					timeInSlot = 0.0;
				}
				fraction -= timeInSlot / duration;
			}
			remainingFraction -= fraction;
			if (fraction > 0.0) {
				touchedSlots[i].distanceM += distance * fraction;
				touchedSlots[i].calories = (int) (touchedSlots[i].calories + calories
						* fraction);
				touchedSlots[i].activeTimeS += activeTime * fraction;
				// Only the first slot that receives a share of a kind 2 update gets its step.
				if (hasSteps) {
					++touchedSlots[i].stepCount;
					hasSteps = false;
				}
				if (isDistanceUpdate) {
					touchedSlots[i].startOffsetS += activeTime * fraction;
				}
				if (useForCalories) {
					touchedSlots[i].movingTimeS += duration * fraction;
				}
				lastUpdatedSlot = touchedSlots[i];
			}
		}

		// Slots older than the last one updated are settled by kind 2 updates and made ready by
		// updates with distance or calories. This closes them to later data and lets flushSlots
		// save them.
		if (lastUpdatedSlot != null) {
			Iterator it = this.slots.iterator();
			while (it.hasNext()) {
				SlotRecord slot = (SlotRecord) it.next();
				if (slot == lastUpdatedSlot) {
					break;
				}
				if (isDistanceUpdate) {
					slot.settled = true;
				}
				if (!useForCalories)
					continue;
				slot.ready = true;
			}

			lastUpdatedSlot.speedMetersPerSec = snapshot.lat;
			this.lastAccepted = snapshot;
		}
	}

	private synchronized void forwardEvent(StepData cuSample) {
		if (!isRunning()) {
			return;
		}

		this.recording.onStepSample(cuSample);
	}

	@Override
	public synchronized void consume(SensorSnapshot snapshot) {
		if (snapshot.locationSample != null) {
		}
		// The recording sees every snapshot, running or not, before any local handling.
		this.recording.onMotionSample(snapshot);
		switch (snapshot.kind) {
		case 1:
			// Clearing the clock makes the next kind 2 snapshot re-anchor it through initClock.
			if (snapshot.tag == 0) {
				resetClock();
			}
			break;
		case 2:
			if (this.clockOffset == 0L) {
				initClock(snapshot);
			}
			// lon is overwritten with the unwrapped clock in seconds before addSample reads it as
			// the start time.
			snapshot.lon = 0.001 * unwrapClock(snapshot.cuSample
					.getDistance());
			forwardEvent(snapshot.cuSample);
			break;
		case 3:
			if (snapshot.locationSample != null) {
			}
			addLocation(snapshot.locationSample);
			break;
		default:
			break;
		}

		addSample(snapshot);

		// Auto-pause, or a location with bit 8 set in startMins and bit 1 clear in stopMins,
		// clears lastSample.lon so the next span is not measured from the old time. Otherwise the
		// stationary flag is updated and the snapshot is kept if usable.
		if (this.recording.getState() == ActivityRecordState.AUTO_PAUSED) {
			this.lastSample.lon = 0.0;
		} else if (snapshot.kind == 3
				&& snapshot.locationSample != null
				&& (snapshot.locationSample.startMins & 256) != 0
				&& (snapshot.locationSample.stopMins & 2) == 0) {
			this.lastSample.lon = 0.0;
		} else {
			if (snapshot.kind == 2 && snapshot.alt == 0.0) {
				this.stationary = true;
			}
			if (snapshot.alt != 0.0) {
				this.stationary = false;
			}
			if (this.lastSample.lon == 0.0) {
				this.stationary = false;
			}
			if (isSampleUsable(snapshot)) {
				this.lastSample = snapshot;
			}
		}
	}

	/**
	 * Kind 2 snapshots never become lastSample; other kinds are kept when they carry distance or
	 * calories, or when not stationary.
	 */
	private boolean isSampleUsable(SensorSnapshot snapshot) {

		return (snapshot.kind != 2)
		&& (snapshot.alt != 0.0 || snapshot.calories != 0 || !this.stationary);
	}

	public synchronized void resetFilters() {
		if (altitudeFilter != null) {
			altitudeFilter.reset();
		}
		if (pressureAltitudeFilter != null) {
			pressureAltitudeFilter.reset();
		}
	}

	/**
	 * startOffsetS is the active time already packed into the slot. ready closes the slot to data
	 * without a kind 2 update, and settled closes it to all data. sequenceNumber is the stored id,
	 * which stays 0 for slots created here.
	 */
	private class SlotRecord extends ActivityRecordingSlot {
		double startOffsetS;
		double movingTimeS;
		boolean settled;
		boolean ready;
		long sequenceNumber;

		SlotRecord() {
			this.ready = false;
			this.settled = false;
		}

		/**
		 * Builds a slot from a stored record: kilocalories × 1000 become an int, milliseconds
		 * become seconds, and average cadence is steps × 6. startOffsetS starts at the stored
		 * active time, so new kind 2 time is packed after it.
		 */
		SlotRecord(ActivityStats2 activityStats) {
			super();
			if (activityStats.stepRecordType != 1) {
			}
			this.slotResolution = SlotResolution.TEN_SECONDS;
			this.stepCount = activityStats.steps;
			this.distanceM = activityStats.distanceMeters;
			this.altitudeM = activityStats.altitudeMeters;
			this.pressureAltitudeM = activityStats.pressureAltitudeMeters;
			this.calories = (int) (activityStats.kiloCalories * 1000.0);
			this.activeTimeS = 0.001 * activityStats.activeTimeMs;
			this.isAerobic = activityStats.isAerobic;
			this.startTimeUtcS = 0.001 * activityStats.startTimeUtcMs;
			this.offsetFromGmtS = (int) (0.001 * activityStats.offsetFromGmtMs);
			this.averageCadence = activityStats.steps * 6;
			this.speedMetersPerSec = activityStats.speedMPS;
			this.ready = false;
			this.settled = false;
			this.startOffsetS = this.activeTimeS;
			this.sequenceNumber = activityStats.id;
		}

		/**
		 * A NaN distance, active time or speed counts as absent, because each test is written as
		 * !(x > 0.0).
		 */
		boolean isEmpty() {
			return this.stepCount <= 0
					&& !(this.distanceM > 0.0)
					&& this.calories <= 0
					&& !(this.activeTimeS > 0.0)
					&& !(this.speedMetersPerSec > 0.0)
					&& !this.isAerobic;
		}
	}

}
