/*
 * Persists a goal record through ORMLite and builds one from a JSON object. parse copies each JSON
 * key into the field of the same name, and fills missing keys with null, zero or false. The
 * getters and setters then read or change those fields, and the start and end times are also
 * exposed as Date objects.
 */
package com.jalsalix.plusgps.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

@DatabaseTable
public class Goal extends AbstractModel implements Serializable {
    /**
     * Fixed, so serialized Goal instances stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 8426697590622772588L;

    @DatabaseField
    private String challengeId;
    @DatabaseField
    private String challengeType;
    @DatabaseField
    private String creatorPlusId;
    @DatabaseField
    private String creatorUpmId;
    /**
     * Held as float although parse reads a double, so values are narrowed on the way in.
     */
    @DatabaseField
    private float targetValue;
    @DatabaseField
    private float progress;
    @DatabaseField
    private String name;
    /**
     * Treated as epoch milliseconds, because getStartDate passes it straight to the Date
     * constructor.
     */
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private String participationLevel;
    @DatabaseField
    private String privacyLevel;
    @DatabaseField
    private String status;
    @DatabaseField
    private boolean allowComments;
    @DatabaseField
    private boolean deleted;
    @DatabaseField
    private boolean targetAchieved;
    @DatabaseField
    private boolean recalcInProgress;
    @DatabaseField
    private String tzOffset;
    @DatabaseField
    private String dstOffset;
    /**
     * The nullable columns here match parse, which leaves these strings null when their keys are
     * absent.
     */
    @DatabaseField(canBeNull = true)
    private String trackStatus;
    @DatabaseField(canBeNull = true)
    private float trackAmount;
    @DatabaseField(canBeNull = true)
    private String trend;

    /**
     * Returns null when jsonGoal is null. Otherwise every field is assigned, so a JSON object with
     * no keys yields a goal with null strings, zero numbers and false flags.
     */
    public static Goal parse(JSONObject jsonGoal) {
        Goal goal = null;
        if (jsonGoal != null) {
            goal = new Goal();
            goal.challengeId = jsonGoal.optString("challengeId", null);
            goal.challengeType = jsonGoal.optString("challengeType", null);
            goal.creatorPlusId = jsonGoal.optString("creatorPlusId", null);
            goal.creatorUpmId = jsonGoal.optString("creatorUpmId", null);
            // optDouble returns 0 for a missing or non-numeric key, and the cast to float can drop
            // precision, e.g. 10000.123456 becomes roughly 10000.123.
            goal.targetValue = (float) jsonGoal.optDouble("targetValue", 0);
            goal.progress = (float) jsonGoal.optDouble("progress", 0);
            goal.name = jsonGoal.optString("name", null);
            // optLong with no default falls back to 0, and that value then turns into the epoch
            // itself in getStartDate.
            goal.startTime = jsonGoal.optLong("startTime");
            goal.endTime = jsonGoal.optLong("endTime");
            goal.participationLevel = jsonGoal.optString("participationLevel", null);
            goal.privacyLevel = jsonGoal.optString("privacyLevel", null);
            goal.status = jsonGoal.optString("status", null);
            // optBoolean falls back to false, and org.json also accepts the strings "true" and
            // "false" for these keys.
            goal.allowComments = jsonGoal.optBoolean("allowComments");
            goal.deleted = jsonGoal.optBoolean("deleted");
            goal.targetAchieved = jsonGoal.optBoolean("targetAchieved");
            goal.recalcInProgress = jsonGoal.optBoolean("recalcInProgress");
            goal.tzOffset = jsonGoal.optString("tzOffset", null);
            goal.dstOffset = jsonGoal.optString("dstOffset", null);
            goal.trackStatus = jsonGoal.optString("trackStatus", null);
            goal.trackAmount = (float) jsonGoal.optDouble("trackAmount", 0);
            goal.trend = jsonGoal.optString("trend", null);
        }
        return goal;
    }

    /**
     * Callers need a non-null challengeType, since replace is called on it directly.
     */
    public String getChallengeType() {
        // Both underscores and dots become spaces, e.g. "RUN_DISTANCE.week" becomes "RUN DISTANCE
        // week".
        return challengeType.replace("_", " ").replace(".", " ");
    }

    public void setChallengeType(String challengeType) {
        this.challengeType = challengeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public float getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(float targetValue) {
        this.targetValue = targetValue;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrackStatus(String trackStatus) {
        this.trackStatus = trackStatus;
    }

    public void setTrend(String t) {
        trend = t;
    }

    public String getTrackStatus() {
        return trackStatus;
    }

    public String getTrend() {
        return trend;
    }

    /**
     * A new Date is built on each call, so changing the returned object does not change startTime.
     */
    public Date getStartDate() {
        return new Date(startTime);
    }

    public Date getEndDate() {
        return new Date(endTime);
    }

}
