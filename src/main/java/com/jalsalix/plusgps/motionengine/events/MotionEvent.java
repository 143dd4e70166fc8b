/*
 * Base of the motion events, where each subclass returns one fixed tag from the enum below so
 * receivers can switch on it.
 */
package com.jalsalix.plusgps.motionengine.events;

public abstract class MotionEvent {

    public enum MotionEventType {
        INITIALIZATION_COMPLETE,
        TERMINATION_COMPLETE,
        MOTION_UPDATE,
        FINISH_SUMMARY,
        LOCATION_CHANGE,
        AUTO_PAUSED,
        AUTO_RESUMED
    }

    public abstract MotionEventType getMotionEventType();
}
