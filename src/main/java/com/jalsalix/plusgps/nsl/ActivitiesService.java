package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;

/**
 * Service wrapper for activity APIs.
 */
public interface ActivitiesService {
    /**
     * Requests deletion of the activity with the given ID on the remote service.
     */
    ServiceResult delete(String activityId, ServiceResultHandler handler);


    /**
     * Get run details from the service including gps.
     * @param activityId - ID of activity
     * @return The result of executing the request. Each specific response object will have its own
     * documentation; see it for more information.
     */
    ServiceResult getDetails(String activityId, ServiceResultHandler handler);
}
