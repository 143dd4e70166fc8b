/*
 * Fetches the user's active goal and maps the reply onto a GoalResult. An empty JSON object means
 * there is no active goal and yields a GoalResult with nothing set. Any other reply must carry
 * every field except challengeId.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.goal.GoalResult;
import com.jalsalix.oneplussdk.goal.GoalStatus;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.util.CalendarUtils;

import org.apache.commons.lang3.Validate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This is a request for the active goal info
 *
 */
public class GetActiveGoalInfoRequest extends AbstractMspRequest<GoalResult> implements MspGetRequest<GoalResult> {

    public static final String TAG = "GetActiveGoalInfoRequest";

    /**
     * Constructs a get active goal info request
     *
     * @param identity the user's identity
     */
    public GetActiveGoalInfoRequest(AbstractUserIdentity identity) {
        super(NikePlusService.GOAL_GET_ACTIVE_GOAL.getUri(), identity);
    }

    @Override
    protected GoalResult handleSuccess(JSONObject response) throws JSONException {

        // Fails with NullPointerException on a null reply, before any field is read.
        Validate.notNull(response);

        // The check compares serialised text, so only a reply with no keys at all counts as empty;
        // {"x":1} goes on to the full mapping.
        if ("{}".equals(response.toString())) {
            return new GoalResult.GoalResultBuilder().build();
        } else {
            //grab all of the values; the challenge id is optional
            GoalResult.GoalResultBuilder  goalResultBuilder = new GoalResult.GoalResultBuilder()
                                          .withGoalId(response.has("challengeId") ? response.getString("challengeId") : null)
                                          .withGoalType(response.getString("challengeType"))
                                          .withName(response.getString("name"))
                                          .withGoalStatus(GoalStatus.getGoalStatus(response.getString("status")))
                                          .withStartTime(CalendarUtils.convertMillisToCalendar(Long.parseLong(response.getString("startTime"))))
                                          .withEndTime(CalendarUtils.convertMillisToCalendar(Long.parseLong(response.getString("endTime"))))
                                          .withTargetValue(Integer.valueOf(response.getInt("targetValue")))
                                          .withProgress(Integer.valueOf(response.getInt("progress")))
                                          .withAllowComments(Boolean.valueOf(response.getBoolean("allowComments")))
                                          .withRecalcInProgress( Boolean.valueOf(response.getBoolean("recalcInProgress")));
            
            // Each required key was read with getString, getInt or getBoolean, which throw
            // JSONException when the key is absent. Start and end times are parsed from their
            // string form as milliseconds, so "1000" becomes 1000 before the Calendar conversion.
            // A non-numeric value throws NumberFormatException.
            return goalResultBuilder.build();
            
        }
    }

}
