/*
 * Holds the friend fields that ContactFriendResponse and FacebookFriendResponse share. Every field
 * is final and is set once in the constructor.
 */
package com.jalsalix.shared.net.core.friend;

public abstract class AbstractFriendResponse {

    /**
     * Numeric status codes 0 through 4 for the int status field. Both subclasses shown pass
     * STATUS_ACCEPTED.
     */
    public static final int STATUS_ACCEPTED = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DELETED = 2;
    public static final int STATUS_AWAITING_ACCEPTANCE = 3;
    public static final int STATUS_REJECTED = 4;

    public final String upmId;
    public final String screenName;
    public final String firstName;
    public final String lastName;
    public final String displayName;
    public final String avatarUrl;
    /**
     * Both subclasses declare their own String field named status, which hides this one. Reading
     * status through the subclass type gives the String, while reading it through this type gives
     * this int.
     */
    public final int status;
    public final boolean isFriend;
    public final boolean isPending;

    public AbstractFriendResponse(final String upmId, final int status, final String screenName,
                                  final String firstName, final String lastName, final String displayName,
                                  final String avatarUrl, boolean isFriend, boolean isPending) {
        this.upmId = upmId;
        this.status = status;
        this.screenName = screenName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.isFriend = isFriend;
        this.isPending = isPending;
    }
}
