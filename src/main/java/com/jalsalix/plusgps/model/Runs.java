/*
 * Model wrapper holding a list of runs; the list is null until setRuns is called, and it is stored
 * as given without copying.
 */
package com.jalsalix.plusgps.model;

import com.jalsalix.plusgps.model.run.Run;

import java.util.List;

public class Runs extends AbstractModel
{
  private static final long serialVersionUID = 473771057198253217L;
  
  private List<Run> mRuns;

  public List<Run> getRuns()
  {
    return mRuns;
  }

  public void setRuns(List<Run> runs)
  {
    this.mRuns = runs;
  }
}
