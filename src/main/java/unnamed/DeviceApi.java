/*
 * Abstract storage contract for recordings, segments, stat slots, track points, users and
 * calibration data. The static open factory returns a DatabaseActivityStore. Ids link the levels:
 * startRecording returns a recording id that the segment calls take, and startSegment returns a
 * segment id that addSlotToSegment, insertLocation and the segment readers take. Reads either
 * return reader objects or fill a caller-supplied object, as loadRecording, loadSegment and
 * loadSlot do.
 */
package unnamed;

public abstract class DeviceApi {
	/**
	 * Each call builds a new DatabaseActivityStore for the name, and no instance is kept here.
	 */
	public static DeviceApi open(String name) {
		return new DatabaseActivityStore(name);
	}

	public abstract int deleteRecording(long recordingId);

	public abstract IntervalReader readEntry(long recordingId);

	public abstract TrackPointReader getSegmentLocations(long segmentId);

	public abstract int deleteRecordsOfType(int stepRecordType);

	public abstract void exportRecording(long recordingId, String path);

	public abstract int setRecordingName(long recordingId, String content);

	public abstract boolean clearCanUseToCalibrate(long recordingId);

	/**
	 * Users are keyed by the id that getCurrentUserId() returns. loadCurrentUser reads that user.
	 */
	public abstract boolean loadUser(long userId, UserProfile profile);

	public abstract long lookupId(String generatorName);

    public abstract long insertFirstStat(ActivityStats2 slot);

	/**
	 * Calibration entries are keyed by user id and type. Timestamps are ints here, while
	 * record times elsewhere are longs.
	 */
	public abstract boolean setCalibrationTimestamp(long userId, int type, int timestamp);

	public abstract int setRecordingState(long recordingId, int state);

    public abstract int setSegmentState(long segmentId, int state);

    public abstract long addSlotToSegment(ActivityStats2 slot, long segmentId);

    public abstract int updateLocationAltitude(TrackPoint2 location);

    public abstract boolean saveUser(UserProfile profile, boolean withFlags);

	public abstract RecordingSource getRecordingsSorted(SortField sortField, boolean ascending);

	public abstract boolean loadCurrentUser(UserProfile profile);

	/**
	 * Fills the caller-supplied ActivityStats2 for the generator, record type and time range, and
	 * returns an int result.
	 */
	public abstract int queryStats(long generatorId, int stepRecordType, long startTimeMs, long endTimeMs, ActivityStats2 out);

	public abstract RecordingSource openQuery();

	public abstract long getActiveRecordingId(long generatorId);

	public abstract int countSegments(long recordingId);

	public abstract int loadRecording(long recordingId, ActivitySummary2 summary);

	public abstract ActivityReader getSegmentSlots(long segmentId);

	/**
	 * Paged form of readEntry: offset and count select a part of the recording's entries.
	 */
	public abstract IntervalReader readEntries(long recordingId, int offset, int count);

	/**
	 * Stores a calibration made at timestamp (UTC seconds) and marks that type calibrated.
	 */
	public abstract boolean saveCalibration(long userId, int calibrationType, int timestamp, byte[] buf);

	public abstract boolean setCalibratedDistance(long recordingId, int calibratedDistanceM);

	public abstract int getCalibrationTimestamp(long userId, int type);

	public abstract byte[] getCalibrationData(long userId, int type);

	public abstract long getLatestSegmentId(long recordingId);

	public abstract int loadSlot(long slotId, ActivityStats2 slot);

	public abstract int deleteSegment(long segmentId);

	public abstract int insertHistograms(long recordingId, RecordingSummary[] summary);

	public abstract long insertStat(ActivityStats2 slot);

	public abstract int saveSegment(ActivitySegment segment);

    public abstract int saveRecording(ActivitySummary2 recording);

    public abstract ActivityReader getRecords(long startTimeMs, long endTimeMs, int stepRecordType);

    /**
     * The returned segment id is what addSlotToSegment, insertLocation, readRange and the other
     * segment calls expect.
     */
    public abstract long startSegment(long recordingId, long startTimeMs, int state);

    /**
     * The returned recording id is what startSegment, countSegments and getSegmentIdAt take as
     * recordingId.
     */
    public abstract long startRecording(long generatorId, int type, long startTimeMs, int offsetFromGmtMs, int state);

    public abstract long getSegmentIdAt(long recordingId, int segmentIndex);

    public abstract long insertLocation(TrackPoint2 location, long segmentId);

    public abstract ActivityReader getRecord(long recordingId);

    /**
     * Windowed counterpart of getSegmentLocations, selected by firstPosition and count.
     */
    public abstract TrackPointReader readRange(long segmentId, int firstPosition, int count);

	/**
	 * Takes a version along with the name and returns a long id, the same key type that lookupId
	 * returns for a name.
	 */
	public abstract long registerName(String generatorName, String version);

	/**
	 * getCurrentUserId() gives the id of the current user, which keys the user and calibration entries.
	 * nextUniqueRecordId(generatorId) hands out the generator's next unique record id.
	 */
	public abstract long getCurrentUserId();

	public abstract long nextUniqueRecordId(long generatorId);

	public abstract int getCount(long segmentId);

	public abstract int loadSegment(long segmentId, ActivitySegment segment);

}
