/*
 * Carries no data and marks an auto-pause only through its AUTO_PAUSED type.
 */
package com.jalsalix.plusgps.motionengine.events;

public class MotionAutoPauseEvent extends MotionEvent {
    public MotionAutoPauseEvent() {

    }

    @Override
    public MotionEventType getMotionEventType() {
        return MotionEventType.AUTO_PAUSED;
    }
}
