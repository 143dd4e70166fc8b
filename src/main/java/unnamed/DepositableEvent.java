package unnamed;

/**
 * An event that a SensorEventSource accepts for delivery.
 */
public interface DepositableEvent {
}
