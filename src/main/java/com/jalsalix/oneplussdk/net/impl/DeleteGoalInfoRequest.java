package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspDeleteRequest;

import org.json.JSONObject;

/**
 * 
 * This is a delete Goal Info challenge
 *
 */
public class DeleteGoalInfoRequest extends AbstractMspRequest<Boolean> implements MspDeleteRequest<Boolean> {

    /**
     * Constructs a delete goal info request
     * 
     * @param identity
     *            the user's identity
     * @param goalId
     *            the goal to be deleted
     */
    public DeleteGoalInfoRequest(AbstractUserIdentity identity, String goalId) {
        // Same URI template as a goal update; the DELETE method is what makes this a delete.
        super(String.format(NikePlusService.GOAL_UPDATE_OR_DELETE.getUri(), goalId), identity);
    }

    @Override
    protected Boolean handleSuccess(JSONObject response) {
        // The response body is ignored; any successful response counts as deleted.
        return true;
    }

}
