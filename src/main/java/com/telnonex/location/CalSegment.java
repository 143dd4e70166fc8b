/*
 * One accepted segment from AutoCal.update: its start and end times, its clamped distance and its
 * histogram snapshot.
 */
package com.telnonex.location;

public class CalSegment {

	private double startTime;
	private double endTime;
	private double distance;
	private int[][] histogram;

	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int[][] getHistogram() {
		return histogram;
	}

	/**
	 * Keeps the array as given, without copying it.
	 */
	public void setHistogram(int[][] histogram) {
		this.histogram = histogram;
	}
}
