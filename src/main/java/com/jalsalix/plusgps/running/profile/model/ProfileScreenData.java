/*
 * Collects what a profile screen shows into one mutable object filled through setters. Totals,
 * counts, privacy, gender and the latest activity sit in plain fields. Lists of DataItem are
 * grouped by DataType in a map, and each type's list is created on the first add for that type.
 * Two presence checks exist because totalDistance is boxed and may be unset, and duration counts
 * only when positive.
 */
package com.jalsalix.plusgps.running.profile.model;

import com.jalsalix.oneplussdk.user.PrivacyLevel;
import com.jalsalix.plusgps.model.Gender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileScreenData {

   private long totalNikeFuel;
   
   private long fuelGoal;
   /**
    * Boxed so an unset total can be told apart from zero; it stays null until setTotalDistance is
    * called.
    */
   private Double totalDistance;
   private LatestActivityDataItem latestActivity;
   
   private long duration;
   private String avatar;
   private String email; 
   private int friendsCount;
   private int trophiesCount;
   private int runs;
   
  
   /**
    * A type has an entry here only after addDataItem has been called for it, so contains reports
    * false until then.
    */
   private HashMap<DataType, ArrayList<DataItem>> dataItemMap = new HashMap<DataType, ArrayList<DataItem>>();
   private PrivacyLevel privacyLevel;
   private Gender gender;
   
   public long getTotalNikeFuel() {
	return totalNikeFuel;
}
public void setTotalNikeFuel(long nfRaw) {
	this.totalNikeFuel = nfRaw;
}
public long getFuelGoal() {
	return fuelGoal;
}
public void setFuelGoal(long fuelGoal) {
	this.fuelGoal = fuelGoal;
}

/**
 * Unboxes the stored Double, so if no total has been set this throws NullPointerException; check
 * hasTotalDistance first.
 */
public double getTotalDistance() {
	return totalDistance;
}
public void setTotalDistance(double d) {
	this.totalDistance = d;
}
public LatestActivityDataItem getLatestActivity() {
	return latestActivity;
}
public void setLatestActivity(LatestActivityDataItem latestActivity) {
	this.latestActivity = latestActivity;
}
   
   public PrivacyLevel getPrivacyLevel() {
	   return privacyLevel;
   }
   
   public void setPrivacyLevel(PrivacyLevel pl){
	   this.privacyLevel = pl;
   }

   public Gender getGender() {
	   return this.gender;
   }
   
   public void setGender(Gender gender){
	   this.gender = gender;
   }
   
   public boolean contains(DataType dataType) {
	   return dataItemMap.containsKey(dataType);
   }
   
   /**
    * Creates and registers the list on the first item of a type, then appends. Duplicates and null
    * items are added as given, in insertion order.
    */
   public void addDataItem(DataType dataType, DataItem dataItem) {
	   
	   ArrayList<DataItem> list = dataItemMap.get(dataType);
	   
	   if (list == null) {
		   
		   list = new ArrayList<DataItem>();
		   dataItemMap.put(dataType, list);
	   }
	   
	   list.add(dataItem);
   }
   
   /**
    * Returns the map's own list rather than a copy, so changes made by the caller show up here; a
    * type never added gives null.
    */
   public List<DataItem> getDataItemList(DataType dataType) {
	   return this.dataItemMap.get(dataType);
   }
      
   public long getDuration() {
	   return duration;
   }
   
   public void setDuration(long duration) {
	   this.duration = duration;
   }
   
   public boolean hasTotalDistance() {
	   return totalDistance != null;
   }
   
   public boolean hasDuration() {
	   // Zero, the default, and negative values both count as no duration.
	   return duration > 0;   
   }
   
   public String getAvatar() {
	   return this.avatar;
   }
   
   /**
    * Rewrites every "LRG" in the avatar string to "200", e.g. "pic_LRG.jpg" becomes "pic_200.jpg";
    * null clears the avatar.
    */
   public void setAvatar(String avatar) {
	   
	   if (avatar != null) {
		   this.avatar = avatar.replace("LRG", "200");
	   }
	   else {
		   this.avatar = null;
	   }
   }
   
   public String getEmail() {
	   return this.email;
   }
   
   public void setEmail(String email) {
	   this.email = email;
   }
   
   public void setFriendsCount(int friendsCount) {
	   this.friendsCount = friendsCount;	   
   }
   
   public int getFriendsCount() {
	   return friendsCount;
   }
   
   public int getTrophiesCount() {
	   return trophiesCount;
   }  
   
   public void setTrophiesCount(int trophiesCount) {
	   this.trophiesCount = trophiesCount;
   }
   
   public void setNumberRuns(int runs) {
	   this.runs = runs;
   }
   
   public int getNumberRuns() {
	   return runs;
   }

}
