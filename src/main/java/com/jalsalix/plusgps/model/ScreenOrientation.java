/*
 * Screen orientations, each with a stored orientation value and a position in a UI list. The three
 * lookups match by value, by UI position or by case-insensitive name. Each lookup falls back to
 * PORTRAIT when nothing matches.
 */
package com.jalsalix.plusgps.model;

import java.util.Locale;

public enum ScreenOrientation 
{
  PORTRAIT(1, 0), 
  ARMBAND_RIGHT(0, 1), 
  ARMBAND_LEFT(8, 2);
	
	public static ScreenOrientation fromValue(int value)
	{
	  ScreenOrientation result = PORTRAIT;
	  
	  for (ScreenOrientation type : ScreenOrientation.values()) {
      if (type.value == value)
      {
        result = type;
        break;
      }
    }

		return result;
	}
	
	public static ScreenOrientation fromUiPosition(int uiPosition)
	{
    ScreenOrientation result = PORTRAIT;
    
    for (ScreenOrientation type : ScreenOrientation.values()) {
      if (type.uiPosition == uiPosition)
      {
        result = type;
        break;
      }
    }

    return result;
	}
	
	/**
	 * Lower-casing both sides with Locale.US keeps the match independent of the device locale. A
	 * null name throws NullPointerException.
	 */
	public static ScreenOrientation fromName(String name)
	{
    ScreenOrientation result = PORTRAIT;
    
    for (ScreenOrientation type : ScreenOrientation.values()) {
      if (type.name().toLowerCase(Locale.US).equals(name.toLowerCase(Locale.US)))
      {
        result = type;
        break;
      }
    }

    return result;
	}

  private int value;
	public int uiPosition;
	
	ScreenOrientation(int value, int uiPosition)
	{
	  this.value = value;
		this.uiPosition = uiPosition;
	}
	
	public int value()
	{
		return value;
	}
}
