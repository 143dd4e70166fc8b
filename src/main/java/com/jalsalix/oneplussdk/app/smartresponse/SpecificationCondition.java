package com.jalsalix.oneplussdk.app.smartresponse;

/**
 * One name/value condition of a smart response specification, e.g. "latitude" and "52.37".
 */
public class SpecificationCondition {

	private final String name;
	private final String value;

	public SpecificationCondition(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
