package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;

/**
 * Service wrapper for social APIs.
 */
public interface SocialService {
    /**
     * Generate a short version of a longer URL.
     *
     * @param longUrl - URL to shorten.
     * @return The result of executing the request. Each specific response object will have its own
     * documentation; see it for more information.
     */
    ServiceResult shortenUrl(String longUrl, ServiceResultHandler handler);

    /**
     * Publish a run to Open Graph -- part of the app's Open Graph/Facebook integration.
     *
     * @param facebookSessionId - Facebook session Id.
     * @param sharedMessage - Run to publish.
     * @return The result of executing the request. Each specific response object will have its own
     * documentation; see it for more information.
     */
    ServiceResult publishOpenGraph(String facebookSessionId, ShareMessage sharedMessage,
                                   ServiceResultHandler handler);

    /**
     * Posts the given token with type BROADCAST.
     */
    ServiceResult createToken(String token, ServiceResultHandler handler);

    /**
     * Lists tokens of type LOGIN.
     */
    ServiceResult tokenList(ServiceResultHandler handler);

    /**
     * The message and isFacebookOpenGraph are both passed to UserShare.build to form the posted
     * object.
     */
    ServiceResult userShare(SocialNetwork network, ShareMessage message, boolean isFacebookOpenGraph, ServiceResultHandler handler);
}
