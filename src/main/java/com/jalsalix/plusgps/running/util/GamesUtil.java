/*
 * Provides helpers for the games screens. It sorts player, game and invite lists in place with
 * comparators from the model classes, looks up players by friend ID or by neighbouring rank, turns
 * durations and dates into display text with Android resources and DateUtils, and recomputes game
 * status. Status updates flow from updateGameStatusForAllGames through the user-ID overload into
 * the GameUser overload, which persists a game through the GamesProvider only when its status
 * changes. Rank lookups read the rank stored on each GameUser, and getGameUserOneRankBelow
 * re-sorts the caller's list before scanning.
 */
package com.jalsalix.plusgps.running.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameInvite;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Utilities for Games
 */
public class GamesUtil {

    /**
     * Milliseconds in one second; the other duration constants are built from it.
     */
    public static final long ONE_SEC = 1000;

    /**
     * 60 * 1000 * 60 = 3,600,000 ms in an hour.
     */
    private static final long MILLIS_PER_HOUR = 60 * ONE_SEC * 60;
    private static final long MILLIS_PER_MINUTE = 60 * ONE_SEC;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, computed in int arithmetic, which still fits in an int.
     */
    public static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;

    /**
     * Resolves the activity class by name at run time, so a missing class gives null (after
     * printing the stack trace) rather than an exception.
     */
    public static Class<?> getUserRankListActivityClass(Context context) {
        Class<?> activityCls = null;
        try {
            activityCls = Class.forName("com.jalsalix.plusgps.games.UserRankListActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return activityCls;
    }

    /**
     * Sorts the given list in place; callers see the reordered list.
     */
    public static void sortGamePlayersByRank(List<GameUser> players) {


        Collections.sort(players, new GameUser.RankComparator());
    }

    public static void sortGamesByStartTime(List<Game> games) {


        Collections.sort(games, new Game.StartTimeComparator());
    }

    public static void sortGamesByEndTime(List<Game> games) {


        Collections.sort(games, new Game.EndTimeComparator());
    }

    public static void sortGameInvitesByStartTime(List<GameInvite> games) {
        Collections.sort(games, new GameInvite.StartTimeComparator());
    }

    /**
     * Completion means a non-null score at least equal to the game's target value; a null user,
     * game or score counts as not completed.
     */
    public static boolean didUserCompleteGame(GameUser thisUser, Game game) {
        if (thisUser != null && game != null) {
            if (thisUser.getScore() != null && thisUser.getScore() >= game.getTargetValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first player whose contact friend ID equals userId. A null userId never matches
     * and yields null; the list itself and each element must be non-null for the loop and getUser
     * calls.
     */
    public static GameUser getGameUserById(List<GameUser> players, String userId) {
        for (GameUser gameUser : players) {
            UserContact gameUserContact = gameUser.getUser();
            if (userId != null
                    && gameUserContact != null
                    && gameUserContact.getFriendId() != null
                    && gameUserContact.getFriendId().equals(userId)) {
                return gameUser;
            }
        }
        return null;
    }

    /**
     * Sorts the caller's list in place with RankComparator before the scan, so the first match
     * depends on that sorted order.
     */
    public static GameUser getGameUserOneRankBelow(List<GameUser> players, GameUser player) {

        // Sanity checks
        if (player == null || players == null || !player.hasScore()) {
            return null;
        }

        // Search for the game user who's one rank below.
        Collections.sort(players, new GameUser.RankComparator());
        // Example: for a player at rank 2 with score 500, another rank-2 player with score 400
        // matches as a tie broken by score, and so does any rank-3 player, whichever comes first
        // in the sorted list.
        for (GameUser gameUser : players) {
            if (gameUser != null) {

                // Match a player of the same rank with a lower score, or a player exactly one rank below.
                if ((gameUser.getRank() == player.getRank() && gameUser.getScore() != null
                        && player.getScore() > gameUser.getScore()) ||
                        player.getRank() + 1 == gameUser.getRank()) {

                    return gameUser;
                }
            }
        }
        return null;
    }

    /**
     * Finds the user by ID, then returns the first player whose rank is exactly one smaller. For
     * example, a user at rank 3 gets the first rank-2 player in the list's current order; a rank-1
     * user or an unknown ID gets null.
     */
    public static GameUser getGameUserOneRankAbove(List<GameUser> players, String userId) {

        GameUser player = getGameUserById(players, userId);
        if (player != null) {
            int rank = player.getRank();
            for (GameUser gameUser : players) {
                if (gameUser != null) {
                    if (gameUser.getRank() == rank - 1) {
                        return gameUser;
                    }
                }
            }
        }
        return null;

    }

    /**
     * Chooses the largest unit whose whole count is at least 1 and truncates the count. For
     * example, 90,000,000 ms gives 1 day, 5,400,000 ms gives 1 hour, 150,000 ms gives 2 min and
     * 999 ms gives 0 s. The unit name becomes a resource name such as "units_min", and
     * formatString receives the count and the unit text as its two arguments.
     */
    public static String getFormattedTimeFrame(long durationInMillis, Context context, int formatString) {
        String formattedString = "";

        int seconds = (int) (durationInMillis / ONE_SEC);
        int minutes = (int) (durationInMillis / MILLIS_PER_MINUTE);
        int hours = (int) (durationInMillis / MILLIS_PER_HOUR);
        int days = (int) (durationInMillis / TWENTY_FOUR_HOURS);

        UnitValue unitValue = new UnitValue();
        if (days >= 1) {
            unitValue.value = (int) Math.floor(days);
            unitValue.unit = Unit.day;
        } else if (hours >= 1) {
            unitValue.value = (int) Math.floor(hours);
            unitValue.unit = Unit.hour;
        } else if (minutes >= 1) {
            unitValue.value = (int) Math.floor(minutes);
            unitValue.unit = Unit.min;
        } else {
            unitValue.value = (int) Math.floor(seconds);
            unitValue.unit = Unit.s;
        }

        // Get the resource id for the string (ex: "day" or "days" if plural).
        int resourceId = 0;
        // Only a count of exactly 1 uses the "_singular" resource, so 0 takes the plural name.
        if (unitValue.value ==  1F) {
            resourceId = context.getResources().getIdentifier(
                    "units_" + unitValue.unit.name() + "_singular", "string",
                    context.getPackageName());
        } else {
            resourceId = context.getResources().getIdentifier(
                    "units_" + unitValue.unit.name(), "string",
                    context.getPackageName());
        }
        // If no string resource exists under the built name, getIdentifier returns 0 and the
        // method returns an empty string.
        if (resourceId != 0) {
            String unitType = context.getResources().getString(resourceId);
            formattedString = context.getResources().getString(formatString,
                    Integer.toString((int) unitValue.value), unitType);
        }

        return formattedString;
    }

    /**
     * Durations longer than 24 hours show whole days plus a day string, for example 200,000,000 ms
     * gives "2" and the plural unit. Anything up to exactly 24 hours shows zero-padded HH:MM:SS,
     * so 86,400,000 ms gives "24:00:00".
     */
    public static String getFormattedCountdownForGame(Context context, long millis) {
        String countdown = null;
        if (millis > TWENTY_FOUR_HOURS) {
            int days = (int) (millis / TWENTY_FOUR_HOURS);
            int resourceId = context.getResources().getIdentifier(
                    (days > 1) ? "units_day" : "units_day_singular",
                    "string",
                    context.getPackageName());
            String unitType = context.getString(resourceId);
            countdown = String.valueOf(days) + " " + unitType;
        } else {

            // Pads each field to two digits, so 5 becomes "05"; the formatter uses the default
            // locale's number style.
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMinimumIntegerDigits(2);

            int hours = (int) (millis / MILLIS_PER_HOUR);
            // Minutes and seconds come from what remains after removing whole hours and then whole
            // minutes. For example, 3,723,000 ms gives 1 h, 2 min and 3 s, shown as "01:02:03".
            int minutes = (int) ((millis - hours * MILLIS_PER_HOUR) / MILLIS_PER_MINUTE);
            int seconds = (int) ((millis - hours * MILLIS_PER_HOUR - minutes * MILLIS_PER_MINUTE) / ONE_SEC);

            countdown = formatter.format(hours) + ":" + formatter.format(minutes) + ":" + formatter.format(seconds);
        }

        return countdown;
    }

    /**
     * Shows the start-to-end dates with an abbreviated month and no year, upper-cased with the
     * default locale.
     */
    public static String getFormattedDateRangeForGame(Context context, long startTimeMillis, long endTimeMillis) {
        int timeFormatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        String formattedDateRange = DateUtils.formatDateRange(context, startTimeMillis, endTimeMillis, timeFormatFlags);
        return formattedDateRange.toUpperCase(Locale.getDefault());
    }

    /**
     * Joins the date (with year, abbreviated month) and the time of day with a space, then
     * upper-cases the result with the default locale.
     */
    public static String getFormattedGameStartTime(Context context, long startTimeMillis) {
        int timeFormatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        String formattedDate = DateUtils.formatDateTime(context, startTimeMillis, timeFormatFlags);
        int timeOnlyFormatFlags = DateUtils.FORMAT_SHOW_TIME;
        String formattedTime = DateUtils.formatDateTime(context, startTimeMillis, timeOnlyFormatFlags);
        String formattedStartTime = formattedDate + ' ' + formattedTime;
        return formattedStartTime.toUpperCase(Locale.getDefault());
    }

    /**
     * Returns a string resource ID for the ordinal suffix, not the text itself.
     */
    public static int getOrdinal(int rank, boolean isFemale) {
        return OrdinalLocaleUtil.getInstance().getPosition(rank, isFemale);
    }

    /**
     * Wraps every game in a GameInvite, keeps the ones whose isValidToShow is true, and returns
     * them sorted by start time.
     */
    public static List<GameInvite> getPendingGameInvites(List<Game> games) {
        List<GameInvite> invites = new Vector<>();
        for (Game game : games) {
            GameInvite invite = new GameInvite(game);
            if (invite.isValidToShow()) {
                invites.add(invite);
            }
        }
        GamesUtil.sortGameInvitesByStartTime(invites);
        return invites;
    }

    /**
     * Returns the first invite whose game ID equals gameId, or null when none matches.
     */
    public static GameInvite getGameInviteById(String gameId, List<GameInvite> games) {
        for (GameInvite invite : games) {
            if (invite.getGame().getGameId().equals(gameId)) {
                return invite;
            }
        }
        return null;
    }

    /**
     * Applies {@link #updateGameStatus(GamesProvider, Game, long, String)} to all provided games.
     * @param provider A {@link GamesProvider} instance to handle the update of the game.
     * @param games A {@link List} of {@link Game}s to apply the update process to.
     * @param currentTimeMillis The current time in milliseconds.
     * @param thisUserId The ID of the user using the app (part of the game).
     * @return True if at least one game was updated; false if no games were updated.
     */
    public static boolean updateGameStatusForAllGames (GamesProvider provider, List<Game> games, long currentTimeMillis, String thisUserId) {
        // Keeps looping after the first change so that every game is re-evaluated and persisted as
        // needed.
        boolean gameUpdated = false;
        for (Game game : games) {
            if (updateGameStatus(provider, game, currentTimeMillis, thisUserId)) {
                gameUpdated = true;
            }
        }
        return gameUpdated;
    }

    public static boolean updateGameStatus(GamesProvider provider, Game game, long currentTimeMillis, String thisUserId) {
        // thisUser is null when the ID is not among the game's players, and it is passed on to the
        // status computation as null.
        GameUser thisUser = getGameUserById(game.getPlayers(), thisUserId);
        return updateGameStatus(provider, game, currentTimeMillis, thisUser);
    }

    /**
     * Recomputes status for the given time and user. Only when it differs from the stored status
     * does it set the new status and persist the game, so an unchanged game causes no provider
     * call. A null game returns false.
     */
    public static boolean updateGameStatus(GamesProvider provider, Game game, long currentTimeMillis, GameUser thisUser) {
        boolean updated = false;
        if (game != null) {
            GameStatus oldStatus = game.getStatus();
            GameStatus newStatus = game.getUpdatedStatus(currentTimeMillis, thisUser);
            if (oldStatus != newStatus) {
                game.setStatus(newStatus);
                updated = true;
                // Persist the updated game object.
                provider.persistGame(game);
            }
        }
        return updated;
    }

    /**
     * Returns the first player whose contact is flagged as the current user, or null if none is;
     * each player must have a non-null contact.
     */
    public static GameUser getMeFromPlayerList(List<GameUser> players) {
        for (GameUser player : players) {
            if (player.getUser().getIsMe()) {
                return player;
            }
        }
        return null;
    }

    /**
     * A tie means some other player, identified by a different friend ID, has the same rank and
     * also has a score. Players with a missing contact or friend ID are skipped, and this user's
     * own entry is skipped so it cannot tie with itself. Without a score of its own, this user is
     * never in a tie.
     */
    public static boolean isPlayerInTie(Game selectedGame, GameUser thisUser) {
        // Do sanity checks
        if (thisUser == null || thisUser.getUser() == null || !thisUser.hasScore() ||
                selectedGame == null || selectedGame == null || selectedGame.getPlayers() == null) {
            return false;
        }

        for (GameUser otherGameUser : selectedGame.getPlayers()) {
            if (otherGameUser == null || otherGameUser.getUser() == null || otherGameUser.getUser().getFriendId() == null) {
                continue;
            }
            if (otherGameUser.getUser().getFriendId().equals(thisUser.getUser().getFriendId())) {
                continue;
            }
            if (otherGameUser.getRank() == thisUser.getRank() && otherGameUser.hasScore()) {
                return true;
            }
        }
        return false;
    }
}
