/*
 * Carries no data and marks an auto-resume only through its AUTO_RESUMED type.
 */
package com.jalsalix.plusgps.motionengine.events;

public class MotionAutoResumeEvent extends MotionEvent {
    public MotionAutoResumeEvent() {

    }

    @Override
    public MotionEventType getMotionEventType() {
        return MotionEventType.AUTO_RESUMED;
    }
}
