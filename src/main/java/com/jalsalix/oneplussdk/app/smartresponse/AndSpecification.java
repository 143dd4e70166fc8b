/*
 * Combines several specifications into one that holds only when each of them holds, checked in
 * list order against the same data provider. More specifications can be appended later through
 * and().
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class AndSpecification implements Specification {
	
	private List<Specification> specifications;
	
	public AndSpecification(Specification...specification) {
		this(Arrays.asList(specification));
		Validate.notNull(specification, "specification cannot be null");
		Validate.notEmpty(specification, " Specification cannot be empty");	
	}
	
	public AndSpecification(List<Specification> specification) {
		// Copies the given list, so later and() calls leave the caller's list untouched. An empty
		// list is rejected by the checks below with an exception.
		this.specifications = new ArrayList<Specification>(specification);	
		Validate.notNull(specification, "specification cannot be null");
		Validate.notEmpty(specification, " Specification cannot be empty");
	}

	/**
	 * Satisfied only if every contained specification is satisfied.
	 * 
	 * @param dataProvider Smart Data Provider
	 */
	@Override
	public boolean isSatisfiedBy(SmartDataProvider dataProvider) {
		Validate.notNull(dataProvider, "dataProvider cannot be null");
		boolean result = true;
		
		for (Specification specification : this.specifications) {
            // Short-circuits: once one specification fails, the later ones are not asked, so their
            // data lookups are skipped.
            result = result && specification.isSatisfiedBy(dataProvider);
        }
        return result;
	}

	public Specification and(Specification other) {
		Validate.notNull(other, "specification cannot be null");
		this.specifications.add(other);
		return this;
	}
}
