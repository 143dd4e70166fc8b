package com.jalsalix.oneplussdk.goal;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum GoalType {

	RUNNING_GOAL_GO_FURTHER("RUNNING GOAL GO FURTHER"), RUNNING_GOAL_GO_MORE_OFTEN("RUNNING GOAL GO MORE OFTEN"), RUNNING_GOAL_BURN_CALORIES("RUNNING GOAL BURN CALORIES"), RUNNING_GOAL_GO_FASTER(
            "RUNNING GOAL GO FASTER"), RUNNING_GOAL_FUEL_UP("RUNNING GOAL FUEL UP");

	private static Map<String, GoalType> reverseLookupMap;

	private final String goalTypeName;

	static {
		Map<String, GoalType> map = new HashMap<String, GoalType>();

		for (GoalType value : EnumSet.allOf(GoalType.class)) {
			// Keyed by the spaced display name, not the constant name. "RUNNING GOAL GO FASTER" is
			// found but "RUNNING_GOAL_GO_FASTER" is not.
			map.put(value.getGoalTypeNameValue(), value);
		}
		reverseLookupMap = Collections.unmodifiableMap(map);
	}

	GoalType(final String goalTypeValue) {
		this.goalTypeName = goalTypeValue;
	}

    /**
     * Returns the GoalType for a given goal name
     * @param goalDisplay
     *          The name of the value
     * @return  Goal Type if found, null if not.
     */
	public static GoalType getGoalTypeFromString(String goalDisplay) {
		// Returns null for unknown, null or differently cased names. GoalResult parcels depend on
		// every constant mapping back from its own name.
		return reverseLookupMap.get(goalDisplay);
	}

	public String getGoalTypeNameValue() {
		return this.goalTypeName;
	}

}
