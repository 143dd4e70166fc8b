/*
 * Sends shoe-tag changes to the API host named by the host configuration. updateTags POSTs the
 * whole Tags object as JSON, while retireShoe sends a DELETE that names one shoe through query
 * parameters. Both requests carry the stored access token as a query parameter and the configured
 * app id as a header. Both are built in the request mode given to the constructor, pass the
 * caller's handler to execute, and return its ServiceResult.
 */
package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.model.json.Tags;

public class TagServiceImpl implements TagService {

    /**
     * Passed unchanged to every NikeServiceRequest this class builds.
     */
    private final NikeServiceRequest.ServiceRequestMode mode;

    private final NslDao nslDao;

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    public TagServiceImpl(NikeServiceHostConfiguration nikeServiceHostConfiguration, NikeServiceRequest.ServiceRequestMode mode, NslDao nslDao) {
        this.mode = mode;
        this.nslDao = nslDao;
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
    }

    @Override
    public ServiceResult updateTags(Tags tags, ServiceResultHandler handler) {
        NikeServiceRequest nikeServiceRequest = new NikeServiceRequest(URIFactory.getResourceForTags(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.POST, mode);

        // The token is read from the DAO on each call, so a refreshed token is used without
        // rebuilding this service.
        nikeServiceRequest.addQueryParameter("access_token", nslDao.getAccessToken());
        nikeServiceRequest.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        // The shared Gson instance serializes the whole Tags object, which becomes the request
        // body declared as application/json.
        String postData = GsonProvider.instance().getGson().toJson(tags);
        nikeServiceRequest.setPostData(postData, "application/json");

        return nikeServiceRequest.execute(handler);
    }

    @Override
    public ServiceResult retireShoe(String shoeId, ServiceResultHandler handler) {
        NikeServiceRequest nikeServiceRequest = new NikeServiceRequest(URIFactory.getResourceForRetireShoe(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.DELETE, mode);

        nikeServiceRequest.addQueryParameter("access_token", nslDao.getAccessToken());
        // The shoe is identified only by these two query parameters; this DELETE carries no body.
        nikeServiceRequest.addQueryParameter("customTagType", "SHOES");
        nikeServiceRequest.addQueryParameter("customTagName", shoeId);
        nikeServiceRequest.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        return nikeServiceRequest.execute(handler);
    }
}
