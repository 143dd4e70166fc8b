/*
 * Builds profile requests against the API host: two summary reads, a profile update and a ranged
 * download of runs. Three of the four methods target the same profile summary resource and differ
 * only in their query parameters: the lightweight variant adds lightweight=true, and
 * downloadAllRuns adds start and end values. Every request carries the access token read from
 * nslDao at call time and an app ID header, and runs in the mode given at construction.
 */
package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.model.NikeProfileStats;

/**
 * Implementation of the {@link ProfileService}.
 */
public class ProfileServiceImpl implements ProfileService {

    /**
     * Sync or async, chosen by NikeServiceFactory and applied to every request built here.
     */
    private final NikeServiceRequest.ServiceRequestMode mode;
    private final NslDao nslDao;
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    public ProfileServiceImpl(NikeServiceHostConfiguration nikeServiceHostConfiguration,
            NikeServiceRequest.ServiceRequestMode mode,NslDao nslDao) {

        this.mode = mode;
        this.nslDao = nslDao;
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
    }

    @Override
    public ServiceResult getProfileSummary(ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForProfileSummary(
                NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        // The token is fetched from nslDao on each call, not cached, so the next request uses a
        // token that has been replaced in the meantime.
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        if (!"baidu".equals("baidu")) {
            request.addQueryParameter("partnerData", true);
        }
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        return request.execute(handler,false);
    }

    @Override
    public ServiceResult getLightweightProfileSummary(ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForProfileSummary(
                        NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        request.addQueryParameter("access_token", nslDao.getAccessToken());
        if (!"baidu".equals("baidu")) {
            request.addQueryParameter("partnerData", true);
        }
        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());
        // Boolean.TRUE.toString() gives "true", so this request differs from getProfileSummary
        // only by lightweight=true.
        request.addQueryParameter("lightweight", Boolean.TRUE.toString());

        return request.execute(handler,false);
    }

    @Override
    public ServiceResult updateProfile(NikeProfileStats profile, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForProfileUpdate(
                        NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.PUT, mode);

        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addHeader("appid", nikeServiceHostConfiguration.get().getClientConfig().getAppId());
        // The body is the profile's JSON, turned into a string and sent with an explicit
        // application/json type over PUT. profile must not be null, because toJson is called on it
        // directly.
        request.setPostData(profile.toJson().toString(), "application/json");

        return request.execute(handler);
    }

    @Override
    public ServiceResult downloadAllRuns(int startTime, int endTime, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForProfileSummary(NikeHostFacade.getApiHostString(
                nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        request.addQueryParameter("access_token", nslDao.getAccessToken());
        if (!"baidu".equals("baidu")) {
            request.addQueryParameter("partnerData", true);
        }

        // startTime and endTime are passed through unchanged as the start and end query values on
        // the summary resource, with no checking here.
        request.addQueryParameter("start", startTime);
        request.addQueryParameter("end", endTime);

        request.addHeader("appid", nikeServiceHostConfiguration.get().getAppId());

        return request.execute(handler, false);
    }
}
