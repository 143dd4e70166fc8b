/*
 * Database-mapped running shoe with a name, an accumulated distance and a retired flag. Identity
 * rests on the name alone: equals and hashCode ignore distance and retired, so two records with
 * the same name compare equal. getDistance wraps the stored float as kilometres in a new UnitValue
 * on each call.
 */
package com.jalsalix.plusgps.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Shoe extends AbstractModel implements Serializable
{
  private static final long serialVersionUID = 1L;

  @DatabaseField
  private String name;

  @DatabaseField
  private float distance = 0;

  @DatabaseField
  private boolean retired;

  public Shoe()
  {

  }

  public Shoe(String name, float distance, boolean retired)
  {
    this.name = name;
    this.distance = distance;
    this.retired = retired;
  }

  @Override
  public int hashCode()
  {
    // Name hash plus 31, or 31 when the name is null; this matches equals, which also uses only
    // the name.
    int result = 31;
    result = result + ((name == null) ? 0 : name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Shoe other = (Shoe)obj;
    if (name == null)
    {
      if (other.name != null)
        return false;
    }
    else if (!name.equals(other.name))
      return false;
    return true;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public UnitValue getDistance()
  {
    UnitValue mileage = new UnitValue(Unit.km, distance);
    return mileage;
  }

  public void setDistance(float distance)
  {
    this.distance = distance;
  }

  /**
   * addDistance and removeDistance change the stored kilometre total in place; removing 3 from a
   * total of 10 leaves 7.
   */
  public void addDistance(float distance)
  {
    this.distance += distance;
  }

  public void removeDistance(float distance)
  {
    this.distance -= distance;
  }

  public void setRetired(boolean retired)
  {
    this.retired = retired;
  }

  public boolean isRetired()
  {
    return retired;
  }
}
