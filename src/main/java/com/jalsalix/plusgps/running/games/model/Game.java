/*
 * Stores one running game's id, name, start and end times, target amount and unit, type, stored
 * status, best sync and creator as database columns, and keeps the player list and the current
 * runner id only in memory. getUpdatedStatus works out a status from the clock, the start and end
 * times and a twelve-hour grace period, without changing the stored status. isStarted, isFinished,
 * isComplete, the eligible-player count and isValidToShow all read the stored status. The current
 * player is found by matching the signed-in user's id, fetched once from the SDK context and then
 * cached, against each player's friend id. Players should be added through addPlayer so each one
 * points back to this game, because GameUser's finish checks read the target and start time
 * through that link.
 */
package com.jalsalix.plusgps.running.games.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Represents a running game
 *
 */
@SuppressWarnings("serial")
@DatabaseTable
public class Game extends AbstractModel implements Serializable {

    private static final long serialVersionUID = -6844700171608988555L;

    @DatabaseField private String gameId;
    @DatabaseField private String name;
    @DatabaseField private Date startTime;
    @DatabaseField private Date endTime;
    @DatabaseField private float targetValue;
    @DatabaseField private Unit targetUnit;
    @DatabaseField private GameType type;
    @DatabaseField private GameStatus status;
    /**
     * Both foreign references use foreignAutoRefresh, so ORMLite loads the referenced row whenever
     * a Game is read.
     */
    @DatabaseField(canBeNull=true, foreign = true, foreignAutoRefresh=true) private GameSync bestSync;
    @DatabaseField(canBeNull=true, foreign = true, foreignAutoRefresh=true) private GameUser creator;
    
    /**
     * Not annotated as a database field, so it is not stored with the game row. It starts as an
     * empty Vector and must be filled by the caller after loading.
     */
    private List<GameUser> players = new Vector<GameUser>();
    /**
     * Holds the cached id of the signed-in user. It is not persisted, and it stays null until
     * getRunnerId can resolve it or setRunnerId sets it.
     */
    private String runnerId;    

    public Game () {
    }

    /**
     * Leaves creator and bestSync null and the player list empty.
     */
    public Game(String gameId,
                String name,
                Date startTime,
                Date endTime,
                float targetValue,
                Unit targetUnit,
                GameType type,
                GameStatus status) {
        this.gameId = gameId;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.targetValue = targetValue;
        this.targetUnit = targetUnit;
        this.type = type;
        this.status = status;
    }

    public String getGameId() {
        return gameId;
    }
    
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    
    /**
     * The subtraction and division are done on longs, so the result is whole seconds truncated
     * toward zero: 2,500 ms ahead gives 2.0. It is negative once the start has passed, and it
     * needs startTime to be set.
     */
    public float getSecondsToStart() {
        Date now = new Date();
        long diffMilliseconds = startTime.getTime() - now.getTime();
        return diffMilliseconds / 1000;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * The primitive field is boxed on return, so this getter never returns null.
     */
    public Float getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(Float value) {
        this.targetValue = value;
    }

    /**
     * Builds a new UnitValue on each call from the two separate columns.
     */
    public UnitValue getTargetUnitValue() {
        return new UnitValue(targetUnit, targetValue);
    }

    public void setTargetUnitValue(UnitValue target) {
        this.targetUnit = target.unit;
        this.targetValue = target.value;
    }

    public GameType getType() {
        return type;
    }

    public void setType(GameType type) {
        this.type = type;
    }

    public GameStatus getStatus() {
        return status;
    }
    
    // This should calculate the game status based on local time only
    public GameStatus getUpdatedStatus(final long nowInMillis, final GameUser me) {
        // Stays null, and is returned as null, when the user has not hit the target and either
        // time is missing.
        GameStatus result = null;
        
        // If the user has won, he completed his game successfully
        final boolean userHasCompletedSuccessfully = (me != null)
                && (me.getScore() != null)
                && (me.getScore() >= this.getTargetValue());
        
        // If it's a successful completion,
        // then we are done no matter what time it is
        if (userHasCompletedSuccessfully) {
            result = GameStatus.COMPLETED;
            return result;
        }
        
        if (this.startTime == null || this.endTime == null) {
            return result;
        }
        
        // 43,200,000 ms. The product fits in an int before it is widened to long.
        long twelveHoursInMillis = 12*60*60*1000;
        long gracePeriodEndTime = this.endTime.getTime() + twelveHoursInMillis;
        
        // The bounds are half-open, so each instant falls into exactly one band. For example, with
        // an end at 18:00, a now of 23:00 lands in GRACE_PERIOD, and from 06:00 the next day it
        // becomes COMPLETED.
        if (nowInMillis < this.startTime.getTime()) {
            // NOT be STARTED YET
            result = GameStatus.INITIAL;
        }
        else if (nowInMillis >= this.startTime.getTime() && nowInMillis < this.endTime.getTime()) {
            // GAME is ACTIVE NOW
            result = GameStatus.ACTIVE;
        }
        else if (nowInMillis >= this.endTime.getTime() && nowInMillis < gracePeriodEndTime) {
            // GRACE PERIOD is ACTIVE NOW
            result = GameStatus.GRACE_PERIOD;
        }
        else if (nowInMillis >= gracePeriodEndTime) {
            // GRACE PERIOD expired
            result = GameStatus.COMPLETED;
        }
        
        return result;
    }
    
    public void setStatus(GameStatus status) {
        this.status = status;
    }

    public GameSync getBestSync () {
        return this.bestSync;
    }

    public void setBestSync (GameSync bestSync) {
        this.bestSync = bestSync;
    }
        
    public void setCreator(GameUser creator) {
        this.creator = creator;
    }

    public GameUser getCreator() {
        return creator;
    }
    
    public List<GameUser> getPlayers() {
        return this.players;
    }

    /**
     * Replaces the list as given and does not set the players' back references, unlike addPlayer.
     */
    public void setPlayers(List<GameUser> players) {
        this.players = players;
    }
    /**
     * Sets the back reference that GameUser.hasFinished and getCompletionTimeSeconds read through
     * getGame.
     */
    public void addPlayer(GameUser player) {
        this.players.add(player);
        player.setGame(this);
    }

    /**
     * Rounds any partial day up, so 36 hours gives 1.5 and then 2, while exactly 7 days gives 7.
     * Both times must be set.
     */
    public int getDurationInDays () {
        float durationInSeconds = (this.endTime.getTime() - this.startTime.getTime()) / 1000f;
        float durationInMinutes = durationInSeconds / 60f;
        float durationInHours = durationInMinutes / 60f;
        float durationInDays = durationInHours / 24f;
        return (int)Math.ceil(durationInDays);
    }

    /**
     * Returns the first player whose contact's friend id equals the runner id. It returns null
     * when no runner id can be resolved or no player matches.
     */
    public GameUser findMe () {
        GameUser me = null;
        String currentRunnerID = getRunnerId();
        if (currentRunnerID != null) {
            for (GameUser player : players) {
                if (player != null && player.getUser() != null) {
                    String friendId = player.getUser().getFriendId();
                    if (currentRunnerID.equals(friendId)) {
                        me = player;
                        break;
                    }
                }
            }
        }
        return me;
    }
    
    /**
     * A null stored status also counts as started, because only INITIAL returns false.
     */
    public boolean isStarted() {
        return (getStatus() != GameStatus.INITIAL);
    }
    
    public boolean isFinished() {
        return  getStatus() == GameStatus.GRACE_PERIOD
                || getStatus() == GameStatus.COMPLETED
                || getStatus() == GameStatus.EXPIRED;
    }
    
    public boolean isComplete(){
        return getStatus() == GameStatus.COMPLETED;
    }
    
    /**
     * Uses the same twelve-hour grace as getUpdatedStatus but reads the device clock. It is true
     * only strictly after the grace end, and endTime must be set.
     */
    public boolean isCompleteBasedOnTime(){
        long twelveHoursInMillis = 12*60*60*1000;
        long gracePeriodEndTime = this.endTime.getTime() + twelveHoursInMillis;
        long nowInMillis = new Date().getTime();
        
        return nowInMillis > gracePeriodEndTime;
    }
    
    /**
     * The id is cached only once it is non-null. If the context, user or identity is missing, the
     * result stays null and the lookup is retried on the next call.
     */
    private String getRunnerId() {
        if(runnerId == null){
            OnePlusContext onePlusContext = OneNikeContext.getInstance();
            if (onePlusContext != null) {
                User currentUser = onePlusContext.getUser();
                if (currentUser != null) {
                    AbstractUserIdentity userIdentity = currentUser.getUserIdentity();
                    if (userIdentity != null) {
                        runnerId = userIdentity.getUserId();
                    }
                }
            }
        }
        return runnerId;
    }
    
    public void setRunnerId(String runnerId){
        this.runnerId = runnerId;
    }
    
    public boolean didAtLeastOneUserRun(){
        for (GameUser user : getPlayers()) {
            if(user != null && user.hasScore()){
                return true;
            }
        }
        return false;
    }

    /**
     * Counts a player when pending or confirmed while the stored status is INITIAL or the game is
     * in late accept; otherwise it counts only confirmed players. With one CONFIRMED, one
     * CONFIRMATION_PENDING and one DENIED player, INITIAL gives 2 and ACTIVE outside late accept
     * gives 1.
     */
    public int getNumOfEligiblePlayers() {
        int accepted = 0;
        
        if (getPlayers() != null) {
            for (GameUser user : getPlayers()) {
                if (user == null) {
                    continue;
                }

                GameUserStatus gus = user.getGameUserStatus();
                boolean userHasConfirmed = (gus == GameUserStatus.CONFIRMED);
                boolean userHasPendingOrConfirmed = (gus == GameUserStatus.CONFIRMATION_PENDING || gus == GameUserStatus.CONFIRMED);

                // Once the game is running (outside late accept), only confirmed players count
                if (getStatus() != GameStatus.INITIAL && !isInLateAcceptState()) {
                    if (userHasConfirmed) {
                        accepted++;
                    }
                } else if (userHasPendingOrConfirmed) {
                    accepted++;
                }
            }
        }
        return accepted;
    }
    
    /**
     * Returns a new list, so changes to it do not touch the game's players.
     */
    public List<GameUser> getConfirmedPlayers(){
        List<GameUser> confirmedPlayers = new Vector<GameUser>();
        
        if (getPlayers() != null) {
            for (GameUser user : getPlayers()) {
                if (user == null) {
                    continue;
                }

                if(user.getGameUserStatus() == GameUserStatus.CONFIRMED){
                    confirmedPlayers.add(user);
                }
            }
        }
        return confirmedPlayers;
    }

    /**
     * Players are compared by contact friend id, not by object identity. A player whose friend id
     * is null never matches, because equals is called on the argument's id.
     */
    public boolean hasUser(GameUser user) {

        if(user != null
           && user.getUser() != null
           &&  user.getUser().getFriendId() != null){

            for (GameUser gUser : getPlayers()) {
                if(gUser == null || gUser.getUser() == null){
                    continue;
                }

                if(user.getUser().getFriendId().equals(gUser.getUser().getFriendId())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return Whether to include a game in an activities view
     */
    public boolean isValidToShow() {
        // A game is shown only when the current player is in the roster, has confirmed, and more
        // than one player is eligible.
        GameUser me = findMe();

        if (    me == null
                || me.isConfirmed() == false
                || hasUser(me) == false
                || getNumOfEligiblePlayers() <= 1) {
            return false;
        }

        GameStatus status = getStatus();
        if (status != null) {
            switch (status) {
                case INITIAL:
                // intentionally fall through
                case ACTIVE:
                // intentionally fall through
                case GRACE_PERIOD:
                    return true;
                case COMPLETED:
                    // A completed game is shown only if some player has a positive score.
                    return didAtLeastOneUserRun();
                // EXPIRED, and a null status, fall out to false.
                default:
                    break;
            }
        }
        return false;
    }

    public boolean isInLateAcceptState(){
        boolean result = false;
        
        // late accept state: the game is active, has not ended yet and already has more than one confirmed player
        if(this.endTime != null && getStatus() != null) {
            long gameEndTimeInMillis = endTime.getTime();
            long nowInMillis = System.currentTimeMillis();
            
            // Needs the stored status to be ACTIVE, the clock to be at or before endTime, and at
            // least two confirmed players.
            result = (getStatus() == GameStatus.ACTIVE) && (nowInMillis <= gameEndTimeInMillis) && (getConfirmedPlayers().size() > 1);
        }
        
        return result;
    }
    
    /**
     * Sorts by ascending start time. Both games must have a start time.
     */
    public static class StartTimeComparator implements Comparator<Game> {
        public int compare(final Game a, final Game b) {
            return a.getStartTime().compareTo(b.getStartTime()); 
        }
    }
    
    /**
     * Sorts by descending end time. Both games must have an end time.
     */
    public static class EndTimeComparator implements Comparator<Game> {
        public int compare(final Game a, final Game b) {
            final Date end_a = a.getEndTime();
            final Date end_b = b.getEndTime();
            
            // compare b with a to put games that finish later at the head
            return end_b.compareTo(end_a);
        }
    }
}
