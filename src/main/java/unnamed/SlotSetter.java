/*
 * Setters for one slot's distance, steps, calories, time, aerobic flag and start time.
 */
package unnamed;

public interface SlotSetter {
    void setSlotDistance(int distance);

    void setSlotSteps(int steps);

    void setSlotCalories(int calories);

    void setSlotTime(int time);

    void setSlotAerobic(boolean aerobic);

    void setSlotStartTime(long startTime);
}
