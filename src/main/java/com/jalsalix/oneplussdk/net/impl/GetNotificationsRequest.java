package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.json.DataMapParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.user.Notification;
import com.jalsalix.oneplussdk.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get notifications request.
 */
public class GetNotificationsRequest extends AbstractMspRequest<List<Notification>> implements MspGetRequest<List<Notification>> {

	private static final String PARAM_REQUEST_TYPE = "requestType";

	/**
	 * The request type goes as an HTTP header, not a query parameter. Each factory picks one of
	 * these, and the filter value goes in its query parameters.
	 */
	private static final Header REQUEST_TYPE_EVENT_TYPE_AND_TO_UPMID = new BasicHeader(PARAM_REQUEST_TYPE, "EVENT_TYPE_AND_TO_UPMID");
	private static final Header REQUEST_TYPE_APP_AND_TO_UPMID = new BasicHeader(PARAM_REQUEST_TYPE, "APP_AND_TO_UPMID");
	private static final Header REQUEST_TYPE_TO_UPM_ID = new BasicHeader(PARAM_REQUEST_TYPE, "TO_UPM_ID");
	private static final Header REQUEST_TYPE_UES_ID = new BasicHeader(PARAM_REQUEST_TYPE, "UES_ID");

	/**
	 * toStatusHeader picks one of these two shared headers, so every request carries exactly one
	 * status header.
	 */
	private static final Header STATUS_UNREAD = new BasicHeader("status", "UNREAD");
	private static final Header STATUS_ALL = new BasicHeader("status", "ALL");


	private static final String JSON_NOTIFICATION_LIST = "notificationList";

	private static final String JSON_STATUS = "status";
	private static final String JSON_APP_ID = "appId";
	/**
	 * This has the same text as JSON_APP_ID, but it names the outgoing query parameter, not the
	 * response field.
	 */
	private static final String PARAM_APP_ID = "appId";
	private static final String PARAM_EVENT_TYPE = "eventType";
	private static final String PARAM_UES_ID = "uesId";
	private static final String JSON_ID = "id";
	private static final String JSON_CREATED = "created";
	private static final String JSON_EVENT_TYPE = "eventType";
	private static final String JSON_FROM_UPM_ID = "fromUpmId";
	private static final String JSON_LOCALISED_BODY = "localizedBody";
	private static final String JSON_LOCALISED_TITLE = "localizedTitle";
	private static final String JSON_TEMPLATE_PARAMS = "templateParams";

	private final Header requestType;
	private final Header status;

	/**
	 * Protected so callers use the static factories, which pair each request type header with the
	 * query parameter it filters on.
	 */
	protected GetNotificationsRequest(AbstractUserIdentity userIdentity, Header requestType, Header status, List<NameValuePair> queryParams) {
		super(NikePlusService.NOTIFICATIONS.getUri(), userIdentity, queryParams);
		this.requestType = requestType;
		this.status = status;
	}

	@Override
	public Header[] getHeaders() {
		// A new array is built on each call, so changes to the returned array never touch this
		// request. The request type comes first, then the status.
		return new Header[]{requestType, status};
	}

	@Override
	protected List<Notification> handleSuccess(JSONObject response) throws JSONException {
		// getJSONArray throws JSONException when notificationList is missing, while the
		// per-notification fields below use opt* and fall back to "" or 0.
		JSONArray notificationList = response.getJSONArray(JSON_NOTIFICATION_LIST);
		List<Notification> notifications = new ArrayList<Notification>(notificationList.length());
		for (int index = 0; index < notificationList.length(); index++) {
			JSONObject json = notificationList.getJSONObject(index);
			// A missing "created" gives 0 milliseconds. A missing templateParams passes null to
			// DataMapParser.toMap.
			notifications.add(new Notification(json.optString(JSON_APP_ID), CalendarUtils.convertMillisToCalendar(json.optLong(JSON_CREATED)), json.optString(JSON_EVENT_TYPE),
					json.optString(JSON_FROM_UPM_ID), json.optString(JSON_ID), json.optString(JSON_LOCALISED_BODY), json.optString(JSON_LOCALISED_TITLE), json.optString(JSON_STATUS),
					DataMapParser.toMap(json.optJSONObject(JSON_TEMPLATE_PARAMS))
			));
		}
		return notifications;
	}

	/**
	 * Request notifications for the supplied UPM id.
	 * @param userIdentity the current users identity
	 * @param eventType the type of event
	 * @param unreadOnly true to request only unread notifications, false to request both read and unread notifications
	 *
	 * @return The notification request
	 */
	public static GetNotificationsRequest requestForEventTypeAndUpmId(AbstractUserIdentity userIdentity, String eventType, boolean unreadOnly) {
		// One unmodifiable eventType parameter. The eventType value is passed through as given.
		return new GetNotificationsRequest(userIdentity, REQUEST_TYPE_EVENT_TYPE_AND_TO_UPMID, toStatusHeader(unreadOnly), Collections.unmodifiableList(Arrays.asList(new BasicNameValuePair(
				PARAM_EVENT_TYPE, eventType))));
	}

	/**
	 * Request notifications for the supplied application id.
	 * @param userIdentity the current users identity
	 * @param applicationId the application id
	 * @param unreadOnly true to request only unread notifications, false to request both read and unread notifications
	 *
	 * @return The notification request
	 */
	public static GetNotificationsRequest requestForAppIdAndUpmId(AbstractUserIdentity userIdentity, String applicationId, boolean unreadOnly) {
		return new GetNotificationsRequest(userIdentity, REQUEST_TYPE_APP_AND_TO_UPMID, toStatusHeader(unreadOnly), Collections.unmodifiableList(Arrays.asList(new BasicNameValuePair(PARAM_APP_ID,
				applicationId))));
	}

	/**
	 * Request notifications for a upm id.
	 * @param userIdentity the current users identity
	 * @param unreadOnly true to request only unread notifications, false to request both read and unread notifications
	 *
	 * @return The notification request
	 */
	public static GetNotificationsRequest requestForUpmId(AbstractUserIdentity userIdentity, boolean unreadOnly) {
		// No query parameters: the request type header alone selects notifications for the
		// identity's UPM id.
		return new GetNotificationsRequest(userIdentity, REQUEST_TYPE_TO_UPM_ID, toStatusHeader(unreadOnly), Collections.unmodifiableList(Arrays.asList(new BasicNameValuePair[0])));
	}

	/**
	 * Request notifications for a UES id.
	 * @param userIdentity the current users identity
	 * @param uesId The users User Extended Service ID
	 * @param unreadOnly true to request only unread notifications, false to request both read and unread notifications
	 *
	 * @return The notification request
	 */
	public static GetNotificationsRequest requestForUesId(AbstractUserIdentity userIdentity, String uesId, boolean unreadOnly) {
		return new GetNotificationsRequest(userIdentity, REQUEST_TYPE_UES_ID, toStatusHeader(unreadOnly), Collections.unmodifiableList(Arrays.asList(new BasicNameValuePair(PARAM_UES_ID, uesId))));
	}

	private static Header toStatusHeader(boolean unreadOnly) {
		return unreadOnly ? STATUS_UNREAD : STATUS_ALL;
	}
}
