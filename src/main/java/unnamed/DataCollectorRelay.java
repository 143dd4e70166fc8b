/*
 * Links AccelerometerSensor to an optional external collector that is found by reflection. Samples
 * the sensor enqueues are queued on this consumer thread only when the collector was loaded;
 * process turns them into doubles and passes them to the collector. Data that comes back through
 * deliverAccelerometerData goes to the owning sensor's deliverSample. One instance is shared, and
 * the first sensor that asks becomes its owner.
 */
package unnamed;

import com.telnonex.support.ConsumerThread;
import com.telnonex.support.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DataCollectorRelay extends ConsumerThread implements AccelerometerListener {
    private static boolean firstTime;
    private static RecordingCollector collector;
    private AccelerometerSensor owner;
    private static DataCollectorRelay instance;
    private static final Logger LOG;

    private DataCollectorRelay(AccelerometerSensor sensor) {
        super(false, 4, null);
        this.owner = null;
        this.owner = sensor;
        // Makes sure the reflective lookup runs only once per process.
        if (DataCollectorRelay.firstTime) {
            loadCollector();
            firstTime = false;
        }
    }

    // The collector is optional and looked up by reflection
    private static void loadCollector() {
        if (collector == null) {
            try {
                // Any failure in the lookup leaves collector null, and enqueue then drops every
                // sample.
                Class klass = Class.forName("com.telnonex.datacollection.DataCollector");
                Method method = klass.getDeclaredMethod("getInstance", new Class[0]);
                collector = ((RecordingCollector)method.invoke(null));
            }
            catch (ClassNotFoundException ex) {
            }
            catch (NoSuchMethodException ex2) {
            }
            catch (IllegalAccessException ex3) {
            }
            catch (InvocationTargetException ex4) {
            }
            catch (Exception ex5) {
            }
        }
    }

    public static DataCollectorRelay getInstance(AccelerometerSensor sensor) {
        if (DataCollectorRelay.instance == null) {
            DataCollectorRelay.instance = new DataCollectorRelay(sensor);
        }
        return DataCollectorRelay.instance;
    }

    @Override
    protected void process(Object data, int param) {
        AccelSample sample = (AccelSample)data;
        // From onSensorChanged, timestampMillis holds nanoseconds and first holds microseconds.
        double timestamp = sample.timestampMillis;
        double deltaMillis = sample.first;
        // Sized by axes.length, but only the first three axes are copied.
        double[] array3 = new double[sample.axes.length];
        for (int i = 0; i < 3; ++i) {
            array3[i] = sample.axes[i];
        }
        try {
            // Any exception from the collector is swallowed, so one failure does not stop this
            // thread.
            collector.deliverAccelerometerData(timestamp, deltaMillis, array3);
        }
        catch (Exception ex) {}
    }

    @Override
    public void deliverAccelerometerData(double timestamp, double deltaMilliseconds, double[] value) {
        this.owner.deliverSample(timestamp, deltaMilliseconds, value);
    }

    public void enqueue(AccelSample sample) {
        if (sample != null && collector != null) {
            this.deposit(sample);
        }
    }

    static {
        DataCollectorRelay.firstTime = true;
        DataCollectorRelay.collector = null;
        DataCollectorRelay.instance = null;
        LOG = Logger.getLogger(DataCollectorRelay.class);
    }
}
