/*
 * Holds player display helpers in a lazily created single instance. Gender can be known only for
 * the current user, from the profile, and a rank is turned into text with 0 shown as blank.
 */
package com.jalsalix.plusgps.running.util;

import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameUser;

public class PlayerUtil {

    private static PlayerUtil playerUtil;

    private PlayerUtil() {}

    public static PlayerUtil getInstance() {
        if (playerUtil == null) {
            playerUtil = new PlayerUtil();
        }
        return playerUtil;
    }

    /**
     * True only when gameUser has the same friend ID as the game's own user and the profile's
     * gender is FEMALE. Any other player, or any missing profile or game data, gives false.
     */
    public boolean isFemale(Game game, GameUser gameUser, ProfileDao profileDao) {
        boolean isFemale = false;
        if (profileDao == null || profileDao.getSharedPreferences() == null || game == null ||
                game.findMe() == null || game.findMe().getUser() == null ||
                game.findMe().getUser().getFriendId() == null
                || gameUser == null || gameUser.getUser() == null) {
            return false;
        }
        String userId = game.findMe().getUser().getFriendId();
        String friendId = gameUser.getUser().getFriendId();
        if (userId.equals(friendId)) {
            if (profileDao.getGender() == Gender.FEMALE) {
                isFemale = true;
            }
        }

        return isFemale;
    }

    /**
     * For example, rank 3 gives "3", while a null or 0 rank gives an empty string.
     */
    public String playerRankToString(Integer rank) {
        return (rank == null || rank == 0) ? "" : String.valueOf(rank);
    }

}
