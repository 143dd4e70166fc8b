/*
 * Holds a parsed snapshot as immutable public fields built through the nested Builder because the
 * constructor is private. Five collections (activityTypes, trophies, userDevices, userInfo and
 * userTotals) are filled with one add call per element. Four single nested objects and
 * totalTrophyCount are set directly, and build() then assembles the result. Nested objects that
 * are never set stay null, and the lists start empty.
 */
package com.jalsalix.shared.net.core.snapshot.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot data response
 */
public class SnapshotResponse {

    /**
     * The final modifier fixes only the references. The five lists are the Builder's mutable
     * ArrayLists, so their contents can change after construction.
     */
    public final List<String> activityTypes;
    public final FriendList friendsList;
    public final FuelMilestoneMarkers fuelMilestoneMarkers;
    public final LatestEvent latestEvent;
    public final AppSpecificObject requestingAppSpecificObjects;
    public final int totalTrophyCount;
    public final List<Trophy> trophies;
    public final List<Device> userDevices;
    public final List<UserInfo> userInfo;
    public final List<UserTotal> userTotals;

    /**
     * Called only from Builder.build(), which must keep this argument order. activityTypes lacks
     * the final modifier that the other parameters have, but that has no effect outside the
     * constructor.
     */
    private SnapshotResponse(List<String> activityTypes,
                             final FriendList friendsList,
                             final FuelMilestoneMarkers fuelMilestoneMarkers,
                             final LatestEvent latestEvent,
                             final AppSpecificObject requestingAppSpecificObjects,
                             final int totalTrophyCount,
                             final List<Trophy> trophies,
                             final List<Device> userDevices,
                             final List<UserInfo> userInfo,
                             final List<UserTotal> userTotals) {
        this.activityTypes = activityTypes;
        this.friendsList = friendsList;
        this.fuelMilestoneMarkers = fuelMilestoneMarkers;
        this.latestEvent = latestEvent;
        this.requestingAppSpecificObjects = requestingAppSpecificObjects;
        this.totalTrophyCount = totalTrophyCount;
        this.trophies = trophies;
        this.userDevices = userDevices;
        this.userInfo = userInfo;
        this.userTotals = userTotals;
    }

    /**
     * Defaults: the five lists are empty ArrayLists, friendsList, fuelMilestoneMarkers,
     * latestEvent and requestingAppSpecificObjects are null, and totalTrophyCount is 0.
     */
    public static class Builder {
        private List<String> activityTypes = new ArrayList<>();
        private FriendList friendsList;
        private FuelMilestoneMarkers fuelMilestoneMarkers;
        private LatestEvent latestEvent;
        private AppSpecificObject requestingAppSpecificObjects;
        private int totalTrophyCount;
        private List<Trophy> trophies = new ArrayList<>();
        private List<Device> userDevices = new ArrayList<>();
        private List<UserInfo> userInfo = new ArrayList<>();
        private List<UserTotal> userTotals = new ArrayList<>();

        public Builder addActivityType(final String activityType) {
            this.activityTypes.add(activityType);
            return this;
        }

        public Builder setFriendsList(final FriendList friendsList) {
            this.friendsList = friendsList;
            return this;
        }

        public Builder setFuelMilestoneMarkers(final FuelMilestoneMarkers fuelMilestoneMarkers) {
            this.fuelMilestoneMarkers = fuelMilestoneMarkers;
            return this;
        }

        public Builder setLatestEvent(final LatestEvent latestEvent) {
            this.latestEvent = latestEvent;
            return this;
        }

        /**
         * The parameter name appSpecificObjects differs from the field, but a single
         * AppSpecificObject is stored, and it replaces any earlier one.
         */
        public Builder setRequestingAppSpecificObjects(final AppSpecificObject appSpecificObjects) {
            this.requestingAppSpecificObjects = appSpecificObjects;
            return this;
        }

        /**
         * Nothing ties this count to the trophies list. For example, setTotalTrophyCount(5) with
         * two addTrophy calls builds an object whose count is 5 and whose trophies list has size
         * 2.
         */
        public Builder setTotalTrophyCount(final int totalTrophyCount) {
            this.totalTrophyCount = totalTrophyCount;
            return this;
        }

        public Builder addTrophy(final Trophy trophy) {
            this.trophies.add(trophy);
            return this;
        }

        public Builder addUserDevice(final Device userDevice) {
            this.userDevices.add(userDevice);
            return this;
        }

        /**
         * Appends one UserInfo to the userInfo list, keeping call order and duplicates.
         */
        public Builder addUserInfo(final UserInfo userInfo) {
            this.userInfo.add(userInfo);
            return this;
        }

        public Builder addUserTotal(final UserTotal userTotal) {
            this.userTotals.add(userTotal);
            return this;
        }

        /**
         * The built object shares the Builder's list instances. Later add calls on the same
         * Builder also show up in snapshots already built from it.
         */
        public SnapshotResponse build() {
            return new SnapshotResponse(activityTypes,
                                        friendsList,
                                        fuelMilestoneMarkers,
                                        latestEvent,
                                        requestingAppSpecificObjects,
                                        totalTrophyCount,
                                        trophies,
                                        userDevices,
                                        userInfo,
                                        userTotals);
        }

    }
}
