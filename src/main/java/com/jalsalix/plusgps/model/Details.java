/*
 * Serializable holder for a run's detail data: per-kilometer splits, per-mile splits and
 * intervals, each starting as an empty Vector. isLoaded reports whether any of the three lists has
 * entries. getIntervalByType returns the first interval whose type string names a given
 * IntervalType constant.
 */
package com.jalsalix.plusgps.model;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Class that holds information of a detailed run.
 * 
 *
 */
public class Details implements Serializable {

  private static final long serialVersionUID = -8005968922241635856L;

  public enum IntervalType {
    STEPS, LONGITUDE, LAUNCHTIME, LATITUDE, ELEVATION, GRADE, DISTANCE, SPEED, GPSSIGNALSTRENGTH, CADENCE,
    HEARTRATE, FUEL, CALORIES, CALORIES_DP,ACTIVETIME, BATTERY_LIFETIME, CENTEMETER, CM,
    DURATION, FOOT, FOOTTYPE, FUELTENTHS, INVALID, IPHONE_SOCIAL_SHARE, MILLISECOND,
    MS, ORIGINAL_FUEL, PACE, REP, SESSION_MODIFIED, STEPTYPE, STEPTYPEVALUES, STRIKETIME, TIME,
    TYPE, VELOCITY, WATTS, WEIGHT,WINDSPEED, STARS
  };
  private List<DistanceSplit> kilometerSplits;
  private List<DistanceSplit> mileSplits;
  private List<Interval> intervals;

  public Details() {
    kilometerSplits = new Vector<DistanceSplit>();
    mileSplits = new Vector<DistanceSplit>();
    intervals = new Vector<Interval>();
  }

  public List<Interval> getIntervals() {
    return intervals;
  }

  public void setIntervals(List<Interval> intervals) {
    this.intervals = intervals;
  }

  public List<DistanceSplit> getKilometerSplits() {
    return kilometerSplits;
  }

  public void setKilometerSplits(List<DistanceSplit> kilometerSplits) {
    this.kilometerSplits = kilometerSplits;
  }

  public List<DistanceSplit> getMileSplits() {
    return mileSplits;
  }

  public void setMileSplits(List<DistanceSplit> mileSplits) {
    this.mileSplits = mileSplits;
  }

  public boolean isLoaded() {
    // Requires all three lists to be non-null, since size() is called on each.
    return (kilometerSplits.size() > 0 || mileSplits.size() > 0 || intervals.size() > 0);
  }

  public Interval getIntervalByType(IntervalType type) {
    Interval result = null;

    if (intervals != null) {
      for (int i = 0; i < intervals.size(); i++) {
        // valueOf matches the exact, case-sensitive constant name; any other string throws
        // IllegalArgumentException, and a null type throws NullPointerException. The first match
        // wins, and null is returned if none matches.
        if (IntervalType.valueOf(intervals.get(i).getType()) == type) {
          return intervals.get(i);
        }
      }
    }

    return result;
  }

}
