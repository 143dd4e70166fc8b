/*
 * Flattens a UserProfile into a Parcel and restores it in the same order: the id, then the user,
 * goal, alert and alarm groups, twenty-three values in all. The nested objects are never written
 * as objects, only their fields, so the receiving instance must already hold non-null user, goal,
 * alert and alarm objects for readFromParcel to fill.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UserProfile;

public final class RemoteableUserConfigRecord extends UserProfile implements Parcelable {
    public static final Parcelable.Creator<RemoteableUserConfigRecord> CREATOR;

    static {
        CREATOR = new RemoteableUserConfigRecordCreator();
    }

    public RemoteableUserConfigRecord() {
    }

    public RemoteableUserConfigRecord(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Assigns into the existing nested objects. If any of them is null, this throws
     * NullPointerException partway through and leaves the earlier fields set.
     */
    void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.user.weightKg = in.readDouble();
        this.user.gender = in.readInt();
        this.user.heightM = in.readDouble();
        this.user.age = in.readInt();
        this.user.strideM = in.readDouble();
        this.user.activityLevel = in.readInt();
        // isMetric is a single byte, unlike the boolean arrays in the other records, and any
        // nonzero byte reads as true.
        this.user.isMetric = in.readByte() != 0;
        this.goal.stepGoal = in.readInt();
        this.goal.distanceGoal = in.readInt();
        this.goal.calorieGoal = in.readInt();
        this.goal.activeTimeGoal = in.readInt();
        this.goal.ascentGoal = in.readInt();
        this.goal.descentGoal = in.readInt();
        this.alert.alertType = in.readInt();
        this.alert.alertHour = in.readInt();
        this.alert.alertMinute = in.readInt();
        this.alert.alertDuration = in.readInt();
        this.alert.alertRepeat = in.readInt();
        this.alert.alertSound = in.readInt();
        this.alarm.alarmHour = in.readInt();
        this.alarm.alarmMinute = in.readInt();
        this.alarm.alarmDays = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(this.id);
        out.writeDouble(this.user.weightKg);
        out.writeInt(this.user.gender);
        out.writeDouble(this.user.heightM);
        out.writeInt(this.user.age);
        out.writeDouble(this.user.strideM);
        out.writeInt(this.user.activityLevel);
        // Writes 1 for metric and 0 otherwise, which matches the nonzero test in readFromParcel.
        out.writeByte((byte) (this.user.isMetric ? 1 : 0));
        out.writeInt(this.goal.stepGoal);
        out.writeInt(this.goal.distanceGoal);
        out.writeInt(this.goal.calorieGoal);
        out.writeInt(this.goal.activeTimeGoal);
        out.writeInt(this.goal.ascentGoal);
        out.writeInt(this.goal.descentGoal);
        // Six alert values come next, then three alarm values. A field added to any group has to
        // be inserted at the same position on both the write and read sides.
        out.writeInt(this.alert.alertType);
        out.writeInt(this.alert.alertHour);
        out.writeInt(this.alert.alertMinute);
        out.writeInt(this.alert.alertDuration);
        out.writeInt(this.alert.alertRepeat);
        out.writeInt(this.alert.alertSound);
        out.writeInt(this.alarm.alarmHour);
        out.writeInt(this.alarm.alarmMinute);
        out.writeInt(this.alarm.alarmDays);
    }
}
