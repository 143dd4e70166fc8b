/*
 * Sends the app's version name to the server as a synchronous POST and reports whether the server
 * accepted it. The constructor captures the host configuration, token source and version.
 * loadDataFromNetwork then builds the request, sends it and turns the reply into a Boolean, which
 * is false for a missing or failed response.
 */
package com.jalsalix.plusgps.running.version;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;

import org.json.JSONException;

/**
 * A request that sends the current application version to the server.
 */
public class VersionRequest extends RunningSpiceRequest<Boolean> {

    /**
     * Supplies both the API host for the request URI and the value of the appid header.
     */
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    private final NslDao nslDao;

    private String version;

    /**
     * Constructor.
     */
    public VersionRequest(final NikeServiceHostConfiguration nikeServiceHostConfiguration,
                          final NslDao nslDao,
                          final String version) {

        super(Boolean.class);

        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.version = version;
    }

    @Override
    public Boolean loadDataFromNetwork() throws JSONException {
        // The request targets the version resource on the configured API host and runs in
        // synchronous mode, so execute below hands back the result directly.
        NikeServiceRequest serviceRequest = new NikeServiceRequest(URIFactory.getResourceForVersion(
                NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.POST,
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);

        serviceRequest.addHeader("appid", nikeServiceHostConfiguration.get().getClientConfig().getAppId());
        serviceRequest.addQueryParameter("access_token", nslDao.getAccessToken());
        // The body is a one-field JSON object; for example, version 3.2 gives
        // {"appversion":"3.2"}.
        serviceRequest.setPostData(String.format("{\"appversion\":\"%s\"}", version), "application/json");

        ServiceResult serviceResult = serviceRequest.execute(false);

        //default to not being sent
        if (serviceResult == null || !serviceResult.isOk()) {
            // A null result or a non-OK status yields false without reading the body. Past this
            // point, a reply without a success key makes getString throw a JSONException out of
            // this method.
            return false;
        }

        //the server reports success as "0"
        return "0".equals(serviceResult.getJsonResult().getString("success"));
    }

    @Override
    public long getDebugCacheExpiration() {
        return -1L;
    }

    @Override
    public long getReleaseCacheExpiration() {
        return -1L;
    }
}
