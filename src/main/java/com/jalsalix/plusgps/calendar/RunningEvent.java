package com.jalsalix.plusgps.calendar;

/**
 * A run reminder event of the calendar: its event id and start and end times in milliseconds.
 */
public class RunningEvent {

    private long id;
    private long startTime;
    private long endTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
