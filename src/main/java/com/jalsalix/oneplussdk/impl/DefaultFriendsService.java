/*
 * Implements the friends API on top of a shared request client. Every public method validates its
 * input, builds one request object carrying the current user identity, runs it through
 * onePlusClient and adapts the reply. Listing methods return lazy Results objects: each loadMore
 * fetches the next page of up to 500 items and advances a private cursor by the number received.
 * Accepting or rejecting an invitation also deletes its backing notification through the injected
 * NotificationService. Contact matching pages over the caller's own list locally and merges the
 * server's matches into it by email address.
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.friend.ExternalNetworkFriendsType;
import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.friend.FriendAndEvent;
import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.friend.FriendsService;
import com.jalsalix.oneplussdk.friend.Leaderboard;
import com.jalsalix.oneplussdk.friend.LeaderboardRequestInfo;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.impl.AcceptFriendInvitationRequest;
import com.jalsalix.oneplussdk.net.impl.FindExternalNetworkFriendsRequest;
import com.jalsalix.oneplussdk.net.impl.FriendLeaderboardRequest;
import com.jalsalix.oneplussdk.net.impl.GetAllFriendsOfUserRequest;
import com.jalsalix.oneplussdk.net.impl.GetAllFriendsRequest;
import com.jalsalix.oneplussdk.net.impl.GetFriendsRecentActivityByIdRequest;
import com.jalsalix.oneplussdk.net.impl.GetFriendsRecentActivityRequest;
import com.jalsalix.oneplussdk.net.impl.GetNotificationsRequest;
import com.jalsalix.oneplussdk.net.impl.GetUserSnapshotRequest;
import com.jalsalix.oneplussdk.net.impl.MatchFriendsRequest;
import com.jalsalix.oneplussdk.net.impl.RejectFriendInvitationRequest;
import com.jalsalix.oneplussdk.net.impl.RemoveFriendRequest;
import com.jalsalix.oneplussdk.net.impl.SearchUsersRequest;
import com.jalsalix.oneplussdk.net.impl.SendExternalFriendInvitationRequest;
import com.jalsalix.oneplussdk.net.impl.SendFriendInvitationRequest;
import com.jalsalix.oneplussdk.net.impl.UserEmailCheckRequest;
import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.oneplussdk.user.Notification;
import com.jalsalix.oneplussdk.user.NotificationService;
import com.jalsalix.oneplussdk.user.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Keeps only the injected notification service as its own state. The user identity and client come
 * from BaseService through the super constructor, and each paging cursor lives inside the Results
 * object that uses it.
 */
class DefaultFriendsService extends BaseService implements FriendsService {

    /**
     * If true, the net request will try to exclude all friends that are part of Nike+.
     */
    private static final boolean EXCLUDE_NIKE_PLUS_FRIENDS = true;

    /**
     * Page size for every paged request below and the slice size in matchNikeContacts. getPageSize
     * exposes the same value so callers can compare a page's length against it.
     */
    private static final int DEFAULT_FRIENDS_PAGE_SIZE = 500;

    /**
     * Used only after a successful accept or reject, to delete the invitation's notification. The
     * constructor rejects null.
     */
    private NotificationService notificationService;

    public DefaultFriendsService(AbstractUserIdentity userIdentity, OnePlusClient client,
			NotificationService notificationService) {
        super(userIdentity, client);

		Validate.notNull(notificationService, "notificationService cannot be null");

        this.notificationService = notificationService;
    }

    @Override
    public Results<Friend> getFriends() {
        // Each call returns a fresh Results with its own cursor, so two callers paging at once do
        // not disturb each other. The cursor advances by the count actually received: it starts at
        // 1 and becomes 501 after a full page of 500. An empty page leaves it unchanged.
        return new Results<Friend>() {
            private int startIndex = 1; // Seems to index starting with 1

            @Override
            public List<Friend> loadMore() {
                GetAllFriendsRequest request = new GetAllFriendsRequest(userIdentity, startIndex, DEFAULT_FRIENDS_PAGE_SIZE);
                List<Friend> friends = onePlusClient.execute(request);
                startIndex += friends.size();
                return friends;
            }
        };
    }
    
    @Override
    public Results<Friend> getFriendsOfUser(final String upmId) {
        // Same paging scheme as getFriends but for another user's list. upmId is captured
        // unchecked and sent as given on every page.
        return new Results<Friend>() {
            private int startIndex = 1; // Seems to index starting with 1

            @Override
            public List<Friend> loadMore() {
                GetAllFriendsOfUserRequest request = new GetAllFriendsOfUserRequest(userIdentity, upmId, startIndex, DEFAULT_FRIENDS_PAGE_SIZE);
                List<Friend> friends = onePlusClient.execute(request);
                startIndex += friends.size();
                return friends;
            }
        };
    }

    @Override
    public Results<FriendAndEvent> getRecentActivity() {
        // Pages the activity of the current user's friends with the same 1-based cursor scheme.
        return new Results<FriendAndEvent>() {
            private int startIndex = 1; // Seems to index starting with 1

            @Override
            public List<FriendAndEvent> loadMore() {
                GetFriendsRecentActivityRequest request = new GetFriendsRecentActivityRequest(userIdentity, startIndex, DEFAULT_FRIENDS_PAGE_SIZE);
                List<FriendAndEvent> friendAndEvents = onePlusClient.execute(request);
                startIndex += friendAndEvents.size();
                return friendAndEvents;
            }
        };
    }

    @Override
    public List<FriendInvitation> getInvitations() {
        // The final true is the unreadOnly flag, as in NotificationService, so only unread
        // FRIEND.INVITE notifications are fetched. They all arrive in one call, with no paging.
        GetNotificationsRequest request = GetNotificationsRequest.
                requestForEventTypeAndUpmId(userIdentity, "FRIEND.INVITE", true);

		List<Notification> unreadNotifications = onePlusClient.execute(request);
        List<FriendInvitation> invitations = new ArrayList<FriendInvitation>();
        // Each notification becomes one invitation in the same order, so an empty reply yields an
        // empty list.
        for (Notification notification : unreadNotifications) {
            invitations.add(FriendInvitation.fromNotification(notification));
        }
        return invitations;
    }

    @Override
    public boolean sendNikeInvitation(Contact contact) {
        Validate.notNull(contact, "contact cannot be null");
        Boolean result = Boolean.FALSE;

        // This can cost an extra email lookup request when the contact has no upmId of its own.
        String upmId = getUpmId(contact);

        // If neither the contact nor the email lookup yields a upmId, no invitation is sent and
        // the method returns false.
        if (StringUtils.isNotBlank(upmId)) {
            SendFriendInvitationRequest request = new SendFriendInvitationRequest(userIdentity, upmId);
            result = onePlusClient.execute(request);
        }

        // isTrue also maps a null reply to false.
        return BooleanUtils.isTrue(result);
    }

    @Override
    public boolean sendExternalInvitation(Contact contact, String message) {
        Validate.notNull(contact, "contact cannot be null");
        // Only the message is checked for blankness; the contact's email address goes into the
        // request as given.
        Validate.notBlank(message, "message cannot be null");

        SendExternalFriendInvitationRequest request =
                new SendExternalFriendInvitationRequest(userIdentity, contact.getEmailAddress(), message);

        return BooleanUtils.isTrue(onePlusClient.execute(request));
    }

    @Override
    public boolean acceptInvitation(FriendInvitation invitation) {
        Validate.notNull(invitation, "invitation cannot be null");

        AcceptFriendInvitationRequest request =
                new AcceptFriendInvitationRequest(userIdentity, invitation.getInviter().getUpmId());

        Boolean result = onePlusClient.execute(request);

        // The notification is deleted only after the accept succeeds, so a failed accept leaves it
        // for getInvitations to return again. The deletion's own outcome does not change the
        // return value.
        if (BooleanUtils.isTrue(result)) {
            notificationService.deleteNotification(invitation.getNotificationId());
        }

        return BooleanUtils.isTrue(result);
    }

    @Override
    public boolean rejectInvitation(FriendInvitation invitation) {
        Validate.notNull(invitation, "invitation cannot be null");

        RejectFriendInvitationRequest request =
                new RejectFriendInvitationRequest(userIdentity, invitation.getInviter().getUpmId());

        Boolean result = onePlusClient.execute(request);

        // Same cleanup rule as acceptInvitation: delete the notification only on success.
        if (BooleanUtils.isTrue(result)) {
            notificationService.deleteNotification(invitation.getNotificationId());
        }

        return BooleanUtils.isTrue(result);
    }

    /**
     * Removes an existing friend from the user's friend list.
     * NOTE: this method has been DEPRECATED in favor of
     * {@link FriendsService#removeFriend(String)}
     *
     * @param friend The friend who will be removed from the user's list of friends.
     * @return true if the friend was removed.
     */
    @Override
    @Deprecated
    public boolean removeFriend(Friend friend) {
        Validate.notNull(friend, "friend cannot be null");

        // Sends the friend's upmId, just as removeFriend(String) sends its argument.
        RemoveFriendRequest request = new RemoveFriendRequest(userIdentity, friend.getUpmId());

        return BooleanUtils.isTrue(onePlusClient.execute(request));
    }

    /**
     * Removes an existing friend from the user's friend list.
     * This method is a complement to DEPRECATED {@link FriendsService#removeFriend(Friend)}
     * Clients should consider using the friends' upmIds going forward
     *
     * @param friendId The friend id of the friend who will be removed from the user's list of friends.
     * @return true if the friend was removed.
     */
	@Override
	public boolean removeFriend(String friendId) {
        Validate.notBlank(friendId, "friendId cannot be null");
		RemoveFriendRequest request = new RemoveFriendRequest(userIdentity, friendId);
		return BooleanUtils.isTrue( onePlusClient.execute(request) );
	}

    @Override
    public Results<Contact> search(final String search) {
        // Checked when search is called, so a blank query fails at once rather than on the first
        // loadMore.
        Validate.notBlank(search, "search cannot be null");

        return new Results<Contact>() {
            // Unlike the friend lists, this cursor starts at 0; it still advances by the number of
            // contacts received.
            private int startIndex = 0; // Seems to index starting with 0

            @Override
            public List<Contact> loadMore() {
                SearchUsersRequest request = new SearchUsersRequest(userIdentity, search, startIndex, DEFAULT_FRIENDS_PAGE_SIZE);
                List<Contact> contacts = onePlusClient.execute(request);
                startIndex += contacts.size();
                return contacts;
            }
        };
    }

    @Override
    public Results<Contact> findInExternalNetwork(final String externalNetwork) {
        Validate.notBlank(externalNetwork, "externalNetwork cannot be null");
        // By default, friends already on the service are excluded and the network friends type is
        // null.
        return findInExternalNetwork(externalNetwork, EXCLUDE_NIKE_PLUS_FRIENDS, null);
    }

    @Override
    public Results<Contact> findInExternalNetwork(final String externalNetwork, final boolean excludeNikeFriends) {
        Validate.notBlank(externalNetwork, "externalNetwork cannot be null");
        return findInExternalNetwork(externalNetwork, excludeNikeFriends, null);
    }

    @Override
    public Results<Contact> findInExternalNetwork(final String externalNetwork, final boolean excludeNikeFriends,
                                                  final ExternalNetworkFriendsType externalFriendsType) {
        // Validation repeats here because this overload can also be called directly.
        Validate.notBlank(externalNetwork, "externalNetwork cannot be null");

        return new Results<Contact>() {

            private int startIndex = 0; // Seems to index starting with 0

            @Override
            public List<Contact> loadMore() {

                // externalFriendsType is null when reached through the shorter overloads and is
                // passed through unchanged.
                FindExternalNetworkFriendsRequest request = new FindExternalNetworkFriendsRequest(
                        userIdentity, externalNetwork, externalFriendsType, excludeNikeFriends, startIndex, DEFAULT_FRIENDS_PAGE_SIZE);
                List<Contact> externalContacts = onePlusClient.execute(request);
                startIndex += externalContacts.size();
                return externalContacts;
            }
        };
    }

    @Override
    public Results<Contact> matchNikeContacts(final List<Contact> contacts) {
        Validate.notNull(contacts, "contacts cannot be null");
        // An empty list is rejected, so the first loadMore always has at least one contact to
        // slice.
        Validate.notEmpty(contacts, "1 or more contacts should be present");

        // The copy detaches paging from later changes to the caller's list. The subList views
        // taken below read from this copy.
        final List<Contact> immutableSourceList =
                Collections.unmodifiableList(new ArrayList<Contact>(contacts));

        return new Results<Contact>() {
            private int currentIndex = 0;
            // Set once the last slice is taken. After that, loadMore returns an empty list and
            // sends no request.
            private boolean complete = false;

            @Override
            public List<Contact> loadMore() {
                List<Contact> result;

                if (complete) {
                    result = Collections.emptyList();
                } else {
                    // get the next set of contacts
                    int highlimit = currentIndex + DEFAULT_FRIENDS_PAGE_SIZE;

                    // Example with 1200 contacts: the slices are 0-500 and 500-1000; on the third
                    // call highlimit 1500 is clamped to 1200 and complete is set. With exactly 500
                    // contacts the first call already completes, because 500 >= 500.
                    if (highlimit >= immutableSourceList.size()) {
                        complete = true;
                        highlimit = immutableSourceList.size();
                    }

                    List<Contact> tempList = immutableSourceList.subList(currentIndex, highlimit);
                    // subList's upper bound is exclusive, so the next page starts right there
                    currentIndex = highlimit;

                    // make the call to match the contacts
                    MatchFriendsRequest request = new MatchFriendsRequest(userIdentity, DefaultFriendsService.getEmailAddressesForNonNikeContacts(tempList));
                    List<Contact> matchedContacts = onePlusClient.execute(request);

                    // now merge the two lists and return us back
                    result = new ArrayList<Contact>(tempList.size()); // by default we will return a list with the size of what we received
                    Contact match;

                    // The output keeps the slice's order and length: each input contact appears
                    // exactly once, either merged or untouched.
                    for (Contact contact : tempList) {
                        match = getMatchedContact(matchedContacts, contact);

                        // If there was a match, that means it already exists in the Nike system. Use the matched data
                        if (match != null) {
                            result.add(updateContact(contact, match));
                        } else {
                            result.add(contact);
                        }
                    }
                }

                return result;
            }

            private Contact updateContact(Contact original, Contact contactMatch) {
                // All fields come from the server's match except the avatar. It falls back to the
                // original's when the match's avatar is null or empty.
                String avatarUrl = StringUtils.isEmpty(contactMatch.getAvatarUrl()) ? original.getAvatarUrl() : contactMatch.getAvatarUrl();

                return new Contact(contactMatch.getDisplayName(), contactMatch.getUserName(),
                        contactMatch.getFirstName(), contactMatch.getLastName(), contactMatch.getEmailAddress(),
                        contactMatch.getThumbnailUrl(), avatarUrl, contactMatch.getContactId(), contactMatch.getExternalUid(),
                        contactMatch.getPrivacyLevel(), contactMatch.getRelationshipStatus());
            }

            /**
             * Finds the first contact of the given list whose email address equals the email address
             * of the base contact.
             *
             * @param potentialContacts The contacts returned by the match request
             * @param baseContact The contact to look for
             *
             * @return The matching contact, or null if there is none.
             */
            private Contact getMatchedContact(List<Contact> potentialContacts, Contact baseContact) {
                Contact result = null;

                for (Contact contact : potentialContacts) {
                    // A contact with a null or empty email never matches. The scan is linear per
                    // contact, so a full slice can compare up to 500 by 500 addresses.
                    if (!StringUtils.isEmpty(baseContact.getEmailAddress()) &&
                            baseContact.getEmailAddress().equals(contact.getEmailAddress())) {

                        // use the first match we get
                        result = contact;
                        break;
                    }
                }

                return result;
            }
        };
    }

    @Override
    public Profile getProfile(Friend friend) {
        Validate.notNull(friend, "friend cannot be null");

        // Looks up the friend by upmId and returns the client's reply without conversion.
        GetUserSnapshotRequest request = new GetUserSnapshotRequest(userIdentity, friend.getUpmId());

        return onePlusClient.execute(request);
    }

    /**
     * If a {@code Contact} doesn't have a {@code upmId}, tries to resolve one
     * by its email address.
     *
     * @param contact The contact to try and resolve the upmId
     *
     * @return The resolved upmId, or the contact's own (blank) upmId if none was found.
     */
    private String getUpmId(Contact contact) {
        String result = contact.getUpmId();

        // Blank covers null, empty and whitespace-only ids.
        if (StringUtils.isBlank(result)) {
            UserEmailCheckRequest request = new UserEmailCheckRequest(userIdentity, contact.getEmailAddress());
            Contact matchedContact = onePlusClient.execute(request);
            // A null lookup result keeps the contact's own blank id, so sendNikeInvitation then
            // sends no request.
            if (matchedContact != null) {
                result = matchedContact.getUpmId();
            }
        }

        return result;
    }

    /**
     * Package-visible static helper. Its output follows the input order and is shorter by the
     * number of contacts that have a upmId.
     */
    static Collection<String> getEmailAddressesForNonNikeContacts(Collection<Contact> contacts) {
        Collection<String> emailAddresses = new ArrayList<String>(contacts.size());

        for (Contact contact : contacts) {
            if (!contact.hasUpmId()) {
                emailAddresses.add(contact.getEmailAddress());
            }
        }
        return emailAddresses;
    }

    @Override
    public Leaderboard getFriendLeaderboard(LeaderboardRequestInfo leaderboardRequestInfo) {
        Validate.notNull(leaderboardRequestInfo, "leaderboardRequestInfo cannot be null");
        FriendLeaderboardRequest request = new FriendLeaderboardRequest(userIdentity, leaderboardRequestInfo);

        return onePlusClient.execute(request);
    }

    @Override
    public Results<Event> getFriendRecentActivity(final String upmId) {
        return new Results<Event>() {
            private int startIndex = 1; // Seems to index starting with 1

            @Override
            public List<Event> loadMore() {
                // Pages a single friend's events by upmId with the 1-based cursor; upmId is not
                // validated.
                GetFriendsRecentActivityByIdRequest request = new GetFriendsRecentActivityByIdRequest(userIdentity, upmId, startIndex, DEFAULT_FRIENDS_PAGE_SIZE);
                List<Event> friendAndEvents = onePlusClient.execute(request);
                startIndex += friendAndEvents.size();
                return friendAndEvents;
            }
        };
    }

    @Override
    public int getPageSize() {
        return DEFAULT_FRIENDS_PAGE_SIZE;
    }
}
