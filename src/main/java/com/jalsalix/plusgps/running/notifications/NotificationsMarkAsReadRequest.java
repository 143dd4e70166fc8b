/*
 * Marks a batch of notifications as read with a synchronous PUT to the notifications resource
 * carrying status=READ. The constructor copies each notification's id into a request body.
 * loadDataFromNetwork serialises that body as JSON, sends it with the access token and app id, and
 * parses the reply. Unlike the list request it does not return null on failure: it consumes the
 * failed result and yields a new default response. Both cache-expiration getters return -1.
 */
package com.jalsalix.plusgps.running.notifications;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.plusgps.running.notifications.model.json.NotificationMarkAsReadResponse;
import com.jalsalix.plusgps.running.notifications.model.json.ReadNotificationRequestBody;
import com.jalsalix.temp.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsMarkAsReadRequest extends RunningSpiceRequest<NotificationMarkAsReadResponse> {

    private static final String TAG = NotificationsMarkAsReadRequest.class.getSimpleName();

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;


    /**
     * Created along with the object, so it is non-null by the time the constructor fills its
     * notificationIds list.
     */
    private ReadNotificationRequestBody readNotificationRequestBody = new ReadNotificationRequestBody();
    List<Notification> notifications;

    public NotificationsMarkAsReadRequest(
            NikeServiceHostConfiguration nikeServiceHostConfiguration,
            NslDao nslDao,
            List<Notification> notifications) {
        super(NotificationMarkAsReadResponse.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.notifications = notifications;

        // A null or empty list leaves the id list empty, and the request is still built and sent
        // with that body.
        if (notifications != null && notifications.size() > 0) {
            Log.d(TAG, "unread notifications is not null");
            for (Notification n : notifications) {
                // Ids are added in list order; duplicates are kept.
                readNotificationRequestBody.notificationIds.add(n.getNotificationId());
            }
        }

    }

    @Override
    public NotificationMarkAsReadResponse loadDataFromNetwork() throws JSONException {
        Log.d(TAG, "loadDataFromNetwork begin");
        String notificationsUrl = URIFactory.getResourceForNotifications(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration));

        NikeServiceRequest thisRequest = new NikeServiceRequest(
                notificationsUrl,
                NikeServiceRequest.ServiceRequestMethod.PUT,
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        Log.d(TAG, "loadDataFromNetwork got request");
        thisRequest.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());
        thisRequest.addQueryParameter("access_token", nslDao.getAccessToken());
        thisRequest.addQueryParameter("status", "READ");

        if (readNotificationRequestBody != null) {
            JSONObject jsonObject = ReadNotificationRequestBody.toJson(readNotificationRequestBody);
            // If toJson yields null, the PUT goes out with no body at all.
            if (jsonObject != null) {
                thisRequest.setPostData(jsonObject.toString(), "application/json");
            }
        }
        Log.d(TAG, "loadDataFromNetwork got the request post data");

        ServiceResult serviceResult = thisRequest.execute(false);
        Log.d(TAG, "loadDataFromNetwork after cachingBackedExecute");

        Log.d(TAG, " result" + serviceResult);
        NotificationMarkAsReadResponse notificationMarkAsReadResponse;
        // Only logged; a null result still drops to the failure branch below.
        if (serviceResult == null) {
            Log.d(TAG, thisRequest.toString() + "null result");
        }


        if (serviceResult != null && serviceResult.isOk()) {
            notificationMarkAsReadResponse = NotificationMarkAsReadResponse.parse(serviceResult.getJsonResult());
            Log.d(TAG, thisRequest.toString() + "result ok");
        } else {
            Log.d(TAG, thisRequest.toString() + "result not ok");
            if (serviceResult != null) {
                // A non-null but failed result is passed to consume() before being dropped.
                serviceResult.consume();
            }
            // On failure callers receive a new default response rather than null.
            notificationMarkAsReadResponse = new NotificationMarkAsReadResponse();
        }

        return notificationMarkAsReadResponse;
    }

    @Override
    public long getDebugCacheExpiration() {
        return -1;
    }

    @Override
    public long getReleaseCacheExpiration() {
        return -1;
    }

}
