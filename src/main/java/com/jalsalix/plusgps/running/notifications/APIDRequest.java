/*
 * Registers a device token, app version and locale with the API host for the signed-in account,
 * using a synchronous POST, and turns the reply into a Boolean. loadDataFromNetwork builds the
 * request from the host configuration and the access token held by the DAO. It returns true only
 * when the server answers OK with a result field equal to success. Both cache-expiration getters
 * return -1.
 */
package com.jalsalix.plusgps.running.notifications;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class APIDRequest extends RunningSpiceRequest<Boolean> {

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private String version;
    private String apid;
    private String locale;

    public APIDRequest(
            NikeServiceHostConfiguration nikeServiceHostConfiguration,
            NslDao nslDao,
            String version,
            String apid,
            String locale) {
        super(Boolean.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.version = version;
        this.apid = apid;
        this.locale = locale;

    }

    @Override
    public Boolean loadDataFromNetwork() throws JSONException {
        String resourceUrl = URIFactory.getResourceForAPID(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration));

        NikeServiceRequest thisRequest = new NikeServiceRequest(
                resourceUrl,
                NikeServiceRequest.ServiceRequestMethod.POST,
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        // The client config's app id goes out twice, as the appid header and as the appname query
        // parameter.
        thisRequest.addHeader("appid", nikeServiceHostConfiguration.get().getClientConfig().getAppId());
        // The access token is read when the request runs, not when it is constructed.
        thisRequest.addQueryParameter("access_token", nslDao.getAccessToken());
        thisRequest.addQueryParameter("appversion", version);
        thisRequest.addQueryParameter("devicetoken", apid);
        thisRequest.addQueryParameter("appname", nikeServiceHostConfiguration.get().getClientConfig().getAppId());
        thisRequest.addQueryParameter("locale", locale);


        ServiceResult serviceResult = thisRequest.execute(false);
        // A null or non-OK result returns false without reading the body.
        if (serviceResult != null && serviceResult.isOk()) {
            JSONObject jo = serviceResult.getJsonResult();
            // A body without a result string throws JSONException out of this method instead of
            // returning false.
            String res = jo.getString("result");
            // Any other value, such as failure, falls through to false.
            if ("success".equals(res))
                return true;
        }

        return false;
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
