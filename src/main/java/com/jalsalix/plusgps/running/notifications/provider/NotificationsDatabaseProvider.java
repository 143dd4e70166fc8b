/*
 * Persists server notifications in the local ORMLite database and answers queries about them, such
 * as all notifications newest first, unread ones filtered by event type, or a match on a template
 * parameter. A single process-wide instance, obtained through getInstance, wraps the shared
 * DatabaseHelper and works through its notification and user-contact DAOs. Saving a single
 * FRIEND.INVITE notification also turns its template parameters into a FriendInvitation and
 * upserts the inviter as a UserContact. That upsert never downgrades a contact already in the
 * FRIEND state. Most methods catch SQLException and fall back to an empty list, null or no change
 * instead of throwing.
 */
package com.jalsalix.plusgps.running.notifications.provider;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.Validate;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsDatabaseProvider {

    private static final String TAG = NotificationsDatabaseProvider.class.getSimpleName();

    /**
     * volatile so that the unsynchronized fast-path read in getInstance sees a fully constructed
     * instance published by another thread.
     */
    private static volatile NotificationsDatabaseProvider sInstance;
    private static final Object sLock = new Object();
    private DatabaseHelper databaseHelper;

    /**
     * Implementation of Singleton pattern.
     */
    public static NotificationsDatabaseProvider getInstance(final Context context) {
        // Double-checked locking: the first check avoids the lock once the instance exists, and
        // the second, inside the lock, stops two threads that both saw null from creating two
        // instances.
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            // Built from the application context rather than the caller's, so the long-lived
            // singleton does not keep the passed-in context reachable.
            sInstance = new NotificationsDatabaseProvider(context.getApplicationContext());
            return sInstance;
        }
    }

    private NotificationsDatabaseProvider(final Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns every stored notification sorted by the created column in descending order, newest
     * first; findNotificationByGameId and findNotificationByFriendId rely on this order.
     */
    public List<Notification> findAllNotifications() {
        List<Notification> notifications;
        try {
            QueryBuilder<Notification, Integer> queryBuilder = databaseHelper.getNotificationDao()
                                                                             .queryBuilder()
                                                                             .orderBy("created", false);
            notifications = databaseHelper.getNotificationDao().query(queryBuilder.prepare());
        } catch (final SQLException e) {
            Log.e(TAG, "Unable to retrieve all notifications from database.", e);
            // On a query failure the error is logged and an empty list is returned, so callers
            // never receive null.
            notifications = new Vector<>();
        }
        return notifications;
    }

    /**
     * Same newest-first query capped at limit rows; for example, limit 20 returns the 20 most
     * recent. A failure returns an empty list without logging.
     */
    public List<Notification> findAllNotifications(final long limit) {
        List<Notification> notifications;
        try {
            QueryBuilder<Notification, Integer> queryBuilder = databaseHelper.getNotificationDao()
                                                                             .queryBuilder()
                                                                             .orderBy("created", false)
                                                                             .limit(limit);
            notifications = databaseHelper.getNotificationDao().query(queryBuilder.prepare());
        } catch (final SQLException e) {
            notifications = new Vector<>();
        }
        return notifications;
    }

    /**
     * Save a collection of {@link Notification}s to the database. This performs a createOrUpdate operation (upsert).
     *
     * @param notifications a collection of notifications to be persisted to storage.
     */
    public void save(final List<Notification> notifications) {
        // The try encloses the whole loop, so an SQLException on one notification stops the rest
        // from being saved, while the ones before it stay stored.
        try {
            for (Notification notification : notifications) {
                // Each notification is prepared with populateForStorage before its upsert, as in
                // the single-item save; unlike that overload, this one does no friend-invitation
                // handling.
                notification.populateForStorage();
                databaseHelper.getNotificationDao().createOrUpdate(notification);
            }
        } catch (final SQLException e) {
            Log.e(TAG, "An error occurred storing a group of Notifications.", e);
        }
    }

    /**
     * Save a single {@link Notification} to the database. This performs a createOrUpdate operation (upsert). If
     * the notification is a friend invitation, creates an additional UserContact database record for that invitation.
     *
     * @param notification a notification to be persisted to storage.
     */
    public void save(final Notification notification) {
        try {
            notification.populateForStorage();
            databaseHelper.getNotificationDao().createOrUpdate(notification);

        } catch (final SQLException e) {
            // A storage failure is only logged; the friend-invitation step below still runs.
            Log.e(TAG, "An error occurred storing a group of Notifications.", e);
        }

        // Only FRIEND.INVITE notifications create an inviter contact. Every exception from
        // building or storing it is caught here, so this method does not throw because of it.
        if ("FRIEND.INVITE".equals(notification.getEventType())) {
            try {
                final FriendInvitation friendInvite = friendInvitationFromNotification(notification);
                if (friendInvite != null) {
                    save(friendInvite);
                }
            } catch (Exception e) {
                Log.e(TAG, "Something went wrong creating friend invitation notification", e);
            }
        }
    }

    /**
     * Builds a FriendInvitation from a FRIEND.INVITE notification. The inviter's name comes from
     * extractUsername, the other inviter fields come from the template parameters and the sender's
     * UPM id, and the sent date comes from the notification's created time.
     */
    public static FriendInvitation friendInvitationFromNotification(Notification notification) {
        // A null notification fails here with Validate's NullPointerException, and a notification
        // of another type fails with IllegalArgumentException; both happen before the try block,
        // so neither is wrapped.
        Validate.notNull(notification, "notification cannot be null");
        if (!"FRIEND.INVITE".equals(notification.getEventType())) {
            throw new IllegalArgumentException("Notification is not a friend invitation (FRIEND.INVITE)");
        }

        // Parse the template parameters and extract the fields of the inviter.
        try {
            final String contactId = extractUsername(notification.getTemplateParams());

            // The template parameter map is wrapped in a JSONObject so that optString can return
            // null for absent keys.
            final JSONObject templateParams = new JSONObject(notification.getTemplateParams());

            final Contact inviter = new Contact(contactId,
                    templateParams.optString("user_name", null),
                    templateParams.optString("userFirstName", null),
                    templateParams.optString("userLastName", null),
                    null, null,
                    templateParams.optString("avatarUrl", null),
                    notification.getFromUpmId(),
                    null, null, null);

            return new FriendInvitation(inviter, dateToCalendar(notification.getCreated()), notification.getNotificationId());
        } catch (Exception e) {
            // Any failure inside the try is rethrown as ClientServiceException. This includes the
            // JSONException from extractUsername when no name field exists, and a null created
            // date reaching dateToCalendar.
            throw new ClientServiceException("Error parsing templateParms in notification", e);
        }
    }

    /**
     * Extracts the username from the template parameters. Usernames in the OnePlus API vary:
     * "userDisplayName", "userFirstName" and "userLastName", or "user_name".
     *
     * @param templateParams the template parameters of a notification
     * @return the username
     * @throws JSONException if none of the name fields is present
     */
    protected static String extractUsername(final Map<String, String> templateParams) throws JSONException {
        // A null map is rejected with NullPointerException, which friendInvitationFromNotification
        // wraps.
        if (templateParams == null) {
            throw new NullPointerException("No parameters");
        }

        String username = null;
        final String userDisplayName = templateParams.get("userDisplayName");
        final String user_name = templateParams.get("user_name");
        final String userFirstName = templateParams.get("userFirstName");
        final String userLastName = templateParams.get("userLastName");

        // Priority order: userDisplayName if present; else first and last name joined by a space,
        // e.g. "Ana" and "Ruiz" give "Ana Ruiz"; else the first name alone; else the last name
        // alone; else user_name. Each branch tests userDisplayName == null, so a display name
        // always wins over the other keys.
        if ((userDisplayName == null) && (userFirstName != null && userLastName != null)) {
            username = userFirstName + " " + userLastName;
        } else if ((userDisplayName == null) && (userFirstName != null)) {
            username = userFirstName;
        } else if (userDisplayName == null) {
            if (userLastName != null) {
                username = userLastName;
            } else if (user_name != null) {
                username = user_name;
            } else {
                // Reached only when all four keys are absent or mapped to null.
                throw new JSONException("JSONObject[userDisplayName or derivatives] not found.");
            }
        } else {
            username = userDisplayName;
        }
        return username;
    }

    private static Calendar dateToCalendar(Date date) {
        final Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance supplies the default time zone and locale; setTime then replaces
        // only the instant.
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Upserts the inviter as a UserContact marked INVITER and keyed by friendId, recording when
     * the invitation was sent and which notification carried it.
     */
    private void save(FriendInvitation fi) {

        Contact inviter = fi.getInviter();

        final UserContact userContact = new UserContact(
                inviter.getContactId(),
                inviter.getEmailAddress(),
                inviter.getDisplayName(),
                inviter.getFirstName(),
                inviter.getLastName(),
                null,
                inviter.getAvatarUrl(),
                null,
                PrivacyLevel.fromPlusOnePrivacyLevel(inviter.getPrivacyLevel())
        );
        userContact.setFriendState(UserContact.FriendState.INVITER);
        userContact.setIsNike(true);
        userContact.setIsFacebook(false);
        userContact.setFacebookId(null);
        userContact.setIsPhone(false);
        userContact.setInviteDateSentInMillis(fi.getDateSent().getTimeInMillis());
        userContact.setInviteNotificationId(fi.getNotificationId());
        userContact.populateForStorage();

        try {
            final List<UserContact> existing = databaseHelper.getUserContactsDao().queryForEq("friendId", userContact.getFriendId());

            // No contact with this friendId exists yet, so a new row is created.
            if (existing == null || existing.size() <= 0) {
                Log.d(TAG, "Saving Contact - saveFriendInvitersToDB" + userContact.getFriendId());
                databaseHelper.getUserContactsDao().createOrUpdate(userContact);
            } else {
                // Don't overwrite an existing record that is already a FRIEND.
                if (existing.get(0) != null && existing.get(0).getFriendState() != UserContact.FriendState.FRIEND) {
                    // Only the first match is considered. Copying its id makes createOrUpdate
                    // overwrite that row instead of inserting a duplicate. A contact already in
                    // the FRIEND state is left untouched, so an invitation cannot turn a friend
                    // back into an inviter.
                    userContact.setId(existing.get(0).getId());
                    Log.d(TAG, "Saving Contact - saveFriendInvitersToDB " + userContact.getFriendId());
                    databaseHelper.getUserContactsDao().createOrUpdate(userContact);
                }
            }
        } catch (final SQLException e) {
            // Failures here are printed to the standard error stream rather than logged through
            // Log, and they are not propagated.
            e.printStackTrace();
        }
    }

    /**
     * Find a notification in the database by its notification id.
     *
     * @param notificationId the notification ID of the notification you wish to find.
     * @return a persisted {@link Notification} with an a notification id of notificationId or null if no Notification is found.
     */
    public Notification findNotification(final String notificationId) {
        Notification notification;
        try {
            // queryForFirst yields null when no row matches, so both a missing id and a query
            // failure produce null.
            notification = databaseHelper.getNotificationDao().queryForFirst(
                    databaseHelper.getNotificationDao().queryBuilder()
                            .where().eq("notificationId", notificationId).prepare());
        } catch (final SQLException e) {
            notification = null;
            Log.i(TAG, "notification not found: " + notificationId, e);
        }
        return notification;
    }

    /**
     * Loads every notification and scans them in memory. Because the list is newest first, the
     * most recent notification whose challengeId template parameter equals challengeId is
     * returned. Returns null when none matches, including when the load failed.
     */
    public Notification findNotificationByGameId(final String challengeId) {
        final List<Notification> notifications = findAllNotifications();
        for (final Notification notification : notifications) {
            if (notification.getTemplateParams() != null &&
                    notification.getTemplateParams().get("challengeId") != null &&
                    notification.getTemplateParams().get("challengeId").equals(challengeId)) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Same in-memory, newest-first scan, matching the friendId template parameter instead.
     */
    public Notification findNotificationByFriendId(final String friendId) {
        final List<Notification> notifications = findAllNotifications();
        for (final Notification notification : notifications) {
            if (notification.getTemplateParams() != null &&
                    notification.getTemplateParams().get("friendId") != null &&
                    notification.getTemplateParams().get("friendId").equals(friendId)) {
                return notification;
            }
        }
        return null;
    }

    public void markAllNotificationsAsRead() {
        try {
            // The update has no where clause, so every notification row has its status set to READ
            // in one statement.
            final UpdateBuilder<Notification,Integer> builder = databaseHelper.getNotificationDao().updateBuilder();
            builder.updateColumnValue("status", "READ");
            databaseHelper.getNotificationDao().update(builder.prepare());
        } catch (final SQLException e) {
            Log.e(TAG, "mark as read failed",e);
        }

    }

    /**
     * Goes through save(Notification), so marking a FRIEND.INVITE notification as read also
     * re-runs the inviter contact upsert. An unknown id does nothing.
     */
    public void markAsRead(final String notificationId) {
        final Notification notification = findNotification(notificationId);
        if (notification != null) {
            notification.setStatus("READ");
            save(notification);
        }
    }

    public List<Notification> getUnreadNotifications() {
        // Starts empty, so an SQLException swallowed below still returns an empty list rather than
        // null.
        List<Notification> results = new ArrayList<>();
        try {
            final QueryBuilder<Notification, Integer> qb = databaseHelper.getNotificationDao().queryBuilder();
            // Unread means any status other than READ; under SQL comparison rules, a row whose
            // status is NULL does not satisfy <> and is not returned.
            qb.where().ne("status", "READ");
            results = databaseHelper.getNotificationDao().query(qb.prepare());
        } catch (final SQLException e) {
        }
        return results;
    }

    /**
     * eventType is dereferenced outside the SQLException handler, so a null type throws
     * NullPointerException to the caller.
     */
    public List<Notification> getUnreadNotificationsByType(NotificationEventType eventType) {
        List<Notification> results = new ArrayList<>();
        try {
            final QueryBuilder<Notification, Integer> qb = databaseHelper.getNotificationDao().queryBuilder();
            // Filters on the type's name field, so stored eventType values must equal that string
            // exactly.
            qb.where().ne("status", "READ").and().eq("eventType", eventType.name);
            results = databaseHelper.getNotificationDao().query(qb.prepare());
        } catch (final SQLException e) {
            Log.e(TAG, "Unable to retrieve unread notifications by type from database.", e);
        }
        return results;
    }

    public List<Notification> getUnreadGameInviteNotifications() {
        List<Notification> results = new ArrayList<>();
        try {
            final QueryBuilder<Notification, Integer> qb = databaseHelper.getNotificationDao().queryBuilder();
            // ORMLite's Where combines the clauses passed as arguments, giving status <> READ AND
            // (eventType is CHALLENGE_INVITE_MULTIDAY OR CHALLENGE_INVITE).
            Where<Notification,Integer> where = qb.where();
            where.and(
                    where.ne("status", "READ"),
                    where.or(where.eq("eventType",NotificationEventType.CHALLENGE_INVITE_MULTIDAY.name),
                             where.eq("eventType",NotificationEventType.CHALLENGE_INVITE.name))
            );
            results = databaseHelper.getNotificationDao().query(qb.prepare());
        } catch (final SQLException e) {
            Log.e(TAG, "Unable to retrieve unread game invite notifications from database.", e);
        }
        return results;
    }

    public List<Notification> getUnreadGameNotifications() {
        List<Notification> results = new ArrayList<>();
        try {
            final QueryBuilder<Notification, Integer> qb = databaseHelper.getNotificationDao().queryBuilder();
            // Same pattern with seven challenge event types in the OR group: the two invite types
            // plus accept warning, multiplayer started, crunch-time reminder, race end first and
            // race results.
            Where<Notification,Integer> where = qb.where();
            where.and(
                    where.ne("status", "READ"),
                    where.or(where.eq("eventType",NotificationEventType.CHALLENGE_INVITE_MULTIDAY.name),
                            where.eq("eventType",NotificationEventType.CHALLENGE_INVITE.name),
                            where.eq("eventType",NotificationEventType.CHALLENGE_ACCEPT_WARNING.name),
                            where.eq("eventType",NotificationEventType.CHALLENGE_MULTIPLAYER_STARTED.name),
                            where.eq("eventType",NotificationEventType.CHALLENGE_CRUNCH_TIME_REMINDER.name),
                            where.eq("eventType",NotificationEventType.CHALLENGE_RACE_END1ST.name),
                            where.eq("eventType",NotificationEventType.CHALLENGE_RACE_RESULTS.name))
            );
            // As in getUnreadNotifications, a query failure is swallowed and the empty list is
            // returned.
            results = databaseHelper.getNotificationDao().query(qb.prepare());
        } catch (final SQLException e) {
        }
        return results;
    }
}
