/*
 * Kinds of quantity by which Unit constants are grouped.
 */
package com.jalsalix.plusgps.model;

public enum UnitType
{
  DISTANCE, 
  MASS, 
  TIME, 
  SPEED, 
  ENERGY,
  CAL, 
  HEART_RATE, 
  PACE, 
  FUEL;
}
