package com.jalsalix.plusgps.nsl;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.model.json.Tags;

/**
 * Service wrapper for tag/shoe APIs.
 */
public interface TagService {
    /**
     * Update the tags in the user's profile.
     *
     * @param tags - List of tags to update.
     * @return The result of executing the request. Each specific response object will have its own
     * documentation; see it for more information.
     */
    ServiceResult updateTags(Tags tags, ServiceResultHandler handler);

    /**
     * Retire a shoe from the user's profile.
     *
     * @param tagId - Tag ID to retire.
     * @return The result of executing the request. Each specific response object will have its own
     * documentation; see it for more information.
     */
    ServiceResult retireShoe(String tagId, ServiceResultHandler handler);

}
