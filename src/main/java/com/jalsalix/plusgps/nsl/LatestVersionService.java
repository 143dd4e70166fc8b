/*
 * Declares one request for the latest version, with a flag choosing the beta variant.
 */
package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;

public interface LatestVersionService
{

	ServiceResult getLatestVersion(ServiceResultHandler serviceResultHandler, boolean isBeta);
}
