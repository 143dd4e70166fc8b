/*
 * Lists notifications stored on the device, newest first, and routes taps to the item and an
 * optional listener. onCreateView fetches the provider and tracking singletons, inflates the
 * layout and builds an adapter. onViewCreated hooks item clicks and feeds stored notifications to
 * updateAdapter. updateAdapter sorts the list in place and swaps in a fresh adapter, so it can be
 * called again with new data while attached.
 */
package com.jalsalix.plusgps.running.notification;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NotificationsListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    protected static final String TAG = NotificationsListFragment.class.getSimpleName();

    private View view;

    private TrackManager trackManager;

    private NotificationsProvider notificationsProvider;

    private NotificationsListAdapter adapter;

    /**
     * While null, taps still run the item's own action but skip tracking and the callback.
     */
    private NotificationListListener notificationListListener;

    public interface NotificationListListener {
        void notificationItemSelected(NotificationItem notificationItem);
    }

    // Newest notifications first
    protected Comparator<Notification> notificationCreateDateComparator = new Comparator<Notification>() {
        @Override
        public int compare(Notification notification, Notification notification1) {
            Date created = notification.getCreated();
            // Arguments are reversed, so a notification created at time 200 sorts ahead of one
            // created at 100; both notifications need a non-null creation date.
            return notification1.getCreated().compareTo(created);
        }
    };

    protected void initAdapter() {
        adapter = new NotificationsListAdapter(
                this,
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                                              );
    }

    /**
     * Sorts in place and returns the same list, so the caller's list is reordered too.
     */
    protected List<Notification> sort(List<Notification> notifications) {
        Collections.sort(notifications, notificationCreateDateComparator);
        return notifications;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "NotificationsListFragment onCreateView");
        notificationsProvider = NotificationsProvider.getInstance(getActivity());
        trackManager = TrackManager.getInstance(getActivity());
        view = inflater.inflate(R.layout.notifications_list, container, false);
        initAdapter();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "NotificationsListFragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
        getNotifications();
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    public void setNotificationListener(NotificationListListener notificationListListener) {
        this.notificationListListener = notificationListListener;
    }

    /**
     * Reads stored notifications on the calling thread, which is the one running onViewCreated.
     */
    private void getNotifications() {
        List<Notification> notifications = notificationsProvider.getNotificationsFromDB();
        updateAdapter(notifications);
    }

    public void updateAdapter(List<Notification> notifications) {
        // A detached fragment or a null list leaves the current adapter as is; an empty list still
        // gets a new, empty adapter.
        if ((getActivity() != null) && (notifications != null)) {
            sort(notifications);

            // The old adapter is invalidated and detached before being replaced.
            if (adapter != null) {
                adapter.notifyDataSetInvalidated();
                setListAdapter(null);
            }
            // A new adapter per call keeps items from earlier calls out of the list.
            initAdapter();
            adapter.addAllItems(notifications);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Adapter items must be NotificationItem instances for this cast to hold.
        NotificationItem item = (NotificationItem) adapter.getItem(position);
        if (item != null) {
            item.onClick(getActivity());

            if (notificationListListener != null) {
                // The eight challenge types share one tracking link; other types hit default and
                // are not tracked.
                switch (item.getEventType()) {
                    case CHALLENGE_INVITE:
                    case CHALLENGE_INVITE_MULTIDAY:
                    case CHALLENGE_ACCEPT_WARNING:
                    case CHALLENGE_CHAT:
                    case CHALLENGE_CRUNCH_TIME_REMINDER:
                    case CHALLENGE_MULTIPLAYER_STARTED:
                    case CHALLENGE_RACE_END1ST:
                    case CHALLENGE_RACE_RESULTS:
                        trackManager.trackLink("home>nav>challenges notification");
                        break;
                    default:
                        break;
                }
                // Called for every item type once a listener is set, after the item's own onClick.
                notificationListListener.notificationItemSelected(item);
            }
        }
    }
}
