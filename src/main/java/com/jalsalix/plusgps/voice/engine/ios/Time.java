/*
 * A mutable holder for the three parts of a duration. It stores each value as given and enforces
 * no range, so minutes or seconds can reach 60 or more.
 */
package com.jalsalix.plusgps.voice.engine.ios;

/**
 * A duration split into hours, minutes and seconds (see VoiceOverUtils.splitTimeIntoHMS).
 */
class Time {
    private long hours;
    private long minutes;
    private long seconds;

    long getHours() {
        return hours;
    }

    void setHours(long hours) {
        this.hours = hours;
    }

    long getMinutes() {
        return minutes;
    }

    void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    long getSeconds() {
        return seconds;
    }

    void setSeconds(long seconds) {
        this.seconds = seconds;
    }
}
