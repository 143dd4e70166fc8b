/*
 * Creates and migrates an SQLite schema for recordings, their segments, timed slots, locations, a
 * single default user and calibration data, and hands out one shared Database wrapper over the
 * writable connection. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is lower than the one given to the constructor. onUpgrade either drops everything
 * and calls onCreate, or walks a fall-through chain of per-version steps inside one transaction.
 * The static context must be set through setContext before each construction, because the
 * constructor consumes it and then clears it. getSession, isSessionOpen and close share the cached
 * session field.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;

import java.io.File;

public class DatabaseHelper2 extends SQLiteOpenHelper {
	/**
	 * Set by setContext and read only by the constructor, which passes it to the superclass and
	 * then resets it to null.
	 */
	private static Context appContext = null;
	private static final Logger log = Logger.getLogger(DatabaseHelper2.class);

	/**
	 * aName is the database file name and aVersion the schema version; when the stored version is
	 * lower, onUpgrade receives the stored one as aOldVersion.
	 */
	public DatabaseHelper2(String aName, int aVersion) {
		super(appContext, aName, null, aVersion);
		// Clearing it means a second helper built without another setContext call receives a null
		// context.
		appContext = null;
	}

	//returns the current session, opening a new one if none is open
	public Database getSession() {
		// A session that exists but reports itself closed is discarded, so the next check builds a
		// fresh one.
		if (!isSessionOpen()) {
			session = null;
		}
		if (session == null) {
			// getWritableDatabase opens or creates the file and runs onCreate or onUpgrade first
			// when needed, so the first getSession call may perform the whole migration.
			session = new Database(getWritableDatabase());
		}
		return session;
	}

	//this method should be used to clean up all of the database resources
	@Override
	public synchronized void close() {
		// The helper's own connection is closed before the wrapper; clearing the field afterwards
		// makes getSession build a new wrapper on its next call.
		super.close();
		if (session != null) {
			session.close();
		}
		session = null;
	}
	
	boolean isSessionOpen() {
		// A null session counts as closed, which lets getSession treat a missing session and a
		// closed one alike.
		return session != null? session.isOpen() : false;
	}

	@Override
	public void onCreate(SQLiteDatabase aDataBase) {
		try {
			// Tables come first, triggers only after the tables they reference exist, and the
			// default user last, once TUser exists.
			createGeneratorTable(aDataBase);
			createGeneratorVersionTables(aDataBase);
			createSlotsTable(aDataBase);
			createRecordingTable(aDataBase);
			createSegmentTable(aDataBase);
			createSegmentSlotsTable(aDataBase);
			createRecordingHistogramTable(aDataBase);
			createLocationTable(aDataBase);
			createSegmentLocationsTable(aDataBase);
			createUserTable(aDataBase);
			createCalibrationTable(aDataBase);
			createEngineEventsTable(aDataBase);
			createTriggers(aDataBase);
			insertDefaultUser(aDataBase);
		} catch (SQLException e) {
			// errors while creating the tables are ignored
		}
	}

	private void createGeneratorTable(SQLiteDatabase aDatabase) {
		// nUserId defaults to 1, the _id of the row that insertDefaultUser adds.
		aDatabase.execSQL("CREATE TABLE TGenerator (_id INTEGER PRIMARY KEY, nUserId INTEGER DEFAULT 1"
			+ ", szIdentifier TEXT NOT NULL, szGeneratorName TEXT, nLastUniqueRecordIdReceived INTEGER "
			+ "DEFAULT 0, bInvalid INTEGER DEFAULT 0)");
	}
	
	private void createGeneratorVersionTables(SQLiteDatabase aDatabase) {
		aDatabase.execSQL("CREATE TABLE TGeneratorVersion (_id INTEGER PRIMARY KEY, nGeneratorId INTEGER NOT NULL"
			+ ", szVersionId TEXT NOT NULL, tUpdateTime INTEGER)");
		// Makes each (generator, version string) pair unique; inserting the same pair twice fails
		// with a constraint error.
		aDatabase.execSQL("CREATE UNIQUE INDEX iTGeneratorVersion ON TGeneratorVersion   (nGeneratorId, "
			+ "szVersionId)");
	}

	private void createSlotsTable(SQLiteDatabase aDatabase) {
		aDatabase.execSQL("CREATE TABLE TSlots (_id INTEGER PRIMARY KEY, nGeneratorId INTEGER NOT NULL"
			+ ", nUniqueRecId INTEGER NOT NULL, tTimestamp DOUBLE NOT NULL, nOffsetFromGmtSecs INTEGER "
			+ "NOT NULL, nDistanceM DOUBLE, nSteps INTEGER, nKiloCalories DOUBLE, nActiveTime DOUBLE, "
			+ "bIsAerobic INTEGER, eActivityType INTEGER, eStepRecordType INTEGER NOT NULL, nSpeedMPS "
			+ "DOUBLE DEFAULT 0, nAltitudeM INTEGER, nPressureAltitudeM DOUBLE)");
	}

	private void createRecordingTable(SQLiteDatabase aDatabase) {
		// The column order matches the positions RecordingCursor2.fillRecording reads (index 0 is
		// _id, 19 is bDeleted), and the version 17 step of onUpgrade copies into this layout with
		// SELECT *, so reordering or inserting columns affects both.
		aDatabase.execSQL("CREATE TABLE TRecording (_id INTEGER PRIMARY KEY, eType INTEGER DEFAULT 1"
			+ ", nGeneratorId INTEGER NOT NULL, nOffsetFromGmtSecs INTEGER NOT NULL, szRecordingName "
			+ "TEXT, bCanUseToCalibrate INTEGER DEFAULT 0, bCalibrationPending INTEGER DEFAULT 0, "
			+ "nCalibratedDistanceM INTEGER DEFAULT 0, eState INTEGER NOT NULL, nDistanceM DOUBLE, "
			+ "nSteps INTEGER, nKiloCalories DOUBLE, nActiveTimeS DOUBLE, tStartTime DOUBLE NOT NULL"
			+ ", tStopTime DOUBLE DEFAULT 0, nDurationS DOUBLE, nAscentM INTEGER, nDescentM INTEGER, "
			+ "nUniqueRecordIdFromGenerator INTEGER DEFAULT 0, bDeleted INTEGER DEFAULT 0)");
	}

	private void createSegmentTable(SQLiteDatabase aDatabase) {
		// Segments belong to a recording through nRecordingId and are deleted by the
		// TRecording_delete trigger; the version 17 step also copies into this layout with SELECT
		// *.
		aDatabase.execSQL("CREATE TABLE TSegment (_id INTEGER PRIMARY KEY, nRecordingId INTEGER NOT "
			+ "NULL, eState INTEGER NOT NULL, nDistanceM DOUBLE, nSteps INTEGER, nKiloCalories DOUBLE, "
			+ "nActiveTimeS DOUBLE, tStartTime DOUBLE NOT NULL, tStopTime DOUBLE DEFAULT 0, nDurationS "
			+ "DOUBLE, nAscentM INTEGER, nDescentM INTEGER)");
	}
	
	private void createSegmentSlotsTable(SQLiteDatabase aDatabase) {
		// Link table with no key or constraints, so the same segment and slot pair can appear more
		// than once; its rows are deleted by the TSegment_delete trigger when their segment goes.
		aDatabase.execSQL("CREATE TABLE TSegmentSlots (nSegmentId INTEGER, nSlotId INTEGER)");
	}
	
	private void createRecordingHistogramTable(SQLiteDatabase aDatabase) {
		// Histogram rows for a recording are removed by the TRecording_delete trigger.
		aDatabase.execSQL("CREATE TABLE TRecordingHistogram (_id INTEGER PRIMARY KEY, nRecordingId INTEGER, "
			+ "nCadMs INTEGER, nStepCount INTEGER)");
	}
	
	private void createEngineEventsTable(SQLiteDatabase aDatabase) {
		// nRecordingId defaults to 1 when an event is stored without one; creating this table is
		// also the final step of onUpgrade.
		aDatabase.execSQL("CREATE TABLE TEngineEvents (_id INTEGER PRIMARY KEY, nRecordingId INTEGER "
			+ "DEFAULT 1, szEventType TEXT NOT NULL, tTimestampUTC DOUBLE NOT NULL" + ")");
	}
	
	private void createLocationTable(SQLiteDatabase aDatabase) {
		aDatabase.execSQL("CREATE TABLE TLocation (_id INTEGER PRIMARY KEY, tTimestamp DOUBLE NOT NULL, "
			+ "nLatitudeDeg DOUBLE NOT NULL, nLongitudeDeg DOUBLE NOT NULL, nAltitudeM INTEGER, "
			+ "nSpeedMPS DOUBLE, nStatusFlags INTEGER, nDistance DOUBLE DEFAULT 0, nKiloCalories "
			+ "DOUBLE DEFAULT 0, nSignalStrength DOUBLE DEFAULT 0, nPressureAltitudeM DOUBLE, "
			+ "nNmeaAltitudeM DOUBLE DEFAULT 0)");
	}
	
	private void createSegmentLocationsTable(SQLiteDatabase aDatabase) {
		// Same shape as TSegmentSlots, linking segments to locations, and cleared by the same
		// trigger.
		aDatabase.execSQL("CREATE TABLE TSegmentLocations (nSegmentId INTEGER, nLocationId INTEGER)");
	}
	
	// TUser's columns up to version 24; version 25 adds the two calibration flags.
	// 480 and 1020 minutes are 8 and 17 hours; 182.88 cm is 72 inches.
	private static final String USER_COLUMNS_BEFORE_VERSION_25 = "_id INTEGER PRIMARY KEY, nUserHeightCm DOUBLE "
			+ "DEFAULT 182.88, tUserBirthtime DOUBLE DEFAULT 536486400, nUserWeightKg DOUBLE "
			+ "DEFAULT 83.91458845, bIsFemale INTEGER DEFAULT 0, eAlertType INTEGER DEFAULT 1, "
			+ "nAlertDayMask INTEGER DEFAULT 0, nAlertStartTimeMins INTEGER DEFAULT 480, "
			+ "nAlertStopTimeMins INTEGER DEFAULT 1020, nAlertDurationMins INTEGER DEFAULT 60, "
			+ "nAlertThreshold INTEGER DEFAULT 10000, eGoalType INTEGER DEFAULT 1, nGoalStartTimeMins "
			+ "INTEGER DEFAULT 480, nGoalStopTimeMins INTEGER DEFAULT 1020, nGoalThresholdCompleted "
			+ "INTEGER DEFAULT 10000, nGoalThresholdMajority INTEGER DEFAULT 5000, "
			+ "nGoalThresholdPartial INTEGER DEFAULT 1500, nAlarmStartTimeMins INTEGER DEFAULT 450, "
			+ "nAlarmStopTimeMins INTEGER DEFAULT 480, nAlarmDayMask INTEGER DEFAULT 0, "
			+ "nLightSleepThreshold INTEGER DEFAULT 25, nAwakeThreshold INTEGER DEFAULT 150";

	private void createUserTable(SQLiteDatabase aDatabase) {
		// The two calibration flags follow the shared column list, so a fresh table has the same
		// column order as one upgraded through version 25, whose ALTER TABLE appends them at the
		// end.
		aDatabase.execSQL("CREATE TABLE TUser (" + USER_COLUMNS_BEFORE_VERSION_25 + ", "
			+ "bHasCalibratedIndoors INTEGER DEFAULT 0, bHasCalibratedOutdoors INTEGER DEFAULT 0)");
	}
	
	private void createCalibrationTable(SQLiteDatabase aDatabase) {
		// nUserId and eType both default to 1; the version 15 step relies on this when it copies
		// old calibration state without naming those columns, and the version 25 step reads eType
		// values 1 and 3.
		aDatabase.execSQL("CREATE TABLE TCalibration (_id INTEGER PRIMARY KEY, nUserId INTEGER DEFAULT 1"
			+ ", eType INTEGER DEFAULT 1, tTimestamp DOUBLE NOT NULL, nDataLength INTEGER DEFAULT 0, "
			+ "blobData BLOB)");
	}

	private void createTriggers(SQLiteDatabase aDatabase) {
		// Deleting a recording deletes its histogram rows and segments, and each segment deleted
		// this way fires TSegment_delete in turn, so one DELETE on TRecording clears the chain
		// down to the link tables; TSlots and TLocation rows themselves stay.
		aDatabase.execSQL("CREATE TRIGGER TRecording_delete AFTER DELETE ON TRecording BEGIN DELETE "
			+ "FROM TRecordingHistogram where nRecordingId = old._id; DELETE FROM TSegment where "
			+ "nRecordingId = old._id; END;");
		aDatabase.execSQL("CREATE TRIGGER TSegment_delete AFTER DELETE ON TSegment BEGIN DELETE FROM "
			+ "TSegmentSlots WHERE nSegmentId = old._id; DELETE FROM TSegmentLocations WHERE nSegmentId "
			+ "= old._id; END;");
	}
	
	private void insertDefaultUser(SQLiteDatabase aDatabase) {
		// On the freshly created empty table this row gets _id 1, the user that the nUserId
		// defaults and the version 25 query refer to.
		aDatabase.execSQL("INSERT INTO TUser DEFAULT VALUES");
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDatabase, int aOldVersion, int aNewVersion) {
		// Versions before 11 are not migrated: every listed table, trigger and index is dropped
		// and the schema rebuilt empty, so their data is lost. IF EXISTS makes names that were
		// never created, such as TRecordingSlots, harmless.
		if (aOldVersion < 11) {
			String[] tableNames = { "TGenerator", "TGeneratorVersion", "TSlots",
					"TRecording", "TSegment", "TSegmentSlots",
					"TRecordingHistogram", "TRecordingSlots", "TLocation",
					"TSegmentLocations", "TUser" };
			String[] triggerNames = { "TRecording_delete", "TSegment_delete" };
			String[] indexNames = { "iTGeneratorVersion" };

			// The drops run in their own transaction, and onCreate runs only after it has ended.
			aDatabase.beginTransaction();
			try {
				for(int i = 0; i < tableNames.length; i++) {
					aDatabase.execSQL("DROP TABLE IF EXISTS " + tableNames[i]);
				}
				for(int i = 0; i < triggerNames.length; i++) {
					aDatabase.execSQL("DROP TRIGGER IF EXISTS " + triggerNames[i]);
				}
				for(int i = 0; i < indexNames.length; i++) {
					aDatabase.execSQL("DROP INDEX IF EXISTS " + indexNames[i]);
				}
				aDatabase.setTransactionSuccessful();
				
			} finally {
				aDatabase.endTransaction();
			}
			onCreate(aDatabase);
		} else {
			// Read once so that the version 12 column default and the version 13 update write the
			// same value.
			double offsetHours = TimeZoneUtil.getUtcOffsetHours();
			aDatabase.beginTransaction();
			try {
				// The cases have no break, so execution enters at the stored version and falls
				// through every later step; for example aOldVersion 23 runs the steps under 23,
				// 24, 25 and 26. A version above 26 matches no case and the empty transaction
				// commits.
				switch (aOldVersion) {
				case 11:
					aDatabase.execSQL("ALTER TABLE TLocation ADD COLUMN nSpeedMPS DOUBLE;");
					aDatabase.execSQL("ALTER TABLE TLocation ADD COLUMN nStatusFlags INTEGER;");
				case 12:
					// The column is added with a default first so that every existing row has a
					// value when it is copied into the rebuilt table, where the column is NOT
					// NULL.
					aDatabase.execSQL("ALTER TABLE TSlots ADD COLUMN nOffsetFromGmtSecs DOUBLE "
							+ "DEFAULT " + offsetHours + ";");
					// SQLite's ALTER TABLE cannot change a column's type or constraints, so the
					// table is renamed, recreated, refilled from the renamed copy, and the copy
					// dropped.
					aDatabase.execSQL("ALTER TABLE TSlots RENAME TO TSlots_temp;");
					aDatabase.execSQL("CREATE TABLE TSlots (_id INTEGER PRIMARY KEY, "
						+ "nGeneratorId INTEGER NOT NULL, nUniqueRecId INTEGER NOT NULL, "
						+ "tTimestamp DOUBLE NOT NULL, nOffsetFromGmtSecs DOUBLE NOT NULL, "
						+ "nDistanceM DOUBLE, nSteps INTEGER, nKiloCalories DOUBLE, "
						+ "nActiveTime DOUBLE, bIsAerobic INTEGER, eActivityType INTEGER, "
						+ "eStepRecordType INTEGER NOT NULL)");
					// The explicit column lists map the old nStepRecordType column onto
					// eStepRecordType.
					aDatabase.execSQL("INSERT INTO TSlots(_id, nGeneratorId, nUniqueRecId, "
							+ "tTimestamp, nOffsetFromGmtSecs, nDistanceM, nSteps, nKiloCalories, "
							+ "nActiveTime, bIsAerobic, eActivityType, eStepRecordType) SELECT "
							+ "_id, nGeneratorId, nUniqueRecId, tTimestamp, nOffsetFromGmtSecs, "
							+ "nDistanceM, nSteps, nKiloCalories, nActiveTime, bIsAerobic, "
							+ "eActivityType, nStepRecordType FROM TSlots_temp;");
					aDatabase.execSQL("DROP TABLE TSlots_temp;");
					aDatabase.execSQL("ALTER TABLE TRecording RENAME TO TRecording_temp;");
					aDatabase.execSQL("CREATE TABLE TRecording (_id INTEGER PRIMARY KEY, "
						+ "eType INTEGER DEFAULT 1, nGeneratorId INTEGER NOT NULL, "
						+ "nOffsetFromGmtSecs DOUBLE NOT NULL, szRecordingName TEXT, "
						+ "bCanUseToCalibrate INTEGER DEFAULT 0, "
						+ "bCalibrationPending INTEGER DEFAULT 0, nCalibratedDistanceM INTEGER "
						+ "DEFAULT 0, nReferenceId INTEGER, eState INTEGER NOT NULL, "
						+ "nDistanceM DOUBLE, nSteps INTEGER, nKiloCalories DOUBLE, "
						+ "nActiveTimeS DOUBLE, tStartTime DOUBLE NOT NULL, "
						+ "tStopTime DOUBLE DEFAULT 0, nDurationS DOUBLE, nAscentM DOUBLE, "
						+ "nDescentM DOUBLE)");
					// Likewise, the old nOffsetToGmtSecs column feeds nOffsetFromGmtSecs.
					aDatabase.execSQL("INSERT INTO TRecording(_id, eType, nGeneratorId, "
						+ "nOffsetFromGmtSecs, szRecordingName, bCanUseToCalibrate, "
						+ "bCalibrationPending, nCalibratedDistanceM, nReferenceId, eState, "
						+ "nDistanceM, nSteps, nKiloCalories, nActiveTimeS, tStartTime, "
						+ "tStopTime, nDurationS, nAscentM, nDescentM) SELECT _id, eType, "
						+ "nGeneratorId, nOffsetToGmtSecs, szRecordingName, bCanUseToCalibrate, "
						+ "bCalibrationPending, nCalibratedDistanceM, nReferenceId, eState, "
						+ "nDistanceM, nSteps, nKiloCalories, nActiveTimeS, tStartTime, "
						+ "tStopTime, nDurationS, nAscentM, nDescentM FROM TRecording_temp;");
					aDatabase.execSQL("DROP TABLE TRecording_temp;");
				case 13:
					// There is no WHERE clause, so every recording gets the same offset.
					aDatabase.execSQL("UPDATE TRecording SET nOffsetFromGmtSecs = " + offsetHours
							+ ";");
				case 14:
					// Rebuilds both tables with nOffsetFromGmtSecs as INTEGER; SELECT * works
					// because the column order is unchanged from the version 12 layout.
					aDatabase.execSQL("ALTER TABLE TRecording RENAME TO TRecording_temp;");
					aDatabase.execSQL("CREATE TABLE TRecording (_id INTEGER PRIMARY KEY, "
						+ "eType INTEGER DEFAULT 1, "
						+ "nGeneratorId INTEGER NOT NULL, nOffsetFromGmtSecs INTEGER NOT NULL, "
						+ "szRecordingName TEXT, bCanUseToCalibrate INTEGER DEFAULT 0, "
						+ "bCalibrationPending INTEGER DEFAULT 0, nCalibratedDistanceM INTEGER "
						+ "DEFAULT 0, nReferenceId INTEGER, "
						+ "eState INTEGER NOT NULL, nDistanceM DOUBLE, nSteps INTEGER, "
						+ "nKiloCalories DOUBLE, nActiveTimeS DOUBLE, tStartTime DOUBLE NOT NULL, "
						+ "tStopTime DOUBLE DEFAULT 0, nDurationS DOUBLE, nAscentM DOUBLE, "
						+ "nDescentM DOUBLE)");
					aDatabase.execSQL("INSERT INTO TRecording SELECT * FROM TRecording_temp;");
					aDatabase.execSQL("DROP TABLE TRecording_temp;");

					aDatabase.execSQL("ALTER TABLE TSlots RENAME TO TSlots_temp;");
					aDatabase.execSQL("CREATE TABLE TSlots (_id INTEGER PRIMARY KEY, "
						+ "nGeneratorId INTEGER NOT NULL, nUniqueRecId INTEGER NOT NULL, "
						+ "tTimestamp DOUBLE NOT NULL, nOffsetFromGmtSecs INTEGER NOT NULL, "
						+ "nDistanceM DOUBLE, nSteps INTEGER, nKiloCalories DOUBLE, "
						+ "nActiveTime DOUBLE, bIsAerobic INTEGER, eActivityType INTEGER, "
						+ "eStepRecordType INTEGER NOT NULL)");
					aDatabase.execSQL("INSERT INTO TSlots SELECT * FROM TSlots_temp;");
					aDatabase.execSQL("DROP TABLE TSlots_temp;");
				case 15:
					// The calibration state must be copied out of TUser before the rebuild below
					// drops its source columns; the new row takes the default nUserId and eType of
					// 1.
					createCalibrationTable(aDatabase);
					//copy old calibration state to TCalibration
					aDatabase.execSQL("INSERT INTO TCalibration(tTimestamp, nDataLength, blobData) "
							+ "SELECT tStrideTableTimestamp, nCalibrationStateLen, blobCalibrationState "
							+ "FROM TUser WHERE _id = 1;");
					aDatabase.execSQL("ALTER TABLE TUser RENAME TO TUser_temp;");
					// This layout omits the old calibration columns, and the two sleep thresholds
					// have no default here until the version 17 step rebuilds the table again.
					aDatabase.execSQL("CREATE TABLE TUser (_id INTEGER PRIMARY KEY, nUserHeightCm "
							+ "DOUBLE DEFAULT 182.88, tUserBirthtime DOUBLE DEFAULT 536486400, "
							+ "nUserWeightKg DOUBLE DEFAULT 83.91458845, bIsFemale INTEGER DEFAULT 0, "
							+ "eAlertType INTEGER DEFAULT 1, nAlertDayMask INTEGER DEFAULT 0, "
							+ "nAlertStartTimeMins INTEGER DEFAULT 480, "
							+ "nAlertStopTimeMins INTEGER DEFAULT 1020, nAlertDurationMins INTEGER DEFAULT 60, "
							+ "nAlertThreshold INTEGER DEFAULT 10000, eGoalType INTEGER DEFAULT 1, "
							+ "nGoalStartTimeMins INTEGER DEFAULT 480, "
							+ "nGoalStopTimeMins INTEGER DEFAULT 1020, nGoalThresholdCompleted INTEGER DEFAULT 10000, "
							+ "nGoalThresholdMajority INTEGER DEFAULT 5000, nGoalThresholdPartial INTEGER DEFAULT 1500, "
							+ "nAlarmStartTimeMins INTEGER DEFAULT 450, "
							+ "nAlarmStopTimeMins INTEGER DEFAULT 480, nAlarmDayMask INTEGER DEFAULT 0, "
							+ "nLightSleepThreshold INTEGER, nAwakeThreshold INTEGER)");
					// Copies by position into the new layout, listing only the columns that
					// survive.
					aDatabase.execSQL("INSERT INTO TUser SELECT _id, nUserHeightCm, tUserBirthtime, "
							+ "nUserWeightKg, bIsFemale, eAlertType, nAlertDayMask, nAlertStartTimeMins, "
							+ "nAlertStopTimeMins, nAlertDurationMins, nAlertThreshold, eGoalType, "
							+ "nGoalStartTimeMins, nGoalStopTimeMins, nGoalThresholdCompleted, "
							+ "nGoalThresholdMajority, nGoalThresholdPartial, nAlarmStartTimeMins, "
							+ "nAlarmStopTimeMins, nAlarmDayMask, nLightSleepThreshold, nAwakeThreshold "
							+ "FROM TUser_temp;");
					aDatabase.execSQL("DROP TABLE TUser_temp;");
				case 16:
					// The new columns are added first so that the rebuilt table below can copy
					// them by name.
					aDatabase.execSQL("ALTER TABLE TRecording ADD COLUMN nUniqueRecordIdFromGenerator "
							+ "INTEGER DEFAULT 0;");
					aDatabase.execSQL("ALTER TABLE TRecording ADD COLUMN bDeleted INTEGER DEFAULT 0;");

					//recreate the table without the nReferenceId column
					aDatabase.execSQL("ALTER TABLE TRecording RENAME TO TRecording_temp;");

					aDatabase.execSQL("CREATE TABLE TRecording (_id INTEGER PRIMARY KEY, "
							+ "eType INTEGER DEFAULT 1, "
							+ "nGeneratorId INTEGER NOT NULL, nOffsetFromGmtSecs INTEGER NOT NULL, "
							+ "szRecordingName TEXT, bCanUseToCalibrate INTEGER DEFAULT 0, "
							+ "bCalibrationPending INTEGER DEFAULT 0, nCalibratedDistanceM INTEGER "
							+ "DEFAULT 0, eState INTEGER NOT NULL, "
							+ "nDistanceM DOUBLE, nSteps INTEGER, nKiloCalories DOUBLE, "
							+ "nActiveTimeS DOUBLE, tStartTime DOUBLE NOT NULL, "
							+ "tStopTime DOUBLE DEFAULT 0, nDurationS DOUBLE, nAscentM DOUBLE, "
							+ "nDescentM DOUBLE, nUniqueRecordIdFromGenerator INTEGER DEFAULT 0, "
							+ "bDeleted INTEGER DEFAULT 0)");
					// Columns are named rather than selected with SELECT * because the old table
					// still has nReferenceId.
					aDatabase.execSQL("INSERT INTO TRecording SELECT _id, eType, nGeneratorId, nOffsetFromGmtSecs, "
							+ "szRecordingName, bCanUseToCalibrate, bCalibrationPending, "
							+ "nCalibratedDistanceM, eState, nDistanceM, nSteps, "
							+ "nKiloCalories, nActiveTimeS, tStartTime, tStopTime, nDurationS, nAscentM, nDescentM, "
							+ "nUniqueRecordIdFromGenerator, bDeleted FROM TRecording_temp;");
					aDatabase.execSQL("DROP TABLE TRecording_temp;");
				case 17:
					// Rebuilds TRecording and TSegment using the current create statements, and
					// TUser without the columns added in version 25. Each SELECT * needs the old
					// table to match the new column order exactly.
					aDatabase.execSQL("ALTER TABLE TRecording RENAME TO TRecording_temp;");
					// Uses the same statement as onCreate, so any change to createRecordingTable
					// or createSegmentTable changes what this step produces and must keep the old
					// column order compatible with the copy.
					createRecordingTable(aDatabase);
					aDatabase.execSQL("INSERT INTO TRecording SELECT * FROM TRecording_temp;");
					aDatabase.execSQL("DROP TABLE TRecording_temp;");

					aDatabase.execSQL("ALTER TABLE TSegment RENAME TO TSegment_temp;");
					createSegmentTable(aDatabase);
					aDatabase.execSQL("INSERT INTO TSegment SELECT * FROM TSegment_temp;");
					aDatabase.execSQL("DROP TABLE TSegment_temp;");

					aDatabase.execSQL("ALTER TABLE TUser RENAME TO TUser_temp;");
					// Rebuilding from the shared column list restores defaults of 25 and 150 on
					// the two sleep thresholds.
					aDatabase.execSQL("CREATE TABLE TUser (" + USER_COLUMNS_BEFORE_VERSION_25 + ")");
					aDatabase.execSQL("INSERT INTO TUser SELECT * FROM TUser_temp;");
					aDatabase.execSQL("DROP TABLE TUser_temp;");
				case 18:
					// Each ADD COLUMN appends at the end of the table and fills existing rows with
					// the default.
					aDatabase.execSQL("ALTER TABLE TLocation ADD COLUMN nDistance DOUBLE DEFAULT 0;");
				case 19:
					aDatabase.execSQL("ALTER TABLE TLocation ADD COLUMN nSignalStrength DOUBLE DEFAULT 0;");
				case 20:
					aDatabase.execSQL("ALTER TABLE TSlots ADD COLUMN nSpeedMPS DOUBLE DEFAULT 0;");
				case 21:
					aDatabase.execSQL("ALTER TABLE TLocation ADD COLUMN nKiloCalories DOUBLE DEFAULT 0;");
				case 22:
					aDatabase.execSQL("ALTER TABLE TLocation ADD COLUMN nPressureAltitudeM DOUBLE DEFAULT 0;");
					aDatabase.execSQL("ALTER TABLE TSlots ADD COLUMN nAltitudeM DOUBLE DEFAULT 0;");
					aDatabase.execSQL("ALTER TABLE TSlots ADD COLUMN nPressureAltitudeM DOUBLE DEFAULT 0;");
				case 23:
					// Keeps the negative sign while replacing the value with the rounded recorded
					// distance: nDistanceM 1234.6 with nCalibratedDistanceM -1 becomes -1235. The
					// version 25 step treats any negative value as an outdoor calibration.
					aDatabase.execSQL("UPDATE TRecording SET nCalibratedDistanceM = - ROUND(nDistanceM) WHERE nCalibratedDistanceM < 0;");
				case 24:
					aDatabase.execSQL("ALTER TABLE TLocation ADD COLUMN nNmeaAltitudeM DOUBLE DEFAULT 0;");
				case 25:
					// Both flags start at 0 here and are then derived from three sources below,
					// each of which can only turn a flag on.
					aDatabase.execSQL("ALTER TABLE TUser ADD COLUMN bHasCalibratedIndoors INTEGER DEFAULT 0;");
					aDatabase.execSQL("ALTER TABLE TUser ADD COLUMN bHasCalibratedOutdoors INTEGER DEFAULT 0;");

					boolean hasCalibratedIndoors = false;
					boolean hasCalibratedOutdoors = false;
					File outdoor;
					Cursor calibrationCursor;

					// calibration type 3 counts as indoors, type 1 as outdoors
					outdoor = AppEnvironment.getFilesDirectory();
					if (outdoor != null) {
						// The file names are the files directory's absolute path with "C.3" or
						// "C.1" appended; a null directory skips this check and leaves both flags
						// false.
						hasCalibratedIndoors = new File(outdoor.getAbsolutePath() + "C." + Integer.toString(3)).exists();
						hasCalibratedOutdoors = new File(outdoor.getAbsolutePath() + "C." + Integer.toString(1)).exists();
					}

					// Only the default user's calibrations are read; a row counts when its
					// timestamp, read as a float, is non-zero.
					calibrationCursor = aDatabase.query("TCalibration", new String[] {"tTimestamp", "eType"}, "nUserId = 1", null, null, null, null);
					// On an empty result moveToFirst leaves the cursor after the last row, so the
					// loop body never runs.
					calibrationCursor.moveToFirst();
					while(!calibrationCursor.isAfterLast()) {
						// Column 1 is eType and column 0 is tTimestamp, following the order of the
						// projection above.
						if (calibrationCursor.getInt(1) == 3) {
							hasCalibratedIndoors = hasCalibratedIndoors || (calibrationCursor.getFloat(0) != 0.0f);
						} else if (calibrationCursor.getInt(1) == 1) {
							hasCalibratedOutdoors = hasCalibratedOutdoors || (calibrationCursor.getFloat(0) != 0.0f);
						}
						calibrationCursor.moveToNext();
					}
					calibrationCursor.close();

					// A limit of 1 is enough, since all that matters is whether any recording has
					// a negative calibrated distance.
					Cursor recordingsWithUserCalibratedSources = aDatabase.query("TRecording", new String[] {"_id"}, "nCalibratedDistanceM < 0", null, null, null, null, "1");
					// Any recording with a negative calibrated distance marks the user as
					// calibrated outdoors.
					hasCalibratedOutdoors = hasCalibratedOutdoors || recordingsWithUserCalibratedSources.getCount() > 0;
					recordingsWithUserCalibratedSources.close();

					ContentValues values = new ContentValues();
					values.put("bHasCalibratedIndoors", hasCalibratedIndoors ? 1 : 0);
					values.put("bHasCalibratedOutdoors", hasCalibratedOutdoors ? 1 : 0);
					// A null where clause writes the same flags to every TUser row.
					aDatabase.update("TUser", values, null, null);
				case 26:
					// Last step in the chain, so every upgrade path from version 11 upward ends by
					// creating TEngineEvents.
					createEngineEventsTable(aDatabase);
				}

				// Reached only if no statement threw; otherwise endTransaction rolls back every
				// step run in this call and the exception propagates to the caller.
				aDatabase.setTransactionSuccessful();
			} finally {
				aDatabase.endTransaction();
			}
		}
	}
	
	/**
	 * Must be called before each DatabaseHelper2 is constructed, because the constructor clears
	 * the value after using it.
	 */
	public static void setContext(Context aContext) {
		appContext = aContext;
	}
	
	/**
	 * Cached wrapper returned by getSession; null until first use and again after close.
	 */
	private Database session; 
}
