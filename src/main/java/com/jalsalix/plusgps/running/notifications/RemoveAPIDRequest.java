/*
 * Does the same job as the device-token registration request but posts to the resource for
 * removing a token, unregistering the given device token, app version and locale for the signed-in
 * account. loadDataFromNetwork sends a synchronous POST with the access token from the DAO. It
 * reports true only when the reply is OK and its result field reads success. Both cache-expiration
 * getters return -1.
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

public class RemoveAPIDRequest extends RunningSpiceRequest<Boolean> {

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private String version;
    private String apid;
    private String locale;

    public RemoveAPIDRequest(
            NikeServiceHostConfiguration nikeServiceHostConfiguration,
            NslDao nslDao,
            String version,
            String apid,
            String locale
                            ) {
        super(Boolean.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.version = version;
        this.apid = apid;
        this.locale = locale;

    }

    @Override
    public Boolean loadDataFromNetwork() throws JSONException {
        // Same parameters as registration; only the resource URL built by URIFactory differs.
        String resourceUrl = URIFactory.getResourceToRemoveAPID(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration));

        NikeServiceRequest thisRequest = new NikeServiceRequest(
                resourceUrl,
                NikeServiceRequest.ServiceRequestMethod.POST,
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        // The app id from the client config is sent both as the appid header and as the appname
        // parameter.
        thisRequest.addHeader("appid", nikeServiceHostConfiguration.get().getClientConfig().getAppId());
        thisRequest.addQueryParameter("access_token", nslDao.getAccessToken());
        thisRequest.addQueryParameter("appversion", version);
        thisRequest.addQueryParameter("devicetoken", apid);
        thisRequest.addQueryParameter("appname", nikeServiceHostConfiguration.get().getClientConfig().getAppId());
        thisRequest.addQueryParameter("locale", locale);


        ServiceResult serviceResult = thisRequest.execute(false);
        // Null or non-OK results return false; the body is read only for an OK result.
        if (serviceResult != null && serviceResult.isOk()) {
            JSONObject jo = serviceResult.getJsonResult();
            // A reply without a result string raises JSONException from this method rather than
            // returning false.
            String res = jo.getString("result");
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
