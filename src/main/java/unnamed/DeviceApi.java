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

	public abstract TrackPointReader getSegmentLocations(long segmentId);

	public abstract int getStatus(int filter);

	public abstract void exportRecording(long recordingId, String path);

	public abstract int writeText(long textId, String content);

	public abstract boolean isEnabled(long generatorId);

	/**
	 * Users are keyed by the id that now() returns. loadCurrentUser reads that user.
	 */
	public abstract boolean loadUser(long userId, UserProfile profile);

	public abstract long lookupId(String generatorName);

    public abstract long insertFirstStat(ActivityStats2 slot);

	/**
	 * Calibration entries are keyed by generator id and an index. Timestamps are ints here, while
	 * record times elsewhere are longs.
	 */
	public abstract boolean setCalibrationTimestamp(long generatorId,int calibrationId, int timestamp);

	public abstract int trimBefore(long timestamp, int generatorId);

    public abstract int setSegmentState(long recordingId, int segmentState);

    public abstract long addSlotToSegment(ActivityStats2 slotsegment, long intervalId);

    public abstract int updateLocationAltitude(TrackPoint2 location);

    public abstract boolean saveUser(UserProfile profile, boolean guidingLocation);

	/**
	 * The argument names angle and b carry no meaning beyond their types.
	 */
	public abstract RecordingSource getRecordingsSorted(SortField angle, boolean b);

	public abstract boolean loadCurrentUser(UserProfile profile);

	public abstract int queryStats(long generatorId, int stepRecordType, long startTimeMs, long endTimeMs, ActivityStats2 out);

	public abstract RecordingSource openQuery();

	public abstract long getDuration(long intervalId);

	public abstract int countSegments(long recordingId);

	public abstract int updateRecording(long recordingId, ActivitySummary2 summary);

	public abstract ActivityReader getRecordTime(long recordingId);

	public abstract IntervalReader readEntries(long intervalId, int offset, int count);

	/**
	 * Stores a calibration made at timestamp (UTC seconds) and marks that type calibrated.
	 */
	public abstract boolean saveCalibration(long userId, int calibrationType, int timestamp, byte[] buf);

	public abstract boolean hasFlag(long recordingId, int calibratedDistanceM);

	public abstract int getCalibrationTimestamp(long generatorId, int sensorIndex);

	public abstract byte[] getCalibrationData(long generatorId, int sensorIndex);

	public abstract long getOffset(long recordingId);

	public abstract int updateSlot(long metricKey, ActivityStats2 slot);

	public abstract int deleteSegment(long segmentId);

	public abstract int insertHistograms(long recordingId, RecordingSummary[] summary);

	public abstract long insertStat(ActivityStats2 slot);

	public abstract int saveSegment(ActivitySegment segment);

    public abstract int saveRecording(ActivitySummary2 recording);

    public abstract ActivityReader getRecords(long context, long startTime, int flag);

    public abstract long startSegment(long recordingId, long segmentId, int segmentType);

    public abstract long startRecording(long profileId, int deviceId, long startTimestamp, int timezoneOffsetHours, int verbose);

    public abstract long setLimit(long recordingId, int segmentIndex);

    public abstract long insertLocation(TrackPoint2 location, long recordingId);

    public abstract ActivityReader getRecord(long recordingId);

    public abstract TrackPointReader readRange(long segmentId, int firstPosition, int count);

	public abstract long registerName(String generatorName, String version);

	/**
	 * now() gives the id of the current user, which keys the user and calibration entries.
	 * elapsedSince(generatorId) hands out the generator's next unique record id.
	 */
	public abstract long now();

	public abstract long elapsedSince(long generatorId);

	public abstract int getCount(long recordingId);

	public abstract int updateSegment(long segmentId, ActivitySegment segment);

}
