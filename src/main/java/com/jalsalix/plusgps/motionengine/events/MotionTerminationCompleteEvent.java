/*
 * Carries no data and marks the end of termination through its TERMINATION_COMPLETE type.
 */
package com.jalsalix.plusgps.motionengine.events;

public class MotionTerminationCompleteEvent extends MotionEvent {
    public MotionTerminationCompleteEvent() {

    }

    @Override
    public MotionEventType getMotionEventType() {
        return MotionEventType.TERMINATION_COMPLETE;
    }
}
