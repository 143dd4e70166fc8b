package com.jalsalix.plusgps.model;

import com.jalsalix.plusgps.model.run.Run;

import java.util.List;

/**
 * Class that hold a list of runs made by the user on a day, and extra data about those runs.
 * 
 *
 */
public class DayRuns {
	
	public List<Run> runs;
	public float totalDistance = 0;
	
	
	/**
	 * Sums the distances of the runs. A null list gives a total of 0 and getTotalRuns() of 0.
	 */
	public DayRuns(List<Run> runs) {
		this.runs = runs;
		if(runs != null){
			for(int i=0;i<runs.size();i++){
				totalDistance += runs.get(i).getDistance();
			}
		}
	}
	
	/**
	 * The given total is kept as is and is not checked against the list.
	 */
	public DayRuns(List<Run> runs, float totalDistance) {
		this.runs = runs;
		this.totalDistance = totalDistance;
	}		
	
	public int getTotalRuns() {
		return runs!=null?runs.size():0;
	}

}
