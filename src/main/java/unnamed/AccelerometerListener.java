/*
 * Callback interface that receives one accelerometer reading, with its UTC time in seconds and an
 * interval.
 */
package unnamed;

public interface AccelerometerListener {
    public void deliverAccelerometerData(double timeUtcSec, double interval, double[] accelData);
}
