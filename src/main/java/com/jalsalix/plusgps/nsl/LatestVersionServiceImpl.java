/*
 * Requests the latest version with a GET whose URI comes from URIFactory for the beta flag alone.
 * Unlike the other services, it uses no host configuration, access token or app ID header.
 * NikeServiceFactory builds it only in asynchronous mode.
 */
package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;

public class LatestVersionServiceImpl implements LatestVersionService
{
	private final NikeServiceRequest.ServiceRequestMode mode;

	public LatestVersionServiceImpl(NikeServiceRequest.ServiceRequestMode mode)
	{
		this.mode = mode;
	}

	@Override
	public ServiceResult getLatestVersion(ServiceResultHandler serviceResultHandler, boolean isBeta)
	{
		final NikeServiceRequest request = new NikeServiceRequest(
				URIFactory.getResourceForLatestVersion(isBeta),
				NikeServiceRequest.ServiceRequestMethod.GET,
				mode);

		return request.execute(serviceResultHandler);
	}
}
