/*
 * A MotionClient that also accepts DepositableEvent registrations through register.
 */
package unnamed;

public interface SensorEventSource extends MotionClient {
    void register(DepositableEvent depositeableEvent);
}
