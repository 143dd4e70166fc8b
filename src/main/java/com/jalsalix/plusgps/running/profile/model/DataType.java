/*
 * Categories that ProfileScreenData uses as keys when it groups its lists of items.
 */
package com.jalsalix.plusgps.running.profile.model;

public enum DataType {
	PERSONAL_BEST, NIKE_ACTIVITY, LATEST_ACTIVITY, TROPHY, FRIEND
}
