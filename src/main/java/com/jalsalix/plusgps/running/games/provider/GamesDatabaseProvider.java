package com.jalsalix.plusgps.running.games.provider;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameComment;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Stores all the information about games and players in the SQLite database.
 */
public class GamesDatabaseProvider {

    /**
     * Log tag shared by every error message in this class.
     */
    private static final String TAG = GamesDatabaseProvider.class.getSimpleName();

    private static volatile GamesDatabaseProvider sInstance;
    private static final Object sLock = new Object();

    private DatabaseHelper databaseHelper;

    /**
     * Returns the one shared provider; the first call decides which context is kept, and later
     * calls ignore their argument.
     */
    public static GamesDatabaseProvider getInstance(Context context) {
        // Fast path without taking the lock once the instance exists.
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            // Double-checked locking.
            if (sInstance == null) {
                // The application context is kept rather than the caller's, so the singleton does
                // not hold an Activity alive.
                sInstance = new GamesDatabaseProvider(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private GamesDatabaseProvider(Context context) {
      databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Return all the games with the specified offset and limit.
     *
     * @return the list of games stored in the database.
     */
    public List<Game> findAllGames(long offset, long limit) {
        List<Game> data;

        try {
            // Sorting happens before paging, so offset 20 with limit 10 returns the 21st to 30th
            // games by startTime, newest first.
            QueryBuilder<Game, Integer> queryBuilder = databaseHelper.getGameDao().queryBuilder();
            // Set offset
            queryBuilder.offset(offset).limit(limit).orderBy("startTime", false); // descending
            data = queryBuilder.query();
            for (Game game : data) {
                // A failure loading any game's players falls into the catch below and discards the
                // whole page.
                loadPlayers(game);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve all games from database.");
            // Callers get an empty list instead of null on a database error.
            data = new Vector<>();
        }

        return data;
    }

    /**
     * Return all the games.
     *
     * @return the list of games stored in the database.
     */
    public List<Game> findAllGames() {
        List<Game> data;

        try {
            data = databaseHelper.getGameDao().queryForAll();
            for (Game game : data) {
                loadPlayers(game);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve all games from database.");
            data = new Vector<>();
        }

        return data;
    }

    /**
     * Return all the games.
     *
     * @param loadPlayers if true, the players associated to the games will also be loaded.
     *
     * @return the list of games stored in the database.
     */
    public List<Game> findAllGames(boolean loadPlayers) {
        List<Game> data;

        try {
            // Unlike the paged variant, no ordering is applied here.
            data = databaseHelper.getGameDao().queryForAll();
            if (loadPlayers) {
                for (Game game : data) {
                    loadPlayers(game);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve all games from database.");
            data = new Vector<>();
        }

        return data;
    }

    /**
     * Return all the finished games.
     *
     * @return the list of games that are completed.
     */
    public List<Game> getCompletedGames() {
        List<Game> data;

        try {
            // Players are not loaded for these games.
            data = databaseHelper.getGameDao().queryForEq("status", GameStatus.COMPLETED);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve all games from database.");
            data = new Vector<>();
        }

        return data;
    }

    /**
     * Returns the last on-going game, which is the one whose status is "ACTIVE"
     * or "EXPIRED".
     */
    public Game getLastOnGoingGame() {
        Game game;

        try {
            QueryBuilder<Game, Integer> queryBuilder = databaseHelper.getGameDao().queryBuilder();
            // EXPIRED games count here, but not in hasOngoingGames.
            queryBuilder.where().eq("status", GameStatus.ACTIVE).or().eq("status", GameStatus.EXPIRED);
            // Highest id first, so queryForFirst picks the most recently inserted matching row;
            // players are not loaded.
            queryBuilder.orderBy("id", false); // descending
            game = databaseHelper.getGameDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve the last ongoing game.");
            game = null;
        }

        return game;
    }

    /**
     * Returns the active games, which are the ones whose status is "ACTIVE".
     */
    public List<Game> getActiveGames() {
        // Starts empty so a failed query still returns an empty list; if loadPlayers fails, the
        // already queried games are returned with players only partly loaded.
        List<Game> data = new Vector<>();

        try {
            QueryBuilder<Game, Integer> queryBuilder = databaseHelper.getGameDao().queryBuilder();
            queryBuilder.where().eq("status", GameStatus.ACTIVE);
            queryBuilder.orderBy("id", false); // descending
            data = databaseHelper.getGameDao().query(queryBuilder.prepare());

            for (Game game : data) {
                loadPlayers(game);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve the last ongoing game.");
        }
        return data;
    }

    /**
     * Returns last on-going game without syncs, which is the game
     * whose status is "ACTIVE" and the sum of the player's scores for this game
     * is 0.
     */
    public Game getLastOnGoingGameWithoutSyncs() {
        Game lastGame = null;

        try {
            // Only CONFIRMED players' scores are summed. A game with no confirmed players gets a
            // NULL sum, which matches neither "= 0" here nor "> 0" in the with-syncs query.
            GenericRawResults<String[]> queryResult = databaseHelper.getGameDao().queryRaw(
                    "SELECT gameid" +
                            " FROM game g" +
                            " WHERE g.status = '" + GameStatus.ACTIVE + "'" +
                            " AND (SELECT SUM(p.score)" +
                            " FROM gameuser p" +
                            " WHERE p.game_id = g.id" +
                            " AND p.gameUserStatus = '" + GameUserStatus.CONFIRMED + "') = 0" +
                            " ORDER BY g.startTime ASC");

            List<String[]> results = queryResult.getResults();
            if (results != null && results.size() > 0) {
                // The game id is looked up again through findGame so that its players are loaded
                // too.
                lastGame = findGame(results.get(0)[0]);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve the last ongoing game without syncs.");
        }
        return lastGame;
    }

    /**
     * Returns last on-going game with syncs, which is the game
     * whose status is "ACTIVE" and the sum of the player's scores for this game
     * is greater than 0.
     */
    public Game getLastOnGoingGameWithSyncs() {
        Game lastGame = null;

        try {
            // Same query as the one above, except that the summed score must be above 0.
            GenericRawResults<String[]> queryResult = databaseHelper.getGameDao().queryRaw(
                    "SELECT gameid" +
                            " FROM game g" +
                            " WHERE g.status = '" + GameStatus.ACTIVE + "'" +
                            " AND (SELECT SUM(p.score)" +
                            " FROM gameuser p" +
                            " WHERE p.game_id = g.id" +
                            " AND p.gameUserStatus = '" + GameUserStatus.CONFIRMED + "') > 0" +
                            " ORDER BY g.startTime ASC");

            List<String[]> results = queryResult.getResults();
            if (results != null && results.size() > 0) {
                lastGame = findGame(results.get(0)[0]);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve the last ongoing game with syncs.");
        }
        return lastGame;
    }

    /**
     * Returns whether the user has ongoing games or not. Note that this only
     * considers games with status "INITIAL", "ACTIVE" or "GRACE_PERIOD".
     */
    public boolean hasOngoingGames() {
        boolean hasOnGoing = false;

        try {
            QueryBuilder<Game, Integer> queryBuilder = databaseHelper.getGameDao().queryBuilder();
            // Any one matching row is enough; on a database error this reports false.
            queryBuilder.where().eq("status", GameStatus.INITIAL).or().eq("status", GameStatus.ACTIVE).or().eq("status", GameStatus.GRACE_PERIOD);
            hasOnGoing = databaseHelper.getGameDao().queryForFirst(queryBuilder.prepare()) != null;
        } catch (SQLException e) {
            Log.e(TAG, "Unable to know if the user has ongoing games.");
        }

        return hasOnGoing;
    }

    /**
     * Returns the game that has the specified gameId.
     */
    public Game findGame(String gameId) {
        Game game;

        try {
            QueryBuilder<Game, Integer> queryBuilder = databaseHelper.getGameDao().queryBuilder();
            queryBuilder.where().eq("gameId", gameId);
            // queryForFirst yields null when no game has this id; loadPlayers then does nothing
            // and null is returned.
            game = databaseHelper.getGameDao().queryForFirst(queryBuilder.prepare());
            loadPlayers(game);
        } catch (SQLException e) {
            Log.i(TAG, "Game not found: " + gameId);
            game = null;
        }

        return game;
    }

    /**
     * Loads the list of players/users associated to the specified game and
     * set it in the {@link Game} object associated.
     */
    public void loadPlayers(Game game) throws SQLException {

        // Accepts null so callers can pass a lookup result straight through.
        if (game != null) {
            QueryBuilder<GameUser, Integer> gameUserQueryBuilder = databaseHelper.getGameUserDao().queryBuilder();
            gameUserQueryBuilder.where().eq("game_id", game.getId());
            List<GameUser> rankingList = databaseHelper.getGameUserDao().query(gameUserQueryBuilder.prepare());
            for (GameUser gameUser : rankingList) {
                // Links each player back to this Game instance before the list is attached.
                gameUser.setGame(game);
            }

            game.setPlayers(rankingList);
        }
    }

    /**
     * Returns all the players that are actually playing in a game (i.e.,GameUserStatus=CONFIRMED).
     */
    public List<GameUser> findPlayersPlaying(Game game) throws SQLException {
        // A null game yields an empty list; database errors are thrown to the caller.
        List<GameUser> rankingList = new Vector<>();

        if (game != null) {
            QueryBuilder<GameUser, Integer> gameUserQueryBuilder = databaseHelper.getGameUserDao().queryBuilder();
            gameUserQueryBuilder.where().eq("game_id", game.getId()).and().eq("gameUserStatus", GameUserStatus.CONFIRMED);
            rankingList = databaseHelper.getGameUserDao().query(gameUserQueryBuilder.prepare());
            for (GameUser gameUser : rankingList) {
                gameUser.setGame(game);
            }
        }

        return rankingList;
    }

    /**
     * Deletes all the information about games from the database.
     */
    public void deleteAll() {
        try {
            // Only game and game user rows are removed here. If the first delete fails, the second
            // is skipped.
            DeleteBuilder<Game, Integer> deleteBuilder = databaseHelper.getGameDao().deleteBuilder();
            databaseHelper.getGameDao().delete(deleteBuilder.prepare());

            DeleteBuilder<GameUser, Integer> deleteUserBuilder = databaseHelper.getGameUserDao().deleteBuilder();
            databaseHelper.getGameUserDao().delete(deleteUserBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "Unable to delete all games from database.");
        }
    }

    /**
     * Insert all the games in the database.
     */
    public void save(List<Game> games) {
        try {
            // The first failure stops the loop; games saved before it stay stored.
            for (Game game : games) {
                // In this class, populateForStorage always runs before createOrUpdate; keep that
                // order.
                game.populateForStorage();
                databaseHelper.getGameDao().createOrUpdate(game);
            }
        } catch (SQLException e) {
            Log.e(TAG, "An error ocurred storing a group of Games.");
        }
    }

    /**
     * Insert a game in the database.
     */
    public void save(Game game) {
        try {
            game.populateForStorage();
            databaseHelper.getGameDao().createOrUpdate(game);
        } catch (SQLException e) {
            Log.e(TAG, "An error ocurred storing a group of Games.");
        }
    }

    /**
     * Insert a GameUser in the database.
     */
    public void save(GameUser gameUser) {
        try {
            gameUser.populateForStorage();
            databaseHelper.getGameUserDao().createOrUpdate(gameUser);
        } catch (SQLException e) {
            Log.e(TAG, "An error ocurred storing GameUser");
        }
    }

    /**
     * Deletes the specified game from the database.
     */
    public void delete(Game game) {
        if (game != null) {
            try {
                // Players are removed before the game. Each player delete catches its own error,
                // so one failure does not stop the rest.
                for (GameUser player : game.getPlayers()) {
                    delete(player);
                }

                databaseHelper.getGameDao().delete(game);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the specified gameUser from the database.
     */
    public void delete(GameUser gameUser) {
        if (gameUser != null) {
            try {
                databaseHelper.getGameUserDao().delete(gameUser);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the comments of the specified game, oldest first.
     */
    public List<GameComment> findComments(Game game) {
        // The game must not be null: getId is called inside the try, and only SQLException is
        // caught.
        List<GameComment> data;

        try {
            QueryBuilder<GameComment, Integer> queryBuilder = databaseHelper.getGameCommentDao().queryBuilder();
            queryBuilder.where().eq("game_id", game.getId());
            // Ascending date, oldest first.
            queryBuilder.orderBy("date", true);
            data = databaseHelper.getGameCommentDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve comments from database.");
            data = new Vector<>();
        }

        return data;
    }

    /**
     * Insert a comment in the database.
     */
    public void save(GameComment comment) {
        try {
            comment.populateForStorage();
            databaseHelper.getGameCommentDao().createOrUpdate(comment);
        } catch (SQLException e) {
            Log.e(TAG, "An error ocurred storing a comment.");
        }
    }

    /**
     * Returns the comments of the specified game that are not read yet.
     */
    public List<GameComment> findUnreadComments(Game game) {
        List<GameComment> data;

        try {
            QueryBuilder<GameComment, Integer> queryBuilder = databaseHelper.getGameCommentDao().queryBuilder();
            // Not ordered, unlike findComments.
            queryBuilder.where().eq("game_id", game.getId()).and().eq("read", false);
            data = databaseHelper.getGameCommentDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "Unable to retrieve comments from database.");
            data = new Vector<>();
        }

        return data;
    }

    /**
     * Marks all the unread comments of the specified game as read.
     */
    public void markCommentsAsRead(Game game) {
        try {
            UpdateBuilder<GameComment, Integer> queryBuilder = databaseHelper.getGameCommentDao().updateBuilder();
            // A single UPDATE that touches only unread rows of this game.
            queryBuilder.where().eq("game_id", game.getId()).and().eq("read", false);
            queryBuilder.updateColumnValue("read", true);
            databaseHelper.getGameCommentDao().update(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "Unable to update comments from database.");
        }
    }
}
