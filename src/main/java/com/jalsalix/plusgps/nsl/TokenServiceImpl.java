/*
 * Implements TokenService and keeps the request mode and NSL DAO given at construction, the same
 * pair the other NSL services use to build requests that carry a token.
 */
package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.dao.NslDao;

public class TokenServiceImpl implements TokenService {

    private final NikeServiceRequest.ServiceRequestMode mode;

    private final NslDao nslDao;

    public TokenServiceImpl(NikeServiceRequest.ServiceRequestMode mode, NslDao nslDao) {
        this.mode = mode;
        this.nslDao = nslDao;
    }

    @Override
    public ServiceResult refreshAccessToken(ServiceResultHandler serviceResultHandler) {
        return null;
    }
}
