/*
 * Callback that receives one SensorSnapshot per call.
 */
package unnamed;

public interface SnapshotConsumer {
	public void consume(SensorSnapshot snapshot);
}
