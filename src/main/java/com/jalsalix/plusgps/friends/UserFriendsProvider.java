/*
 * Keeps a local ORMLite copy of the user's contacts, friends, invitations, leaderboards and
 * notifications, behind a single lazily created provider. Most contact writes go through
 * createOrUpdate. Before that call, a lookup by friendId, email or facebookId copies the stored
 * row's id onto the new object, so an existing row is updated rather than duplicated. The
 * friendState column separates friends, inviters, invited or added contacts and the rest. Writers
 * call populateForStorage before saving, and each list reader filters on friendState and calls
 * populateForLoad on every row it returns. Leaderboards are replaced per frequency, type and time
 * inside a transaction, read back ordered by rank, and can be re-ranked locally after a run.
 */
package com.jalsalix.plusgps.friends;

import android.content.Context;
import android.text.TextUtils;

import com.crittercism.app.Crittercism;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.friend.Leaderboard;
import com.jalsalix.oneplussdk.friend.LeaderboardUser;
import com.jalsalix.oneplussdk.user.RelationshipStatus;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardTime;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.running.friends.FriendsProvider;
import com.jalsalix.plusgps.running.util.SdkUtils;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stores and loads the user's friends, contacts and leaderboards in the local database.
 */
public class UserFriendsProvider extends FriendsProvider {

    static final String TAG = UserFriendsProvider.class.getSimpleName();
    /**
     * Source of the contact, leaderboard and notification DAOs used by every method below.
     */
    DatabaseHelper databaseHelper;

    private OnePlusNikePlusApplication application;
    private ProfileDao profileDao;
    private NslDao nslDao;

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed provider, not a partly initialised one.
     */
    private static volatile UserFriendsProvider sInstance;
    private static final Object sLock = new Object();

    /**
     * Double-checked locking: the unsynchronized first read avoids taking sLock once the instance
     * exists, and the second check under the lock stops two racing threads from both constructing
     * one. The application context is kept rather than the caller's, so a short-lived context
     * passed in is not held by the singleton. Later calls ignore their context argument.
     */
    public static UserFriendsProvider getInstance(Context context) {
        UserFriendsProvider instance;
        if (null != sInstance) {
            instance = sInstance;
        } else {
            synchronized (sLock) {
                if (null != sInstance) {
                    instance = sInstance;
                } else {
                    sInstance = new UserFriendsProvider(context.getApplicationContext());
                    instance = sInstance;
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way in; it looks up the application, database helper and
     * both DAOs once, and every method here uses these references.
     */
    private UserFriendsProvider(Context context) {
        super(context);
        application = OnePlusNikePlusApplication.getInstance(context);
        databaseHelper = DatabaseHelper.getInstance(context);
        profileDao = ProfileDao.getInstance(context);
        nslDao = NslDao.getInstance(context);

    }

    @Override
    public User getUser() {
        // Returns the user held by the application object; savePhoneContactsToDB compares its user
        // id against each contact to set isMe.
        Log.d(TAG, "GET User -- userfriendsprovider app " + application);
        Log.d(TAG, "GET User -- userfriendsprovider "  + application.getUser());
        return application.getUser();
    }

    @Override
    public void saveUserContactToDB(UserContact userContact) {

        // Upserts one contact keyed by friendId: if a row with the same friendId exists, its id is
        // copied onto the passed object so createOrUpdate rewrites that row with every column from
        // the new object. A SQLException is printed and swallowed, so callers cannot tell whether
        // the save happened.
        try {

            // Prepares the object for writing; the readers in this class call populateForLoad on
            // the rows they return.
            userContact.populateForStorage();

            List<UserContact> userQueryList = databaseHelper.getUserContactsDao().queryForEq("friendId", userContact.getFriendId());

            // Only the first match is used; if several rows share the friendId, the others are
            // left untouched.
            if (userQueryList != null && userQueryList.size() > 0 && userQueryList.get(0) != null) {
                userContact.setId(userQueryList.get(0).getId());
            }

            Log.d(TAG, "Saving Contact  - saveUserContactToDB " + userContact);
            createOrUpdate(userContact);

        } catch (SQLException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void removeUserContactFromDB(String contactId) {

        // Deletes the contact only while it is still an INVITER, so a row with the same id that
        // has since become a friend or any other state is kept. Only the first match is deleted,
        // and any exception is printed and ignored.
        try {

            QueryBuilder<UserContact, Integer> queryBuilder = databaseHelper.getUserContactsDao().queryBuilder();
            queryBuilder.where().eq("friendState", UserContact.FriendState.INVITER).and().eq("friendId",contactId);

            List<UserContact> userQueryList = queryBuilder.query();

            if (userQueryList != null && userQueryList.size() > 0) {
                UserContact userContact = userQueryList.get(0);
                if (userContact != null) {
                    databaseHelper.getUserContactsDao().delete(userContact);                    
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void saveNikeFriendsToDB(List<Friend> friends) {

        // Syncs the stored contacts with the full friend list in two passes. The first pass
        // demotes each stored FRIEND that is missing from the list to NOT_FRIEND and removes its
        // leaderboard rows. The second pass upserts every listed friend as FRIEND with isNike set,
        // reusing the stored id. Example: stored friends A and B with a list holding B and C
        // leaves A as NOT_FRIEND, updates B and creates C. A SQLException stops the rest of the
        // sync.
        try {

            // Maps friendId to stored row for the second pass; a later row with the same friendId
            // replaces an earlier one in the map.
            HashMap<String, UserContact> exisitingContacts = new HashMap<String, UserContact>();
            List<UserContact> storedContacts = databaseHelper.getUserContactsDao().queryForAll();
            for (UserContact userContact : storedContacts) {
                exisitingContacts.put(userContact.getFriendId(), userContact);

                //Compare with the new list; a stored friend that is no longer in it is marked as not a friend
                boolean existsAlready = false;
                // Linear scan of the new list for every stored contact, so the cost grows with
                // stored rows times list size.
                for (Friend friend : friends) {
                    if  (friend.getFriendId().equals(userContact.getFriendId())) {
                        existsAlready = true;
                    }
                }

                // Only rows currently in FRIEND state are demoted; inviters, invited and phone
                // contacts absent from the list keep their state.
                boolean isFriend = userContact.getFriendState() == UserContact.FriendState.FRIEND ? true : false;
                if  (isFriend && !existsAlready) {
                    userContact.setFriendState(UserContact.FriendState.NOT_FRIEND);
                    createOrUpdate(userContact);
                    // Also clears this contact's rows from every stored leaderboard, matched by
                    // its row id, so a former friend stops appearing there.
                    deleteLeaderboardFriendFromDB(userContact);
                }
            }

            for (Friend friend : friends) {
                // A fresh object is built from the friend data, so the columns passed as null
                // here, such as email, overwrite the stored values when an existing row is
                // updated.
                UserContact userContact = new UserContact(friend.getFriendId(), null, friend.getDisplayName(), friend.getFirstName(), friend.getLastName(), null, friend.getAvatarUrl(), friend.getActivities(), null);
                userContact.setFriendState(UserContact.FriendState.FRIEND);
                userContact.setIsNike(true);
                // Reusing the stored id turns the createOrUpdate below into an update of that row
                // instead of a second insert.
                UserContact existingContact = exisitingContacts.get(friend.getFriendId());
                if  (existingContact != null) {
                    userContact.setId(existingContact.getId());
                }

                userContact.populateForStorage();
                Log.d(TAG, "Saving Contact - saveNikeFriendsToDB " + userContact.getFriendId());
                createOrUpdate(userContact);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    @Override
    public List<UserContact> getNikeFriendsFromDB() {
        List<UserContact> nikeFriends;
        List<UserContact> nikeFriendsForLoad = null;
        // Returns every FRIEND row, whatever its isNike flag, each after populateForLoad. Any
        // exception makes it return null rather than an empty list, so callers must tell the two
        // apart.
        try {
            QueryBuilder<UserContact, Integer> queryBuilder = databaseHelper.getUserContactsDao().queryBuilder();
            queryBuilder.where().eq("friendState", UserContact.FriendState.FRIEND);
            nikeFriends = queryBuilder.query();
            nikeFriendsForLoad = new ArrayList<UserContact>();

            for (UserContact userContact : nikeFriends) {
                userContact.populateForLoad();
                nikeFriendsForLoad.add(userContact);
            }

        } catch (Exception e) {
            e.printStackTrace();
            nikeFriendsForLoad = null;
        }
        return nikeFriendsForLoad;
    }

    /**
     * Checks whether the user has any friends
     * @return true if at least one friend is stored
     */
    public boolean hasFriends() {
        // Uses queryForFirst, so it stops at one FRIEND row instead of loading them all; a failed
        // query is logged and reported as false.
        try {
            QueryBuilder<UserContact, Integer> queryBuilder
                    = databaseHelper.getUserContactsDao().queryBuilder();
            queryBuilder.where().eq("friendState", UserContact.FriendState.FRIEND);
            return queryBuilder.queryForFirst() != null;
        } catch (Exception e) {
            Log.e(TAG, "UserFriendsProvider hasFriends " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void saveFriendInvitersToDB(List<FriendInvitation> invitations) {

        // Stores each invitation's inviter as an INVITER contact with the invite date and
        // notification id. A new friendId is inserted, and an existing one is overwritten only
        // when it is not already a FRIEND, so a repeated or late invitation never turns a friend
        // back into an inviter. A SQLException skips that invitation and the loop goes on.
        for (FriendInvitation invitation : invitations) {
            Contact contact = invitation.getInviter();
            UserContact userContact = new UserContact(contact.getContactId(), contact.getEmailAddress(), contact.getDisplayName(), contact.getFirstName(), contact.getLastName(), null, contact.getAvatarUrl(), null, SdkUtils.convertPrivacyLevel(contact.getPrivacyLevel()) );
            userContact.setFriendState(UserContact.FriendState.INVITER);
            userContact.setIsNike(true);
            userContact.setIsFacebook(false);
            userContact.setFacebookId(null);
            userContact.setIsPhone(false);
            // Each invitation needs a date sent; this line runs outside the try, so an exception
            // here ends the loop for the remaining invitations.
            userContact.setInviteDateSentInMillis(invitation.getDateSent().getTimeInMillis());
            userContact.setInviteNotificationId(invitation.getNotificationId());
            userContact.populateForStorage();

            try {
                List<UserContact> existingContacts = databaseHelper.getUserContactsDao().queryForEq("friendId", userContact.getFriendId());

                if (existingContacts != null && existingContacts.size() > 0) {
                    // if the contact request comes twice for same person
                    if (existingContacts.get(0) != null && existingContacts.get(0).getFriendState() != UserContact.FriendState.FRIEND) {
                        userContact.setId(existingContacts.get(0).getId());
                        Log.d(TAG, "Saving Contact - saveFriendInvitersToDB " + userContact.getFriendId());
                        createOrUpdate(userContact);
                    }
                } else {
                    Log.d(TAG, "Saving Contact - saveFriendInvitersToDB" + userContact.getFriendId());
                    createOrUpdate(userContact);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public List<UserContact> getFriendInvitersFromDB() {
        List<UserContact> inviters;
        List<UserContact> invitersForLoad = null;
        // Lists INVITER rows after populateForLoad; an empty table gives an empty list, a failed
        // query gives null.
        try {
            QueryBuilder<UserContact, Integer> queryBuilder = databaseHelper.getUserContactsDao().queryBuilder();
            queryBuilder.where().eq("friendState", UserContact.FriendState.INVITER);
            inviters = queryBuilder.query();
            invitersForLoad = new ArrayList<UserContact>();

            for (UserContact userContact : inviters) {
                userContact.populateForLoad();
                invitersForLoad.add(userContact);
            }

        } catch (Exception e) {
            e.printStackTrace();
            invitersForLoad = null;
        }
        return invitersForLoad;
    }


    @Override
    public List<UserContact> getFriendInvitedFromDB() {
        List<UserContact> invited;
        List<UserContact> invitedForLoad = null;
        // Returns rows in either the INVITED or the ADDED state together, each after
        // populateForLoad, or null if the query fails.
        try {
            QueryBuilder<UserContact, Integer> queryBuilder = databaseHelper.getUserContactsDao().queryBuilder();
            queryBuilder.where().eq("friendState", UserContact.FriendState.INVITED).or().eq("friendState", UserContact.FriendState.ADDED);
            invited = queryBuilder.query();
            invitedForLoad = new ArrayList<UserContact>();

            for (UserContact userContact : invited) {
                userContact.populateForLoad();
                invitedForLoad.add(userContact);
            }

        } catch (Exception e) {
            e.printStackTrace();
            invitedForLoad = null;
        }
        return invitedForLoad;
    }

    //Saves the inviter as a friend when an invite is accepted
    @Override
    public void saveInviterWhenInviteAcceptedToDB(Contact contact) {

        // The inviter is rebuilt as a FRIEND with distance, run count and rank set to zero, then
        // passed to saveUserContactToDB. That method reuses the id of the stored row with the same
        // friendId, so the existing INVITER row becomes the friend row instead of a second row
        // being added.
        UserContact userContact = new UserContact(contact.getContactId(), contact.getEmailAddress(), contact.getDisplayName(), contact.getFirstName(), contact.getLastName(), null,contact.getAvatarUrl() , null, SdkUtils.convertPrivacyLevel(contact.getPrivacyLevel()));
        userContact.setFriendState(UserContact.FriendState.FRIEND);
        userContact.setIsNike(true);
        userContact.setIsMe(false);
        userContact.setDistance(0.0);
        userContact.setNumberRuns(0);
        userContact.setRank(0);

        saveUserContactToDB(userContact);

    }

    @Override
    public void savePhoneContactsToDB(List<Contact> contacts) {

        // A contact with a non-empty contact id is treated as isNike and matched to stored rows by
        // friendId; one without is matched by email. When a stored row is found, its id is reused
        // and updateFriendState decides the state. Each contact is saved on its own, and a
        // SQLException only skips that contact.
        for (Contact contact : contacts) {
            boolean isNike = false;
            String contactId = contact.getContactId();
            if (contactId != null && !"".equals(contactId)) {
                isNike = true;
            }

            // Falls back to the thumbnail when the avatar URL is null or empty, since
            // TextUtils.isEmpty treats both alike.
            String avatar = TextUtils.isEmpty(contact.getAvatarUrl())? contact.getThumbnailUrl(): contact.getAvatarUrl();

            UserContact userContact = new UserContact(contact.getContactId(), contact.getEmailAddress(), contact.getDisplayName(), contact.getFirstName(), contact.getLastName(), null, avatar, null, SdkUtils.convertPrivacyLevel(contact.getPrivacyLevel()));

            userContact.setFriendState(SdkUtils.convertFriendState(contact.getRelationshipStatus()));
            userContact.setIsNike(isNike);
            userContact.setIsFacebook(false);
            userContact.setFacebookId(null);
            userContact.setIsPhone(true);
            userContact.setInviteDateSentInMillis(0L);
            userContact.setInviteNotificationId(null);
            // Only a contact with a friendId can be the user; one without keeps whatever isMe the
            // constructor gave it.
            if(userContact.getFriendId() != null)
                userContact.setIsMe(userContact.getFriendId().equals(getUser().getUserIdentity().getUserId()));

            userContact.populateForStorage();

            try {
                List<UserContact> existingContacts;
                if (isNike) {
                    existingContacts = databaseHelper.getUserContactsDao().queryForEq("friendId", contact.getContactId());
                } else {
                    existingContacts = databaseHelper.getUserContactsDao().queryForEq("email", contact.getEmailAddress());
                }

                // The stored state wins only when the incoming relationship status is null;
                // otherwise the converted status replaces it. Example: a stored INVITED row with a
                // null status stays INVITED.
                if (existingContacts != null && existingContacts.size() > 0 && existingContacts.get(0) != null) {
                    userContact.setId(existingContacts.get(0).getId());
                    userContact.setFriendState( updateFriendState(existingContacts.get(0).getFriendState(), contact.getRelationshipStatus()));
                }
                Log.d(TAG, "Saving Contact - savePhoneContactsToDB " + userContact.getFriendId());
                createOrUpdate(userContact);

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void removeOldPhoneContactsFromDB(List<Contact> contacts) {
        // Deletes each stored phone contact whose email matches no email in the given list. FRIEND
        // rows are never returned by getAllPhoneContactsFromDB, so friends survive. Matching is by
        // exact email string, and one matching list entry is enough to keep a contact. A failed
        // delete is printed and the loop continues.
        List<UserContact> contactList = getAllPhoneContactsFromDB();

        for (UserContact contact : contactList) {
            boolean removeContact = true;
            for (Contact junoContact : contacts) {
                if (contact.getEmail().equals(junoContact.getEmailAddress())) {
                    removeContact = false;
                }
            }
            if (!removeContact) {
                continue;
            }
            try {
                databaseHelper.getUserContactsDao().delete(contact);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public List<UserContact> getAllPhoneContactsFromDB() {
        List<UserContact> contacts;
        List<UserContact> contactsForLoad = null;
        // Phone contacts, meaning rows with isPhone true, in any state except FRIEND, regardless
        // of isNike or isMe; null on failure.
        try {
            QueryBuilder<UserContact, Integer> queryBuilder = databaseHelper.getUserContactsDao().queryBuilder();
            queryBuilder.where().not().eq("friendState", UserContact.FriendState.FRIEND).and().eq("isPhone", true);
            contacts = queryBuilder.query();
            contactsForLoad = new ArrayList<UserContact>();

            for (UserContact userContact : contacts) {
                userContact.populateForLoad();
                contactsForLoad.add(userContact);
            }

        } catch (Exception e) {
            e.printStackTrace();
            contactsForLoad = null;
        }
        return contactsForLoad;
    }

    @Override
    public List<UserContact> getPhoneContactsFromDB(boolean isNike) {
        List<UserContact> contacts;
        List<UserContact> contactsForLoad = null;
        // Narrows the phone contacts to the given isNike value and drops rows with isMe set, so
        // the user's own row never appears in this list.
        try {
            QueryBuilder<UserContact, Integer> queryBuilder = databaseHelper.getUserContactsDao().queryBuilder();
            queryBuilder.where().not().eq("friendState", UserContact.FriendState.FRIEND).and().eq("isPhone", true).and().eq("isNike", isNike).and().eq("isMe", false);
            contacts = queryBuilder.query();
            contactsForLoad = new ArrayList<UserContact>();

            for (UserContact userContact : contacts) {
                userContact.populateForLoad();
                contactsForLoad.add(userContact);
            }

        } catch (Exception e) {
            e.printStackTrace();
            contactsForLoad = null;
        }
        return contactsForLoad;
    }


    @Override
    public void saveSocialNetworkFriendsToDB(List<Contact> contacts) {

        // Same flow as savePhoneContactsToDB but for social network contacts: isFacebook is set,
        // facebookId holds the external uid, the thumbnail URL becomes the avatar and isPhone is
        // cleared. Contacts without a contact id are matched by facebookId instead of email, and
        // isMe is not set here.
        for (Contact contact : contacts) {
            boolean isNike = false;
            String contactId = contact.getContactId();
            if (contactId != null && !"".equals(contactId)) {
                isNike = true;
            }

            UserContact userContact = new UserContact(contact.getContactId(), contact.getEmailAddress(), contact.getDisplayName(), contact.getFirstName(), contact.getLastName(), null, contact.getThumbnailUrl(), null, SdkUtils.convertPrivacyLevel(contact.getPrivacyLevel()));

            userContact.setFriendState(SdkUtils.convertFriendState(contact.getRelationshipStatus()));
            userContact.setIsNike(isNike);
            userContact.setIsFacebook(true);
            userContact.setFacebookId(contact.getExternalUid());
            userContact.setIsPhone(false);
            userContact.setInviteDateSentInMillis(0L);
            userContact.setInviteNotificationId(null);

            userContact.populateForStorage();

            try {
                List<UserContact> existingContacts;
                if (isNike) {
                    existingContacts = databaseHelper.getUserContactsDao().queryForEq("friendId", contact.getContactId());
                } else {
                    existingContacts = databaseHelper.getUserContactsDao().queryForEq("facebookId", contact.getExternalUid());
                }

                // A found row supplies its id and, when no relationship status arrives, its friend
                // state.
                if (existingContacts != null && existingContacts.size() > 0) {
                    userContact.setId(existingContacts.get(0).getId());
                    userContact.setFriendState( updateFriendState(existingContacts.get(0).getFriendState(), contact.getRelationshipStatus()));
                }
                Log.d(TAG, "Saving Contact - saveSocialNetworkFriendsToDB " + userContact.getFriendId());
                createOrUpdate(userContact);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void saveFriendsSerachUpdatesToDB(List<Contact> contacts) {

        // Changes only the friend state of contacts already stored under the returned contact id.
        // Contacts not in the table are ignored, and a null relationship status leaves the stored
        // state as it was.
        for (Contact contact : contacts) {

            try {
                List<UserContact> existingContacts;
                existingContacts = databaseHelper.getUserContactsDao().queryForEq("friendId", contact.getContactId());

                if (existingContacts != null && existingContacts.size() > 0) {
                    UserContact userContact = existingContacts.get(0);
                    userContact.setFriendState(updateFriendState(userContact.getFriendState(), contact.getRelationshipStatus()));

                    Log.d(TAG, "Saving Contact - saveFriendsSerachUpdatesToDB " + userContact.getFriendId());
                    createOrUpdate(userContact);
                }

            }  catch (SQLException e) {
                Log.e(TAG, "saveFriendsSerachUpdatesToDB - Error trying to update contact from db.");
                e.printStackTrace();
            }
        }
    }


    @Override
    public void removeOldSocialNetworkFriendsFromDB(List<Contact> contacts) {
        // Gathers the stored social network contacts both with and without isNike, all outside the
        // FRIEND state. It then deletes each one whose facebookId matches no external uid in the
        // given list, so friends are never candidates for removal.
        List<UserContact> nsCombinedContactList = getSocialNetworkFriendsFromDB(true);
        nsCombinedContactList.addAll(getSocialNetworkFriendsFromDB(false));

        for (UserContact nsContact : nsCombinedContactList) {
            boolean removeContact = true;
            for (Contact junoContact : contacts) {
                if (nsContact.getFacebookId().equals(junoContact.getExternalUid())) {
                    removeContact = false;
                }
            }
            if (!removeContact) {
                continue;
            }
            try {
                databaseHelper.getUserContactsDao().delete(nsContact);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A null relationship status keeps the stored state; any other status is converted by SdkUtils
     * and replaces it.
     */
    private UserContact.FriendState updateFriendState(UserContact.FriendState state, RelationshipStatus relationshipStatus) {
        UserContact.FriendState friendState = state;
        if (relationshipStatus != null) {
            friendState = SdkUtils.convertFriendState(relationshipStatus);
        }

        return friendState;
    }
 
    @Override
    public List<UserContact> getSocialNetworkFriendsFromDB(boolean isNike) {
        List<UserContact> contacts;
        List<UserContact> contactsForLoad = null;
        // Non-FRIEND rows with isFacebook set and the given isNike value, each after
        // populateForLoad; null on failure.
        try {
            QueryBuilder<UserContact, Integer> queryBuilder = databaseHelper.getUserContactsDao().queryBuilder();
            queryBuilder.where().not().eq("friendState", UserContact.FriendState.FRIEND).and().eq("isFacebook", true).and().eq("isNike", isNike);
            contacts = queryBuilder.query();
            contactsForLoad = new ArrayList<UserContact>();

            for (UserContact userContact : contacts) {
                userContact.populateForLoad();
                contactsForLoad.add(userContact);
            }

        } catch (Exception e) {
            e.printStackTrace();
            contactsForLoad = null;
        }
        return contactsForLoad;
    }

    @Override
    public void saveLeaderboardToDB(final Leaderboard leaderboard, final LeaderboardFrequency frequency, final LeaderboardType type, final LeaderboardTime time) {
        // Replaces the stored leaderboard for one frequency, type and time inside a single
        // transaction. The old rows for that key are deleted first, then one row is written per
        // leaderboard user with its contact, score and rank. Each user's contact is looked up in a
        // friendId map built once, and an unknown user gets a new contact made from the
        // leaderboard name and imageURL property. A SQLException for one user is logged and the
        // loop moves on to the next.
        Log.d(TAG, "save leaderboard");
        try {
            databaseHelper.executeInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {

                    //remove the old leaderboard from the DB
                    DeleteBuilder<UserLeaderboard, Integer> deleteLeaderboardBuilder = databaseHelper.getUserLeaderboardDao().deleteBuilder();
                    deleteLeaderboardBuilder.where().eq("frequency", frequency).and().eq("type", type).and().eq("time", time);
                    deleteLeaderboardBuilder.delete();

                    Collection<LeaderboardUser> leaderboardUsers = leaderboard.getUsers();
                    int userIdx = 0;
                    // Built once per save rather than one query per user; leaderboard user ids are
                    // matched against stored friendId values.
                    final Map<String, UserContact> existingContacts = getExistingUserContacts();
                    for (LeaderboardUser leaderboardUser : leaderboardUsers) {
                        try {

                            UserLeaderboard userLeaderboard = new UserLeaderboard();

                            userLeaderboard.setLeaderboardFrequency(frequency);
                            userLeaderboard.setLeaderboardTime(time);
                            userLeaderboard.setLeaderboardType(type);

                            try {
                                UserContact userContact = existingContacts.get(leaderboardUser.getUserId());
                                if (userContact == null) {
                                    Log.w(TAG, "user id " + leaderboardUser.getUserId());
                                    userContact = new UserContact(leaderboardUser.getUserId(), null, leaderboardUser.getName(), null, null, null, leaderboardUser.getProperty("imageURL"), null, null);
                                    userContact.setIsMe(leaderboardUser.isMe());
                                }
                                Log.w(TAG, "User user.isMe //  " + leaderboardUser.isMe() + " / " + userIdx);
                                // isMe is overwritten on existing contacts too, so the stored flag
                                // follows the latest leaderboard; fetchMyLeaderboard and the isMe
                                // filters below rely on it to find the user's row.
                                userContact.setIsMe(leaderboardUser.isMe());
                                userIdx++;
                                userLeaderboard.setFriend(userContact);
                                Log.d(TAG, "Saving Contact - saveLeaderboardToDB " +  userContact.getFriendId());
                                // The contact is saved before the leaderboard row so it has a row
                                // id, which the row's friend reference stores in friend_id.
                                createOrUpdate(userContact);
                            } catch (SQLException e) {
                                Log.e(TAG, "Error creating user contact", e);
                            }

                            Log.w(TAG, "Leaderboard -- Type " + type);
                            // TOTAL_DISTANCE stores the score as a distance and every other type
                            // stores it as a run count, so each row fills only the score its type
                            // uses.
                            if (type.equals(LeaderboardType.TOTAL_DISTANCE)) {
                                userLeaderboard.setDistance(leaderboardUser.getDoubleProperty("score"));
                            } else {
                                Log.w(TAG, "Leaderboard -- Inserting runs "+ leaderboardUser.getIntegerProperty("score"));
                                userLeaderboard.setNumberRuns(leaderboardUser.getIntegerProperty("score"));
                            }
                            userLeaderboard.setRank(leaderboardUser.getRank());

                            // Each row is a new object without an id, so this inserts it after the
                            // delete above.
                            databaseHelper.getUserLeaderboardDao().createOrUpdate(userLeaderboard);


                        } catch (SQLException e) {
                            Log.e(TAG, "Error while saving leaderbaord to database", e);
                        }
                    }

                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e(TAG, "Error while saving leaderbaord to database", e);
        }
    }

    final Map<String, UserContact> getExistingUserContacts() {
        // Loads every contact into a map keyed by friendId; rows sharing a friendId keep the last
        // one read. If the query fails, the map is returned empty, so saveLeaderboardToDB then
        // builds new contacts for every user.
        Map<String, UserContact> existingContacts = new HashMap<String, UserContact>();
        try {
            List<UserContact> userContacts = databaseHelper.getUserContactsDao().queryForAll();
            for ( UserContact userContact : userContacts) {
                existingContacts.put(userContact.getFriendId(), userContact);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error building exisiting user contact list");
        }
        return existingContacts;
    }

    @Override
    public List<UserLeaderboard> getLeaderboardFromDB(LeaderboardFrequency frequency, LeaderboardType type, LeaderboardTime time) {
        List<UserLeaderboard> usersQueryList = null;
        // Rows for one frequency, type and time in ascending rank, so rank 1 comes first; null if
        // the query fails.
        try {
            Log.d(TAG, "User contact frequency type time " + frequency + " / " + type + " / " + time );
            QueryBuilder<UserLeaderboard, Integer> queryBuilder = databaseHelper.getUserLeaderboardDao().queryBuilder();
            queryBuilder.where().eq("frequency", frequency).and().eq("type", type).and().eq("time", time);
            queryBuilder.orderBy("rank", true);

            usersQueryList = queryBuilder.query();
            Log.d(TAG, "User contact usersQueryList " + usersQueryList.size());
        } catch (Exception e) {
            Log.e(TAG, "UserFriendLeaderboard getLeadrboardFromDb not possible");
            e.printStackTrace();
            usersQueryList = null;
        }

        return usersQueryList;
    }

    @Override
    public void deleteLeaderboardFriendFromDB(UserContact friend) {
        DeleteBuilder<UserLeaderboard, Integer> deleteBuilder;
        // Removes this contact's rows from every stored leaderboard, matched by the contact's row
        // id in friend_id, so the friend must already have a database id, as rows read from the
        // table do.
        try {
            Log.d(TAG, "Deleting friend from database");
            deleteBuilder = databaseHelper.getUserLeaderboardDao().deleteBuilder();
            deleteBuilder.where().eq("friend_id", friend.getId());

            deleteBuilder.delete();

        } catch (Exception e) {
            Log.e(TAG, "deleteLeaderboardFriendFromDB failed");
            e.printStackTrace();
        }


    }


    @Override
    public void addOrUpdateFriendWhenInvitedToDB(UserContact userContact) {
        // Upserts a contact the user has invited. The lookup key depends on where the contact came
        // from, and the first match's id is reused so createOrUpdate updates that row instead of
        // adding another.
        userContact.populateForStorage();

        try {
            List<UserContact> existingContacts;
            //non-Nike contacts are looked up by facebook ID or email, all others by Nike friend ID
            if (userContact.getIsFacebook() && !userContact.getIsNike()) {
                existingContacts = databaseHelper.getUserContactsDao().queryForEq("facebookId", userContact.getFacebookId());
            } else if (userContact.getIsPhone() && !userContact.getIsNike()) {
                existingContacts = databaseHelper.getUserContactsDao().queryForEq("email", userContact.getEmail());
            } else {
                existingContacts = databaseHelper.getUserContactsDao().queryForEq("friendId", userContact.getFriendId());
            }

            if (existingContacts != null && existingContacts.size() > 0 && existingContacts.get(0) != null) {
                userContact.setId(existingContacts.get(0).getId());
            }
            Log.d(TAG, "Saving Contact - addOrUpdateFriendWhenInvitedToDB " + userContact.getFriendId());
            createOrUpdate(userContact);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public UserContact getContactFromDB(String friendId) {
        // Returns the first stored row with this friendId exactly as read, without
        // populateForLoad, or null when none exists or the query fails.
        try {
            List<UserContact> existingContacts= databaseHelper.getUserContactsDao().queryForEq("friendId", friendId);

            if (existingContacts != null && existingContacts.size() > 0 && existingContacts.get(0) != null) {
                return existingContacts.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }






    @Override
    public void saveNotificationsToDB(List<Notification> notifications) {

        // Upserts notifications by notificationId, reusing a stored row's id so a repeated
        // notification updates it. The try wraps the whole loop, so one SQLException stops saving
        // the remaining notifications.
        try {

           for (Notification notification : notifications) {
               List<Notification> preexisting_notifications = databaseHelper.getNotificationDao().queryForEq("notificationId", notification.getNotificationId());
               if(preexisting_notifications.size() > 0){
                   notification.setId(preexisting_notifications.get(0).getId());
               }
               databaseHelper.getNotificationDao().createOrUpdate(notification);
           }

        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, "Error saving notifications to DB" + e.getMessage());
        }
    }


    @Override
    public UserContact getMyself() {
        // Finds the user's own contact by the id from nslDao and creates it from the profile,
        // marked isMe, when absent. The search and creation run synchronized on the provider, so
        // two threads cannot both miss the row and insert two copies. Returns null when the id is
        // empty or a query fails.
        String me = nslDao.getUPMId();
        UserContact myselfContact = null;


        if (!TextUtils.isEmpty(me)) {
            synchronized (this) {
                try {

                    //look for it
                    myselfContact = databaseHelper.getUserContactsDao().queryForFirst(
                            databaseHelper.getUserContactsDao().queryBuilder().where().eq("friendId", me).prepare());

                    //...create the myself UserContact if it isn't available
                    if(myselfContact == null) {
                        myselfContact = new UserContact(me, profileDao.getEmail(), profileDao.getScreenName(),
                            profileDao.getFirstName(), profileDao.getLastName(), null, profileDao.getUserPhoto(),
                            null, profileDao.getGlobalPrivacy());
                        myselfContact.setIsMe(true);
                        createOrUpdate(myselfContact);
                    }
                }
                catch(SQLException e) { Log.e(TAG, "Error finding or creating myself", e); return null; }
            }
        }

        return myselfContact;
    }

    //update the "myself" UserContact
    @Override
    public void updateMyself() {

        // Copies the current profile fields onto the user's own row, which getMyself creates first
        // if it is missing, then writes it with update because the row has an id by then. Nothing
        // is written when getMyself returns null.
        try {
            if (profileDao != null) {
                UserContact myself = getMyself();

                //update the user if there is one
                if (myself != null) {
                    myself.setEmail(profileDao.getEmail());
                    myself.setFirstName(profileDao.getFirstName());
                    myself.setLastName(profileDao.getLastName());
                    myself.setDisplayName(profileDao.getScreenName());
                    myself.setAvatarUrl(profileDao.getUserPhoto());
                    myself.setPrivacyLevel(profileDao.getGlobalPrivacy());
                }

                //write it
                if (databaseHelper != null && databaseHelper.getUserContactsDao() != null && myself != null)
                    databaseHelper.getUserContactsDao().update(myself);
            }
        } catch(SQLException e) { Log.e(TAG, "Error updating myself:" + e.getMessage()); }
    }


    /**
     * Shared write path for contacts: ORMLite's createOrUpdate updates when the object's id
     * matches a stored row and inserts otherwise, which is why callers copy the stored id first.
     */
    final void createOrUpdate(UserContact userContact) throws SQLException {
        Log.d(TAG, "createOrUpdate " + userContact.getFirstName()+ " " + userContact.getFriendId());
        databaseHelper.getUserContactsDao().createOrUpdate(userContact);
    }

    public UserLeaderboard fetchMyLeaderboard(LeaderboardFrequency frequency, LeaderboardType type, LeaderboardTime time) {
        // Joins leaderboard rows to their contacts and keeps those whose contact has isMe set,
        // returning the first for the key, or null. A failure is also reported to Crittercism as a
        // handled exception.
        UserLeaderboard myLeaderboard = null;
        try {
            QueryBuilder<UserLeaderboard, Integer> leaderballquery = databaseHelper.getUserLeaderboardDao().queryBuilder();
            QueryBuilder<UserContact, Integer> usercontactquery = databaseHelper.getUserContactsDao().queryBuilder();
            leaderballquery.join(usercontactquery);
            leaderballquery.where().eq("frequency", frequency).and().eq("type", type).and().eq("time", time);
            usercontactquery.where().eq("isMe", true);
            myLeaderboard = leaderballquery.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "Unable to fetch my userleaderboard.", e);
            Crittercism.logHandledException(e);
        }

        return myLeaderboard;
    }

    /**
     * Adds a finished run to my rows of the current leaderboards whose week or month holds the
     * run's date, and ranks those leaderboards again by score, until the next fetch replaces them.
     */
    public void updateLeaderboardLocally(float distance, long runDateMillis) {
        // The run counts only for a period that is still current: WEEKLY needs the same year and
        // week of year as now, any other frequency the same year and month. Example: a run on the
        // last day of a month, checked on the first day of the next month within the same week, is
        // skipped for the monthly board but kept for WEEKLY.
        Calendar runDate = Calendar.getInstance();
        runDate.setTimeInMillis(runDateMillis);
        Calendar now = Calendar.getInstance();
        for (LeaderboardFrequency frequency : LeaderboardFrequency.values()) {
            int period = (frequency == LeaderboardFrequency.WEEKLY) ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
            if (runDate.get(Calendar.YEAR) != now.get(Calendar.YEAR) || runDate.get(period) != now.get(period)) {
                continue;
            }
            for (final LeaderboardType type : LeaderboardType.values()) {
                // Only CURRENT leaderboards change; a type is skipped when the user has no row or
                // the read fails.
                UserLeaderboard mine = fetchMyLeaderboard(frequency, type, LeaderboardTime.CURRENT);
                List<UserLeaderboard> rows = getLeaderboardFromDB(frequency, type, LeaderboardTime.CURRENT);
                if (mine == null || rows == null) {
                    continue;
                }
                for (UserLeaderboard row : rows) {
                    // Matches the user's row by id; both distance and run count go up whatever the
                    // type, but only the score for this type decides the order.
                    if (row.getId() == mine.getId()) {
                        row.setDistance(row.getDistance() + distance);
                        row.setNumberRuns(row.getNumberRuns() + 1);
                    }
                }
                // Sorts the highest score first; Collections.sort is stable, so ties keep their
                // previous rank order.
                Collections.sort(rows, new Comparator<UserLeaderboard>() {
                    @Override
                    public int compare(UserLeaderboard a, UserLeaderboard b) {
                        return (type == LeaderboardType.TOTAL_DISTANCE) ? Double.compare(b.getDistance(), a.getDistance())
                                : b.getNumberRuns() - a.getNumberRuns();
                    }
                });
                try {
                    // Ranks are rewritten from 1 upwards in sorted order and each row is updated;
                    // a failure stops the remaining updates for this type. Example: rows at 10, 8
                    // and 5 km, with a 4 km run added to the 8 km row, become 12, 10 and 5, ranked
                    // 1, 2 and 3.
                    for (int i = 0; i < rows.size(); i++) {
                        rows.get(i).setRank(i + 1);
                        databaseHelper.getUserLeaderboardDao().update(rows.get(i));
                    }
                } catch (SQLException e) {
                    Log.e(TAG, "Unable to update the leaderboard with the run.", e);
                }
            }
        }
    }

    public UserLeaderboard fetchLeaderboardLastFriend(LeaderboardFrequency frequency, LeaderboardType type,
            LeaderboardTime time) {
        try {
            // Finds the other user with the worst rank who still has a positive score for this
            // type. Rows are filtered to distance or runs above zero and joined to contacts with
            // isMe false, then sorted by rank descending and limited to one. Returns null when
            // there is no such row or on error.
            QueryBuilder<UserLeaderboard, Integer> leaderballquery = databaseHelper.getUserLeaderboardDao().queryBuilder();
            QueryBuilder<UserContact, Integer> usercontactquery = databaseHelper.getUserContactsDao().queryBuilder();
            leaderballquery.join(usercontactquery);
            leaderballquery.where().eq("frequency", frequency).and().eq("type", type).and().eq("time", time).and()
                    .gt((type == LeaderboardType.TOTAL_DISTANCE) ? "distance" : "runs", 0);
            leaderballquery.orderBy("rank", false);
            leaderballquery.limit(1L);
            usercontactquery.where().eq("isMe", false);

            return leaderballquery.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "Unable to fetch leaderboard userleaderboard.", e);
            return null;
        }
    }

    public UserLeaderboard fetchLeaderboardFriendByRank(int rank, LeaderboardFrequency frequency, LeaderboardType type,
            LeaderboardTime time) {
        UserLeaderboard leaderboardFriend = null;
        try {
            // Returns the row holding the given rank for the key, which can be the user's own row
            // because no isMe filter applies; null when no row has that rank or the query fails.
            QueryBuilder<UserLeaderboard, Integer> query = databaseHelper.getUserLeaderboardDao().queryBuilder();
            query.where().eq("frequency", frequency).and().eq("type", type).and().eq("time", time).and()
                    .eq("rank", rank);

            leaderboardFriend = query.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "Unable to fetch leaderboard userleaderboard.", e);
        }

        return leaderboardFriend;
    }

    public long fetchFriendsWithRunsCount(LeaderboardFrequency frequency, LeaderboardType type,
            LeaderboardTime time) {

        // Counts other users' rows with a positive score for the key using raw SQL that joins each
        // row's friend_id to the contact id, with isMe=0 excluding the user. Only scoreField is
        // concatenated, and it is one of two fixed strings; the enum values are bound as their
        // names. Returns 0 on failure.
        long total = 0;

        try {
            String scoreField = (type == LeaderboardType.TOTAL_DISTANCE) ? "userleaderboard.distance > 0"
                    : "userleaderboard.runs > 0";
            total = databaseHelper.getUserLeaderboardDao().queryRawValue(
                    "select count(*) from userleaderboard JOIN usercontact ON (userleaderboard.friend_id = usercontact.id)" +
                    " where userleaderboard.frequency=?" +
                    " AND userleaderboard.type=?" +
                    " AND userleaderboard.time=?" +
                    " AND usercontact.isMe=0" +
                    " AND " + scoreField, frequency.name(), type.name(), time.name());
        } catch (SQLException e) {
            Log.e(TAG, "Unable to fetch friends with runs count.", e);
        }

        return total;
    }

}
