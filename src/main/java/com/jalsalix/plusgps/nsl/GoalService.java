package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;

/**
 * A service interface that will return goal information.
 */
public interface GoalService {
    /**
     * Each call starts a request and gives its outcome to the supplied handler.
     */
    ServiceResult getLatestGoal(
            final ServiceResultHandler serviceResultHandler);
    ServiceResult getGoalInsight(
            final ServiceResultHandler serviceResultHandler);
}
