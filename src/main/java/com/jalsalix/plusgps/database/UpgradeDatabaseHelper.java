/*
 * Brings a SQLite schema up to date one version at a time. The static initializer fills a map from
 * version number to an UpgradeCommand, and upgrade walks every number from oldVersion + 1 through
 * newVersion, running the command registered for that number and skipping numbers that have none.
 * Each command runs in its own transaction, and any exception it throws leaves upgrade and stops
 * the walk. Commands change the schema either with raw SQL on the SQLiteDatabase or with ORMLite
 * table creation through the helper's connection source.
 */
package com.jalsalix.plusgps.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.TableUtils;
import com.jalsalix.plusgps.dataaccess.entity.coach.GoalEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.SegmentEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutRunEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.GoalTemplateEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.SegmentTemplateEntity;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.running.games.model.GameSync;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class UpgradeDatabaseHelper {
    static final String TAG = UpgradeDatabaseHelper.class.getSimpleName();

    /**
     * One schema step. upgrade calls it inside a transaction it has already opened, and it can
     * abort the step only by throwing, because the method declares no checked exceptions.
     */
    interface UpgradeCommand {

        void execute(final SQLiteDatabase db, final DatabaseHelper helper);
    }

    /**
     * Keyed by the version a step produces. Registered keys are 41 to 46 and 1000 to 1006, so an
     * upgrade from 45 to 1001 runs 46, finds nothing for 47 to 999, and then runs 1000 and 1001.
     * The map is written only during class initialization and is only read afterwards.
     */
    private static Map<Integer, UpgradeCommand> availableUpgrades = new HashMap<Integer, UpgradeCommand>();

    /**
     * Each constant is the key its step is registered under, so the constant equals the schema
     * version that step produces.
     */
    private final static int COACH_AND_MANUAL_ENTRY = 1001;
    private final static int REMOVE_GROUPS = 1002;
    public final static int GFIT_RELEASE = 1003;
    public final static int PARTNERS_RELEASE = 1004;
    public final static int SHEALTH_RELEASE = 1005;
    public final static int HOMESCREEN_REFRESH_RELEASE = 1006;

    static {

        // Add share message columns to the run table

        UpgradeCommand command41 = new UpgradeCommand()
        {
            @Override
            public void execute(final SQLiteDatabase db, final DatabaseHelper helper) 
            {
                // ADD COLUMN gives every existing row NULL in the new column.
                db.execSQL("ALTER TABLE run ADD COLUMN weiboShareMessage_id INTEGER");
                db.execSQL("ALTER TABLE run ADD COLUMN qqShareMessage_id INTEGER");
            }
        };
        availableUpgrades.put(41, command41);
        
        UpgradeCommand command42 = new UpgradeCommand()
        {
            @Override
            public void execute(SQLiteDatabase db, DatabaseHelper helper) 
            {
                // create trophy tables
                db.execSQL("CREATE TABLE activitystats (type VARCHAR, value INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT)");
                // Both new tables get an AUTOINCREMENT id, so SQLite never reuses a deleted row's
                // id in them.
                db.execSQL("CREATE TABLE trophy (type VARCHAR, date VARCHAR, " +
                							"fuelValue INTEGER, goalValue INTEGER, count INTEGER, "+
                							"value INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT)");
                
                // add fuel goal columns
                db.execSQL("ALTER TABLE profilestats ADD COLUMN fuelGoal BIGINT");
                db.execSQL("ALTER TABLE profilestats ADD COLUMN fuelGoalProgress FLOAT");

            }
        };
        availableUpgrades.put(42, command42);
        
        // Add the sync confirmed flag and mark existing runs as confirmed
        
        UpgradeCommand command43 = new UpgradeCommand()
        {
            @Override
            public void execute(SQLiteDatabase db, DatabaseHelper helper) 
            {
                db.execSQL("ALTER TABLE run ADD COLUMN sync_confirmed INTEGER");
                // Every run already stored is marked confirmed. The new column has no default, so
                // rows inserted later hold NULL unless the writer sets a value.
                db.execSQL("UPDATE run SET sync_confirmed = 1");

            }
        };
        availableUpgrades.put(43, command43);
        
        // Add a column in profile stats to save the latest event, and create the friends tables

        UpgradeCommand command44 = new UpgradeCommand()
        {
            @Override
            public void execute(SQLiteDatabase db, DatabaseHelper helper) 
            {
                // A SQLException is logged and rethrown. The step is therefore rolled back,
                // and onUpgrade rebuilds the tables as for any other failed step.
                try 
                {
                    db.execSQL("ALTER TABLE profilestats ADD COLUMN lastestEvent VARBINARY");
                    // TableUtils.createTable derives each table from the entity class's ORMLite
                    // annotations as they are when this runs, so the table follows the current
                    // class definition.
                    TableUtils.createTable(helper.getConnectionSource(), UserContact.class);
                    TableUtils.createTable(helper.getConnectionSource(), UserLeaderboard.class);
                    TableUtils.createTable(helper.getConnectionSource(), Notification.class);

                } 
                catch (SQLException e) 
                {
                    Log.e(TAG, "Could not create new Friend's tables");
                    // The wrap is needed because execute cannot throw the checked SQLException.
                    throw new RuntimeException(e);
                }

            }
        };
        availableUpgrades.put(44, command44);
        
        // Add friends and trophies counts to the profile stats
        
        UpgradeCommand command45 = new UpgradeCommand()
        {
            @Override
            public void execute(SQLiteDatabase db, DatabaseHelper helper) 
            {
                db.execSQL("ALTER TABLE profilestats ADD COLUMN friendsCount INTEGER");
                db.execSQL("ALTER TABLE profilestats ADD COLUMN trophiesCount INTEGER");
            }
        };
        availableUpgrades.put(45, command45);
        
        // Add entities for challenges
        
        UpgradeCommand command46 = new UpgradeCommand()
        {
            @Override
            public void execute(SQLiteDatabase db, DatabaseHelper helper) 
            {
                try 
                {
                	// The four challenge tables are created in the same transaction, so a failure
                	// on any one of them aborts the whole step.
                	TableUtils.createTable(helper.getConnectionSource(), Game.class);
                    TableUtils.createTable(helper.getConnectionSource(), GameUser.class);
                    TableUtils.createTable(helper.getConnectionSource(), GameSync.class);
                    TableUtils.createTable(helper.getConnectionSource(), GameComment.class);

                } 
                catch (SQLException e) 
                {
                    Log.e(TAG, "Could not create new Challenges's tables");
                    throw new RuntimeException(e);
                }

            }
        };
        availableUpgrades.put(46, command46);
        
        // Add entities for COACH
        
        UpgradeCommand command1000 = new UpgradeCommand()
        {
            @Override
            public void execute(SQLiteDatabase db, DatabaseHelper helper)
            {
                try
                {
                	TableUtils.createTable(helper.getConnectionSource(), ProgramEntity.class);
                	TableUtils.createTable(helper.getConnectionSource(), PhaseEntity.class);
                	TableUtils.createTable(helper.getConnectionSource(), WorkoutEntity.class);
                	TableUtils.createTable(helper.getConnectionSource(), WorkoutRunEntity.class);
                	TableUtils.createTable(helper.getConnectionSource(), SegmentEntity.class);
                	TableUtils.createTable(helper.getConnectionSource(), GoalEntity.class);
                	TableUtils.createTable(helper.getConnectionSource(), SegmentTemplateEntity.class);
                    TableUtils.createTable(helper.getConnectionSource(), GoalTemplateEntity.class);

                    // The raw ALTER runs after the ORMLite calls but in the same transaction, so
                    // it is undone along with them if the step fails.
                    db.execSQL("ALTER TABLE run ADD COLUMN runUUID VARCHAR");
                }
                catch (SQLException e)
                {
                    Log.e(TAG, "Could not create new Coach tables");
                    throw new RuntimeException(e);
                }
            }
        };
        availableUpgrades.put(1000, command1000);

        UpgradeCommand command1001 = new UpgradeCommand()
        {
            @Override
            public void execute(final SQLiteDatabase db, final DatabaseHelper helper)
            {
                db.execSQL("ALTER TABLE run ADD COLUMN shared_to_wechat SMALLINT");
                db.execSQL("ALTER TABLE run ADD COLUMN manualRun SMALLINT");
                db.execSQL("ALTER TABLE run ADD COLUMN manuallyChanged SMALLINT");
                db.execSQL("ALTER TABLE run ADD COLUMN tempRunId VARCHAR");
                // The coach_workout table being altered was created in step 1000, so this step
                // relies on that step having run first. The column name comes from the entity's
                // constant so that it matches the ORM mapping.
                db.execSQL("ALTER TABLE coach_workout ADD COLUMN " + WorkoutEntity.SHOWN_REMINDER_FIELD + " SMALLINT");
            }
        };
        availableUpgrades.put(COACH_AND_MANUAL_ENTRY, command1001);

        UpgradeCommand command1002 = new UpgradeCommand()
        {
            @Override
            public void execute(final SQLiteDatabase db, DatabaseHelper helper)
            {
                // IF EXISTS lets this step succeed whether or not the groups table is present.
                db.execSQL("DROP TABLE IF EXISTS groups");
            }
        };
        availableUpgrades.put(REMOVE_GROUPS, command1002);

        UpgradeCommand command1003 = new UpgradeCommand()
        {
            @Override
            public void execute(final SQLiteDatabase db, DatabaseHelper helper)
            {
                // Existing runs get NULL in this flag column.
                db.execSQL("ALTER TABLE run ADD COLUMN synced_to_gfit SMALLINT");
            }
        };
        availableUpgrades.put(GFIT_RELEASE, command1003);

        UpgradeCommand command1004 = new UpgradeCommand()
        {
            @Override
            public void execute(final SQLiteDatabase db, DatabaseHelper helper)
            {
                // Existing runs get NULL for partnerId.
                db.execSQL("ALTER TABLE run ADD COLUMN partnerId VARCHAR");
            }
        };
        availableUpgrades.put(PARTNERS_RELEASE, command1004);

        UpgradeCommand command1005 = new UpgradeCommand()
        {

            @Override
            public void execute(final SQLiteDatabase db, DatabaseHelper helper)
            {
                // Existing runs get NULL for shealthRecordUuid.
                db.execSQL("ALTER TABLE run ADD COLUMN shealthRecordUuid VARCHAR");
            }
        };
        availableUpgrades.put(SHEALTH_RELEASE, command1005);

        UpgradeCommand cmd1006 = new UpgradeCommand() {
            // Drops the GOAL table if it is present, then deletes leaderboard rows by their type
            // and time values. The DELETEs match exact strings, so rows with any other type or
            // time are kept.
            @Override
            public void execute(final SQLiteDatabase db, final DatabaseHelper helper) {
                // drop extra table
                db.execSQL("DROP TABLE IF EXISTS GOAL");
                // delete TOTAL_RUNS entries
                db.execSQL("DELETE FROM userleaderboard WHERE type='TOTAL_RUNS'");
                // delete LAST entries
                db.execSQL("DELETE FROM userleaderboard WHERE time='LAST'");
            }
        };
        availableUpgrades.put(HOMESCREEN_REFRESH_RELEASE, cmd1006);
    }

    public static void upgrade(SQLiteDatabase db, DatabaseHelper helper, int oldVersion, int newVersion)
    {
        // Starts after oldVersion because the database already has that schema, and includes
        // newVersion. For example, 1003 to 1005 runs 1004 and then 1005. If oldVersion is not
        // below newVersion, nothing runs.
        for (int index = oldVersion + 1; index <= newVersion; index++)
        {
            // The int key is autoboxed for the lookup, and an unregistered version returns null,
            // which is skipped.
            UpgradeCommand cmd = availableUpgrades.get(index);
            if (cmd != null)
            {
                // wrap everything in a transaction (in case a failure occurs
                // during the upgrade)
                db.beginTransaction();
                // setTransactionSuccessful is reached only when execute returns normally. The
                // finally block always closes the transaction, and an uncommitted step is rolled
                // back. The exception is not caught here, so later versions are never attempted.
                try
                {
                    // Logged before the step runs, so after a failure the last line logged names
                    // the version that failed.
                    Log.d(TAG, "Upgrading database to: " + index);
                    cmd.execute(db, helper);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
    }
    
    
}
