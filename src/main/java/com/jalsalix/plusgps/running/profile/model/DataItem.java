/*
 * Marker type with no methods, shared by the items that ProfileScreenData stores in its lists.
 */
package com.jalsalix.plusgps.running.profile.model;

public interface DataItem {

}
