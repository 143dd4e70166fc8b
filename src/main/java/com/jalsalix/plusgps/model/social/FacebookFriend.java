/*
 * ORMLite stores these rows, each linked to one ShareMessage through a foreign-key column. Two
 * friends are equal when their Facebook user ids are equal. toString returns that id, so a list of
 * friends can be joined straight into a tag string.
 */
package com.jalsalix.plusgps.model.social;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;

/**
 * A Facebook friend tagged in a share message. Friends are the same when their Facebook user id
 * is; the string form is that id, as the tags of a post list it.
 */
@DatabaseTable
public class FacebookFriend extends AbstractModel {

    private static final long serialVersionUID = -3017553208516346160L;

    /**
     * Column name of the foreign key, made public so queries can filter friends by their share
     * message.
     */
    public static final String SHARE_MESSAGE_ID_FIELD = "SHARE_MESSAGE_ID";

    @DatabaseField
    private String userId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    /**
     * ORMLite stores only the message's id in this column. A loaded friend gets a ShareMessage
     * that holds just that id unless the message is refreshed.
     */
    @DatabaseField(columnName = SHARE_MESSAGE_ID_FIELD, foreign = true)
    private ShareMessage shareMessage;

    /**
     * Not annotated, so it is never stored and is null on every friend loaded from the database.
     */
    private String photoUrl;

    /** Empty constructor for ORMLite */
    public FacebookFriend() {
    }

    public FacebookFriend(String userId, String name, String firstName, String lastName) {
        this.userId = userId;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public ShareMessage getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(ShareMessage shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, and uses 0 for a null id, so hash sets and
        // maps stay consistent with equals.
        return userId != null ? userId.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Name, photo and share message are ignored, and two friends whose ids are both null count
        // as equal.
        return obj instanceof FacebookFriend
                && (userId != null ? userId.equals(((FacebookFriend) obj).userId) : ((FacebookFriend) obj).userId == null);
    }

    @Override
    public String toString() {
        // Returns null when userId is null.
        return userId;
    }
}
