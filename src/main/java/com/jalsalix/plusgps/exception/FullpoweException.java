/*
 * Turns an ActivityEngine error report into a checked exception whose message lists the report's
 * fields.
 */
package com.jalsalix.plusgps.exception;

import com.telnonex.mxae.ActivityEngine;

public class FullpoweException extends Exception {
	private static final long serialVersionUID = -2057450874519290955L;

	public FullpoweException(ActivityEngine.ErrorReport errorReport) {
		super(getReportDescription(errorReport));
	}
	
	/**
	 * Joins description, exception, source and stack trace as four labelled lines; a null report
	 * gives an empty message.
	 */
	private static String getReportDescription(ActivityEngine.ErrorReport report) {
		if (report != null) {
			return "Description: " + report.description + "\n" +
				   "Exception: " + report.exception + "\n" +
				   "Source: " + report.source + "\n" +
				   "StackTrace: " + report.stackTrace;
		}
		return "";
	}
}
