/*
 * Builds the standard specification objects from a type name, a data key and a list of name/value
 * conditions. The type picks one of four builders (date range, geo location, greater-than,
 * less-than). Each builder pulls its parameters out of the conditions by name and converts the
 * text to a Date, Double or Long. An unrecognised type yields null instead of an exception.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * DefaultSpecificationBuilder is a builder class used to 
 * Create Specification objects 
 * 
 */
class DefaultSpecificationBuilder implements SpecificationBuilder {
	
	@Override
	public Specification createSpecification(String specificationType, String requiresDataType, List<SpecificationCondition> specificationConditions) throws ParseException {
		Validate.notNull(specificationType, "specificationType cannot be null");
		Validate.notNull(requiresDataType, "requiresDataType cannot be null");
		Validate.notNull(specificationConditions, "specificationConditions cannot be null");
		// Empty condition lists are rejected before the type is checked, so even an unknown type
		// must carry at least one condition.
		Validate.notEmpty(specificationConditions, "specificationConditions cannot be empty");
		Validate.isTrue(specificationType.length() > 0,"specificationType cannot be blank");
		Validate.isTrue(requiresDataType.length() > 0, "requiresDataType cannot be blank");
		
		Specification specification = null;
		
		if(specificationType.equals(InDateRangeSpecification.SPECIFICATION_NAME)){
			specification = buildInDateRangeSpecification(specificationConditions);
		}else if (specificationType.equals(GeoLocationSpecification.SPECIFICATION_NAME)){
			specification = buildGeoLocationSpecification(specificationConditions);
		}else if(specificationType.equals(IsGreaterThanSpecification.SPECIFICATION_NAME)){
			specification = buildIsGreaterThanSpecification(specificationConditions, requiresDataType);
		}else if(specificationType.equals(IsLessThanSpecification.SPECIFICATION_NAME)){
			specification = buildIsLessThanSpecification(specificationConditions, requiresDataType);
		}
		
		return specification;
	}
	
	private InDateRangeSpecification buildInDateRangeSpecification(List<SpecificationCondition> conditions) throws ParseException{
		String afterDateRange = "";
		String beforeDateRange = "";
		
		for(SpecificationCondition condition : conditions){
			// Only a condition named "after" sets the start; every other name sets the end, and a
			// later duplicate overwrites an earlier one. A bound left unset stays "" and makes the
			// date parse throw ParseException.
			if(condition.getName().equals("after")){
				afterDateRange =  condition.getValue(); 
			}else{
				beforeDateRange = condition.getValue(); 
			}
		}
		return new InDateRangeSpecification(parseStringToDate(afterDateRange), parseStringToDate(beforeDateRange)); 
	}
	
	private  GeoLocationSpecification buildGeoLocationSpecification(List<SpecificationCondition> conditions){
		Double latitude = null;
		Double longitude = null;
		Double range = null;
		
		for(SpecificationCondition condition : conditions){
			if(condition.getName().equals("latitude")){
				// Unknown names are ignored. A missing coordinate or range stays null, and the
				// GeoLocationSpecification constructor rejects it. Non-numeric text makes
				// Double.valueOf throw NumberFormatException.
				latitude = Double.valueOf(condition.getValue()); 
			}else if(condition.getName().equals("longitude")){
				longitude = Double.valueOf(condition.getValue()); 
			}else if(condition.getName().equals("range")){
				range = Double.valueOf(condition.getValue());
			}
		}
		
		return new GeoLocationSpecification(latitude, longitude, range);
	}
	
	private  IsLessThanSpecification buildIsLessThanSpecification(List<SpecificationCondition> conditions, String requiresDataType){
		String isEqualValue = "";

		for(SpecificationCondition condition : conditions){
			// The last condition named "value" wins, so value=5 followed by value=7 gives a goal
			// of 7. If there is none, Long.valueOf("") throws NumberFormatException.
			isEqualValue =  condition.getName().equals("value")?  condition.getValue(): isEqualValue; 
		}
		
		return new IsLessThanSpecification(Long.valueOf(isEqualValue), requiresDataType); 
	}
	
	private  IsGreaterThanSpecification buildIsGreaterThanSpecification(List<SpecificationCondition> conditions, String requiresDataType){
		String isEqualValue = "";

		for(SpecificationCondition condition : conditions){
			isEqualValue =  condition.getName().equals("value")?  condition.getValue(): isEqualValue; 
		}
		
		return new IsGreaterThanSpecification(Long.valueOf(isEqualValue), requiresDataType); 
	}
	
	private static Date parseStringToDate(String dateStr) throws ParseException {
		// The quoted 'Z' is matched as a literal letter, not as a zone offset, so the time is read
		// in the JVM's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		return format.parse(dateStr);
	}
}
