package com.jalsalix.oneplussdk.goal;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The numeric value is only stored for callers. Lookups go by constant name.
 */
public enum GoalStatus {

	INITIAL(0), PENDING(1), ACTIVE(2), EXPIRED(3), BANNED(4), DELETED(5), COMPLETED(6);

	private static Map<String, GoalStatus> reverseLookupMap;

	private final Integer value;

	static {
		Map<String, GoalStatus> map = new HashMap<String, GoalStatus>();

		for (GoalStatus value : EnumSet.allOf(GoalStatus.class)) {
			map.put(value.name(), value);
		}
		reverseLookupMap = Collections.unmodifiableMap(map);
	}

	GoalStatus(final Integer value) {
		this.value = value;
	}

    /**
     * Returns the GoalStatus for a given status name
     * @param goalStatusString
     *          The name of the value
     * @return  Goal status if found, null if not.
     */
	public static GoalStatus getGoalStatus(String goalStatusString) {
		// Matches the exact, case-sensitive constant name, e.g. "ACTIVE". Passing "2" or any
		// unknown name returns null.
		return reverseLookupMap.get(goalStatusString);
	}

	public Integer getValue() {
		return value;
	}

}
