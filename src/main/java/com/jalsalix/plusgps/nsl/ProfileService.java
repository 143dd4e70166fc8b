package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.model.NikeProfileStats;

/**
 * Service wrapper for profile APIs.
 */
public interface ProfileService {
    /**
     * Get profile information from the service.
     *
     * @return The result of executing the request. Each specific response object will have its own
     * documentation; see it for more information.
     */
    ServiceResult getProfileSummary(ServiceResultHandler handler);

    /**
     * Hits the same resource as getProfileSummary, with lightweight=true added.
     */
    ServiceResult getLightweightProfileSummary(ServiceResultHandler handler);

    ServiceResult updateProfile(NikeProfileStats profile, ServiceResultHandler handler);

    /**
     * startTime and endTime are sent as the start and end query parameters.
     */
    ServiceResult downloadAllRuns(int startTime, int endTime, ServiceResultHandler handler);
}
