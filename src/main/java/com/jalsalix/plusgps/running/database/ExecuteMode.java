/*
 * Names the four kinds of database operation: insert, update, delete and select.
 */
package com.jalsalix.plusgps.running.database;

public enum ExecuteMode {
    INSERT,
	UPDATE,
 	DELETE,
	SELECT,
}
