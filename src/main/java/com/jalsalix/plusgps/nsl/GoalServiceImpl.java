package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;

/**
 * Implementation for GoalService.
 * Contains the logic for creating the network request.
 */
public class GoalServiceImpl implements GoalService {

    /**
     * Passed to every request this service builds.
     */
    private final NikeServiceRequest.ServiceRequestMode mode;
    private final NslDao nslDao;
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    /**
     * Only stores its collaborators; nothing touches the network until a method is called.
     */
    public GoalServiceImpl(final NikeServiceHostConfiguration nikeServiceHostConfiguration,
                           final NikeServiceRequest.ServiceRequestMode mode,
                           final NslDao nslDao) {
        this.mode = mode;
        this.nslDao = nslDao;
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
    }

    /**
     * Gets the latest user goal
     *
     * @param serviceResultHandler The service result handler to send results to.
     *
     * @return The service result from the network request.
     */

    @Override
    public ServiceResult getLatestGoal(
            final ServiceResultHandler serviceResultHandler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForLatestUserGoal(
                        NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET,
                mode);

        // The token is read on each call, so a refreshed token is used by the next request. The
        // appid header comes from the current host configuration.
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());
        // Passes true as the second execute argument, while getGoalInsight passes false; keep that
        // difference when changing either method.
        return request.execute(serviceResultHandler, true);
    }



    /**
     * Gets a goal insight
     *
     * @param serviceResultHandler The service result handler to send results to.
     *
     * @return The service result from the network request.
     */
    @Override
    public ServiceResult getGoalInsight(
            final ServiceResultHandler serviceResultHandler) {
        // Same request shape as getLatestGoal; only the resource and the execute flag differ.
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForGoalInsights(
                        NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET,
                mode);

        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());
        return request.execute(serviceResultHandler, false);
    }

}
