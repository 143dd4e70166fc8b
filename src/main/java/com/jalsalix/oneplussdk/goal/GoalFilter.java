package com.jalsalix.oneplussdk.goal;

import com.jalsalix.oneplussdk.OutBoundInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents the <code>GoalFilter</code> resource, where filters
 * are used to achieve the goal the user sets
 */

public class GoalFilter extends OutBoundInfo {
	
	private static String JSON_PREDICATE = "predicate";
	private static String JSON_VALUE = "value";
	public static final String DEFAULT_PREDICATE = "activityType";
	public static final String VALUE_RUN = "run";
	public static final String VALUE_OFTEN = "often";
	public static final String PACE_PREDICATE = "pace";
	
	private String predicate;
    private String value;
    
	
    /**
     * Creates GoalFilter Object, which is mainly used for its toString()
     * predicate and value are mandatory inputs
     * @param predicate
     * @param value
     */
    public GoalFilter(String predicate, String value) {
    	// the blank checks only report, they do not reject the inputs
    	StringUtils.isNotBlank(predicate);
    	StringUtils.isNotBlank(value);
    	// Values go both into the keyed store and into the fields that toString reads.
    	setValueWithKey(JSON_PREDICATE, predicate);
    	setValueWithKey(JSON_VALUE, value);
    	
    	this.predicate = predicate;
    	this.value = value;    	
    }

    
    /**
     * Provides a String representation for the filter
     * @return string value of filter
     */
    @Override
    public String toString() {
		// Builds the JSON text directly, e.g. predicate activityType and value run give
		// {"predicate":"activityType","value":"run"}. Both values are inserted as given.
		return String.format("{\"%s\":\"%s\",\"%s\":\"%s\"}", JSON_PREDICATE, getPredicate(), JSON_VALUE, getValue());
	}
    
    
	/**
	 * @return the predicate
	 */
	public String getPredicate() {
		return predicate;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}


}
