/*
 * Updates a goal by PUT. The constructor puts the goal id into the URI and checks that the id is
 * present and that the payload carries no id of its own. It then serialises the goal once with the
 * default outbound JSON mapper. Success is reported as true without reading the response.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.OutBoundJsonSerializerFactory;
import com.jalsalix.oneplussdk.goal.GoalInfo;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to update a human consumable GoalInformation abstraction.

 */
public class UpdateGoalInfoRequest extends AbstractMspRequest<Boolean> implements MspPutJsonRequest<Boolean> {
	private String goalInfoJson = null;

	public UpdateGoalInfoRequest(AbstractUserIdentity userIdentity, GoalInfo goalInfo, final String goalInfoId) {
		super(String.format(NikePlusService.GOAL_UPDATE_OR_DELETE.getUri(), goalInfoId), userIdentity);
		// Validation runs before serialisation, so a rejected goal is never converted; goalInfo
		// must be non-null, since its id is read during validation.
		validateGoalInfo(goalInfo, goalInfoId);
		processGoalInfo(goalInfo);
	}

	private void processGoalInfo(GoalInfo goalInfo) {
		try {
			this.goalInfoJson = OutBoundJsonSerializerFactory.<GoalInfo>defaultJsonMapper().recursiveInOutBoundJsonProcessor(goalInfo).toString();
		} catch (JSONException e) {
			throw new ClientServiceException("Error building post data json for AddGoalInfoRequest", e);
		}
	}

	private void validateGoalInfo(GoalInfo goalInfo, final String goalInfoId) {
		// A null or empty id throws InvalidGoalInfoUpdateException; a goal whose own id is
		// non-empty is rejected because the id belongs only in the URI.
		if (StringUtils.isEmpty(goalInfoId))
			throw new InvalidGoalInfoUpdateException();
		if (!StringUtils.isEmpty(goalInfo.getGoalId()))
			throw new RuntimeException("Error 0x000000103, The GoalInfo payload must NOT contain the goalInfo Id (hint: it's a param binded into the URI request!)");
	}

	@Override
	protected Boolean handleSuccess(JSONObject response) {
		return Boolean.TRUE;
	}

	@Override
	public String getPutData() {
		return this.goalInfoJson.toString();
	}

}
