package unnamed;

/**
 * A three-axis sample delivered to AxisSampleListener.
 */
public interface AxisSampleEvent {
}
