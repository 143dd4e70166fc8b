/*
 * Fetches the account's notifications with a synchronous GET against the notifications resource of
 * the API host and parses the reply into a NotificationListResponse. The request carries the
 * configuration's app id and a fixed request type as headers. It also sends the access token,
 * locale and a paging window as query parameters. A failed or missing result yields null rather
 * than an empty response. Both cache-expiration getters return -1.
 */
package com.jalsalix.plusgps.running.notifications;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.plusgps.running.notifications.model.json.NotificationListResponse;
import com.jalsalix.temp.Log;

import org.json.JSONException;

public class NotificationsListRequest extends RunningSpiceRequest<NotificationListResponse> {

    private static final String TAG = NotificationsListRequest.class.getSimpleName();

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private String locale;

    public NotificationsListRequest(
            NikeServiceHostConfiguration nikeServiceHostConfiguration,
            NslDao nslDao,
            String locale) {
        super(NotificationListResponse.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
    }

    @Override
    public NotificationListResponse loadDataFromNetwork() throws JSONException {
        Log.d(TAG, "start loadDataFromNetwork");
        String notificationsUrl = URIFactory.getResourceForNotifications(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration));

        NikeServiceRequest thisRequest = new NikeServiceRequest(
                notificationsUrl,
                NikeServiceRequest.ServiceRequestMethod.GET,
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        // The app id here comes straight from the configuration, not from its client config as in
        // the device-token requests, and the header is spelled appId.
        thisRequest.addHeader("appId", nikeServiceHostConfiguration.get().getAppId());
        thisRequest.addHeader("requestType", "APP_AND_TO_UPMID");
        thisRequest.addQueryParameter("access_token", nslDao.getAccessToken());
        thisRequest.addQueryParameter("locale", locale);
        // Fixed window: only the first 50 notifications, starting at index 0, are requested;
        // anything beyond that is not fetched by this class.
        thisRequest.addQueryParameter("index", 0);
        thisRequest.addQueryParameter("count", 50);

        ServiceResult serviceResult = thisRequest.execute(false);

        // Stays null when the result is null or not OK, so callers must handle a null response.
        NotificationListResponse notificationListResponse = null;
        if (serviceResult != null && serviceResult.isOk()) {
            notificationListResponse = NotificationListResponse.parse(serviceResult.getJsonResult());
            Log.d(TAG, "done with network request" + thisRequest.toString());
        }
        return notificationListResponse;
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
