package com.jalsalix.plusgps.running.notifications.provider;

import android.content.Context;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.model.notification.NotificationEventType;
import com.jalsalix.plusgps.running.database.ExecuteMode;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.SpiceRequestListener;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.notifications.APIDRequest;
import com.jalsalix.plusgps.running.notifications.NotificationsListRequest;
import com.jalsalix.plusgps.running.notifications.NotificationsMarkAsReadRequest;
import com.jalsalix.plusgps.running.notifications.RemoveAPIDRequest;
import com.jalsalix.plusgps.running.notifications.model.json.NotificationListResponse;
import com.jalsalix.plusgps.running.notifications.model.json.NotificationMarkAsReadResponse;
import com.jalsalix.plusgps.running.oneplusheader.OnePlusHeaderRequest;
import com.jalsalix.plusgps.running.oneplusheader.model.json.OnePlusHeaderResponse;
import com.jalsalix.temp.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Vector;

public class NotificationsProvider {
    static final String TAG = NotificationsProvider.class.getSimpleName();

    public static final String LAST_CHECK_TIME = "lastCheckTime";
    public static final String RUN_CHECK = "RunCheck";

    /**
     * 10 * 60 * 1000 = 600000 ms, used when push is disabled.
     */
    static final int SHORT_NOTIF_UPDATE_INTERVAL = 10 * 60 * 1000; // polling interval Notifications in
                                                                   // ms
    static final int LONG_NOTIF_UPDATE_INTERVAL = 15 * 60 * 1000; // polling interval Notifications in
                                                                  // ms

    private static final Object sLock = new Object();

    private static volatile NotificationsProvider sInstance;

    private long mPollingPeriod;

    private NotificationsDatabaseProvider notificationsDatabaseProvider;
    private NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private NslDao nslDao;
    private GamesProvider gamesProvider;

    /**
     * Weak references let a registered listener be collected without unregistering it.
     */
    private Vector<WeakReference<INotificationUpdates>> notificationUpdateList =
        new Vector<WeakReference<INotificationUpdates>>();

    /**
     * In-memory unread list loaded from the database; counts compared against the server come from
     * here.
     */
    private List<Notification> unReadNotifications;

    private boolean newNotificationsArrived = false;

    protected Timer notificationTimer;

    protected RunningSpiceManager runningSpiceManager = new RunningSpiceManager();

    private NotificationsProvider(Context context) {

        notificationsDatabaseProvider = NotificationsDatabaseProvider.getInstance(context);
        nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
        nslDao = NslDao.getInstance(context);
        gamesProvider = GamesProvider.getInstance(context);

        initCachedValues();
    }

    public static NotificationsProvider getInstance(Context context) {
        NotificationsProvider result;
        if (null != sInstance) {
            result = sInstance;
        } else {
            synchronized (sLock) {
                if (null != sInstance) {
                    result = sInstance;
                } else {
                    // Holding the application context keeps the singleton from retaining an
                    // activity; the first caller's context is used for every later call.
                    sInstance = new NotificationsProvider(context.getApplicationContext());
                    result = sInstance;
                }
            }
        }
        return result;
    }

    public long getPollingPeriod() {
        return mPollingPeriod;
    }

    /**
     * A change here does not affect a running timer; it applies on the next
     * startNotificationChecks.
     */
    public void setPollingPeriod(long pollingPeriod) {
        mPollingPeriod = pollingPeriod;
    }

    private void initCachedValues() {

        // Replaces the list object with a fresh one from the database, so a list returned earlier
        // by getUnReadNotifications no longer reflects the cache.
        unReadNotifications = notificationsDatabaseProvider.getUnreadNotifications();
    }

    @SuppressWarnings("unused")
    private String getCacheKey(String data) {
        return nslDao.getPlusId() + data;
    }

    /**
     * The random UUID never matches a stored notification, so this always counts as newly arrived.
     * The cached unread list is not reloaded here.
     */
    public void postRunReminderNotification(String message) {
        storeNotification(new Notification(UUID.randomUUID().toString(), new Date(),
                "COACH.RUN.NOTIFICATION", "", message, "", "status", null));

        fireNewNotificationUpdate();
    }

    public void fetchNotificationCountFromServer(final RunningSpiceManager runningSpiceManager,
            final RequestListener<Integer> requestListener) {

        // Fails before any request is queued, so the listener is never left uncalled by a null
        // argument.
        if (requestListener == null) {
            throw new IllegalArgumentException("requestListener was null");
        }

        try {
            runningSpiceManager.execute(new OnePlusHeaderRequest(nikeServiceHostConfiguration,
                    nslDao, Locale.getDefault().toString()),
                    new RequestListener<OnePlusHeaderResponse>() {

                        @Override
                        public void onRequestFailure(final SpiceException spiceException) {
                            requestListener.onRequestFailure(spiceException);
                        }

                        @Override
                        public void onRequestSuccess(final OnePlusHeaderResponse result) {

                            // A null response or missing user info reaches the listener as a null
                            // count, which callers must treat as unknown.
                            if (result == null) {
                                requestListener.onRequestSuccess(null);
                            }

                            else if (result.userInfo == null) {
                                requestListener.onRequestSuccess(null);
                            } else {
                                requestListener.onRequestSuccess(result.userInfo.unreadNotifications);
                            }
                        }

                    });

            Log.d(TAG, "fetchNotificationCount:after spice");

        } catch (Exception e) {
            Log.e(TAG, "Error getting the notification count");
            requestListener.onRequestFailure(new SpiceException("Error getting the notification count", e));
        }
    }

    public void fetchNotificationsFromServer(final RunningSpiceManager runningSpiceManager,
            final RequestListener<NotificationListResponse> requestListener) {

        try {
            runningSpiceManager.execute(new NotificationsListRequest(nikeServiceHostConfiguration,
                    nslDao, Locale.getDefault().toString()), requestListener);
            Log.d(TAG, "fetchNotificationsFromServer:after spice");

        } catch (Exception e) {
            Log.e(TAG, "Error getting the Notifications list request");
            requestListener.onRequestFailure(new SpiceException("Error getting the Notifications list request", e));
        }
    }

    private List<Notification> parseNotifications(final NotificationListResponse response) {
        List<Notification> result = new Vector<Notification>();

        if (response.notificationList != null) {
            for (NotificationListResponse.NotificationResponse item : response.notificationList) {
                result.add(parseNotification(item));
            }

        }
        return result;
    }

    private Notification parseNotification(NotificationListResponse.NotificationResponse item) {
        return new Notification(item.id, new Date(item.created), item.eventType, item.fromUpmId,
                item.localizedBody, item.localizedTitle, item.status, item.templateParams);
    }

    private void storeNotifications(List<Notification> notificationList) {
        // The flag is reset per batch, so after persist it is true only if this batch held an id
        // not already stored.
        newNotificationsArrived = false;
        for (Notification notification : notificationList) {
            storeNotification(notification);
        }
    }

    public void storeNotification(Notification notification) {
        Notification cached =
            notificationsDatabaseProvider.findNotification(notification.getNotificationId());

        if (cached != null) {
            // Carry over the stored id so the save goes to the existing record.
            notification.setId(cached.getId());
            notificationsDatabaseProvider.save(notification);

        } else {
            // If the notification is new, save it
            newNotificationsArrived = true;

            // If the event type can be mapped to our enum, save it
            if (NotificationEventType.fromString(notification.getEventType()) != null) {
                notificationsDatabaseProvider.save(notification);
            }

            else {
                Log.d(TAG, "Not saving notification type " + notification.getEventType());
            }
        }
    }

    public void persist(final NotificationListResponse response) {

        if (response != null) {
            List<Notification> notificationList = parseNotifications(response);

            if (notificationList != null) {
                storeNotifications(notificationList);
                initCachedValues();
            }
        }
    }

    public boolean markAllAsRead(RunningSpiceManager runningSpiceManager,
            ResultListener<NotificationMarkAsReadResponse> listener) {
        // Work on a copy, because markAsRead removes entries from the cached unread list while it
        // loops over the list it is given; passing the cached list itself would throw
        // ConcurrentModificationException.
        List<Notification> unReadNotifications = new ArrayList<Notification>(getUnReadNotifications());
        return markAsRead(runningSpiceManager, listener, unReadNotifications);
    }

    public boolean markAsRead(RunningSpiceManager runningSpiceManager, ResultListener<NotificationMarkAsReadResponse> listener,
            final Notification notif) {
        final List<Notification> unReadNotifications = new ArrayList<Notification>();
        unReadNotifications.add(notif);
        return markAsRead(runningSpiceManager, listener, unReadNotifications);
    }

    public boolean markAsRead(RunningSpiceManager runningSpiceManager, ResultListener<NotificationMarkAsReadResponse> listener,
            List<Notification> unReadNotifications) {

        try {

            // The check uses the cached unread count, not the size of the given list, so nothing
            // is sent and false is returned whenever the cache is empty.
            if (getUnreadNotificationCount() == 0) {
                // no need to send any request
                return false;
            }

            NotificationsMarkAsReadRequest request =
                new NotificationsMarkAsReadRequest(nikeServiceHostConfiguration, nslDao,
                        unReadNotifications);

            Log.d(TAG, "after NotificationsMarkAsReadRequest");

            // The local database and the cached list are updated right after the request is
            // queued, without waiting for the server reply.
            runningSpiceManager.cachingBackedExecute(request, ExecuteMode.UPDATE, new SpiceRequestListener<NotificationMarkAsReadResponse, NotificationMarkAsReadResponse>(listener,
                    new RunningSpiceManager.RunningCache<NotificationMarkAsReadResponse, NotificationMarkAsReadResponse>(listener) {
                        // The cache side returns an empty response and stores nothing.
                        @Override
                        public NotificationMarkAsReadResponse extractFromCache() {
                            Log.d(TAG, "markAsRead:extractFromCache");
                            return new NotificationMarkAsReadResponse();
                        }

                        @Override
                        public void storeInCache(NotificationMarkAsReadResponse result) {
                            Log.d(TAG, "markAsRead:storeInCache");
                        }
                    }));

            Log.d(TAG, "markAsRead:storeInCache");

            for (Notification unReadNotification : unReadNotifications) {
                String id = unReadNotification.getNotificationId();
                notificationsDatabaseProvider.markAsRead(id);
                removeUnReadNotification(id);
            }

            fireNewNotificationUpdate();

            Log.d(TAG, "markAsRead:after spicemanger cachingBackedExecute");
        } catch (Exception e) {
            Log.e(TAG, "Error getting the Notifications list request");
            if (listener != null) {
                listener.onFailure(e);
            }
        }

        // True means a request was attempted; it is also returned after the exception path above.
        return true;
    }

    public Notification findNotificationByGameId(String gameId) {
        return notificationsDatabaseProvider.findNotificationByGameId(gameId);
    }

    public Notification findNotificationByFriendId(String friendId) {
        return notificationsDatabaseProvider.findNotificationByFriendId(friendId);
    }

    /**
     * A null list counts as zero.
     */
    private long getNotifCount(List<Notification> notifications) {
        return (notifications != null) ? notifications.size() : 0;
    }

    public List<Notification> getNotificationsFromDB() {
        return notificationsDatabaseProvider.findAllNotifications(50);
    }

    public long getNotificationCountFromDB() {
        return getNotifCount(getNotificationsFromDB());
    }

    /**
     * The given list is stored as is, so later removals also change the caller's list.
     */
    public void setUnReadNotifications(List<Notification> notifications) {
        unReadNotifications = notifications;
    }

    /**
     * Returns the live cached list, not a copy.
     */
    public List<Notification> getUnReadNotifications() {
        return unReadNotifications;
    }

    public List<Notification> getUnreadNotificationsFromDB() {
        return notificationsDatabaseProvider.getUnreadNotifications();
    }

    public long getUnreadNotificationCount() {
        return getNotifCount(unReadNotifications);
    }

    public long getUnreadNotificationCountFromDB() {
        return getNotifCount(getUnreadNotificationsFromDB());
    }

    public List<Notification> getUnreadNotificationsByType(NotificationEventType gameEventType) {
        return notificationsDatabaseProvider.getUnreadNotificationsByType(gameEventType);
    }

    public List<Notification> getUnreadGameInviteNotifications() {
        return notificationsDatabaseProvider.getUnreadGameInviteNotifications();
    }

    public List<Notification> getUnreadGameNotifications() {
        return notificationsDatabaseProvider.getUnreadGameNotifications();
    }

    /**
     * Only the first notification with this id is removed; an unknown id is ignored.
     */
    public void removeUnReadNotification(String notifId) {
        Notification toBeRemoved = findUnReadNotification(notifId);
        if (toBeRemoved != null) {
            unReadNotifications.remove(toBeRemoved);
        }
    }

    public Notification findUnReadNotification(String notifId) {
        for (Notification notification : getUnReadNotifications()) {
            if (notification.getNotificationId().equals(notifId)) {
                return notification;
            }
        }
        return null;
    }

    public void clearUnreadNotifications() {
        setUnReadNotifications(new ArrayList<Notification>());
    }

    public boolean hasNewNotificationsArrived() {
        return newNotificationsArrived;
    }

    /**
     * Unregistering first keeps each listener registered at most once and also prunes cleared
     * references.
     */
    public void registerUpdateNotification(INotificationUpdates notificationUpdates) {
        unregisterUpdateNotifications(notificationUpdates);
        notificationUpdateList.add(new WeakReference<INotificationUpdates>(notificationUpdates));
    }

    public void unregisterUpdateNotifications(INotificationUpdates updateNotificationsMethod) {
        Iterator<WeakReference<INotificationUpdates>> i = notificationUpdateList.iterator();

        while (i.hasNext()) {
            WeakReference<INotificationUpdates> current = i.next();
            // Entries whose listener has been garbage collected are dropped along with the match.
            if (current.get() == updateNotificationsMethod || current.get() == null) {
                i.remove();
            }
        }
    }

    /**
     * One listener throwing does not stop the others from being notified.
     */
    void fireNewNotificationUpdate() {
        for (WeakReference<INotificationUpdates> weakRef : notificationUpdateList) {
            INotificationUpdates current = weakRef.get();
            if (current != null) {
                try {
                    current.onNewNotifications();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The period must be set before scheduling, since schedule reads it; the first check runs at
     * once (delay 0).
     */
    public void startNotificationChecks(Context context, boolean pushEnabled) {
        setPolingPeriodAccordingToPushEnable(pushEnabled);
        // A cancelled Timer cannot be reused, so any previous one is cancelled and a new one
        // created, leaving only one polling loop.
        if (notificationTimer != null) {
            notificationTimer.cancel();
        }

        notificationTimer = new Timer();

        // Start polling for notifications
        notificationTimer.schedule(new RefreshNotificationCountTask(), 0, getPollingPeriod());

        // Start the spice service
        runningSpiceManager.start(context.getApplicationContext());
    }

    void setPolingPeriodAccordingToPushEnable(boolean pushEnabled) {
        if (pushEnabled) {
            setPollingPeriod(LONG_NOTIF_UPDATE_INTERVAL);
        } else {
            setPollingPeriod(SHORT_NOTIF_UPDATE_INTERVAL);
        }
    }

    /**
     * Pending timer runs stop here; startNotificationChecks can start polling again.
     */
    public void stopNotificationChecks() {
        if (notificationTimer != null) {
            notificationTimer.cancel();
        }

        if (runningSpiceManager.isStarted()) {
            runningSpiceManager.shouldStop();
        }
    }

    public void checkForNewNotifications() {
        checkForNewNotifications(runningSpiceManager);
    }

    void checkForNewNotifications(final RunningSpiceManager runningSpiceManager) {
        Log.d(TAG, "getNotificationCountFromServer");

        fetchNotificationCountFromServer(runningSpiceManager, new RequestListener<Integer>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.d(TAG, "getNotificationCountFromServer:onRequestFailure");
            }

            @Override
            public void onRequestSuccess(Integer result) {
                Log.d(TAG, "getNotificationCountFromServer:onRequestSuccess");

                // Determine if there are new notifications based on sever unread count
                if (result != null && result > getUnreadNotificationCount()) {
                    getNotifications(runningSpiceManager);
                }
            }
        });
    }

    /**
     * Method making a service to check if there are any newly availables notifications
     */
    public void getNotifications(final RunningSpiceManager runningSpiceManager) {
        Log.d(TAG, "getNotifications");

        fetchNotificationsFromServer(runningSpiceManager, new RequestListener<NotificationListResponse>() {
            @Override
            public void onRequestFailure(SpiceException ex) {
                Log.d(TAG, "fetchNotificationsFromServer:onRequestFailure");
            }

            @Override
            public void onRequestSuccess(final NotificationListResponse response) {
                Log.d(TAG, "fetchNotificationsFromServer:onRequestSuccess");
                persist(response);

                // Call the games service if necessary
                List<Notification> newNotifications = getUnreadGameNotifications();
                // Games are fetched only when this batch brought an unseen id and the database has
                // unread game notifications.
                if (hasNewNotificationsArrived() && newNotifications != null && newNotifications.size() > 0) {
                    Log.d(TAG, "New games notifications arrived. Calling the games service.");
                    getGames(runningSpiceManager);
                }

                // Tell everybody you know
                fireNewNotificationUpdate();
            }
        });
    }

    /**
     * The response and any failure are ignored here.
     */
    final void getGames(RunningSpiceManager runningSpiceManager) {
        gamesProvider.getGames(runningSpiceManager, new ResultListener<List<Game>>() {
            @Override
            public void onResponse(List<Game> response, HitType hitType) {
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

    /**
     * Does nothing when no spice manager is given. The channel id comes from the Urban Airship
     * push manager.
     */
    public void sendChannelIdForPushNotification(final RunningSpiceManager runningSpiceManager,
            final String fapId) {
        if (runningSpiceManager != null) {
            try {
                final PushManager pushManager = UAirship.shared().getPushManager();

                Log.d(TAG, "Channel Id: about to send :" + pushManager.getChannelId());

                runningSpiceManager.execute(new APIDRequest(nikeServiceHostConfiguration, nslDao,
                        fapId, pushManager.getChannelId(), Locale.getDefault().toString()),
                        new RequestListener<Boolean>() {

                            @Override
                            public void onRequestFailure(final SpiceException spiceException) {
                                Log.e(TAG, "FAPID:Error sending channel id: "
                                        + spiceException.getMessage());
                            }

                            @Override
                            public void onRequestSuccess(final Boolean success) {
                                if (success) {
                                    if (pushManager.getChannelId() != null) {
                                        Log.d(TAG, "FAPID: sent to server now"
                                                + pushManager.getChannelId());
                                    }
                                }
                            }

                        });
            } catch (Exception e) {
                Log.e(TAG, "Error sendChannelIdForPushNotification", e);
            }
        }
    }

    /**
     * Does nothing when no spice manager is given; errors are only logged.
     */
    public void removeChannelID(final RunningSpiceManager runningSpiceManager, final String fapId) {
        if (runningSpiceManager != null) {
            try {
                Log.d(TAG, "FAPID: " + UAirship.shared().getPushManager().getChannelId());

                runningSpiceManager.execute(
                        new RemoveAPIDRequest(nikeServiceHostConfiguration, nslDao, fapId, UAirship.shared()
                                .getPushManager().getChannelId(), Locale.getDefault().toString()),
                        new RequestListener<Boolean>() {

                            @Override
                            public void onRequestFailure(final SpiceException spiceException) {
                                Log.e(TAG,
                                        "FAPID:Error removing apid: " + spiceException.getMessage());

                            }

                            @Override
                            public void onRequestSuccess(final Boolean success) {
                                Log.d(TAG, "FAPID:Success removing apid: ");
                            }

                        });

            } catch (Exception e) {
                Log.e(TAG, "Error removeChannelID", e);
            }
        }
    }

    /**
     * TimerTask runs on the Timer's background thread, so checks start off the main thread.
     */
    final private class RefreshNotificationCountTask extends TimerTask {

        @Override
        public void run() {
            checkForNewNotifications(runningSpiceManager);
        }
    }
}
