/*
 * Geographic part of a run: elevation totals, a coordinate string, an ordered list of waypoints
 * and a transient weak-signal flag. parse builds an instance from a JSONObject. parse and both
 * mutators pass waypoints through GPSTransform before storing them, so the list holds transformed
 * points however it was filled. An instance counts as loaded once it holds at least one waypoint.
 */
package com.jalsalix.plusgps.model;

import com.jalsalix.plusgps.util.GPSTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geo extends AbstractModel implements Serializable 
{
  private static final long serialVersionUID = 7018829168073083925L;

  public float elevationLoss;

  public float elevationGain;

  public String coordinate;
  
  private List<WayPoint> waypoints = new Vector<WayPoint>();
  
  /**
   * Marked transient, so Java serialization drops it and it reads back as false.
   */
  private transient boolean weakGPS;

  /**
   * Returns null for a null object. A missing coordinate becomes null and missing elevations
   * become 0. Waypoints that WayPoint.parse returns as null are skipped. A waypoints value that is
   * not an array makes getJSONArray throw JSONException.
   */
  public static Geo parse(JSONObject json) throws JSONException
  {
    Geo geo = null;
    if (null != json)
    {
      geo = new Geo();
      
      geo.coordinate = json.optString("coordinate", null);
      geo.elevationLoss = (float) json.optDouble("elevationLoss", 0);
      geo.elevationGain = (float) json.optDouble("elevationGain", 0);
      
      if (json.has("waypoints")) 
      {
        JSONArray array = json.getJSONArray("waypoints");
        geo.waypoints = new ArrayList<WayPoint>(array.length());
        
        for (int i = 0; i < array.length(); i++)
        {
          WayPoint way_point = WayPoint.parse(array.getJSONObject(i));
          if (null != way_point)
          {
            geo.waypoints.add(way_point);
          }
        }
      
        // transform the parsed waypoint coordinates
        GPSTransform.transformWayPoints(geo.waypoints);
      }
    }

    return geo;
  }
  
  /**
   * Don't use this method for modifying the collection
   */
  public List<WayPoint> getWaypoints() 
  {
    return waypoints;
  }
  
  public void setWaypoints(List<WayPoint> wpList) 
  {
    GPSTransform.transformWayPoints(wpList);
    this.waypoints = wpList;
  }  
  
  public boolean isLoaded()
  {
    return waypoints.size() > 0;
  }

  public void addWayPoint(WayPoint waypoint) 
  {
    waypoint = GPSTransform.transformWayPoint(waypoint);
    waypoints.add(waypoint);
  }
  
  public void setWeakGPS(boolean weak) 
  {
    this.weakGPS = weak;
  }
  
  public boolean hasWeakGPS()
  {
    return this.weakGPS;
  }
}
