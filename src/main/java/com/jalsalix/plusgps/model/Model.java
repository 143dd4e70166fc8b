/*
 * Hooks a model implements to prepare its fields before storage and after loading.
 */
package com.jalsalix.plusgps.model;

public interface Model
{
	public void populateForStorage();

	public void populateForLoad();
}
