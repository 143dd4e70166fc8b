/*
 * Builds social requests against the API host: URL shortening, publishing a run to Open Graph,
 * creating and listing tokens, and sharing a message. The three POST methods send a form body
 * beginning with object=<json>. The JSON comes from a model built by RunOpenGraph, TokenCreate or
 * UserShare and is serialized with the shared Gson. The GET methods put everything in the query
 * string. All five add the access token from nslDao, and all but shortenUrl also send app=nikeapp
 * and format=json.
 */
package com.jalsalix.plusgps.nsl;

import com.google.gson.Gson;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.model.json.RunOpenGraph;
import com.jalsalix.plusgps.model.json.TokenCreate;
import com.jalsalix.plusgps.model.json.UserShare;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;

/**
 * Implementation of the {@link SocialService}.
 */
public class SocialServiceImpl implements SocialService {

    private static final String SHORTEN_KEY = "YOUR_SHORTEN_KEY";

    private static final String TAG = SocialServiceImpl.class.getName();

    private final NikeServiceRequest.ServiceRequestMode mode;
    private final NslDao nslDao;
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    /**
     * Gson comes from the app-wide GsonProvider, so these models serialize with whatever
     * configuration that provider holds.
     */
    private final Gson gson = GsonProvider.instance().getGson();

    public SocialServiceImpl(NikeServiceHostConfiguration nikeServiceHostConfiguration,
            NikeServiceRequest.ServiceRequestMode mode, NslDao nslDao) {

        this.mode = mode;
        this.nslDao = nslDao;
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
    }

    /**
     * Form-encodes a value as UTF-8, so "a b&c" becomes "a+b%26c", which keeps JSON characters
     * such as & and = from splitting the form body. Every Java platform must support UTF-8, so the
     * catch only rethrows as an unchecked IllegalStateException to satisfy the checked signature.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ServiceResult shortenUrl(String longUrl, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForShorten(
                        NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        request.addQueryParameter("access_token", nslDao.getAccessToken());
        // Client ID and secret are read from the host configuration's client config on each call.
        request.addQueryParameter("client_id", nikeServiceHostConfiguration.get().getClientConfig().getClientId());
        request.addQueryParameter("client_secret", nikeServiceHostConfiguration.get().getClientConfig().getClientSecret());
        request.addQueryParameter("key", SHORTEN_KEY);
        request.addQueryParameter("longUrl", longUrl);
        return request.execute(handler);
    }

    @Override
    public ServiceResult publishOpenGraph(String facebookSessionId, ShareMessage sharedMessage,
                                          ServiceResultHandler handler) {

        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForPublishOpenGraph(
                        NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.POST, mode);

        // Declares the body as form data, matching the object=... string built below.
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("app", "nikeapp");
        request.addQueryParameter("format", "json");

        // RunOpenGraph.build combines the shared message with the Facebook app namespace from the
        // host configuration.
        RunOpenGraph og = RunOpenGraph.build(sharedMessage,nikeServiceHostConfiguration.get().getFacebookAppNamespace());
        // The JSON is form-encoded before it joins the body, since its own & and = would otherwise
        // break the form fields. The body reads object=<encoded json>&sessionId=<id>.
        request.setPostData(String.format("object=%s&sessionId=%s", formEncode(gson.toJson(og)),
                facebookSessionId));

        return request.execute(handler);
    }

    @Override
    public ServiceResult createToken(String token, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForCreateToken(NikeHostFacade.getApiHostString(
                        nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.POST, mode);

        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("app", "nikeapp");
        request.addQueryParameter("format", "json");
        // createToken sends type=BROADCAST while tokenList sends type=LOGIN; otherwise both carry
        // the same app and format parameters.
        request.addQueryParameter("type", "BROADCAST");

        TokenCreate create = TokenCreate.build(token);
        // The body is object= followed by the Gson JSON of the TokenCreate built from the caller's
        // token.
        request.setPostData(String.format("object=%s", gson.toJson(create)));

        return request.execute(handler);
    }

    @Override
    public ServiceResult userShare(SocialNetwork network, ShareMessage message,
            boolean isFacebookOpenGraph, ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForUserShare(NikeHostFacade.getApiHostString(
                        nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.POST, mode);

        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("app", "nikeapp");
        request.addQueryParameter("format", "json");

        // UserShare.build combines the message with the Open Graph flag, and its JSON is
        // form-encoded into the object field as in publishOpenGraph.
        UserShare share = UserShare.build(message,isFacebookOpenGraph);
        request.setPostData(String.format("object=%s", formEncode(gson.toJson(share))));

        return request.execute(handler);
    }

    @Override
    public ServiceResult tokenList(ServiceResultHandler handler) {
        final NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForTokenList(NikeHostFacade.getApiHostString(
                        nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("app", "nikeapp");
        request.addQueryParameter("format", "json");
        // No body is set, so every parameter of the listing travels in the query string.
        request.addQueryParameter("type", "LOGIN");

        return request.execute(handler);
    }

}
