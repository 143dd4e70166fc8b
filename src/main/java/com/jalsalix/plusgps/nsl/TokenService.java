/*
 * Declares the one call for refreshing the stored access token, which reports through the given
 * handler.
 */
package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;

public interface TokenService {

    public ServiceResult refreshAccessToken(ServiceResultHandler serviceResultHandler);
}
