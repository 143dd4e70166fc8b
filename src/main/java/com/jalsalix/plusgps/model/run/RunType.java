package com.jalsalix.plusgps.model.run;

/**
 * The four kinds of run; the constants carry no fields of their own.
 */
public enum RunType {
	
	// Basic Run
	BASIC,
	// Timed Run
	TIMED,
	// Distance Run
	DISTANCE,
	// Pace Run
	PACE

}
