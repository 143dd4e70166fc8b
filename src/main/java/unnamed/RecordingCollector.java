/*
 * Contract for a recording sink that receives GPS, pressure, accelerometer, tag and event data
 * along with the StepDataListener callbacks. It also starts, saves and ends a collection. Its data
 * methods repeat the signatures of GpsListener, PressureListener and AccelerometerListener without
 * extending them. An implementation is therefore one of those types only if it declares that
 * interface itself.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public interface RecordingCollector extends StepDataListener {
	public void pushTag(int tag, int data);

	public void reportEvent(int type, long utc, long metaNum, double value, int flags);

	public String getCollectionFolderPath();

	/**
	 * Returns a raw ArrayList, so callers must cast its elements.
	 */
	public ArrayList getCollectionFilePaths(boolean finishedFiles, boolean abortedFiles);

	void deliverGPSData(double latitude, double longitude, double altitude, double speed,
			double horizontalAccuracy, double verticalAccuracy, double course, double timeUtcSec);

	void deliverPressureBasedAltitude(double altitude, double pressure);

	void deliverRawPressureData(double timeUtcSec, double timeLocal, double pressure);

	void gpsSignalChanged(boolean signalPresent);

	void hybridDataUpdate(SensorSnapshot updatedData);

	void saveCollectionParams(String userName, double weightKg, int strideCm,
			double declination, double windowLen, double sensitivity, int shape, boolean kalman, long originLocation,
			int metric, int scale, String deviceName);

	boolean isCollectionInProgress();

	public void saveCollection(Map pullData);

	public void startCollection(RecordingType2 rt);

	public void saveRecordingData(String savePath);

	public void endCollection();

	public void saveCrashStackTrace();

	void deliverAccelerometerData(double timeUtcSec, double interval, double[] accelData);
}
