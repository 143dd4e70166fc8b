/*
 * Lists the known notification event types, each paired with its dotted string form. fromString
 * maps a received string back to a constant.
 */
package com.jalsalix.plusgps.model.notification;

public enum NotificationEventType
{
    FRIEND_INVITE("FRIEND.INVITE"),
    FRIEND_ACCEPT("FRIEND.ACCEPT"),
    CHALLENGE_CHAT("CHALLENGE.CHAT"),
    CHALLENGE_INVITE("CHALLENGE.INVITE"),
    CHALLENGE_INVITE_MULTIDAY("CHALLENGE.INVITE.MULTIDAY"),
    CHALLENGE_ACCEPT_WARNING("CHALLENGE.ACCEPT.WARNING"),
    CHALLENGE_MULTIPLAYER_STARTED("CHALLENGE.MULTIPLAYER.STARTED"),
    CHALLENGE_CRUNCH_TIME_REMINDER("CHALLENGE.CRUNCH.TIME.REMINDER"),
    CHALLENGE_RACE_END1ST("CHALLENGE.RACE.END1ST"),
    CHALLENGE_RACE_RESULTS("CHALLENGE.RACE.RESULTS"),
    COACH_RUN_NOTIFICATION("COACH.RUN.NOTIFICATION");

    /**
     * The dotted form, which differs from the constant's name(): FRIEND_INVITE carries
     * "FRIEND.INVITE".
     */
    public String name;

    private NotificationEventType(String name)
    {
        this.name = name;
    }

    /**
     * Searches the constants in declaration order, ignoring case, and returns the first match; for
     * example "challenge.chat" gives CHALLENGE_CHAT. A null or unmatched string gives null.
     */
    public static NotificationEventType fromString(String name)
    {
        NotificationEventType type = null;

        if (null != name)
        {
            for(NotificationEventType ev : NotificationEventType.values())
            {
                if (name.equalsIgnoreCase(ev.name))
                {
                    type = ev;
                    break;
                }
            }
        }
        return type;
    }

}
