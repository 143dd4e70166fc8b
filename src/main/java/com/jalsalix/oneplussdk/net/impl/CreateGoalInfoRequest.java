package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.OutBoundJsonSerializerFactory;
import com.jalsalix.oneplussdk.goal.GoalInfo;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspPostJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a submit goal process
 *
 */
public class CreateGoalInfoRequest extends AbstractMspRequest<Boolean> implements MspPostJsonRequest<Boolean> {

    private String goalInfoJson = null;

    /**
     * Constructs an CreateGoalInfoRequest object
     *
     * @param identity
     *            the user's identity
     */
    public CreateGoalInfoRequest(AbstractUserIdentity identity) {
        super(NikePlusService.GOAL_CREATE.getUri(), identity);
    }

    /**
     * Creates a new request
     *
     * @param identity
     *            the user's identity
     * @param goalInfo
     *            the goal info to be created
     */
    public CreateGoalInfoRequest(AbstractUserIdentity identity, GoalInfo goalInfo) {
        // Base setup runs first, then validation, so no JSON is built for a goal that gets
        // rejected.
        this(identity);
        validateGoalInfo(goalInfo);
        processGoalInfo(goalInfo);
    }

    private void processGoalInfo(GoalInfo goalInfo) {
        try {
            goalInfoJson = OutBoundJsonSerializerFactory.defaultJsonMapper().recursiveInOutBoundJsonProcessor(goalInfo);
        } catch (JSONException e) {
            // Serialisation failure becomes an unchecked ClientServiceException, so callers of the
            // constructor see no checked exception.
            throw new ClientServiceException("Error building post data json for CreateGoalInfoRequest", e);
        }
    }

    /**
     * A goal to be created must not carry a goal id yet. Any non-null id throws before
     * serialisation.
     */
    private void validateGoalInfo(GoalInfo goalInfo) {
        if (goalInfo.getGoalId() != null) {
            throw new InvalidGoalInfoCreationException();
        }
    }

    @Override
    protected Boolean handleSuccess(JSONObject response) {

        // success only when the response is an empty json object
        if ("{}".equals(response.toString())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getPostData() {
        return this.goalInfoJson;
    }

}
