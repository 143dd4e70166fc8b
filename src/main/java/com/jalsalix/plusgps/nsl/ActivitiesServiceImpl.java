/*
 * Builds and runs requests against the activity resources of the API host: deleting one activity,
 * and fetching one activity's details with GPS data. Each method gets the host string from the
 * shared host configuration and lets URIFactory form the resource path for the given activity ID.
 * It then attaches the access token as a query parameter and the app ID as a header, and executes
 * with the caller's handler in the mode fixed at construction.
 */
package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;

/**
 * Implementation of the {@link ActivitiesService}.
 */
public class ActivitiesServiceImpl implements ActivitiesService {

    /**
     * Sync or async, chosen by NikeServiceFactory and applied to every request this instance
     * builds.
     */
    private final NikeServiceRequest.ServiceRequestMode mode;
    private final NslDao nslDao;
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    public ActivitiesServiceImpl(NikeServiceHostConfiguration nikeServiceHostConfiguration,
                          NikeServiceRequest.ServiceRequestMode mode, NslDao nslDao) {
        this.mode = mode;
        this.nslDao = nslDao;
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
    }

    @Override
    public ServiceResult delete(String activityId, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForDeleteActivity(
                        NikeHostFacade.getApiHostString(nikeServiceHostConfiguration), activityId),
                NikeServiceRequest.ServiceRequestMethod.DELETE, mode);

        // The token is read from nslDao on each call rather than stored in a field, so every
        // request carries whatever token the DAO holds at that moment.
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addHeader("appid", nikeServiceHostConfiguration.get().getClientConfig().getAppId());

        return request.execute(handler);
    }

    @Override
    public ServiceResult getDetails(String activityId, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForActivitiesDetail(
                        NikeHostFacade.getApiHostString(nikeServiceHostConfiguration), activityId),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        request.addQueryParameter("access_token", nslDao.getAccessToken());
        // Boolean.TRUE.toString() yields "true", so the query carries getGps=true, and
        // activityType below is always RUN.
        request.addQueryParameter("getGps", Boolean.TRUE.toString());
        request.addHeader("appid", nikeServiceHostConfiguration.get().getClientConfig().getAppId());
        request.addQueryParameter("activityType", "RUN");

        return request.execute(handler, true);
    }
}
