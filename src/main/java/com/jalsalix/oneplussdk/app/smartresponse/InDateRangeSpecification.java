package com.jalsalix.oneplussdk.app.smartresponse;

import java.util.Date;

import org.apache.commons.lang3.Validate;

/**
 * InDateRangeSpecification used to compare the current date with the before date 
 * and the after date.
 * 
 */
public class InDateRangeSpecification implements Specification {
	
	public static final String SPECIFICATION_NAME = "InDateRange";
	public static final String CURRENT_DATE = "currentDate";

	private Date afterDate;
	private Date beforeDate;
	
	public InDateRangeSpecification(Date afterDate, Date beforeDate) {
		Validate.notNull(afterDate, "afterDate cannot be null");
		Validate.notNull(beforeDate, "beforeDate cannot be null");
		this.afterDate = afterDate;
		this.beforeDate = beforeDate;
	}

	/**
	 * Satisfied if the current date lies strictly between the after date
	 * and the before date.
	 * 
	 * @param dataProvider Candidate Responder
	 */
	@Override
	public boolean isSatisfiedBy(SmartDataProvider dataProvider) {
		Validate.notNull(dataProvider, "dataProvider cannot be null");
		
		// Data that is not a Date fails validation with IllegalArgumentException instead of
		// returning false.
		if(!(dataProvider.provideDataByType(CURRENT_DATE) instanceof Date)){
			Validate.isTrue(false, "data type should be java util Date");
		}
		Date currentDate = (Date) dataProvider.provideDataByType(CURRENT_DATE);
		// A time equal to either bound is not satisfied. If afterDate is not earlier than
		// beforeDate, no time can satisfy this rule.
		return currentDate.before(this.beforeDate) && currentDate.after(this.afterDate);
	}

}
