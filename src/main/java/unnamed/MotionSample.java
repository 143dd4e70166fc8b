/*
 * Read-only view of one motion sample as three int axis values.
 */
package unnamed;

public interface MotionSample {
    int getX();
    int getY();
    int getZ();
}
