/*
 * Contract for fragments that report a name through getFragmentName.
 */
package com.jalsalix.plusgps.activity.generic;

public interface NikePlusFragment {
	public String getFragmentName();
}
