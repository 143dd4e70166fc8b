/*
 * Kinds of failure an update check can report.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public enum UpdateErrorType {
	VALIDATION_ERROR, RESOURCE_ERROR,INVALID_FILE_FORMAT_ERROR
}
