/*
 * Turns each goal operation into one request object bound to the stored user identity, executes it
 * through the client and returns the reply unchanged. Arguments are checked before any request is
 * built, and nothing is kept between calls.
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.goal.GoalInfo;
import com.jalsalix.oneplussdk.goal.GoalResult;
import com.jalsalix.oneplussdk.goal.GoalService;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.impl.CreateGoalInfoRequest;
import com.jalsalix.oneplussdk.net.impl.DeleteGoalInfoRequest;
import com.jalsalix.oneplussdk.net.impl.GetActiveGoalInfoRequest;
import com.jalsalix.oneplussdk.net.impl.UpdateGoalInfoRequest;

import org.apache.commons.lang3.Validate;

class DefaultGoalServiceImpl implements GoalService {

    private final AbstractUserIdentity userIdentity;
    private final OnePlusClient onePlusClient;

    /**
     * Both dependencies are required. Failing here means no later method has to check them for
     * null.
     */
    public DefaultGoalServiceImpl(AbstractUserIdentity userIdentity, OnePlusClient onePlusClient){

        Validate.notNull(userIdentity, "userIdentity cannot be null");
        Validate.notNull(onePlusClient, "onePlusClient cannot be null");

        this.userIdentity = userIdentity;
        this.onePlusClient = onePlusClient;
    }

    @Override
    public Boolean createGoal(GoalInfo goalInfo) {
        Validate.notNull(goalInfo, "goalInfo cannot be null");
        CreateGoalInfoRequest createGoalInfoRequest = new CreateGoalInfoRequest(userIdentity, goalInfo);
        return onePlusClient.execute(createGoalInfoRequest);
    }

    @Override
    public Boolean deleteGoal(String goalId) {
        // notBlank rejects null, empty and whitespace-only ids, all with the same message.
        Validate.notBlank(goalId, "goalId cannot be null");
        DeleteGoalInfoRequest deleteGoalInfoRequest = new DeleteGoalInfoRequest(userIdentity, goalId);
        return onePlusClient.execute(deleteGoalInfoRequest);
    }

    @Override
    public Boolean updateGoal(GoalInfo goalInfo, String goalId) {
        Validate.notNull(goalInfo, "goalInfo cannot be null");
        Validate.notBlank(goalId, "goalId cannot be null");
        UpdateGoalInfoRequest updateGoalInfoRequest = new UpdateGoalInfoRequest(userIdentity, goalInfo, goalId);
        return onePlusClient.execute(updateGoalInfoRequest);
    }

    @Override
    public GoalResult getActiveGoal() {
        // Takes no arguments; the user identity alone selects the active goal.
        GetActiveGoalInfoRequest getActiveGoalInfoRequest = new GetActiveGoalInfoRequest(userIdentity);
        return onePlusClient.execute(getActiveGoalInfoRequest);
    }
}
