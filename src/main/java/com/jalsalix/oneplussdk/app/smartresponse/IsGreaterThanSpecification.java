/*
 * Checks that the number the data provider returns under the configured key is at least the goal.
 * The test is inclusive: with goal 10, a value of 10 passes and 9 fails.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import org.apache.commons.lang3.Validate;

public class IsGreaterThanSpecification implements Specification {
	
	public static String SPECIFICATION_NAME = "IsGreaterThan";

	private Long goal;
	private String requiresDataType;
	public IsGreaterThanSpecification(Long goal, String requiresDataType) {
		Validate.notNull(goal, "goal cannot be null");
		Validate.notNull(requiresDataType, "requiresDataType cannot be null");
		Validate.isTrue(requiresDataType.length() > 0,"requiresDataType cannot be blank");
		this.goal = goal;
		this.requiresDataType = requiresDataType;
	}

	/**
	 * Satisfied if the provided value is greater than or equal to the goal.
	 */
	@Override
	public boolean isSatisfiedBy(SmartDataProvider dataProvider) {
		Validate.notNull(dataProvider, "dataProvider cannot be null");
		
		// A null or non-Long value fails here with IllegalArgumentException. The provider is then
		// asked a second time for the value that is compared.
		if(!(dataProvider.provideDataByType(requiresDataType) instanceof Long)){
			Validate.isTrue(false, "data type should be Long value");
		}

		Long provideValue = (Long)dataProvider.provideDataByType(requiresDataType);
		
		return (provideValue >= goal)? true : false;
	}

}
