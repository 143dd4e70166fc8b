/*
 * Status values for package info, where each constant's text equals its name.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public enum PackageInfoStatus {
	UNDEFINED("UNDEFINED"),
	ERROR("ERROR"),
	COMPLETED("COMPLETED");

	private final String status;

	PackageInfoStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return this.status;
	}

	/**
	 * Maps text to a constant; any unmatched string gives UNDEFINED, and null throws
	 * NullPointerException.
	 */
	static PackageInfoStatus parse(String status) {
		return (status.equals(COMPLETED.toString())) ? COMPLETED : (status.equals(ERROR.toString())) ? ERROR : UNDEFINED;
	}

}
