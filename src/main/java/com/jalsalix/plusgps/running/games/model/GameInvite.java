/*
 * Pairs a game with the contact who invited the user, taken from the game's creator. Invites are
 * not a database table. isValidToShow decides whether the invite belongs in the activities list.
 */
package com.jalsalix.plusgps.running.games.model;

import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.friend.UserContact;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Represents an invitation from a user to join a running game
 *
 */
@SuppressWarnings("serial")
public class GameInvite extends AbstractModel implements Serializable {

    private static final long serialVersionUID = -1312134172861152277L;

    private UserContact inviter;
    private Game game;

    /**
     * The inviter stays null when the game or its creator is null. setInviter can override it
     * afterwards.
     */
    public GameInvite (Game game) {
        if(game!= null && game.getCreator()!=null){
            this.inviter = game.getCreator().getUser();
        }
        this.game = game;
    }

    public void setInviter(UserContact inviter) {
        this.inviter = inviter;
    }

    public UserContact getInviter() {
        return inviter;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Game getGame() {
        return game;
    }

    /**
     * @return Whether to include an invite in an activities view
     */
    public boolean isValidToShow() {
        // Shown only while the current player's status is still CONFIRMATION_PENDING and more than
        // one player is eligible, which in an INITIAL game counts pending invitees too.
        GameUser me = game != null ? game.findMe() : null;
        return game != null
               && game.getCreator() != null
               && me != null
               && me.getGameUserStatus() == GameUserStatus.CONFIRMATION_PENDING
               && game.getNumOfEligiblePlayers() > 1;
    }

    /**
     * Sorts by ascending game start time. Each invite must have a game with a start time.
     */
    public static class StartTimeComparator implements Comparator<GameInvite> {
        public int compare(final GameInvite a, final GameInvite b) {
            return a.getGame().getStartTime().compareTo(b.getGame().getStartTime());
        }
    }
}
