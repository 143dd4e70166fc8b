/*
 * Serves friend lists, invitations, searches, contact matching, notifications and friend
 * leaderboards to the screens, through one instance that getInstance creates lazily and shares
 * across the app. Many public operations wrap a blocking SDK call in a RequestExecutorAction and
 * pass it to a RequestExecutor along with the caller's listener and Handler. Several of them first
 * write server data into the local store and then answer from that store. So when offline, or when
 * the friends fetch's server call fails, the stored data is still returned. Leaderboards are
 * written by fetchFriendLeaderboardsFromServer and read back by fetchFriendLeaderboard, and the
 * combined friends fetch waits on LeaderboardFetchTask's update listeners before answering. Phone
 * contacts come from the platform contacts provider, and only entries with an email address are
 * kept.
 */
package com.jalsalix.plusgps.running.friends;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.friend.ExternalNetworkFriendsType;
import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.friend.FriendAndEvent;
import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.friend.FriendsService;
import com.jalsalix.oneplussdk.friend.Leaderboard;
import com.jalsalix.oneplussdk.friend.LeaderboardMetric;
import com.jalsalix.oneplussdk.friend.LeaderboardRequestInfo;
import com.jalsalix.oneplussdk.friend.LeaderboardTimedRequestInfo;
import com.jalsalix.oneplussdk.user.Profile;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardTime;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.running.ContactsResult;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.leaderboard.LeaderboardFetchTask;
import com.jalsalix.plusgps.running.util.SdkUtils;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.EnumUtils;

/**
 * The Friends provider.
 * <p/>
 * This class is responsible for handling friend list and leaderboard fetching.
 */
public class FriendsProvider
{
    /**
     * Package-visible log tag used by every Log call in this class.
     */
    static final String TAG = FriendsProvider.class.getSimpleName();

    /**
     * sLock guards the one-time creation in getInstance. sInstance is volatile so that a thread
     * passing the unlocked null check sees a fully constructed provider.
     */
    private static final Object sLock = new Object();
    private static volatile FriendsProvider sInstance;

    /**
     * Key of the additional leaderboard request parameter carrying the request time.
     */
    private static final String LEADERBOARD_REQUEST_REQUEST_TIME_KEY = "requestTime";

    /**
     * Created by the first combined friends-and-leaderboard fetch and reused by later calls, so
     * all of them share one task object whose listener is replaced on each call.
     */
    private FriendsFetchTask friendsFetchTask;
    private SharedPreferencesWrapper mSharedPreferences;

    /**
     * Shared task obtained from LeaderboardFetchTask.getInstance. Here it is used only to add and
     * remove update listeners.
     */
    LeaderboardFetchTask leaderboardFetchTask;

    /**
     * Double-checked locking. The unlocked test skips sLock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from building two
     * providers. The application context is stored, not the caller's, so a provider kept for the
     * process lifetime does not hold on to an Activity.
     */
    public static FriendsProvider getInstance(final Context context)
    {
        if (sInstance == null)
        {
            synchronized (sLock)
            {
                if (sInstance == null)
                {
                    sInstance = new FriendsProvider(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    /**
     * Protected, so apart from getInstance, only subclasses and classes in this package can create
     * a provider. It binds the shared leaderboard task and preferences wrapper to the same
     * context.
     */
    protected FriendsProvider(final Context context)
    {
        mContext = context;
        leaderboardFetchTask = LeaderboardFetchTask.getInstance(context);
        mSharedPreferences = SharedPreferencesWrapper.getInstance(context);
    }

    /**
     * Context given to the connectivity checks and to the FriendsFetchTask. When the provider
     * comes from getInstance, this is the application context.
     */
    Context mContext;

    public User getUser()
    {
        return null;
    }

    ///// Contact utility /////

    /**
     * Converts a UserContact into a Contact
     */
    public Contact getContactFromUserContact(UserContact userContact)
    {
        // Fields map positionally into the SDK Contact. The avatar URL fills both the sixth and
        // seventh arguments, and the second, tenth and eleventh are null. The invite senders
        // further down instead pass null in the sixth slot and the avatar only in the seventh.
        return new Contact(userContact.getDisplayName(),
                null,
                userContact.getFirstName(),
                userContact.getLastName(),
                userContact.getEmail(),
                userContact.getAvatarUrl(),
                userContact.getAvatarUrl(),
                userContact.getFriendId(),
                userContact.getFacebookId(),
                null,
                null);
    }

    /**
     * Converts a UserContact into a FriendInvitation
     */
    public FriendInvitation getFriendInvitationFromUserContact(UserContact userContact)
    {
        // The invite date is stored as epoch milliseconds and is read in the default time zone. A
        // value of 0, as set on search results, gives a calendar at the epoch itself.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(userContact.getInviteDateSentInMillis());

        return new FriendInvitation(getContactFromUserContact(userContact),
                cal,
                userContact.getInviteNotificationId());
    }


    ///// FRIEND FETCHING /////

    /**
     * Fetches the current user's Nike friends and hands the result to the listener, posted on the handler,
     * once the leaderboard has been updated.
     *
     * @param listener a {@link RequestExecutor.RequestExecutorListener} to call when the request is complete
     * @param handler the {@link Handler} on which the listener is called
     */
    @SuppressWarnings("unchecked")
    public void fetchNikeFriendsAndLeaderboard(final RequestExecutor.RequestExecutorListener<List<UserContact>> listener, final Handler handler)
    {
        if (friendsFetchTask == null)
        {
            friendsFetchTask = new FriendsFetchTask(mContext);
        }

        // The task's completion does not reach the caller directly. Its response is held until the
        // leaderboard task reports an update.
        friendsFetchTask.setListener(new RequestExecutor.RequestExecutorListener<List<UserContact>>()
        {
            @Override
            public void handleRequestListener(final RequestResponse<List<UserContact>> requestResponse)
            {
                // The caller's listener is reached only from onLeaderboardUpdated below, so the
                // friends response is delivered on a leaderboard update that occurs after this
                // registration, not when the friends fetch itself finishes.
                leaderboardFetchTask
                        .addLeaderboardUpdateListeners(
                                new LeaderboardFetchTask.OnLeaderboardUpdateListener()
                                {
                                    @Override
                                    public void onLeaderboardUpdated()
                                    {
                                        // Removing itself first makes this a one-shot listener, so
                                        // later leaderboard updates do not deliver the same
                                        // friends response again. The removal happens even when
                                        // listener is null.
                                        leaderboardFetchTask.removeLeaderboardUpdateListeners(this);

                                        if (listener != null)
                                        {
                                            // Posting moves the callback onto the Handler's
                                            // thread, whichever thread the leaderboard task
                                            // reports from. handler must be non-null whenever
                                            // listener is.
                                            handler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    listener.handleRequestListener(requestResponse);
                                                }
                                            });
                                        }
                                    }

                                    // The fetch-start event is ignored; only the update matters
                                    // for releasing the response.
                                    @Override
                                    public void onLeaderboardFetchingStart()
                                    { }
                                }
                        );
            }
        });

        // This method returns nothing; the result reaches the caller only through the chained
        // listener above.
        friendsFetchTask.execute();
    }

    /**
     * Returns whatever RequestExecutor.execute returns, so RequestExecutor decides whether the
     * response is already filled or arrives later through listener and handler.
     */
    @SuppressWarnings("unchecked")
    public RequestResponse<List<UserContact>> fetchNikeFriends(RequestExecutor.RequestExecutorListener<List<UserContact>> listener, Handler handler)
    {

        RequestExecutor<List<UserContact>> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<List<UserContact>>()
        {
            @Override
            public List<UserContact> execute()
            {
                // Offline, the server step is skipped entirely and the stored friends are
                // returned.
                if (Connectivity.isConnected(mContext))
                {
                    try
                    {
                        FriendsService friendsService = getUser().getFriendsService();
                        Results<Friend> result = friendsService.getFriends();

                        List<Friend> friendList;
                        List<Friend> SDKFriends = new Vector<>();
                        // Pages are pulled until one comes back shorter than the service's page
                        // size. With a page size of 50, pages of 50, 50 and 12 take three calls
                        // and give 112 friends. An exact multiple, such as 50 then 0, costs one
                        // extra empty call. A null page makes addAll throw into the catch, which
                        // skips the save.
                        do
                        {
                            friendList = result.loadMore();
                            SDKFriends.addAll(friendList);
                        }
                        while (friendList != null && friendList.size() >= friendsService.getPageSize());

                        // Save friends to DB
                        saveNikeFriendsToDB(SDKFriends);

                    }
                    catch (Exception e)
                    {
                        // if the fetching from server fails, that is OK. The friends from DB will
                        // then be returned
                        Log.e(TAG, "Error while fetching friends from server", e);
                    }
                }

                // The answer always comes from the store, so a successful server fetch reaches the
                // caller only as far as the save above wrote it.
                return getNikeFriendsFromDB();
            }
        }, listener, handler);

        return requestExecutor.execute();
    }

    public void saveNikeFriendsToDB(final List<Friend> friends)
    {
    }

    public List<UserContact> getNikeFriendsFromDB()
    {
        return null;
    }

    public UserContact getContactFromDB(final String friendId)
    {
        return null;
    }

    public void saveNotificationsToDB(final List<Notification> notifications)
    {
    }

    public void saveFriendInvitersToDB(final List<FriendInvitation> invitations)
    {
    }

    public List<UserContact> getFriendInvitersFromDB()
    {
        return null;
    }

    public List<UserContact> getFriendInvitedFromDB()
    {
        return null;
    }


    public void saveInviterWhenInviteAcceptedToDB(final Contact contact)
    {
    }

    public void removeUserContactFromDB(final String friendId)
    {
    }

    public void saveLeaderboardToDB(Leaderboard leaderboard, LeaderboardFrequency frequency, LeaderboardType metric,
                                    LeaderboardTime leaderboardTime)
    {
    }

    public List<UserLeaderboard> getLeaderboardFromDB(LeaderboardFrequency frequency, LeaderboardType metric,
                                                      LeaderboardTime leaderboardTime)
    {
        return null;
    }

    public void addOrUpdateFriendWhenInvitedToDB(final UserContact contact)
    {

    }

    public void savePhoneContactsToDB(List<Contact> contacts)
    {

    }

    public void removeOldPhoneContactsFromDB(List<Contact> contacts)
    {

    }

    public List<UserContact> getAllPhoneContactsFromDB()
    {
        return null;
    }

    public List<UserContact> getPhoneContactsFromDB(boolean isFlagged)
    {
        return null;
    }

    public void saveSocialNetworkFriendsToDB(List<Contact> contacts)
    {

    }

    public void removeOldSocialNetworkFriendsFromDB(List<Contact> contacts)
    {

    }

    public List<UserContact> getSocialNetworkFriendsFromDB(boolean isFriends)
    {
        return null;
    }

    public void saveUserContactToDB(final UserContact userContact)
    {
    }

    public void deleteLeaderboardFriendFromDB(final UserContact userContact)
    {

    }

    public void saveFriendsSerachUpdatesToDB(List<Contact> contacts)
    {
    }

    @SuppressWarnings("unchecked")
    public void fetchNikeFriendsOfUser(final RequestExecutor.RequestExecutorListener<List<UserContact>> listener, final String upmId, final Handler handler)
    {
        // No connectivity check and no store access here. The server reply is the result, and any
        // exception from the service leaves the action uncaught.
        RequestExecutor<List<UserContact>> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<List<UserContact>>()
        {
            @Override
            public List<UserContact> execute()
            {
                FriendsService friendsService = getUser().getFriendsService();
                Results<Friend> result = friendsService.getFriendsOfUser(upmId);

                // A single loadMore call, so only the first page of that user's friends is
                // returned, unlike the paged loop in the own-friends fetch.
                List<Friend> friendList = result.loadMore();

                List<UserContact> uiFriendList = new Vector<>();

                for (Friend f : friendList)
                {
                    // The second and last constructor arguments, email and privacy level, are
                    // passed as null here.
                    uiFriendList.add(new UserContact(f.getFriendId(),
                            null,
                            f.getDisplayName(),
                            f.getFirstName(),
                            f.getLastName(),
                            f.getLocation(),
                            f.getAvatarUrl(),
                            f.getActivities(),
                            null));
                }

                return uiFriendList;
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    @SuppressWarnings("unchecked")
    public void fetchFriendsActivity(final RequestExecutor.RequestExecutorListener<List<FriendAndEvent>> listener, final Handler handler)
    {
        RequestExecutor<List<FriendAndEvent>> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<List<FriendAndEvent>>()
        {
            @Override
            public List<FriendAndEvent> execute()
            {
                // Only the first page of recent activity is fetched, and nothing is written to the
                // store.
                Results<FriendAndEvent> results = getUser().getFriendsService().getRecentActivity();
                // Get the result from the server
                return results.loadMore();
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    /**
     * Fetches the list of people who invited you to be a friend, returning
     * them in the RequestExecutorListener or Handler.
     *
     * @param listener
     * @param handler
     */
    @SuppressWarnings("unchecked")
    public void fetchFriendInvites(final RequestExecutor.RequestExecutorListener<List<UserContact>> listener, final Handler handler)
    {

        RequestExecutor<List<UserContact>> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<List<UserContact>>()
        {
            @Override
            public List<UserContact> execute()
            {
                // Offline, the server step is skipped and the stored inviters are returned. A
                // failure of getNotifications itself is not caught here, unlike the server call in
                // the friends fetch.
                if (Connectivity.isConnected(mContext))
                {

                    List<com.jalsalix.oneplussdk.user.Notification> nikeNotificationList = getUser().getNotificationService().getNotifications("FRIEND.INVITE", false);
                    String status;

                    // Covert to domain Notification objects for storage in the db.
                    List<Notification> notifications = new ArrayList<>();
                    List<FriendInvitation> invitations = new ArrayList<>();
                    // Each notification is converted inside its own try, so a malformed entry is
                    // logged and skipped while the others are still saved. The invitation is added
                    // before the parameter copy, so a failure later in the block keeps that
                    // invitation without its matching Notification.
                    for (com.jalsalix.oneplussdk.user.Notification notification : nikeNotificationList)
                    {
                        try
                        {
                            invitations.add(FriendInvitation.fromNotification(notification));
                            status = notification.getStatus();
                            Map<String, Object> templateParams = notification.getTemplateParams();
                            HashMap<String, String> hashMap = new HashMap<>();
                            for (String key : templateParams.keySet())
                            {
                                // Each template value is cast to String. A non-String value throws
                                // ClassCastException, which the catch turns into a skipped
                                // notification. A null value passes through as null.
                                hashMap.put(key, (String) templateParams.get(key));
                            }
                            Notification n = new Notification(notification.getId(), notification.getCreated().getTime(), notification.getEventType(),
                                    notification.getFromUpmId(), notification.getLocalizedBody(), notification.getLocalizedTitle(), status, hashMap);
                            notifications.add(n);
                        }
                        catch (Exception e)
                        {
                            // Log this exception, but keep going.
                            Log.e(TAG, "Cannot create FriendInvitation ", e);
                        }
                    }

                    // Both lists are saved before the read below, even when they are empty or
                    // every conversion failed.
                    saveNotificationsToDB(notifications);
                    saveFriendInvitersToDB(invitations);
                }

                return getFriendInvitersFromDB();
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    @SuppressWarnings("unchecked")
    public void fetchFriendProfile(Friend friend,
                                   final RequestExecutor.RequestExecutorListener<Profile> listener,
                                   Handler handler)
    {
        RequestExecutor<Profile> requestExecutor =
                new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<Profile>()
                {
                    @Override
                    public Profile execute()
                    {
                        FriendsService friendsService = getUser().getFriendsService();
                        // The profile request goes straight to the service, with no connectivity
                        // check and no caching.
                        return friendsService.getProfile(friend);

                    }
                }, listener, handler);
        requestExecutor.execute();
    }

    /**
     * Runs on the calling thread and blocks for two server fetches in turn: total distance for the
     * current month, then for the current week.
     */
    public void fetchFriendLeaderboardsFromServer()
    {
        if (Connectivity.isConnected(mContext))
        {
            fetchLeaderboardFromServer(buildRequestInfo(LeaderboardType.TOTAL_DISTANCE.name(), LeaderboardFrequency.MONTH.name()), LeaderboardTime.CURRENT);
            fetchLeaderboardFromServer(buildRequestInfo(LeaderboardType.TOTAL_DISTANCE.name(), LeaderboardFrequency.WEEKLY.name()), LeaderboardTime.CURRENT);

            // The timestamp is recorded whenever the device is connected, even if either fetch
            // failed, because fetchLeaderboardFromServer logs and swallows its errors.
            mSharedPreferences.setLeaderboardFetchTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Returns the current time minus one month.
     *
     * @return Time in ms
     */
    private long getLastMonthTime()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);

        return cal.getTimeInMillis();
    }

    /**
     * Returns the current time minus one week.
     *
     * @return Time in ms
     */
    private long getLastWeekTime()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.WEEK_OF_YEAR, -1);

        return cal.getTimeInMillis();
    }

    /**
     * Constructs the leaderboard request info, for the metric & the current time itself.
     *
     * @param metricString    Name from {@link com.jalsalix.plusgps.model.LeaderboardType}
     * @param frequencyString Name from {@link com.jalsalix.plusgps.model.LeaderboardFrequency}
     */
    private LeaderboardRequestInfo buildRequestInfo(String metricString, String frequencyString)
    {
        // The constructor takes fixed SDK metric, activity and frequency values, then metricName
        // and frequency store the app's enum names. fetchLeaderboardFromServer reads these names
        // back with valueOf, so they must be names from LeaderboardFrequency and LeaderboardType.
        LeaderboardRequestInfo leaderboardRequestInfo = new LeaderboardRequestInfo(LeaderboardMetric.TOP_QUICKNESS, "RUN", com.jalsalix.oneplussdk.friend.LeaderboardFrequency.CURRENTWEEK);
        leaderboardRequestInfo.metricName(metricString);
        leaderboardRequestInfo.frequency(frequencyString);
        // requestTime is the build time in epoch milliseconds as a decimal string; a build at
        // 1500000000000 ms sends "1500000000000".
        leaderboardRequestInfo.addParameter(LEADERBOARD_REQUEST_REQUEST_TIME_KEY, String.valueOf(System.currentTimeMillis()));

        return leaderboardRequestInfo;
    }

    /**
     * Constructs the leaderboard request info for a specific timestamp.
     *
     * @param metricString    Name from {@link com.jalsalix.plusgps.model.LeaderboardType}
     * @param frequencyString Name from {@link com.jalsalix.plusgps.model.LeaderboardFrequency}
     * @param timeTag         Time tag (ms)
     */
    private LeaderboardRequestInfo buildTimedRequestInfo(String metricString, String frequencyString, long timeTag)
    {
        LeaderboardTimedRequestInfo leaderboardRequestInfo = new LeaderboardTimedRequestInfo(LeaderboardMetric.TOP_QUICKNESS, "RUN", com.jalsalix.oneplussdk.friend.LeaderboardFrequency.CURRENTWEEK, timeTag);
        leaderboardRequestInfo.metricName(metricString);
        leaderboardRequestInfo.frequency(frequencyString);
        leaderboardRequestInfo.addParameter(LEADERBOARD_REQUEST_REQUEST_TIME_KEY, String.valueOf(System.currentTimeMillis()));

        return leaderboardRequestInfo;
    }

    /**
     * Fetches the leaderboard for the user & any friends from the server and stores it in the DB.
     * Blocks until the server has replied.
     *
     * @param requestInfo  {@link com.jalsalix.oneplussdk.friend.LeaderboardRequestInfo} LeaderboardRequestInfo to get
     * @param leaderboardTime Which leaderboard is the fetched entity. Choose from {@link com.jalsalix.plusgps.model.LeaderboardTime}.
     *                        Used for storing data in the db.
     */
    private void fetchLeaderboardFromServer(LeaderboardRequestInfo requestInfo, LeaderboardTime leaderboardTime)
    {
        // sTime is a stopwatch. It is reset after the server call, so the second log line measures
        // only the store write.
        long sTime = System.currentTimeMillis();

        User user = getUser();
        // With no user or no connection, the request is skipped without any log, and nothing is
        // saved.
        if (user != null && Connectivity.isConnected(mContext))
        {
            try
            {
                Log.d(TAG, "GET USER ------ " + user);
                FriendsService friendsService = user.getFriendsService();
                Leaderboard leaderboard = friendsService.getFriendLeaderboard(requestInfo);
                Log.d(TAG, "fetchLeaderboardFromServer - Time to getFriendLeaderboard: " + (System.currentTimeMillis() - sTime));
                sTime = System.currentTimeMillis();

                // The stored leaderboard is keyed by frequency, metric and LeaderboardTime.
                // valueOf throws on a name outside those enums; the catch below logs it and
                // nothing is saved.
                saveLeaderboardToDB(leaderboard, LeaderboardFrequency.valueOf(requestInfo.getFrequency()),
                        LeaderboardType.valueOf(requestInfo.getMetricName()), leaderboardTime);
                Log.d(TAG, "fetchLeaderboardFromServer - Time to saveLeaderboardToDB: " + (System.currentTimeMillis() - sTime));

            }
            catch (Exception e)
            {
                Log.e(TAG, "Error loading leaderboard from server", e);
            }
        }
    }

    /**
     * Fetch the leaderboard for the user & any personal friends from the database (not a server!).
     *
     * @param frequency Frequency of leaderboard to get. {@link com.jalsalix.plusgps.model.LeaderboardFrequency}
     * @param type      Metric type of leaderboard to get. {@link com.jalsalix.plusgps.model.LeaderboardType}
     * @param time      Which leaderboard to get. {@link com.jalsalix.plusgps.model.LeaderboardTime}
     */
    public RequestResponse<List<UserLeaderboard>> fetchFriendLeaderboard(final LeaderboardFrequency frequency, final LeaderboardType type, final LeaderboardTime time,
                                                                         RequestExecutor.RequestExecutorListener<List<UserLeaderboard>> listener,
                                                                         Handler handler)
    {
        // Reads only the store, never the server, so the data is as fresh as the last
        // fetchFriendLeaderboardsFromServer run. The elapsed read time is logged.
        RequestExecutor<List<UserLeaderboard>> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<List<UserLeaderboard>>()
        {
            @Override
            public List<UserLeaderboard> execute()
            {
                long sTime = System.currentTimeMillis();
                // Get from DB
                List<UserLeaderboard> retLb = getLeaderboardFromDB(frequency, type, time);
                Log.d(TAG, "Time to getLeaderboardFromDB: " + (System.currentTimeMillis() - sTime));

                return retLb;
            }
        }, listener, handler);

        return requestExecutor.execute();
    }

    ///// FRIEND SEARCH /////

    @SuppressWarnings("unchecked")
    public void fetchNikeFriendSearch(final String friendName, final RequestExecutor.RequestExecutorListener<ContactsResult> listener, Handler handler)
    {
        RequestExecutor<ContactsResult> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<ContactsResult>()
        {
            @Override
            public ContactsResult execute()
            {
                // Only the first page of search results is used. The raw results are stored before
                // any filtering or mapping.
                List<Contact> foundContacts = getUser().getFriendsService().search(friendName).loadMore();
                saveFriendsSerachUpdatesToDB(foundContacts);

                List<UserContact> nikeUsers = new Vector<>();
                Vector<UserContact> otherContacts = new Vector<>();
                for (Contact contact : foundContacts)
                {
                    String displayName = contact.getDisplayName();
                    // The name becomes "first last" only when both parts are non-empty. Otherwise
                    // the service's display name is kept; a first name with an empty last name,
                    // for example, keeps the display name.
                    if (!TextUtils.isEmpty(contact.getFirstName()) && !TextUtils.isEmpty(contact.getLastName()))
                    {
                        displayName = contact.getFirstName() + " " + contact.getLastName();
                    }

                    // The privacy level is looked up by the SDK value's string form.
                    // EnumUtils.getEnum returns null for a name missing from PrivacyLevel, and a
                    // null level passes the PRIVATE filter below.
                    UserContact userContact = new UserContact(contact.getContactId(), contact.getEmailAddress(), displayName,
                            contact.getFirstName(), contact.getLastName(), null, contact.getAvatarUrl(), null,
                            EnumUtils.getEnum(PrivacyLevel.class, contact.getPrivacyLevel().toString()));
                    // Every hit gets the service-member flag set, the external-network and phone
                    // flags cleared, and no invite date or invite id.
                    userContact.setFriendState(SdkUtils.convertFriendState(contact.getRelationshipStatus()));
                    userContact.setIsNike(true);
                    userContact.setIsFacebook(false);
                    userContact.setFacebookId(null);
                    userContact.setIsPhone(false);
                    userContact.setInviteDateSentInMillis(0L);
                    userContact.setInviteNotificationId(null);

                    // Private profiles are left out of the search results
                    if (userContact.getPrivacyLevel() != PrivacyLevel.PRIVATE)
                    {
                        nikeUsers.add(userContact);
                    }
                }

                // otherContacts is never filled here, so the second list is always empty and only
                // the non-private members are returned.
                return new ContactsResult(nikeUsers, otherContacts);
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    ///// ACCEPT/REJECT FRIENDS /////

    @SuppressWarnings("unchecked")
    public void acceptFriendInvite(final FriendInvitation invitation, final RequestExecutor.RequestExecutorListener<Boolean> listener, Handler handler)
    {
        RequestExecutor<Boolean> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                // The service's Boolean is the response. The store is not touched when an invite
                // is accepted here.
                return getUser().getFriendsService().acceptInvitation(invitation);
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    @SuppressWarnings("unchecked")
    public void rejectFriendInvite(final FriendInvitation invitation, final RequestExecutor.RequestExecutorListener<Boolean> listener, Handler handler)
    {
        RequestExecutor<Boolean> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                // Same shape as accepting: the service's Boolean is returned, and the store is
                // left unchanged.
                return getUser().getFriendsService().rejectInvitation(invitation);
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    ///// FRIEND INVITATION /////

    @SuppressWarnings("unchecked")
    public void sendNikeInvite(final UserContact nonFriend, final RequestExecutor.RequestExecutorListener<Boolean> listener, Handler handler)
    {
        RequestExecutor<Boolean> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                // The contact is rebuilt inline from the UserContact's fields. The Boolean from
                // the invitation call becomes the response.
                Contact contact = new Contact(nonFriend.getDisplayName(), null, nonFriend.getFirstName(),
                        nonFriend.getLastName(), nonFriend.getEmail(), null, nonFriend.getAvatarUrl(),
                        nonFriend.getFriendId(), nonFriend.getFacebookId(), null, null);
                return getUser().getFriendsService().sendNikeInvitation(contact);
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    @SuppressWarnings("unchecked")
    public void sendExternalInvite(final UserContact nonFriend, final String message, final RequestExecutor.RequestExecutorListener<Boolean> listener, Handler handler)
    {
        RequestExecutor<Boolean> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                // Same contact mapping as the invite above. The message is passed along with the
                // contact to the external invitation call.
                Contact contact = new Contact(nonFriend.getDisplayName(), null, nonFriend.getFirstName(),
                        nonFriend.getLastName(), nonFriend.getEmail(), null, nonFriend.getAvatarUrl(),
                        nonFriend.getFriendId(), nonFriend.getFacebookId(), null, null);
                return getUser().getFriendsService().sendExternalInvitation(contact, message);
            }
        }, listener, handler);

        requestExecutor.execute();
    }


    //// PHONE CONTACTS ////
    @SuppressWarnings("unchecked")
    public void matchContactsToNikeUsers(final List<Contact> contacts, final RequestExecutor.RequestExecutorListener<ContactsResult> listener, Handler handler)
    {
        RequestExecutor<ContactsResult> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<ContactsResult>()
        {
            @Override
            public ContactsResult execute()
            {
                // A RuntimeException from the server part is held in e1, not thrown, so the stored
                // contacts are still read and can be returned in place of the error.
                RuntimeException e1 = null;
                try
                {
                    FriendsService service = getUser().getFriendsService();
                    Results<Contact> results = service.matchNikeContacts(contacts);

                    List<Contact> nikeContacts = new Vector<>();
                    List<Contact> matchedContacts;
                    // This loop stops only on an empty page, so it always ends with one call that
                    // returns nothing; pages of 30 and 10 take three calls. A null page makes
                    // addAll throw into the catch.
                    do
                    {
                        matchedContacts = results.loadMore();
                        nikeContacts.addAll(matchedContacts);
                    }
                    while (matchedContacts.size() > 0);

                    // Both store steps get the full matched list. If anything above throws,
                    // neither of them runs.
                    savePhoneContactsToDB(nikeContacts);
                    removeOldPhoneContactsFromDB(nikeContacts);
                }
                catch (RuntimeException e)
                {
                    e1 = e;
                }

                // Get from DB and Return the results
                List<UserContact> flaggedContacts = getPhoneContactsFromDB(true);
                List<UserContact> otherContacts = getPhoneContactsFromDB(false);

                // The held error is rethrown only when one occurred and the store returned no
                // contacts at all. A failure with 3 flagged and 0 other stored contacts still
                // returns those 3, while a failure with 0 and 0 rethrows.
                if (e1 != null && (e1 == null || flaggedContacts.size() + otherContacts.size() <= 0))
                {
                    throw e1;
                }

                return new ContactsResult(flaggedContacts, otherContacts);
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    //// FACEBOOK CONTACTS ////
    @SuppressWarnings("unchecked")
    public void fetchFriendsOnSocialNetwork(final RequestExecutor.RequestExecutorListener<ContactsResult> listener, Handler handler)
    {
        RequestExecutor<ContactsResult> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<ContactsResult>()
        {
            @Override
            public ContactsResult execute()
            {

                // Asks for all friends on the named external network, with no connectivity check;
                // exceptions propagate out of the action.
                FriendsService friendsService = getUser().getFriendsService();
                Results<Contact> results = friendsService
                        .findInExternalNetwork("facebook",
                                true,
                                ExternalNetworkFriendsType.All);

                // Only the first page is used. It is saved, then passed to the removal step, and
                // the reply is read back from the store twice: true gives the first list and false
                // the second.
                List<Contact> externalFriends = results.loadMore();
                saveSocialNetworkFriendsToDB(externalFriends);
                removeOldSocialNetworkFriendsFromDB(externalFriends);

                List<UserContact> SN_friends = getSocialNetworkFriendsFromDB(true);
                List<UserContact> SN_invitable = getSocialNetworkFriendsFromDB(false);

                return new ContactsResult(SN_friends, SN_invitable);
            }
        }, listener, handler);

        requestExecutor.execute();
    }

    //// MARK NOTIFICATION ////

    @SuppressWarnings("unchecked")
    public void markNotificationsAsRead(final List<Notification> notifications,
                                        final RequestExecutor.RequestExecutorListener<Boolean> listener,
                                        Handler handler)
    {
        RequestExecutor<Boolean> requestExecutor = new RequestExecutor<>(new RequestExecutor.RequestExecutorAction<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                boolean markStatus;

                List<String> ids = new Vector<>();
                for (Notification n : notifications)
                {
                    // Statuses are set to READ in memory before the server call, so the caller's
                    // objects change even if that call then throws.
                    n.setStatus("READ");
                    ids.add(n.getNotificationId());
                }
                // All ids go in one call; an empty list sends an empty array.
                markStatus = getUser().getNotificationService().markNotificationAsRead(ids.toArray(new String[0]));
                // Update the status of the notifications in the DB
                saveNotificationsToDB(notifications);
                return markStatus;
            }
        }, listener, handler);
        requestExecutor.execute();
    }

    /**
     * If searchString is "", returns all the visible Contacts with Email filled,
     * otherwise only the contacts matching the filter.
     *
     * @param activity Calling Activity
     * @return List of Contacts with Email filled.
     */
    public List<Contact> getContactsFromCursor(Activity activity, String searchString)
    {
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cursor;

        ContentResolver cr = activity.getContentResolver();

        Uri contentUri;
        // searchString must be non-null, since equals is called on it. The empty string lists all
        // contacts; any other text is appended as a path segment to CONTENT_FILTER_URI.
        if (searchString.equals(""))
        {
            contentUri = contactUri;
        }
        else
        {
            contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, searchString);
        }

        // Keeps only contacts in visible groups, sorted by display name ascending.
        String showAllPhones = ContactsContract.Contacts.IN_VISIBLE_GROUP + "='1'";
        cursor = cr.query(contentUri, null, showAllPhones, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        List<Contact> phoneContacts = new ArrayList<>();

        // moveToFirst returns false for an empty result, and a null cursor also fails this test;
        // both go to the warning branch, which still closes a non-null cursor.
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                // Main fields in cursor.
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String pictureUri = null;
                String thumbnailUri = null;
                // The thumbnail column is read only if the query returned it. Its value fills both
                // the picture and the thumbnail URI, so the Contact gets the same string twice.
                if (cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI) != -1)
                {
                    pictureUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    thumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                }

                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String email = "";

                // A second query per contact collects its email rows. All rows are read into
                // listEmail, but only the first, in provider order, is used.
                Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
                if (emails.getCount() != 0)
                {
                    ArrayList<String> listEmail = new ArrayList<>();

                    while (emails.moveToNext())
                    {
                        listEmail.add(emails.getString(
                                emails.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Email.DATA)));
                    }

                    email = listEmail.get(0);
                }

                // The per-contact cursor is closed each round, so at most one email cursor is open
                // at a time.
                emails.close();

                // Only contacts with an email are kept. Phones are not used.
                if (email != null && !email.equals(""))
                {

                    // With an email but no name, the text before the first @ becomes the name; an
                    // email of the form local@host gives local, and one starting with @ gives an
                    // empty name.
                    if (TextUtils.isEmpty(name))
                    { // Fall back to the local part of the email as name
                        name = email.split("\\@")[0];
                    }

                    // Only name, email and the two URIs are set; the id fields and the remaining
                    // fields are null.
                    Contact contact = new Contact(name, null, null, null, email, pictureUri, thumbnailUri,
                            null, null, null, null);
                    phoneContacts.add(contact);
                }
            }
            while (cursor.moveToNext());

            // The main cursor is closed only after every row has been turned into a Contact or
            // skipped.
            cursor.close();
        }
        else
        {
            Log.w(TAG, "Did not receive contacts from ContentResolver");
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return phoneContacts;
    }

    ///// REMOVE FRIENDS /////

    public void removeFriend(UserContact userContact)
    {
        // Runs on the calling thread without a RequestExecutor. The server removal comes first; if
        // it throws, the in-place state change, the leaderboard delete and the save are all
        // skipped.
        Log.d(TAG, "Removing friend...");

        // Remove from the Nike account
        getUser().getFriendsService().removeFriend(userContact.getFriendId());

        // Update the UserContact
        userContact.setFriendState(UserContact.FriendState.NOT_FRIEND);

        // Remove from DB leaderboards
        deleteLeaderboardFriendFromDB(userContact);

        // Save updated UserContact
        saveUserContactToDB(userContact);

        Log.d(TAG, "Friend removed");
    }

    public UserContact getMyself()
    {
        return null;
    }

    public void updateMyself()
    {
    }


    /**
     * Callback that shows a friend's picture in an ImageView, given the profile URL and the
     * showHiresImage flag.
     */
    public static interface DisplayFriendImageListener
    {
        void displayFriendImage(String profileUrl, ImageView iv, boolean showHiresImage);
    }

}
