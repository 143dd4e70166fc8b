/*
 * Models one participant of a game, persisted through ORMLite: the participant's contact,
 * acceptance status, score and rank, head-to-head statistics, and links to the game and its last
 * sync. The finish checks compare the score with the target value read through the game link, and
 * getCompletionTimeSeconds measures from the game's start time. RankComparator orders a
 * leaderboard by rank and then by score. AphabeticComparator puts the current user first, then
 * confirmed players alphabetically, then the rest alphabetically.
 */
package com.jalsalix.plusgps.running.games.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.friend.UserContact;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * Represents a user within a running game
 *
 */
@SuppressWarnings("serial")
@DatabaseTable
public class GameUser extends AbstractModel implements Serializable {

    private static final long serialVersionUID = -8796470742198373888L;
    
    /**
     * Must be non-null in the database. foreignAutoRefresh loads the contact with the row, which
     * the comparators and toString rely on.
     */
    @DatabaseField(canBeNull=false, foreign=true, foreignAutoRefresh=true) private UserContact user;
    @DatabaseField private GameUserStatus gameUserStatus;
    @DatabaseField private Float score;
    @DatabaseField private Integer rank;
    @DatabaseField private Integer averageNikeFuel;
    @DatabaseField private Integer bestDayFuel;
    @DatabaseField private Integer mostActiveTime;
    @DatabaseField private Integer wins;
    @DatabaseField private Integer loses;
    /**
     * These three fields are public as well as having accessors. recordDailyDistanceDate is a
     * Float, not a Date.
     */
    public @DatabaseField Float averageDailyDistance;
    public @DatabaseField Float recordDailyDistance;
    public @DatabaseField Float recordDailyDistanceDate;
    /**
     * Has no foreignAutoRefresh, so after a load only the game's id is filled until it is
     * refreshed. Game.addPlayer sets this link in memory.
     */
    @DatabaseField(canBeNull=false, foreign=true) private Game game;
    @DatabaseField(canBeNull=true, foreign=true) private GameSync lastSync;
    @DatabaseField public Date targetHitDate;
    
    /**
     * Ranks of zero or below count as unranked, and positive ranks sort ascending: ranks 2 and 5
     * give -3. On a tie the user flagged as me goes first. Ranked users precede unranked ones.
     * Unranked users sort by score descending with null as 0, and equal scores compare as 0.
     * A null element compares as 0.
     */
    public static class RankComparator implements Comparator<GameUser> {
        public int compare(final GameUser a, final GameUser b) {
            
            int result = -1;
            if (a != null && b != null) {
                final int aRank = (a.getRank() != null) ? a.getRank() : -1;
                final int bRank = (b.getRank() != null) ? b.getRank() : -1;
                if (aRank > 0 && bRank > 0) { // both have ranks
                    result = aRank - bRank;
                    if (result == 0 && a.getUser() != null && a.getUser().getIsMe()) {
                        result = -1;
                    }
                    else if (result == 0 && b.getUser() != null && b.getUser().getIsMe()) {
                        result = 1;
                    }
                }
                else if (aRank <= 0 && bRank > 0) { // 'a' does not have a rank
                    result = 1;
                }
                else if (aRank > 0 && bRank <= 0) { // 'b' does not have a rank
                    result = -1;
                }
                else { // none have ranks
                    final float aScore = (a.getScore() != null) ? a.getScore() : 0f;
                    final float bScore = (b.getScore() != null) ? b.getScore() : 0f;
                    // The arguments are reversed so that the higher score comes first: a at 4.0
                    // and b at 10.0 gives Float.compare(10, 4) = 1, putting a after b.
                    result = Float.compare(bScore, aScore);
                }
            }
            else {
                result = 0;
            }
            return result;
        }
    }
    
    public static class AphabeticComparator implements Comparator<GameUser> {

        /**
         * Both elements need a non-null contact. If a is the current user, the result is -1 even
         * when b is the current user too. If both are confirmed, or neither is, they are ordered
         * by lower-cased display name. Otherwise a unconfirmed gives 1, and a confirmed with b
         * unconfirmed keeps the initial -1. A null element gives 0.
         */
        public int compare(final GameUser a, final GameUser b) {

            int result = -1;
            if (a != null && b != null) {
                if (a.getUser().getIsMe()) {
                    result = -1;
                }
                else if (!a.getUser().getIsMe() && b.getUser().getIsMe()) {
                    // I am at the head of the list
                    result = 1;
                }
                // Both have accepted - Always sort them in alphabetical order
                else if ((a.getGameUserStatus() == GameUserStatus.CONFIRMED) && (b.getGameUserStatus() == GameUserStatus.CONFIRMED)) {
                    result = getUserDisplayName(a.getUser(), false).toLowerCase().compareTo(getUserDisplayName(b.getUser(), false).toLowerCase());
                }
                // Neither has accepted - also sort them in alphabetical order
                else if (!(a.getGameUserStatus() == GameUserStatus.CONFIRMED) && !(b.getGameUserStatus() == GameUserStatus.CONFIRMED)) {
                    result = getUserDisplayName(a.getUser(), false).toLowerCase().compareTo(getUserDisplayName(b.getUser(), false).toLowerCase());
                }
                // One of them accepted and the other one not - Always put the pending/denied in the back
                else if(!(a.getGameUserStatus() == GameUserStatus.CONFIRMED)){
                    result = 1;
                }
            }
            else {
                result = 0;
            }
            return result;
        }     
        
    }

    public GameUser () {
    }

    /**
     * A newly invited user starts as CONFIRMATION_PENDING.
     */
    public GameUser(UserContact user) {
        this.user = user;
        this.gameUserStatus = GameUserStatus.CONFIRMATION_PENDING;
    }

    public GameUser(UserContact user,
                    GameUserStatus gameUserStatus,
                    Float score,
                    Integer rank) {
        this.user = user;
        this.gameUserStatus = gameUserStatus;
        this.score = score;
        this.rank = rank;
    }

    public UserContact getUser() {
        return user;
    }

    public void setUser(UserContact user) {
        this.user = user;
    }

    public GameUserStatus getGameUserStatus() {
        return gameUserStatus;
    }

    public void setGameUserStatus(GameUserStatus gameUserStatus) {
        this.gameUserStatus = gameUserStatus;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public Integer getWins() {
        return wins;
    }

    public void setWins(Integer wins) {
        this.wins = wins;
    }

    public Integer getLoses() {
        return loses;
    }
    
    public void setLoses(Integer loses){
        this.loses = loses;
    }

    public Integer getAverageNikeFuel() {
        return averageNikeFuel;
    }

    public void setAverageNikeFuel(Integer averageNikeFuel) {
        this.averageNikeFuel = averageNikeFuel;
    }
    
    public Integer getBestDayFuel() {
        return bestDayFuel;
    }

    public void setBestDayFuel(Integer bestDayFuel) {
        this.bestDayFuel = bestDayFuel;
    }

    public Integer getMostActiveTime() {
        return mostActiveTime;
    }

    public void setMostActiveTime(Integer mostActiveTime) {
        this.mostActiveTime = mostActiveTime;
    }
    
    public Game getGame() {
        return this.game;
    }
    
    public void setGame(Game game) {
        this.game = game;
    }
    
    public GameSync getLastSync() {
        return lastSync;
    }

    public void setLastSync(GameSync lastSync) {
        this.lastSync = lastSync;
    }

    public Date getTargetHitDate() {
        return targetHitDate;
    }

    public void setTargetHitDate(Date targetHitDate) {
        this.targetHitDate = targetHitDate;
    }
    
    /**
     * Returns seconds from game start to the date the target was hit: hitting it
     * 2 hours in gives 7200. Returns 0 if the player has not finished or no hit date is set.
     */
    public long getCompletionTimeSeconds() {
        if(hasFinished() && this.targetHitDate != null) {
            return (targetHitDate.getTime() - getGame().getStartTime().getTime())/1000L;
        }
        return 0;
    }
    
    public boolean hasFinished(){
        // Needs the game link to be set. It requires a positive score at or above the target: a
        // score of 5.0 against a target of 5.0 passes, but a score of 0 never does, even against a
        // target of 0.
        return this.score != null && this.score > 0 && this.score >= this.game.getTargetValue(); 
    }
    
    public boolean hasScore(){
        return this.score != null && this.score > 0; 
    }
    
    /**
     * Gives an empty string for a null contact. The comparators always pass false for isMe.
     */
    private static String getUserDisplayName(UserContact user,boolean isMe){
        return user != null ? user.getAppDisplayName(isMe) : "";
    }
    
    public Float getAverageDailyDistance(){
        return averageDailyDistance;
    }

    public void setAverageDailyDistance(Float averageDistance){
        this.averageDailyDistance = averageDistance;
    }

    public Float getRecordDailyDistance(){
        return recordDailyDistance;
    }

    public void setRecordDailyDistance(Float recordDistance){
        this.recordDailyDistance = recordDistance;
    }

    public Float getRecordDailyDistanceDate(){
        return recordDailyDistanceDate;
    }

    public void setRecordDailyDistanceDate(Float recordDistanceDate){
        this.recordDailyDistanceDate = recordDistanceDate;
    }

    /**
     * recordDailyDistanceDate is not required for this check.
     */
    public boolean isUserReadyForHeadToHead() {
        return  averageDailyDistance != null
                && recordDailyDistance != null
                && wins != null
                && loses != null;
    }
    
    public boolean isConfirmed() {
        return getGameUserStatus() == GameUserStatus.CONFIRMED;
    }

    public boolean hasWon() {
        // True only for rank 1 when the game's stored status is COMPLETED and the target was
        // reached. It needs the game link.
        return (rank != null && rank == 1 && game.isComplete() && hasFinished());
    }

    @Override
    public String toString() {
        // Delegates to the contact, so the user must be set.
        return user.toString();
    }
}
