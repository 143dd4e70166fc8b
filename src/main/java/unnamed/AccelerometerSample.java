/*
 * Holds one three-axis accelerometer reading with a time and an interval. A sample is either built
 * directly or filled by readFrom from a record of four doubles and a flag byte. readFrom does not
 * touch interval, so a sample that was read keeps whatever interval it already had, which is 0.0
 * after the no-argument constructor.
 */
package unnamed;

import com.telnonex.support.Logger;
import java.io.DataInput;

public class AccelerometerSample extends TimedSample {
    private static final Logger LOG = Logger.getLogger(AccelerometerSample.class);

    private byte flag;
    private double accelX;
    private double accelY;
    private double accelZ;
    private double interval;

    public double getInterval() {
        return this.interval;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    public AccelerometerSample(double timeUtcSec, double x, double y, double z, double interval) {
        super(-1, timeUtcSec);
        this.accelX = x;
        this.accelY = y;
        this.accelZ = z;
        this.interval = interval;
    }

    public AccelerometerSample() {
        super(-1, 0.0D);
    }

    /**
     * Returns a new array on each call, so callers can change it without affecting the sample.
     */
    public double[] getAccel() {
        return new double[]{this.accelX, this.accelY, this.accelZ};
    }

    /**
     * Consumes 33 bytes on success. Any read exception, such as end of input, returns false, and
     * the fields read before the failure keep their new values.
     */
    public boolean readFrom(DataInput dataInput) {
        boolean success = false;

        try {
            this.timeUtcSec = dataInput.readDouble();
            this.accelX = dataInput.readDouble();
            // Y is stored with its sign flipped, so a recorded 9.8 becomes -9.8. The direct
            // constructor does not flip it.
            this.accelY = -dataInput.readDouble();
            this.accelZ = dataInput.readDouble();
            this.flag = dataInput.readByte();
            success = true;
        } catch (Exception e) {
            ;
        }

        return success;
    }

    public String toString() {
        return "timeUtcSec: " + this.timeUtcSec + " INTERVAL: " + this.interval + " X: " + this.accelX + " Y: " + this.accelY + " Z: " + this.accelZ;
    }
}
