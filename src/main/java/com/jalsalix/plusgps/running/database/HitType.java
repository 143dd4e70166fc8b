/*
 * Tells where a result came from: database, file or server.
 */
package com.jalsalix.plusgps.running.database;

public enum HitType {
	DATABASE,
	FILE,
	SERVER,
}
