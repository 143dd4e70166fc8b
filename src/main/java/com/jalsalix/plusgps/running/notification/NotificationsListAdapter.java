/*
 * Turns notifications into list rows. Each Notification goes through the factory, items it returns
 * null for are dropped, and the rest are kept in order and drawn by getView. Both add methods
 * append and then call notifyDataSetChanged so the list refreshes. getView reuses row views
 * through a holder kept in the view's tag, fills in the icon, body and relative time, and dims
 * rows whose status is "READ". The fragment's activity supplies the context for the factory, the
 * time text and the colours.
 */
package com.jalsalix.plusgps.running.notification;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.notification.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps notifications as NotificationItems for the notifications list. Unsupported types are
 * filtered out.
 */
public class NotificationsListAdapter extends BaseAdapter {

	private static final String TAG = NotificationsListAdapter.class.getSimpleName();
	protected NotificationsListFragment fragment;
	/**
	 * Holds only the non-null items built by the factory; a list position is an index into this
	 * list.
	 */
	private ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
	private LayoutInflater inflater;
	private NotificationItemFactory notificationItemFactory;

	public NotificationsListAdapter(NotificationsListFragment fragment, LayoutInflater inflater) {
		this.fragment = fragment;
		this.inflater = inflater;
		// The factory keeps the activity from construction time and passes it to every item it
		// builds.
		notificationItemFactory = new NotificationItemFactory(fragment.getActivity());
	}

	/**
	 * Adds a single NotificationItem into the adapter's list of items.
	 *
	 * @param notification the Notification to add
	 */
	public void addItems(Notification notification) {
		// Like addAllItems, this skips the null item built for an unsupported notification.
		NotificationItem notificationItem = notificationItemFactory.buildNotificationItem(notification);
		if (notificationItem != null) {
			items.add(notificationItem);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds all this list of Notifications to the adapter's list of items.
	 *
	 * @param notifications the list of Notifications to add
	 */
	public void addAllItems(List<Notification> notifications) {
		for (Notification notification : notifications) {
			NotificationItem notificationItem = notificationItemFactory.buildNotificationItem(notification);
			// Don't add null items
			if (notificationItem != null) {
				items.add(notificationItem);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the list index.
		return position;
	}

	@Override
	public View getView(int which, View child, ViewGroup parent) {
		// Positions past the end return null instead of throwing.
		if (which >= items.size()){
			return null;
		} else {
			ViewHolder holder;

			// The first use of a row inflates the layout without attaching it to the parent, which
			// the list view does itself. It caches the three child views in a holder stored as the
			// tag, and recycled rows read the holder back.
			if (child == null) {
				holder = new ViewHolder();
				child = inflater.inflate(R.layout.notifications_list_item, parent, false);
				holder.notificationIcon = (ImageView) child.findViewById(R.id.notification_icon);
				holder.notificationBody = (TextView) child.findViewById(R.id.notification_body);
				holder.notificationTime = (TextView) child.findViewById(R.id.notification_time);

				child.setTag(holder);
			} else {
				holder = (ViewHolder) child.getTag();
			}

			NotificationItem item = items.get(which);
			String body = item.getText();

			//icon
			if (holder.notificationIcon != null) {
				ImageView imageView = holder.notificationIcon;
				// An icon id of 0 clears the image, so a recycled row does not keep the previous
				// item's icon.
				if (item.getIcon() != 0)
					imageView.setImageResource(item.getIcon());
				else {
					imageView.setImageDrawable(null);
				}
			}

			//notification
			if (holder.notificationBody != null) {
				holder.notificationBody.setText(body);
			}

			//time
			if (holder.notificationTime != null) {
				long timeAgo = item.getTimeAgoMillis();
				// Zero counts as a valid elapsed time and is shown; only negative values hide the
				// time view.
				if (timeAgo >= 0) {
					String text = item.getTimeAgo(fragment.getActivity());
					holder.notificationTime.setText(text);
					holder.notificationTime.setVisibility(View.VISIBLE);
				} else {
					//do not display time if time is invalid
					holder.notificationTime.setVisibility(View.GONE);
				}
			}

			// Both branches set the alpha and every colour, because a recycled row may still carry
			// the other state. setAlpha(int) works on a 0–255 scale, so 50 dims the icon more than
			// 100 does.
			if ("READ".equals(item.getStatus())) {
				if (holder.notificationIcon != null) {
					holder.notificationIcon.setAlpha(50);
				}
				if (holder.notificationBody != null) {
					holder.notificationBody.setTextColor(fragment.getActivity().getResources()
							.getColor(R.color.nike_lightgray_alpha));
				}
				if (holder.notificationTime != null) {
					holder.notificationTime.setTextColor(fragment.getActivity().getResources()
							.getColor(R.color.nike_darkgray_alpha));
				}
			} else {
				if (holder.notificationIcon != null) {
					holder.notificationIcon.setAlpha(100);
				}
				if (holder.notificationBody != null) {
					holder.notificationBody.setTextColor(fragment.getActivity().getResources()
							.getColor(R.color.nike_lightgray));
				}
				if (holder.notificationTime != null) {
					holder.notificationTime.setTextColor(fragment.getActivity().getResources()
							.getColor(R.color.nike_darkgray));
				}
			}
		}

		return child;
	}

	static class ViewHolder {
		public ImageView	notificationIcon;
		public TextView	notificationBody;
		public TextView	notificationTime;
	}

}
