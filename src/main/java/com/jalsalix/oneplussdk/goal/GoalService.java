package com.jalsalix.oneplussdk.goal;

/**
 * Service for dealing with goal management.
 */
public interface GoalService {

    /**
     * Retrieves a user's active goal.
     * 
     * @return active goal for a user.
     */
	GoalResult getActiveGoal();

    /**
     * Creates a new goal for the user.
     * 
     * @param goalInfo
     *            details about the goal to create
     * @return result of the creation.
     */
    Boolean createGoal(GoalInfo goalInfo);

    /**
     * Updates an existing goal for the user.
     * 
     * @param goalInfo
     *            details about the goal to update
     * @param goalId
     *            goal to be updated
     * @return result of the update.
     */
	Boolean updateGoal(GoalInfo goalInfo, String goalId);

    /**
     * Deletes a goal for the user.
     * 
     * @param goalId
     *            the id to delete
     * @return result of the deletion.
     */
	Boolean deleteGoal(String goalId);


}
