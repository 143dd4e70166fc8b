/*
 * Static facade over an optional data collector that is located by reflection, so the engine runs
 * with or without that collector on the classpath. Every public operation except isAvailable first
 * calls isEnabled, which does a one-time lookup once an application context exists, then checks
 * isAvailable. Most of them swallow any exception, so callers just see null, false or nothing.
 * startCollection records the start time that saveCollection later uses to total stored distance.
 * pushNamedTag turns a tag name into a number through a static field of the separately loaded
 * event class.
 */
package com.telnonex.activityengine;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;

import unnamed.ActivityReader;
import unnamed.ActivityStats2;
import unnamed.RecordingCollector;
import unnamed.RecordingType2;

/**
 * This class is a wrapper for the DataCollector class housed in the datacollection project.
 */
public final class DataCollectionBridge
{
	private static final Logger log = Logger.getLogger(DataCollectionBridge.class);
	/**
	 * Null until initCollector finds the collector. It is shared by every method and is assigned
	 * nowhere else.
	 */
	private static RecordingCollector collector = null;
	/**
	 * Source of the tag numbers for pushNamedTag. It is loaded after collector is set, so it can
	 * stay null while collector is present.
	 */
	private static Class eventClass;
	/**
	 * Set once a context exists and the lookup has run, whether or not a collector was found, so
	 * the lookup is attempted only once.
	 */
	private static boolean initialized = false;

	/**
	 * Start of the current collection in milliseconds, compared against
	 * System.currentTimeMillis(). It stays 0 until startCollection, so an earlier saveCollection
	 * totals records from time 0.
	 */
	private static long collectionStart = 0;

	/** Tag names that may be pushed by name; their numbers are read from the event class. */
	private static final HashSet knownTags = new HashSet(Arrays.asList(new String[] {
			"NONE",
			"RINGBUFFERFLUSH_START",
			"RINGBUFFERFLUSH_END",
			"STOPWATCH_START",
			"STOPWATCH_PAUSE",
			"STOPWATCH_RESUME",
			"STOPWATCH_STOP",
			"LOCATIONPROCESSOR_PULSE" }));

	private DataCollectionBridge()
	{
	}

	/**
	 * Is the collector available?
	 */
	public static boolean isAvailable()
	{
		return collector != null;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.startCollection(RecordingType).
	 */
	public static void startCollection(RecordingType2 rt, long timeStampMillis)
	{
		// Recorded before the enabled checks, so the distance window starts here even when no
		// collector is present.
		collectionStart = timeStampMillis;
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					collector.startCollection(rt);
					// Marks the start as a STOPWATCH_START tag with data 0, then saves the
					// calibration for this recording type as cal_before.dat in the collection
					// folder.
					pushNamedTag("STOPWATCH_START", 0);
					String filePath = collector.getCollectionFolderPath();
					filePath = filePath + File.separator + "cal_before.dat";
					// A calibrator of another type fails this cast. The exception is swallowed
					// below, after the collection and tag have already been started.
					Calibrator2 cal = (Calibrator2) ActivityEngineCore.getCalibrator();
					cal.exportCalibration(rt, filePath);
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.endCollection().
	 */
	public static void endCollection()
	{
		if (isEnabled()) {
			if (isAvailable()) {

				try {
					collector.endCollection();
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.isCollectionInProgress().
	 */
	public static boolean isCollectionInProgress()
	{
		boolean ret = false;
		if (isEnabled()) {
			if (isAvailable()) {

				try {
					ret = collector.isCollectionInProgress();
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Registers the collector as a step listener with the core.
	 */
	public static void addStepListener()
	{
		if (isEnabled()) {
			if (isAvailable()) {
				// Not wrapped in a try, so an exception from the core registration reaches the
				// caller.
				CoreWrapper.getSingleton().addStepListener(collector);
			}
		}
		return;
	}

	/**
	 * Unregisters the collector as a step listener from the core.
	 */
	public static void removeStepListener()
	{
		if (isEnabled()) {
			if (isAvailable()) {
				CoreWrapper.getSingleton().removeStepListener(collector);
			}
		}
		return;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.getCollectionFilePaths(boolean,boolean).
	 * 
	 * @param includeBinary
	 * @param useSuffix
	 * @return String[]
	 */
	public static String[] getCollectionFilePaths(boolean includeBinary, boolean useSuffix)
	{
		String[] ret = null;
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					ArrayList resultList = collector.getCollectionFilePaths(includeBinary, useSuffix);
					// Copies the collector's list into an array of the same size. ret stays null
					// when the bridge is disabled or unavailable, or when the call fails.
					ret = (String[]) resultList.toArray(new String[resultList.size()]);
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.pushTag(int,int).
	 * 
	 * @param tagNumber
	 * @param tagData
	 */
	public static void pushTag(int tagNumber, int tagData)
	{
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					collector.pushTag(tagNumber, tagData);
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}

			}
		}
		return;
	}

	public static void reportEvent(int eventType, long timeMs, long timeOffsetMs, double value, int extra)
	{
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					collector.reportEvent(eventType, timeMs, timeOffsetMs, value, extra);
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.saveCollectionParams(...)
	 */
	public static void saveCollectionParams(String session, double distanceM, int stepCount, double kilocalories, double heightCm,
			double weightGrams, int age, boolean isFemale, long durationMs, int totalAscentM, int calibratedDistanceM, String recordingId)
	{
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					collector.saveCollectionParams(session, distanceM, stepCount, kilocalories, heightCm, weightGrams, age, isFemale, durationMs,
							totalAscentM, calibratedDistanceM, recordingId);
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.getCollectionFolderPath().
	 */
	public static String getCollectionFolderPath()
	{
		String ret = null;
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					ret = collector.getCollectionFolderPath();
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.saveCrashStackTrace().
	 */
	public static void saveCrashStackTrace()
	{
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					collector.saveCrashStackTrace();
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.saveCollection(Map<String,String>).
	 * 
	 * @param map
	 */
	public static void saveCollection(Map map)
	{
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					// A null map skips the distance entry and is passed to the collector
					// unchanged.
					if (map != null) {
						double accelDistance = getAccelerometerDistance();

						// Two decimals with grouping, using the default locale's symbols. For
						// example, 1234.5 metres becomes "1,234.50" where comma groups and dot
						// marks decimals.
						final DecimalFormat df = new DecimalFormat("#,##0.00");

						String value = df.format(accelDistance);

						map.put("DEVICE_ACCELEROMETER_DISTANCE", value);
					}
					collector.saveCollection(map);
				} catch (final NullPointerException npe) {
				} catch (final Exception e) {
				}
			}
		}
		return;
	}

	/**
	 * Wrapper for com.telnonex.datacollection.DataCollector.saveRecordingData(String).
	 * 
	 * @param jsonString
	 */
	public static void saveRecordingData(String jsonString)
	{
		if (isEnabled()) {
			if (isAvailable()) {

				try {
					collector.saveRecordingData(jsonString);
				} catch (Exception e) {
				}

			}
		}
		return;
	}

	public static void pushNamedTag(String tagName, int tagData)
	{
		if (isEnabled()) {
			if (isAvailable()) {
				try {
					// Names outside knownTags are dropped silently. A listed name is resolved
					// through the static int field of the same name on eventClass; a null
					// eventClass or a missing field ends in a swallowed exception.
					if (knownTags.contains(tagName)) {
						int tagNumber = eventClass.getDeclaredField(tagName).getInt(null);
						pushTag(tagNumber, tagData);
					}
				} catch (NoSuchFieldException nsfe) {
				} catch (IllegalAccessException iae) {
				} catch (Exception e) {
				}

			}
		}
		return;
	}

	private static boolean isEnabled()
	{
		// Until a context exists this returns false without trying the lookup, so every call
		// retries. Once a context exists, initialized becomes true after a single lookup attempt.
		if (!initialized) {
			if (AppEnvironment.hasContext()) {
				initCollector();
				initialized = true;
			}
		}
		return initialized;
	}

	/**
	 * This method ensures the collector field is initialized if the datacollection package is in the classpath.
	 */
	private static void initCollector()
	{
		final String collectorClassName = "com.telnonex.datacollection.DataCollector";

		// The guard keeps an already found collector. getInstance is invoked statically with no
		// arguments.
		if (collector == null) {
			try {
				final Class dataCollectorClass = Class.forName(collectorClassName);
				// Assigned before the event class is loaded, so a failure on the next line leaves
				// collector usable and eventClass null.
				collector = (RecordingCollector) dataCollectorClass.getMethod("getInstance").invoke(null);

				eventClass = Class.forName("ei");

			} catch (ClassNotFoundException e) {
				// Expected if the datacollection package is not being used.
			} catch (IllegalAccessException e) {
			} catch (final Exception e) {
			}
		}
		return;
	}

	private static double getAccelerometerDistance()
	{
		ActivityEngineCore.getStorageDb();
		double distance = 0.0;

		// Reads records from collectionStart up to now. After moveToFirst the loop reads getCount
		// rows, advancing once per row.
		ActivityReader reader = ActivityEngineCore.getStorageDb().getRecords(collectionStart, System.currentTimeMillis(), 1);
		if (reader.moveToFirst()) {
			// One stats object is refilled for each row, and each row's distanceMeters is added.
			// For example, rows of 120.5 and 79.5 give 200.0, and no rows give 0.0.
			ActivityStats2 stats = new ActivityStats2();
			for (int jj = 0; jj < reader.getCount(); jj++) {
				reader.fillActivity(stats);
				distance = distance + stats.distanceMeters;
				reader.moveToNext();
			}
		}
		reader.close();
		return distance;

	}
}
