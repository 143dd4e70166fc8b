/*
 * Groups the tag vocabularies a run can carry for terrain, weather and how it felt; each list
 * starts with UNKNOWN and AMPED.
 */
package com.jalsalix.plusgps.model;

public class Tags
{
	public enum Terrain
	{
		UNKNOWN, AMPED, ROAD, TRAIL, TRACK, BEACH, TREADMILL;
	}

	public enum Weather
	{
		UNKNOWN, AMPED, SUNNY, PARTLY_SUNNY, CLOUDY, RAINY, SNOWY;
	}

	public enum HowItFelt
	{
		UNKNOWN, AMPED, UNSTOPPABLE, SUPERHERO, AWESOME, GOOD, GREAT, HAPPY, OK, SO_SO, OFF, SLUGGISH, EXHAUSTED, TIRED, SAD, SICK, CRANKY, ANGRY, INJURED;
	}
}
