/*
 * Turns each detected step and its period into distance and calorie increments. It does this by
 * finding the first bin whose limit the period reaches, and it files the steps into a ring of 20
 * one-minute slots. addSample, absoluteSlot and isInWindow first call rollIfDue, which closes the
 * open slot once more than 60 seconds have passed and the slot holds steps. Closing a slot copies
 * in the growth of the running totals since the previous close and, while recording, advances a
 * three-state bout tracker whose steps collect in streakSteps. The recording flag gates totals,
 * slot values and the tracker, binning gates the histogram, and the listener hears every step
 * either way.
 */
package unnamed;

import com.telnonex.support.Logger;

/**
 * Accumulates step, distance and calorie totals for every detected step and
 * keeps a ring of per-minute slots with the same values.
 */
public class ActivityLog {

    private static final Logger log = Logger.getLogger(ActivityLog.class);

    /**
     * Position of the open slot in the ring, 0 to 19; slotBase grows by 20 on each wrap, so
     * slotBase + slotIndex is the absolute slot number.
     */
    private int slotIndex;
    public int sampleCount;
    private int slotBase;
    /**
     * The snapshot fields hold the totals as of the last slot close; the open slot's share is the
     * total minus its snapshot.
     */
    public int snapshotDistance;
    public int totalDistance;
    private int snapshotCalories;
    public int totalCalories;
    private long snapshotTime;
    public long elapsedMillis;
    /**
     * Steps counted during a bout, plus the steps of the ten slots that started it.
     */
    private int streakSteps;
    private int pendingSteps;
    /**
     * Bout state: 0 idle, 1 counting busy slots in stateCount and pendingSteps, 2 in a bout, where
     * misses counts quiet slots.
     */
    private int state;
    private int stateCount;
    private int misses;
    private boolean recording;
    private boolean binning;
    private final Pedometer listener;
    private final Slot2[] slots;
    /**
     * resetAll seeds only the first binTable.length entries; the rest keep zero fields.
     */
    final Bin[] bins;

    /** Seed values per bin: { limit, distance, calories }. */
    private final int[][] binTable = {
        {667, 71, 41},   {594, 79, 42},   {550, 89, 45},   {492, 96, 58},
        {451, 107, 81},  {429, 117, 90},  {411, 132, 103}, {0, 143, 113}
    };

    /** Step counts per bin. */
    private final int[] binHits = new int[32];

    public ActivityLog(Pedometer listener) {
        this.listener = listener;
        slots = new Slot2[20];
        for (int i = 0; i < 20; ++i) {
            slots[i] = new Slot2();
        }
        bins = new Bin[32];
        for (int i = 0; i < 32; ++i) {
            bins[i] = new Bin();
        }
    }

    public void clearBins() {
        for (int i = 0; i < 32; ++i) {
            binHits[i] = 0;
        }
    }

    /** Returns { binLimit, binCount } for the i-th bin. */
    public int[] getBinStats(int index) {
        // binHits only grows while binning is on, and clearBins zeroes it without touching the
        // limits.
        return new int[] { bins[index].limit, binHits[index] };
    }

    /** Resets every counter and reseeds the bins. */
    public void resetAll() {
        slotIndex = 0;
        sampleCount = 0;
        slotBase = 0;
        snapshotDistance = 0;
        totalDistance = 0;
        snapshotCalories = 0;
        totalCalories = 0;
        snapshotTime = 0;
        elapsedMillis = 0;
        streakSteps = 0;
        pendingSteps = 0;
        state = 0;
        stateCount = 0;
        misses = 0;
        // Only as many bins as binTable has rows are reseeded; slots keep their stored values and
        // start times.
        for (int i = 0; i < binTable.length; ++i) {
            int[] seed = binTable[i];
            bins[i].limit = seed[0];
            bins[i].distance = seed[1];
            bins[i].calories = seed[2];
        }
        clearBins();
    }

    /**
     * Records a single detected step. Adds the matched bin's distance/calories
     * values to the totals, updates the histogram, and forwards the event to
     * the listener.
     */
    void addSample(int oddStep, int period) {
        // Rolling first keeps a step that arrives after the open minute has expired out of that
        // slot once it holds steps.
        rollIfDue();
        int distance = 0;
        int calories = 0;
        Bin bin = bins[0];
        int last = binHits.length - 1;
        for (int idx = 0; idx < binHits.length; ++idx) {
            // The first bin whose limit times 1000 is at or below period wins. For example, period
            // 500000 passes 667000, 594000 and 550000 and lands in the 492 bin, giving distance 96
            // and calories 58. Bin 7 has limit 0, so it matches any non-negative period.
            if (period >= bin.limit * 1000 || idx == last) {
                distance = bin.distance;
                calories = bin.calories;
                if (recording) {
                    totalDistance += distance;
                    totalCalories += calories;
                }
                if (binning) {
                    binHits[idx]++;
                }
                break;
            }
            int next = idx + 1;
            if (next < bins.length) {
                bin = bins[next];
            }
        }
        // The listener is told of every step with the matched bin's values, whether or not
        // recording is on.
        listener.emitSegment(distance, calories, period, oddStep);
        if (recording) {
            slots[slotIndex].steps++;
            sampleCount++;
            // Bout steps go straight to streakSteps; steps of a qualifying run wait in
            // pendingSteps until updateState promotes them.
            if (state == 2) {
                streakSteps++;
            }
            elapsedMillis += (long) period;
        }
    }

    /** Advances the bout state machine when a minute slot is closed. */
    private void updateState() {
        // Runs from rollSlot before the slot's values are stored, judging the just-finished minute
        // by its step count; over 60 steps makes it busy.
        switch (state) {
        case 0:
            if (slots[slotIndex].steps > 60) {
                pendingSteps = slots[slotIndex].steps;
                stateCount = 1;
                state = 1;
            }
            break;
        case 1:
            if (slots[slotIndex].steps > 60) {
                pendingSteps += slots[slotIndex].steps;
                stateCount++;
                // Ten busy closed slots in a row start a bout and move their steps into
                // streakSteps at once, e.g. ten slots of 80 steps add 800.
                if (stateCount == 10) {
                    streakSteps += pendingSteps;
                    pendingSteps = 0;
                    stateCount = 0;
                    state = 2;
                }
            } else {
                pendingSteps = 0;
                stateCount = 0;
                state = 0;
            }
            break;
        case 2:
            // Every slot closed during a bout is flagged, including the one that ends it.
            slots[slotIndex].closed = true;
            if (slots[slotIndex].steps == 0) {
                misses = 0;
                state = 0;
                pendingSteps = 0;
            } else if (slots[slotIndex].steps <= 60) {
                // The third quiet slot (1 to 60 steps) in a row ends the bout; a busy slot resets
                // the count.
                ++misses;
                if (misses > 2) {
                    misses = 0;
                    state = 0;
                }
            } else {
                misses = 0;
            }
            break;
        }
    }

    void onEpoch(int periodMs) {
        return;
    }

    /** Current wall-clock timestamp truncated to the minute boundary. */
    private long currentMinute() {
        long now = System.currentTimeMillis();
        // Truncates to the minute, e.g. 125000 becomes 120000.
        return now - (now % 60000L);
    }

    int getSteps(int absoluteIndex) {
        // Maps an absolute slot number into the ring by subtracting 20 until below 20, e.g. 47
        // reads slot 7. The same mapping is used by the other per-slot getters, and numbers older
        // than the window alias newer slots, which isInWindow checks.
        while (absoluteIndex >= 20) {
            absoluteIndex -= 20;
        }
        return slots[absoluteIndex].steps;
    }

    int getDistance(int absoluteIndex) {
        while (absoluteIndex >= 20) {
            absoluteIndex -= 20;
        }
        if (absoluteIndex == slotIndex) {
            // The open slot reports distance since the last roll rounded half up to tens, as it will
            // read once closed; for example, 123 gives 120.
            return (totalDistance - snapshotDistance + 5) / 10 * 10;
        }
        // Closed slots store distance in tens, so a stored 12 reads as 120.
        return slots[absoluteIndex].distance * 10;
    }

    int getDuration(int absoluteIndex) {
        while (absoluteIndex >= 20) {
            absoluteIndex -= 20;
        }
        if (absoluteIndex == slotIndex) {
            // Time since the last close, rounded to whole seconds, e.g. 1500 gives 2.
            return (int) ((elapsedMillis - snapshotTime + 500L) / 1000L);
        }
        // For a closed slot, durationSeconds holds its duration in whole seconds, written by
        // rollSlot.
        return slots[absoluteIndex].durationSeconds;
    }

    int getCalories(int absoluteIndex) {
        while (absoluteIndex >= 20) {
            absoluteIndex -= 20;
        }
        if (absoluteIndex == slotIndex) {
            return totalCalories - snapshotCalories;
        }
        return slots[absoluteIndex].calories;
    }

    long getStartTime(int absoluteIndex) {
        while (absoluteIndex >= 20) {
            absoluteIndex -= 20;
        }
        return slots[absoluteIndex].startTime;
    }

    boolean isClosed(int absoluteIndex) {
        while (absoluteIndex >= 20) {
            absoluteIndex -= 20;
        }
        if (absoluteIndex == slotIndex) {
            // The open slot counts as closed while a bout runs, since updateState flags it when it
            // closes.
            return state == 2;
        }
        return slots[absoluteIndex].closed;
    }

    int absoluteSlot() {
        // Rolling first keeps the number current when no step has arrived for over a minute.
        rollIfDue();
        return slotIndex + slotBase;
    }

    boolean isInWindow(int absIndex) {
        rollIfDue();
        int current = slotBase + slotIndex;
        // Accepts the last 20 absolute slots, e.g. with current 45 it accepts 26 through 45.
        return absIndex > current - 20 && absIndex <= current;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    int getStreakSteps() {
        return streakSteps;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    public int getElapsedSeconds() {
        // Rounds to whole thousands, half up.
        return (int) ((elapsedMillis + 500L) / 1000L);
    }

    /**
     * Bit 1 clears steps and bout state, 2 distance, 4 calories, 8 the slot ring and 16 duration.
     */
    public void resetPartial(int mask) {
        if ((mask & 1) != 0) {
            sampleCount = 0;
            // Only the open slot's steps are cleared; closed slots keep theirs.
            slots[slotIndex].steps = 0;
            slots[slotIndex].closed = false;
            streakSteps = 0;
            pendingSteps = 0;
            state = 0;
            stateCount = 0;
            misses = 0;
        }
        if ((mask & 2) != 0) {
            snapshotDistance = 0;
            totalDistance = 0;
        }
        if ((mask & 4) != 0) {
            snapshotCalories = 0;
            totalCalories = 0;
        }
        if ((mask & 8) != 0) {
            // Restarts absolute numbering at 0 and clears only slot 0; other slots keep their
            // values until rollSlot reaches them.
            slotIndex = 0;
            slotBase = 0;
            slots[0].steps = 0;
            slots[0].distance = 0;
            slots[0].durationSeconds = 0;
            slots[0].calories = 0;
            slots[0].closed = false;
            slots[0].startTime = currentMinute();
        }
        if ((mask & 16) != 0) {
            snapshotTime = 0;
            elapsedMillis = 0;
        }
    }

    void setRecording(boolean recording) {
        this.recording = recording;
    }

    void setBinning(boolean binning) {
        this.binning = binning;
    }

    private void rollIfDue() {
        // At most one slot rolls per call; an empty slot is not closed but restamped to the
        // current minute, so idle minutes use no ring space.
        if (System.currentTimeMillis() - slots[slotIndex].startTime > 60000L) {
            if (slots[slotIndex].steps > 0) {
                rollSlot();
            } else {
                slots[slotIndex].startTime = currentMinute();
            }
        }
    }

    private void rollSlot() {
        // Without recording, the slot keeps the values it held and the bout state does not
        // advance.
        if (recording) {
            updateState();
            // Distance is stored in tens, rounded half up, e.g. 123 becomes 12; the snapshots then
            // restart the next slot's share from zero.
            slots[slotIndex].distance = (totalDistance - snapshotDistance + 5) / 10;
            slots[slotIndex].durationSeconds = (int) ((elapsedMillis - snapshotTime + 500L) / 1000L);
            slots[slotIndex].calories = totalCalories - snapshotCalories;
            snapshotDistance = totalDistance;
            snapshotTime = elapsedMillis;
            snapshotCalories = totalCalories;
        }
        // Wrapping past 19 moves slotBase up by 20, so absolute numbers keep rising.
        slotIndex++;
        if (slotIndex >= 20) {
            slotIndex = 0;
            slotBase += 20;
        }
        slots[slotIndex].steps = 0;
        slots[slotIndex].distance = 0;
        slots[slotIndex].durationSeconds = 0;
        slots[slotIndex].calories = 0;
        slots[slotIndex].closed = false;
        slots[slotIndex].startTime = currentMinute();
    }

    class Bin {
        int limit;
        int distance;
        int calories;
    }

    class Slot2 {
        int steps;
        long startTime;
        boolean closed;
        int distance;
        int durationSeconds;
        int calories;
    }
}
