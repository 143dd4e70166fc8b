/*
 * Archives step activity from the activity engine core into a storage database and reads it back
 * as time slots. enableMonitoring schedules an ArchiveTask on a static timer to run every five
 * minutes. Each run calls writeSlots, which turns each finished, non-empty core slot into an
 * ActivityStats2 record whose generator id is archiveStartMs. disableMonitoring cancels the task
 * and flushes every slot, including the current one. getActivitySlots queries the archive for a
 * time range and uses SlotBuilder to merge the archived intervals into larger slots.
 */
package com.telnonex.activityengine;

import com.telnonex.mxae.ActivityMonitor;
import com.telnonex.mxae.ActivitySummary;
import com.telnonex.mxae.Slot;
import com.telnonex.mxae.SlotResolution;
import com.telnonex.support.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActivityReader;
import unnamed.ActivityStats2;
import unnamed.DeviceApi;
import unnamed.StepData;
import unnamed.StepDataListener;

public final class ActivityMonitorImpl
implements ActivityMonitor, StepDataListener {

    private static final Logger log = Logger
            .getLogger(ActivityMonitorImpl.class);

    /**
     * One timer thread shared by every ArchiveTask, so writeSlots can run on it while other
     * threads call flushArchive; that is why the archive methods are synchronized.
     */
    private static final Timer timer = new Timer();

    private static ActivityMonitorImpl instance = null;

    private final CoreWrapper core;

    private DeviceApi archiveStore = null;

    private long archiveStartMs = 0L;

    /**
     * Static and non-null exactly while archiving is active; isArchiving, and therefore
     * isMonitoring and writeSlots, test this field.
     */
    private static TimerTask archiveTask = null;

    /**
     * Index of the next core slot that writeSlots will archive; it stays -1 until startArchive
     * reads the current slot from the core.
     */
    private int nextSlotIndex = -1;
    /**
     * The first record written after a start or a flush goes through insertFirstStat; later
     * records use insertStat.
     */
    private boolean firstWrite = true;

    private ActivityMonitorImpl(final CoreWrapper core) {
        this.core = core;
    }

    static synchronized ActivityMonitorImpl getInstance() {
        if (instance == null) {
            instance = new ActivityMonitorImpl(CoreWrapper.getSingleton());
        }
        return instance;
    }

    @Override
    public void enableMonitoring() {
        startArchive();
        core.enableStorage();
        core.addStepListener(this);
        ActivityEngineCore.startListening();
    }

    @Override
    public void disableMonitoring() {
        stopArchive();
        core.removeStepListener(this);
        core.disableStorage();
        ActivityEngineCore.stopListeningIfIdle();
    }

    @Override
    public boolean isMonitoring() {
        // Reflects only whether the archive task is scheduled, not whether this object is
        // registered as a step listener.
        return isArchiving();
    }

    @Override
    public synchronized void resetActivityMonitor() {

        core.resetCumulativeActivity();

        // Read before disableMonitoring runs, because isArchiving returns false once stopArchive
        // has cleared the task.
        boolean wasMonitoring = isArchiving();

        /*
         * Disabling activity monitoring causes the archiving timer to stop,
         * which calls writeSlots, which writes whatever is currently in the
         * activity engine core to the activity database
         */

        disableMonitoring();

        // The store may still be null if monitoring was never enabled, so it is looked up here
        // before records are deleted.
        if (archiveStore == null) {
            archiveStore = ActivityEngineCore.getStorageDb();
        }
        if (archiveStore != null) {
            archiveStore.deleteRecordsOfType(0);
            archiveStore.deleteRecordsOfType(2);
        }
        ActivityEngineCore.getRecordingStore().reset();

        // Re-enabling starts a new archive task, which takes a new archiveStartMs and restarts
        // from the core's current slot.
        if (wasMonitoring) {
            enableMonitoring();
        }
    }

    @Override
    public int getStartTimeUtcSecs() {
        // Converts milliseconds to whole seconds, dropping the fraction.
        return (int)(core.getCumulativeStartTime() / 1000);
    }

    @Override
    public ActivitySummary getActivitySummary() {

        // archiveStartMs is the generator id given to archived records, so it selects which
        // records the summary covers.
        return ActivityEngineCore.getRecordingStore().getCumulativeSummary(
                archiveStartMs);

    }

    @Override
    public ActivitySummary getDayActivitySummary() {

        return ActivityEngineCore.getRecordingStore().getTodaySummary(
                archiveStartMs);

    }

    /**
     * Walks the cursor in time order and sums the records into back-to-back slices. The first
     * slice begins at startUtcMs.
     */
    class SlotBuilder
    {
        /**
         * Length of one output slot in milliseconds.
         */
        final long  sliceMs;
        final long  startUtcMs;
        final int   slotCount;
        /**
         * Number of archive intervals a complete slot should contain; any other count clears the
         * slot's isAerobic flag.
         */
        final int   expectedCount;

        final ActivityReader	cursor;

        int		slotsEmitted;
        /**
         * The window is [sliceStartMs, sliceEndMs). Both ends start at startUtcMs, so the first
         * nextSlot call moves the window to startUtcMs through startUtcMs + sliceMs.
         */
        long	sliceStartMs;
        long	sliceEndMs;
        boolean	cursorHasData;

        SlotBuilder(final int sliceSeconds, final int startUtcSecs,
                    final int slotCount, final int expectedCount,
                    final ActivityReader cursor)
        {
            // The cast to long comes before the multiply; an int product such as 3,000,000 × 1000
            // would exceed Integer.MAX_VALUE.
            sliceMs       = (long) sliceSeconds * 1000;
            startUtcMs    = (long) startUtcSecs * 1000;
            this.slotCount     = slotCount;
            this.expectedCount = expectedCount;
            this.cursor        = cursor;
            slotsEmitted  = 0;
            sliceStartMs  = startUtcMs;
            sliceEndMs    = startUtcMs;
            cursorHasData = false;
            if (cursor != null) {
                cursorHasData = cursor.moveToFirst();
            }
        }

        /**
         * Returns one slot per call until slotCount slots have been produced, then returns null.
         * Slots with no records are still returned, with zero values.
         */
        Slot nextSlot()
        {
            int actualCount = 0;
            Slot  slot = null;

            if (slotsEmitted < slotCount) {
                sliceStartMs = sliceEndMs;
                sliceEndMs   = sliceStartMs + sliceMs;
                slot = new Slot();
                slot.stepCount   = 0;
                slot.distanceM   = 0.;
                slot.isAerobic   = true;
                slot.activeTimeS = 0.;
                slot.calories    = 0;
                slot.startTimeUtcS
                = (double) sliceStartMs * 0.001;
                if (cursorHasData) {
                    // A negative peek time counts as no more data.
                    cursorHasData = (cursor.peekTime() >= 0);
                }
                if (cursorHasData) {
                    boolean		inSlice  = true;
                    final ActivityStats2	interval = new ActivityStats2();
                    while (   cursorHasData
                              &&   inSlice) {
                        cursor.fillActivity(interval);
                        // A record that starts at or after sliceEndMs ends the loop without
                        // advancing the cursor, so the next slice reads that record again.
                        inSlice = (   (interval.startTimeUtcMs >= sliceStartMs)
                                      && (interval.startTimeUtcMs <  sliceEndMs));
                        if (inSlice) {
                            actualCount++;
                            slot.stepCount += interval.steps;
                            slot.distanceM += interval.distanceMeters;
                            slot.isAerobic = slot.isAerobic && interval.isAerobic;
                            slot.activeTimeS += interval.activeTimeMs * 0.001;
                            // Calories are stored in thousandths of a kilocalorie, truncated at
                            // each step; an interval of 0.25 kcal adds 250.
                            slot.calories = (int) (slot.calories + interval.kiloCalories * 1000.);
                            cursorHasData = cursor.moveToNext();
                        }
                    }
                }
                // With 300-second archive intervals and 900-second slots, expectedCount is 3. A
                // slot that gathers only 2 records is marked non-aerobic.
                if (actualCount != expectedCount) {
                    slot.isAerobic = false;
                }
            }
            slotsEmitted++;
            return slot;
        }
    }

    /*
     * Slots can only be derived from the archive if the slot size is a
     * multiple of the archive interval size. In that case the archived
     * intervals that fall into the requested time range are accumulated
     * into the larger slots. A slot that does not contain the expected
     * number of archive intervals is marked as not "aerobic".
     */
    @Override
    public Slot[] getActivitySlots(final SlotResolution type,
                                   final int startUtcSecs, final int slotCount)
    {
        final int archiveStartUtcSecs  = startUtcSecs;
        // End of the queried range in seconds: the start plus slotCount whole slots.
        final int archiveEndUtcSecs    = startUtcSecs + slotCount * type.getSeconds();

        final int archiveTypeSlotSecs
        = ActivityStats2.intervalMsForType(0) / 1000;

        final int slotSecs         = type.getSeconds();
        final int slotsRequested   = slotCount;
        final int nowUtcSecs       = (int)(System.currentTimeMillis() / 1000);
        final int activitySecs     = nowUtcSecs - startUtcSecs;
        // Slots from the start up to now, counting the partial current one. A start 3600 s ago
        // with 900 s slots gives 3600/900 + 1 = 5.
        final int serviceSlotCount = (activitySecs / slotSecs) + 1;

        final int slotsDesired
        = slotsRequested > serviceSlotCount ? serviceSlotCount : slotsRequested;

        final ArrayList<Slot> slotsList = new ArrayList<Slot>();

        // The archive is used only when slotSecs is a whole multiple of the archive interval and
        // at least as large as it. Otherwise no slots are built and an empty array is returned.
        boolean canUseArchive = (slotSecs >= archiveTypeSlotSecs);
        if (canUseArchive) {
            canUseArchive = (slotSecs % archiveTypeSlotSecs == 0);
        }

        if (canUseArchive) {

            final long archiveStartUtcMs = archiveStartUtcSecs * 1000l;

            final int intrvlsPerSlot = slotSecs / archiveTypeSlotSecs;

            if (archiveStore == null) {
                archiveStore = ActivityEngineCore.getStorageDb();
            }

            final ActivityReader	cursor
            = archiveStore.getRecords(archiveStartUtcMs,
                                      (long)archiveEndUtcSecs * 1000,
                                      0);

            final SlotBuilder	slotbldr
            = new SlotBuilder(slotSecs, startUtcSecs, slotsDesired,
                              intrvlsPerSlot, cursor);

            // Loops until nextSlot returns null, which happens after slotsDesired slots.
            for (boolean finished = false ; !finished ; ) {
                final Slot slot = slotbldr.nextSlot();
                if (slot != null) {
                    slotsList.add(slot);
                } else {
                    finished = true;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        final Slot[]  noSlots = new Slot[0];
        // Callers always get an array, never null.
        return slotsList.size() > 0 ? slotsList.toArray(noSlots) : noSlots;

    }

    /*
     * Sensor listener
     */

    @Override
    public void reportStepData(StepData pas) {
        // nothing
    }

    @Override
    public String getClientName() {
        return "ActivityMonitor";
    }

    /**
     * Writes every slot up to and including the current one. It then resets firstWrite, so the
     * next record written goes through insertFirstStat.
     */
    synchronized void flushArchive() {
        writeSlots(true);
        firstWrite = true;
    }

    private synchronized void startArchive() {
        firstWrite = true;

        if (archiveStore == null) {
            archiveStore = ActivityEngineCore.getStorageDb();
        }

        // This keeps an existing id, but when a new task is created the block below replaces it
        // anyway.
        if (archiveStartMs <= 0) {
            archiveStartMs = ActivityEngineCore.getFpGeneratorId();
        }

        if (archiveTask == null) {
            log.debug(" startArchive: archiveTask is null; starting timer");

            // A new task always gets a new generator id and starts at the core's current slot, so
            // slots from before enabling are not archived.
            archiveStartMs = ActivityEngineCore.getFpGeneratorId();
            nextSlotIndex = core.getCurrentSlot();

            archiveTask = new ArchiveTask(this);

            // First run after five minutes, then every five minutes.
            timer.scheduleAtFixedRate(archiveTask,
                5 * 60 * 1000, 5 * 60 * 1000);   // five min

        } else {
            log.debug(" startArchive: archiveTask is NOT null; DID NOT START ARCHIVE TASK AND TIMER");
        }
    }

    private synchronized void stopArchive() {
        if (archiveTask != null) {
            archiveTask.cancel();
            // purge removes the cancelled task from the timer's queue.
            timer.purge();
            // This must run before archiveTask is set to null, because writeSlots does nothing
            // once isArchiving returns false.
            flushArchive();
            archiveTask = null;
        }
    }

    private boolean isArchiving() {
        return (archiveTask != null);
    }

    /**
     * Empty only if every amount is zero or less and isAerobic is false. A slot with zero amounts
     * but isAerobic true is still archived.
     */
    private boolean isEmptySlot(Slot slot) {
        return (slot.stepCount <= 0 &&
                !(slot.distanceM > 0) &&
                slot.calories <= 0 &&
                !(slot.activeTimeS > 0) &&
                slot.isAerobic == false);
    }


    /**
     * With all false it writes slots up to the one before the current slot; with all true it
     * includes the current slot. Example: nextSlotIndex 10 and current 13 with all true writes 10
     * to 13. nextSlotIndex stops at 13 because it only advances while below the current index, so
     * slot 13 is read again on the next call.
     */
    synchronized void writeSlots(boolean all) {
        if ( isArchiving() ) {
            int curSlotIndex = core.getCurrentSlot();
            long baseRecId = archiveStartMs;
            int maxSlot = all ? curSlotIndex : curSlotIndex - 1;

            for(int i = nextSlotIndex; i <= maxSlot; i++) {
                Slot slot = ActivityEngineCore.getSlot(i);
                if ( slot != null && !isEmptySlot(slot)) {
                    ActivityStats2 ai = new ActivityStats2();
                    ai.id = 0L;
                    ai.generatorId = baseRecId;
                    // The store issues a unique record id within this generator.
                    ai.uniqueRecId = archiveStore.nextUniqueRecordId(baseRecId);
                    ai.distanceMeters = slot.distanceM;
                    ai.steps = slot.stepCount;
                    ai.activeTimeMs = (int)(slot.activeTimeS * 1000);

                    // Converts thousandths back to whole kilocalories, so 1499 gives 1 and 1500
                    // gives 2.
                    ai.kiloCalories = (slot.calories + 500) / 1000;
                    // +500 to round off up to 500/1000

                    ai.startTimeUtcMs = (long)(slot.startTimeUtcS * 1000.);
                    // The time-zone offset comes from when the record is written, not from the
                    // slot's own time.
                    ai.offsetFromGmtMs = ActivityEngineCore
                                         .getTimeZoneOffset();

                    ai.activityType    = 1;
                    ai.stepRecordType  = 0;
                    if (firstWrite) {
                        firstWrite = false;
                        archiveStore.insertFirstStat(ai);
                    } else {
                        archiveStore.insertStat(ai);
                    }
                }
                if(nextSlotIndex < curSlotIndex) {
                    nextSlotIndex++;
                }
            }
        }
    }

}
