package com.jalsalix.plusgps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.jalsalix.plusgps.dataaccess.entity.coach.GoalEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.SegmentEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutRunEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.GoalTemplateEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.SegmentTemplateEntity;
import com.jalsalix.plusgps.model.ActivityStats;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.Trophy;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.FacebookFriend;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.running.games.model.GameSync;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Custom {@link OrmLiteSqliteOpenHelper} used to communicate with the ORMLite
 * framework.
 * <p>
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static volatile DatabaseHelper sInstance;

    /**
     * onCreate creates tables in this order, and a failed upgrade drops them in this order.
     * clearAllTables clears every class listed here. An entity left out of this list gets no
     * table.
     */
    public final static Class<?>[] ENTITIES = {Profile.class, ProfileStats.class, Run.class, RunChallenge.class,
            Record.class, ShareMessage.class, Shoe.class, FacebookFriend.class, Trophy.class, ActivityStats.class,
            UserContact.class, UserLeaderboard.class, Notification.class, Game.class, GameUser.class, GameSync.class,
            GameComment.class, ProgramEntity.class, PhaseEntity.class, WorkoutEntity.class, WorkoutRunEntity.class,
            SegmentEntity.class, GoalEntity.class, SegmentTemplateEntity.class, GoalTemplateEntity.class};

    /** Name of the database file. Used to access the database via ormlite **/
    private static final String DATABASE_NAME = "nikeplusgps.db";

    /**
     * Guards only the creation of sInstance.
     */
    private static final Object sLock = new Object();

    /**
     * The current version of the db <p>
     */
    private static final int VERSION = 1006;

    /**
     * Incremented once per transaction so savepoint names stay distinct. For example, the first
     * three calls use "save0", "save1" and "save2". Only read or written inside the synchronized
     * executeInTransaction.
     */
    private long savePointIndex = 0;

    /**
     * The ORMLite DAO used to access the profile table.<p>
     */
    private Dao<Profile, Integer> profileDao = null;

    /**
     * The ORMLite DAO used to access the profile stats table.<p>
     */
    private Dao<ProfileStats, Integer> profileStatsDao = null;

    /**
     * The ORMLite DAO used to access the run table.<p>
     */
    private Dao<Run, Integer> runDao = null;

    /**
     * The ORMLite DAO used to access the challenge table.<p>
     */
    private Dao<RunChallenge, Integer> challengeDao = null;

    /**
     * The ORMLite DAO used to access the record table.<p>
     */
    private Dao<Record, Integer> recordDao = null;

    /**
     * The ORMLite DAO used to access the share message table.<p>
     */
    private Dao<ShareMessage, Integer> shareMessageDao = null;

    /**
     * The ORMLite DAO used to access the shoe table.<p>
     */
    private Dao<Shoe, Integer> shoeDao = null;

    /**
     * The ORMLite DAO used to access the facebook friend table.<p>
     */
    private Dao<FacebookFriend, Integer> facebookFriendsDao = null;

    /**
     * The ORMLite DAO used to access the trophy table.<p>
     */
    private Dao<Trophy, Integer> trophyDao = null;

    /**
     * The ORMLite DAO used to access the activity stats table.<p>
     */
    private Dao<ActivityStats, Integer> activityStatsDao = null;

    /**
     * The ORMLite DAO used to access the user contacts table.<p>
     */
    private Dao<UserContact, Integer> userContactsDao = null;

    /**
     * The ORMLite DAO used to access the User Leaderboard table.<p>
     */
    private Dao<UserLeaderboard, Integer> userLeaderboardDao = null;

    /**
     * The ORMLite DAO used to access the notification table.<p>
     */
    private Dao<Notification, Integer> notificationDao = null;

    /**
     * The ORMLite DAO used to access the game table
     */
    private Dao<Game, Integer> gameDao = null;

    /**
     * The ORMLite DAO used to access the game_user lookup table
     */
    private Dao<GameUser, Integer> gameUserDao = null;

    /**
     * The ORMLite DAO used to access the game comment table
     */
    private Dao<GameComment, Integer> gameCommentDao = null;

    /**
     * The ORMLite DAO used to access the game sync table
     */
    private Dao<GameSync, Integer> gameSyncDao = null;

    /**
     * The ORMLite DAO used to access the coaching program table
     */
    private Dao<ProgramEntity, Integer> coachProgramDao = null;

    /**
     * The ORMLite DAO used to access the coaching program phase table
     */
    private Dao<PhaseEntity, Integer> coachPhaseDao = null;

    /**
     * The ORMLite DAO used to access the coaching program workout table
     */
    private Dao<WorkoutEntity, Integer> coachWorkoutDao = null;

    /**
     * The ORMLite DAO used to access the coaching program workout run table
     */
    private Dao<WorkoutRunEntity, Integer> coachWorkoutRunDao = null;

    /**
     * The ORMLite DAO used to access the coaching program workout segment table
     */
    private Dao<SegmentEntity, Integer> coachSegmentDao = null;

    /**
     * The ORMLite DAO used to access the coaching program workout goal table
     */
    private Dao<GoalEntity, Integer> coachGoalDao = null;

    /**
     * The ORMLite DAO used to access the coaching program workout segment template table
     */
    private Dao<SegmentTemplateEntity, Integer> coachSegmentTemplateDao = null;

    /**
     * The ORMLite DAO used to access the coaching program workout goal template table
     */
    private Dao<GoalTemplateEntity, Integer> coachGoalTemplateDao = null;


    /**
     * The dao fields, as they were when the helper was constructed.
     * <p>
     */
    private Dao<?, ?>[] DAOS = {profileDao, profileStatsDao, runDao, challengeDao, recordDao, shareMessageDao,
            shoeDao, facebookFriendsDao, trophyDao, activityStatsDao, userContactsDao, userLeaderboardDao,
            notificationDao, gameDao, gameUserDao, gameCommentDao, gameSyncDao,
            coachProgramDao, coachPhaseDao, coachWorkoutDao,
            coachSegmentDao, coachSegmentTemplateDao, coachGoalDao, coachGoalTemplateDao
    };

    /**
     * Constructs an instance of the helper using a context. The DatabaseHelper should only be created once per
     * application. Should only be called internally.
     * <p>
     */
    private DatabaseHelper(Context context) {
        // VERSION is compared with the version stored in the file. A new file triggers onCreate,
        // and a lower stored version triggers onUpgrade.
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Returns a DatabaseHelper that can be used to provide access to the database via standardized Orm interfaces.
     * <p>
     *
     * @param context The context to use for the lifecycle of helper.
     * @return The shared helper.
     */
    public static DatabaseHelper getInstance(Context context) {
        // Once the helper exists, it is returned without taking the lock.
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) { // Multiple threads could have passed the first check, we only get to create one
            if (sInstance != null) {
                return sInstance;
            }
            // The helper is shared for the life of the process, so it keeps the application
            // context rather than the context passed in.
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Creates the tables of all ENTITIES.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // The first table that fails to create ends the loop. Tables created before it stay in
        // place, and the error is rethrown as a RuntimeException.
        try {
            for (Class<?> entity : ENTITIES) {
                TableUtils.createTable(getConnectionSource(), entity);
            }
            // Drops cached DAOs so later lookups are built against the tables just created.
            resetDaos();
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            // Need to crash here, can't recover.
            throw new RuntimeException(e);
        }
    }

    /**
     * attempts to clear all tables referenced in ENTITIES
     */
    private void clearAllTables() {
        clearTables(ENTITIES);
    }

    /**
     * attempts to clear all tables referenced in tables
     *
     * @param tables the tables to attempt to clear
     */
    public void clearTables(Class<?>[] tables) {
        // Each table is cleared on its own. A failure is logged and the loop moves on, so some
        // tables may be emptied while others keep their rows.
        for (Class<?> entity : tables) {
            try {
                // Deletes every row and keeps the table itself.
                TableUtils.clearTable(connectionSource, entity);
            } catch (SQLException e) {
                Log.e(TAG, "Could not clear table: " + entity.getSimpleName(), e);
            }
        }
    }

    /**
     * Does a best effort attempt to migrate the database to the newest version. If anything goes wrong, we just throw
     * all of the data away and recreate.
     * <p>
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade, oldVersion=" + oldVersion + " newVersion=" + newVersion);
        try {
            // Any exception from the migration, runtime ones included, falls through to dropping
            // and recreating every table.
            UpgradeDatabaseHelper.upgrade(database, this, oldVersion, newVersion);
            resetDaos();
        } catch (Exception e) {
            Log.e(TAG, "Can't migrate databases, bootstrap database, data will be lost", e);
            for (Class<?> cls : ENTITIES) {
                try {
                    // With ignoreErrors set to true, a table that does not exist is not an error.
                    // Each drop is tried even if an earlier one failed.
                    TableUtils.dropTable(connectionSource, cls, true);
                } catch (SQLException tableDropException) {
                    Log.e(TAG, "Could not drop table: " + cls.getSimpleName(), tableDropException);
                }
            }
            // Rebuilds all tables empty. If this also fails, the RuntimeException from onCreate
            // leaves onUpgrade.
            onCreate(database, connectionSource);
        }
    }

    /**
     * Clears the DaoManager cache.
     */
    private void resetDaos() {
        Log.d(TAG, "Resetting daos");
        // DaoManager caches DAOs per class. Clearing it makes the next getDao build a fresh one
        // after a schema change.
        DaoManager.clearCache();
        for (Dao<?, ?> dao : DAOS) {
            dao = null;
        }
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the profile table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<Profile, Integer> getProfileDao() throws SQLException {
        // Every getter below follows this pattern. The DAO is built on first use, kept in its
        // field and reused afterwards. getDao may throw SQLException, and then the field stays
        // null so the next call tries again.
        if (profileDao == null) {
            profileDao = getDao(Profile.class);
        }

        return profileDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the run table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<Run, Integer> getRunDao() throws SQLException {
        if (runDao == null) {
            runDao = getDao(Run.class);
        }

        return runDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the profile stats table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<ProfileStats, Integer> getProfileStatsDao() throws SQLException {
        if (profileStatsDao == null) {
            profileStatsDao = getDao(ProfileStats.class);
        }

        return profileStatsDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the challenge table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<RunChallenge, Integer> getChallengeDao() throws SQLException {
        if (challengeDao == null) {
            challengeDao = getDao(RunChallenge.class);
        }

        return challengeDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the record table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<Record, Integer> getRecordDao() throws SQLException {
        if (recordDao == null) {
            recordDao = getDao(Record.class);
        }

        return recordDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the share message table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<ShareMessage, Integer> getShareMessageDao() throws SQLException {
        if (shareMessageDao == null) {
            shareMessageDao = getDao(ShareMessage.class);
        }

        return shareMessageDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the shoe table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<Shoe, Integer> getShoeDao() throws SQLException {
        if (shoeDao == null) {
            this.shoeDao = getDao(Shoe.class);
        }

        return shoeDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the facebook friend table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<FacebookFriend, Integer> getFacebookFriendsDao() throws SQLException {
        if (facebookFriendsDao == null) {
            facebookFriendsDao = getDao(FacebookFriend.class);
        }

        return facebookFriendsDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the trophy table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<Trophy, Integer> getTrophyDao() throws SQLException {
        if (trophyDao == null) {
            trophyDao = getDao(Trophy.class);
        }

        return trophyDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the activity stats table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<ActivityStats, Integer> getActivityStatsDao() throws SQLException {
        if (activityStatsDao == null) {
            activityStatsDao = getDao(ActivityStats.class);
        }

        return activityStatsDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the user contacts table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<UserContact, Integer> getUserContactsDao() throws SQLException {
        if (userContactsDao == null) {
            userContactsDao = getDao(UserContact.class);
        }

        return userContactsDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the user leaderboard table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<UserLeaderboard, Integer> getUserLeaderboardDao() throws SQLException {
        if (userLeaderboardDao == null) {
            userLeaderboardDao = getDao(UserLeaderboard.class);
        }

        return userLeaderboardDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the notification table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<Notification, Integer> getNotificationDao() throws SQLException {
        if (notificationDao == null) {
            notificationDao = getDao(Notification.class);
        }

        return notificationDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the game table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<Game, Integer> getGameDao() throws SQLException {
        if (gameDao == null) {
            gameDao = getDao(Game.class);
        }
        return gameDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the game_user lookup table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<GameUser, Integer> getGameUserDao() throws SQLException {
        if (gameUserDao == null) {
            gameUserDao = getDao(GameUser.class);
        }
        return gameUserDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the game comment table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<GameComment, Integer> getGameCommentDao() throws SQLException {
        if (gameCommentDao == null) {
            gameCommentDao = getDao(GameComment.class);
        }
        return gameCommentDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the game sync table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<GameSync, Integer> getGameSyncDao() throws SQLException {
        if (gameSyncDao == null) {
            gameSyncDao = getDao(GameSync.class);
        }
        return gameSyncDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the coaching program table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<ProgramEntity, Integer> getCoachProgramDao() throws SQLException {
        if (coachProgramDao == null) {
            coachProgramDao = getDao(ProgramEntity.class);
        }
        return coachProgramDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the coaching program phase table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<PhaseEntity, Integer> getCoachPhaseDao() throws SQLException {
        if (coachPhaseDao == null) {
            coachPhaseDao = getDao(PhaseEntity.class);
        }
        return coachPhaseDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the coaching program workout table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<WorkoutEntity, Integer> getCoachWorkoutDao() throws SQLException {
        if (coachWorkoutDao == null) {
            coachWorkoutDao = getDao(WorkoutEntity.class);
        }
        return coachWorkoutDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the coaching program workout run table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<WorkoutRunEntity, Integer> getCoachWorkoutRunDao() throws SQLException {
        if (coachWorkoutRunDao == null) {
            coachWorkoutRunDao = getDao(WorkoutRunEntity.class);
        }
        return coachWorkoutRunDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the coaching program segment table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<SegmentEntity, Integer> getCoachSegmentDao() throws SQLException {
        if (coachSegmentDao == null) {
            coachSegmentDao = getDao(SegmentEntity.class);
        }
        return coachSegmentDao;
    }


    /**
     * Returns the corresponding ORMLite DAO used to access the coaching program segment template table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<SegmentTemplateEntity, Integer> getCoachSegmentTemplateDao() throws SQLException {
        // SegmentTemplateEntity's constructor uses this DAO to build its empty goals collection.
        if (coachSegmentTemplateDao == null) {
            coachSegmentTemplateDao = getDao(SegmentTemplateEntity.class);
        }
        return coachSegmentTemplateDao;
    }


    /**
     * Returns the corresponding ORMLite DAO used to access the coaching program goal template table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<GoalTemplateEntity, Integer> getCoachGoalTemplateDao() throws SQLException {
        if (coachGoalTemplateDao == null) {
            coachGoalTemplateDao = getDao(GoalTemplateEntity.class);
        }
        return coachGoalTemplateDao;
    }

    /**
     * Returns the corresponding ORMLite DAO used to access the coaching program goal table.
     * <p>
     *
     * @return The DAO.
     * @throws SQLException
     */
    public Dao<GoalEntity, Integer> getCoachGoalDao() throws SQLException {
        if (coachGoalDao == null) {
            coachGoalDao = getDao(GoalEntity.class);
        }
        return coachGoalDao;
    }


    /**
     * Closes the helper.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void close() {
        // Closes the underlying connection source. DAOs cached in fields are the same objects as
        // before this call.
        super.close();
        for (Dao<?, ?> dao : DAOS) {
            dao = null;
        }
    }

    /**
     * attempts to clear all profile table entries
     */
    public void clearProfileTables() {
        // Clears every table in ENTITIES, the Run table included, not only profile tables.
        clearAllTables();
    }


    /**
     * Executes the block in a transaction
     */
    @SuppressWarnings("unchecked")
    public synchronized void executeInTransaction(Callable<Void> runnable) throws SQLException {
        // Synchronized, so transactions on this helper never overlap and savePointIndex is never
        // shared between threads.
        Savepoint savepoint = null;

        DatabaseConnection connection = null;
        try {
            connection = connectionSource.getReadWriteConnection();
            // The name is built before the increment, so the counter value used here is the one
            // before this call.
            savepoint = connection.setSavePoint("save" + savePointIndex++);

            // The callable's return value is ignored. Any exception it throws leads to the
            // rollback below.
            runnable.call();

            // A failing commit is caught below and the savepoint is then rolled back.
            connection.commit(savepoint);
        } catch (Exception e) {
            // Errors are logged and rethrown as SQLException, so the caller is told the block was
            // undone. A failing rollback also escapes as SQLException.
            Log.e(TAG, "Error executing transaction" + e.getMessage());
            // If getting the connection or setting the savepoint failed, there is nothing to roll
            // back.
            if (connection != null && savepoint != null) {
                connection.rollback(savepoint);
            }
            throw new SQLException("Error executing transaction", e);
        }
    }

    /**
     * Attempts to clear all tables, preserving Run Table data
     */
    public void recreateProfilePreservingRuns() {
        // Clear all tables except the Run Table
        @SuppressWarnings("rawtypes")
        Set<Class> entitiesToClear = new HashSet<Class>(Arrays.asList(ENTITIES));
        // Every other table, Profile included, is still cleared. A HashSet is used, so the clear
        // order does not follow ENTITIES.
        entitiesToClear.remove(Run.class);
        //noinspection unchecked
        Class<?>[] entitiesArrayToClear = new Class[entitiesToClear.size()];
        // The array has exactly the set's size, so toArray fills it in place.
        entitiesToClear.toArray(entitiesArrayToClear);

        clearTables(entitiesArrayToClear);
    }
}
