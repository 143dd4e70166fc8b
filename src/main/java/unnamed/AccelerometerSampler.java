/*
 * Turns orientation sensor callbacks into moving averages over the eight newest readings and
 * deposits one AxisSampleRecord per callback once the window is full. open fetches the sensor
 * manager and must run before startSampling or close, since both use it. startSampling clears the
 * window and re-registers the listener, and process later passes each deposited record to
 * sink.deliver.
 */
package unnamed;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

import com.telnonex.support.AppEnvironment;
import com.telnonex.support.ConsumerThread;

class AccelerometerSampler extends ConsumerThread implements SensorListener {

	private int								readIndex;
	private int								writeIndex;

	private int								filledCount;
	private boolean							windowFull;

	private int								defaultDelay	= 25;

	private long							lastTimeMillis;

	private float							lastX;
	private final float[]					windowZ			= new float[8];
	private final float[]					windowY			= new float[8];
	private final float[]					windowX			= new float[8];

	private float							sumZ;
	private float							sumY;
	private float							sumX;

	private int								settleCount;

	private final ActivityMonitor2			sink;

	private SensorManager					sensorManager;

	AccelerometerSampler(ActivityMonitor2 sink) {
		super(false, 4, null);
		this.sink = sink;
	}

	void open(String name) {
		sensorManager = AppEnvironment.getSensorManager();
	}

	void close() {
		sensorManager.unregisterListener(this, SensorManager.SENSOR_ORIENTATION_RAW);
	}

	/**
	 * Rates other than the three listed fall back to SENSOR_DELAY_NORMAL. Sums and indices are
	 * zeroed, so the first eight readings after a restart only refill the window.
	 */
	void startSampling(int rate) {
		int sensorDelay = 0;
		sensorManager.unregisterListener(this, SensorManager.SENSOR_ORIENTATION_RAW);
		switch (rate) {
		case 5000:
			sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
			break;
		case 25000:
			sensorDelay = SensorManager.SENSOR_DELAY_GAME;
			break;
		case 100000:
			sensorDelay = SensorManager.SENSOR_DELAY_UI;
			break;
		default:
			sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
		}
		sumX = 0;
		sumY = 0;
		sumZ = 0;
		readIndex = 0;
		filledCount = 0;
		writeIndex = 0;
		windowFull = false;
		sensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION_RAW, sensorDelay);
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	protected void process(Object item, int length) {
		AxisSampleRecord sample = (AxisSampleRecord) item;
		sink.deliver(sample);
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		long currentTimeMillis = System.currentTimeMillis();
		if (lastTimeMillis == 0)
			lastTimeMillis = currentTimeMillis;

		// The millisecond gap is multiplied by 1000, so readings 20 ms apart give 20000. The first
		// callback gives 0 because lastTimeMillis was just set to the current time.
		int deltaTime = (int) (currentTimeMillis - lastTimeMillis) * 1000;

		lastTimeMillis = currentTimeMillis;

		sumZ += values[2];
		sumY += values[1];
		sumX += values[0];

		// The sums already include the new reading, so subtracting the oldest slot keeps them over
		// the eight newest values.
		if (windowFull) {
			sumZ -= windowZ[readIndex];
			sumY -= windowY[readIndex];
			sumX -= windowX[readIndex];

			if (++readIndex == windowX.length)
				readIndex = 0;

			if (settleCount > 0)
				--settleCount;

			// A jump above 270 in the first value is treated as a wrap past 360. For the next
			// eight averaged readings, stored values above 45 are shifted down by 360 before
			// averaging, so 350 and 10 count as -10 and 10.
			if (Math.abs(values[0] - lastX) > 270)
				settleCount = windowX.length;

			float x = sumX;
			if (settleCount != 0) {
				x = 0;
				for (int i = 0; i < windowX.length; ++i)
					x += windowX[i] > 45 ? windowX[i] - 360 : windowX[i];
			}

			x /= 8;
			if (x < 0)
				x += 360;

			lastX = values[0];

			AxisSampleRecord record = new AxisSampleRecord(sumZ / 8, sumY / 8, x, deltaTime);
			deposit(record);

		}
		windowZ[writeIndex] = values[2];
		windowY[writeIndex] = values[1];
		windowX[writeIndex] = values[0];

		if (++writeIndex == windowX.length)
			writeIndex = 0;

		// The window becomes full once, after eight writes, and stays full until startSampling
		// clears it.
		if (filledCount < 8)
			if (++filledCount == 8)
				windowFull = true;

	}

}
