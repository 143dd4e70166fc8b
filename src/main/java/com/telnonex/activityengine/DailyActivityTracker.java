/*
 * Tracks today's and all-time activity totals by combining totals loaded from a history store with
 * live counters read from the core. accumulate reloads both totals from history, adds the current
 * slot's values on top, then records a snapshot of the core's cumulative counters. The summary
 * methods add the core's growth since that snapshot to the stored totals. Until history has
 * loaded, they fall back to the raw core counters.
 */
package com.telnonex.activityengine;

import com.telnonex.mxae.ActivitySummary;
import com.telnonex.mxae.Slot;
import com.telnonex.support.Logger;

import java.util.Calendar;

import unnamed.ActivityStats2;
import unnamed.DeviceApi;

final class DailyActivityTracker {
   private static final Logger LOG = Logger.getLogger(DailyActivityTracker.class);
   private CoreWrapper core = null;
   private DeviceApi history = null;
   private boolean started = false;
   private boolean loaded = false;
   private long timestampMs = -1L;
   /**
    * Set by loadTotals to 24 hours after local midnight. The initial -1 makes the first
    * getTodaySummary call reset and reload, because the current time is always at least -1.
    */
   private long dayEndMs = -1L;
   /**
    * Core counters at the last accumulate. Later core readings subtract this to get the growth
    * since then.
    */
   private ActivitySummary lastSnapshot = new ActivitySummary();
   private ActivitySummary todayTotals = new ActivitySummary();
   private ActivitySummary cumulativeTotals = new ActivitySummary();

   DailyActivityTracker(CoreWrapper core, DeviceApi history) {
      this.core = core;
      this.history = history;
   }

   /**
    * accumulate runs before started is set, so the started branches never subtract the default,
    * unread snapshot.
    */
   void start() {
      this.accumulate();
      this.started = true;
   }

   void reset() {
      this.lastSnapshot = new ActivitySummary();
      this.todayTotals = new ActivitySummary();
      this.cumulativeTotals = new ActivitySummary();
      // With loaded cleared, the summary methods return raw core readings until loadTotals next
      // runs with a history store.
      this.loaded = false;
   }

   ActivitySummary getTodaySummary(long nowMs) {
      // Past midnight: drop the stored totals and reload them for the new day.
      if(System.currentTimeMillis() >= this.dayEndMs) {
         this.reset();
         this.accumulate();
      }

      ActivitySummary summary;
      // While history is not loaded, the core's cumulative counters are returned directly. When
      // loaded but not started, a fresh ActivitySummary is returned without reading the core.
      if(!this.loaded) {
         summary = this.readCore();
      } else {
         summary = new ActivitySummary();
         if(this.started) {
            ActivitySummary current = this.readCore();
            // For example, with 1000 steps stored, a snapshot of 5000 and a current reading of
            // 5200, the result is 1000 + 200 = 1200.
            summary.stepCount = this.todayTotals.stepCount + (current.stepCount - this.lastSnapshot.stepCount);
            summary.distanceM = this.todayTotals.distanceM + (current.distanceM - this.lastSnapshot.distanceM);
            summary.calories = this.todayTotals.calories + (current.calories - this.lastSnapshot.calories);
            summary.activeTimeS = this.todayTotals.activeTimeS + (current.activeTimeS - this.lastSnapshot.activeTimeS);
            ActivitySummary delta = new ActivitySummary();
            delta.stepCount = current.stepCount - this.lastSnapshot.stepCount;
            delta.distanceM = current.distanceM - this.lastSnapshot.distanceM;
            delta.calories = current.calories - this.lastSnapshot.calories;
            delta.activeTimeS = current.activeTimeS - this.lastSnapshot.activeTimeS;
         }
      }

      return summary;
   }

   /**
    * Same arithmetic as getTodaySummary but on the all-time totals, and with no day-end check.
    */
   ActivitySummary getCumulativeSummary(long nowMs) {
      ActivitySummary summary;
      if(!this.loaded) {
         summary = this.readCore();
      } else {
         summary = new ActivitySummary();
         if(this.started) {
            ActivitySummary current = this.readCore();
            summary.stepCount = this.cumulativeTotals.stepCount + (current.stepCount - this.lastSnapshot.stepCount);
            summary.distanceM = this.cumulativeTotals.distanceM + (current.distanceM - this.lastSnapshot.distanceM);
            summary.calories = this.cumulativeTotals.calories + (current.calories - this.lastSnapshot.calories);
            summary.activeTimeS = this.cumulativeTotals.activeTimeS + (current.activeTimeS - this.lastSnapshot.activeTimeS);
         }
      }

      return summary;
   }

   private ActivitySummary readCore() {
      ActivitySummary s = new ActivitySummary();
      s.stepCount = this.core.getCumulativeSteps();
      // Scales core units by 0.01 for distance and 0.001 for time. For example, a core distance of
      // 25000 gives 250.0.
      s.distanceM = this.core.getCumulativeDistance() * 0.01D;
      s.calories = this.core.getCumulativeCalories();
      s.activeTimeS = this.core.getCumulativeActivityTime() * 0.001D;
      return s;
   }

   void accumulate() {
      // loadTotals overwrites both totals, so the slot values below are added to fresh history
      // totals. With no history store, they add onto whatever totals are already held.
      this.loadTotals();
      ActivitySummary slot = this.readSlot();
      this.todayTotals.stepCount += slot.stepCount;
      this.todayTotals.distanceM += slot.distanceM;
      this.todayTotals.calories += slot.calories;
      this.todayTotals.activeTimeS += slot.activeTimeS;
      this.cumulativeTotals.stepCount += slot.stepCount;
      this.cumulativeTotals.distanceM += slot.distanceM;
      this.cumulativeTotals.calories += slot.calories;
      this.cumulativeTotals.activeTimeS += slot.activeTimeS;
      // The snapshot is taken last, so growth after this point is counted only through later core
      // readings.
      this.lastSnapshot = this.readCore();
   }

   ActivitySummary readSlot() {
      ActivitySummary summary = new ActivitySummary();
      int slotId = this.core.getCurrentSlot();
      Slot slot = ActivityEngineCore.getSlot(slotId);
      // An unknown slot leaves the summary at its defaults, so nothing from a slot is added.
      if(slot != null) {
         summary.stepCount = slot.stepCount;
         summary.distanceM = slot.distanceM;
         summary.calories = slot.calories;
         summary.activeTimeS = slot.activeTimeS;
      }

      return summary;
   }

   // Reloads today's totals (since midnight) and the all-time totals from the history store.
   ActivitySummary loadTotals() {
      ActivitySummary summary = new ActivitySummary();
      if(this.history != null) {
         Calendar cal = Calendar.getInstance();
         long nowMs = cal.getTimeInMillis();
         long generatorId = ActivityEngineCore.getFpGeneratorId();
         // Truncates to local midnight.
         cal.set(Calendar.HOUR_OF_DAY, 0);
         cal.set(Calendar.MINUTE, 0);
         cal.set(Calendar.SECOND, 0);
         cal.set(Calendar.MILLISECOND, 0);
         long todayStart = cal.getTimeInMillis();
         this.dayEndMs = todayStart + 86400000L;
         ActivityMonitorImpl.getInstance().flushArchive();
         ActivityStats2 todayStats = new ActivityStats2();
         this.history.queryStats(generatorId, 0, todayStart, nowMs, todayStats);
         this.todayTotals.stepCount = todayStats.steps;
         this.todayTotals.distanceM = todayStats.distanceMeters;
         // Kilocalories are multiplied by 1000 and truncated to int. For example, 1.2345 gives
         // 1234.
         this.todayTotals.calories = (int)(todayStats.kiloCalories * 1000.0D);
         this.todayTotals.activeTimeS = (double)todayStats.activeTimeMs * 0.001D;
         ActivityStats2 allStats = new ActivityStats2();
         // A start time of 0 queries from the epoch, which gives the all-time totals.
         this.history.queryStats(generatorId, 0, 0L, nowMs, allStats);
         this.cumulativeTotals.stepCount = allStats.steps;
         this.cumulativeTotals.distanceM = allStats.distanceMeters;
         this.cumulativeTotals.calories = (int)(allStats.kiloCalories * 1000.0D);
         this.cumulativeTotals.activeTimeS = (double)allStats.activeTimeMs * 0.001D;
         // loaded is only set when a history store exists. Without one, the summaries keep
         // returning raw core counters.
         this.loaded = true;
      }

      return summary;
   }
}
