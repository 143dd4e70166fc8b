/*
 * Four personal-best kinds, separate from PersonalBestsDataItem's own BestType enumeration.
 */
package com.jalsalix.plusgps.running.profile.model;

public enum PersonalBestsType {
	FARTHEST_RUN, LONGEST_RUN, FASTEST_1K, FASTEST_MILE
}
