package com.jalsalix.oneplussdk.friend;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.oneplussdk.user.Profile;

import java.util.List;

/**
 * Service which can be used to retrieve information about a {@link Users}
 * Friends and the activity of those Friends
 */
public interface FriendsService {
	
	/**
	 * Returns the Profile of the given Friend.
	 */
	public Profile getProfile(Friend friend);

	/**
	 * Get the list of friends for the authorized user
	 * @return a list of friends
	 */
	public Results<Friend> getFriends();
	
	/**
	 * Gets the list of friends of the specified user
	 * 
	 * @param userId the user id of the user
	 * @return a list of friends of the specified user
	 */
	public Results<Friend> getFriendsOfUser(String userId);
	
	/**
	 * Gets the list of all events for all friends
	 * @return a list of all friends recent activity for the authorized user
	 */
	public Results<FriendAndEvent> getRecentActivity();
	
	/**
	 * Gets the list of recent activity for the given friend. 
	 * @param upmid the upmid of the friend
	 * @return recent activity for the specified friend
	 */
	public Results<Event> getFriendRecentActivity(String upmid);

	/**
	 * Removes the given friend from the list of friends for the authorized user
	 * @param friend the friend
	 * @return whether the friend was removed successfully
	 */
	boolean removeFriend(Friend friend);
	
	/**
	 * Removes a friend from the list of friends for the authorized user
	 * @param upmid the upmid of the friend to remove
	 * @return Whether the friend was removed successfully
	 */
	boolean removeFriend(String upmid);	

	/**
	 * Get all outstanding invitations that have been sent to the current
	 * {@link User}. 
	 * @return All {@link FriendInvitation} objects for the current {@link User}
	 */
	List<FriendInvitation> getInvitations();
	
	/**
	 * Accepts the given {@link FriendInvitation}
	 * @param invitation The {@link FriendInvitation} to be accepted
	 * @return true if the {@link FriendInvitation} was successfully accepted,
	 *   false otherwise
	 */
	boolean acceptInvitation(FriendInvitation invitation);
	
	/**
	 * Rejects the given {@link FriendInvitation}
	 * @param invitation The {@link FriendInvitation} to be rejected
	 * @return true if the {@link FriendInvitation} was successfully rejected,
	 *   false otherwise
	 */
	boolean rejectInvitation(FriendInvitation invitation);
	

	/**
	 * {@link Results} object that contains {@link Contact} objects for all
	 * Nike users that match the {@link Contact} objects in the contactList
	 * list.  Note the matches in the returned list are not guaranteed to be in the
	 * same order they are in the contactList list.
	 * @param contactList The list of {@link Contact}s (from GMail, Exchange, etc)
	 *   to convert to Nike users. 
	 * @return {@link Results} that contains {@link Contact} objects for all
	 *   Nike users that match the {@link Contact} objects in the contactList
	 *   list.
	 */
	Results<Contact> matchNikeContacts(final List<Contact> contactList);
	
	/**
	 * Sends an invitation to the given {@link Contact}. The {@link Contact}
	 * parameter must have the <em>nikeId</em> parameter set to indicate
	 * which Nike account to send the invitation to.
	 * @param contact The {@link Contact} identifying who the invitation should
	 *   be sent to.
	 * @return true if the invitation was sent successfully, false otherwise.
	 */
	boolean sendNikeInvitation(Contact contact);

	/**
	 * Sends an invitation to the given {@link Contact}. The {@link Contact}
	 * parameter must have the <em>email</em> parameter set and optionally may
	 * include the <em>phone</em> parameter to indicate where the invitation
	 * should be sent to.
	 * @param contact The {@link Contact} identifying who the invitation should
	 *   be sent to.
	 * @return true if the invitation was sent successfully, false otherwise.
	 */
	boolean sendExternalInvitation(Contact contact, String msg);	

	/**
	 * Search method for Facebook Friends{@link ExternalNetworkFriendsType}.
	 * @param query exact facebook user name, or any string that is a sub-part of users facebook first name, last name, user name, or authorID{@param String}.
	 * @param searchAll search all previously invited friends.{@param Boolean} default value(true is used when the method is not provided).
	 * @return {@link Results} that contains matching contact info for the search query {@link Contact}. 
	 */
	public Results<Contact> findInExternalNetwork(String query);
	/**
	 * Same search as the one-argument form, with searchAll given explicitly instead of left to the
	 * default described above.
	 */
	public Results<Contact> findInExternalNetwork(String query, boolean searchAll);
	/**
	 * Also chooses which external network is searched.
	 */
	public Results<Contact> findInExternalNetwork(String query, boolean searchAll, ExternalNetworkFriendsType externalNetworkFriendsType);

	/**
	 * 
	 * @param searchStr -- the user for which to return search results
	 * @return the matching contacts
	 */
	Results<Contact> search(String searchStr);
	
	
	/**
	 * 
	 * @param leaderboardRequestInfo -- the leaderboard and filters to retrieve
	 * @return the friend leaderboard
	 */
	Leaderboard getFriendLeaderboard(LeaderboardRequestInfo leaderboardRequestInfo);

	/**
	 * Gets the page size (this is for debugging purposes only)
	 * @return The page size
	 */
	int getPageSize();
}
