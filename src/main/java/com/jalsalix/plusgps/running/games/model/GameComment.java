/*
 * Models a chat message posted on a game, persisted through ORMLite together with its sender
 * contact and the game it belongs to. The three-argument constructor builds a comment without a
 * server id and marks it as read. A server id can be set later, and the delivery status is held
 * only in memory.
 */
package com.jalsalix.plusgps.running.games.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.friend.UserContact;

import java.util.Date;

@DatabaseTable
public class GameComment extends AbstractModel {

    private static final long serialVersionUID = 952047564243830925L;

    public enum ChatStatus {
      SENDING, SENT, RECEIVED, FAIL
    }
    
    @DatabaseField(canBeNull=true) private String commentId;
    /**
     * The full constructor leaves this at false, while the constructor without an id sets it to
     * true.
     */
    @DatabaseField(canBeNull=false) private boolean read = false; // boolean values are false by default. 
    @DatabaseField(canBeNull=false, foreign=true, foreignAutoRefresh=true) private UserContact from;
    /**
     * Unlike from, this reference has no foreignAutoRefresh, so a loaded comment's game has only
     * its id filled until it is refreshed.
     */
    @DatabaseField(canBeNull=false, foreign=true) private Game game;
    @DatabaseField private String text;
    @DatabaseField private Date date;
    /**
     * Not annotated, so the delivery state is not stored and starts as null for every loaded
     * comment.
     */
    private ChatStatus status;
    
    public GameComment () {
    }

    public GameComment(String commentId,
                       UserContact from,
                       Game game,
                       String text,
                       Date date) {
        this.commentId = commentId;
        this.from = from;
        this.game = game;
        this.text = text;
        this.date = date;
    }
    
    /**
     * Leaves commentId null, which the nullable column allows, until setCommentId supplies it.
     */
    public GameComment(UserContact from,
            Game game,
            String text,
            Date date) {
          this.from = from;
          this.game = game;
          this.text = text;
          this.date = date;
          this.read = true;
      } 

    public void setCommentId(String commentId){
       this.commentId = commentId;
    }

    public String getCommentId(){
        return this.commentId;
    }
    
    public UserContact getFrom() {
        return from;
    }

    public void setFrom(UserContact from) {
        this.from = from;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
    
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
    
    /**
     * Returns whole seconds since the comment's date, truncated by the int cast: 90,500 ms gives
     * 90. It is negative for a future date, and the date must be set.
     */
    public long getElapsedTime(){
      Date now = new Date();
      
      long elapsedInMillis  = now.getTime() - this.getDate().getTime();
      int elapsedInSeconds = (int) (elapsedInMillis / 1000);
      
      return elapsedInSeconds;
    }

    public ChatStatus getStatus() {
        return status;
    }

    public void setStatus(final ChatStatus status) {
        this.status = status;
    }
}
