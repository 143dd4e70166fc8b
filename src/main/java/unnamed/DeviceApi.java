package unnamed;

/**
 * The storage interface for activity data. open() always returns a DatabaseActivityStore.
 */
public abstract class DeviceApi {
	/**
	 * Each call builds a new store for name, so callers that need one shared store must keep the
	 * returned instance.
	 */
	public static DeviceApi open(String name) {
		return new DatabaseActivityStore(name);
	}

	public abstract int countSince(long time);

	public abstract IntervalReader readEntry(long intervalId);

	public abstract TrackPointReader readTrackPoint(long locationId);

	public abstract int getStatus(int filter);

	public abstract void setName(long recordingId, String name);

	public abstract int writeText(long textId, String content);

	public abstract boolean isEnabled(long generatorId);

	/**
	 * saveUser has three overloads: keyed by generator id, with a guidingLocation flag, and plain.
	 * Callers must pick the one the store expects.
	 */
	public abstract boolean saveUser(long generatorId, UserProfile profile);

	public abstract long lookupId(String generatorName);

    public abstract long saveSlot(ActivityStats2 slot);

	/**
	 * Calibration entries are keyed by generator id and an index. Timestamps are ints here, while
	 * record times elsewhere are longs.
	 */
	public abstract boolean setCalibrationTimestamp(long generatorId,int calibrationId, int timestamp);

	public abstract int trimBefore(long timestamp, int generatorId);

    public abstract int setSegmentState(long recordingId, int segmentState);

    public abstract long addSlotToSegment(ActivityStats2 slotsegment, long intervalId);

    public abstract int saveLocation(TrackPoint2 location);

    public abstract boolean saveUser(UserProfile profile, boolean guidingLocation);

	/**
	 * The argument names angle and b carry no meaning beyond their types.
	 */
	public abstract RecordingSource getRecordingsSorted(SortField angle, boolean b);

	public abstract boolean saveUser(UserProfile profile);

	public abstract int loadSlotStats(long intervalId, int generatorId, long idealSpeed, long timestamp, ActivityStats2 out);

	public abstract RecordingSource openQuery();

	public abstract long getDuration(long intervalId);

	public abstract int countSegments(long recordingId);

	public abstract int updateRecording(long recordingId, ActivitySummary2 summary);

	public abstract ActivityReader getRecordTime(long recordingId);

	public abstract IntervalReader readEntries(long intervalId, int offset, int count);

	/**
	 * size gives how many bytes of buf make up the calibration data.
	 */
	public abstract boolean saveCalibration(long generatorId, int calibrationId, int size, byte[] buf);

	public abstract boolean hasCalibration(long generatorId, int sensorIndex);

	public abstract int getCalibrationTimestamp(long generatorId, int sensorIndex);

	public abstract byte[] getCalibrationData(long generatorId, int sensorIndex);

	public abstract long getOffset(long recordingId);

	public abstract int updateSlot(long metricKey, ActivityStats2 slot);

	public abstract int deleteSegment(long segmentId);

	public abstract int insertHistograms(long recordingId, RecordingSummary[] summary);

	public abstract long insertSlot(ActivityStats2 slot);

	public abstract int saveSegment(ActivitySegment segment);

    public abstract int saveRecording(ActivitySummary2 recording);

    public abstract ActivityReader getRecords(long context, long startTime, int flag);

    public abstract long startSegment(long recordingId, long segmentId, int segmentType);

    public abstract long startRecording(long profileId, int deviceId, long startTimestamp, int timezoneOffsetHours, int verbose);

    public abstract long findRecording(long profileId, int deviceId);

    public abstract long insertLocation(TrackPoint2 location, long recordingId);

    public abstract ActivityReader getRecord(long recordingId);

	public abstract long addGenerator(String generatorName, String version);

	/**
	 * now() and elapsedSince() give times from the store, so durations stay in the same clock as
	 * stored timestamps.
	 */
	public abstract long now();

	public abstract long elapsedSince(long timestamp);

	public abstract int getCount(long recordingId);

	public abstract int updateSegment(long segmentId, ActivitySegment segment);

}
