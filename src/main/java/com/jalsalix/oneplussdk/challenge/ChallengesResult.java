/*
 * Carries a player's challenge totals (count, wins, losses, win streak) together with the
 * individual ChallengeResult entries, and moves them across Android parcels. writeToParcel writes
 * a version, the four totals as one int array, the entry count and then each entry. The nested
 * creator reads them back in the same order and hands them to the five-argument constructor.
 * getChallenges exposes the entries through the Results interface.
 */
package com.jalsalix.oneplussdk.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.util.LinkedList;
import java.util.List;

public class ChallengesResult implements Parcelable {

    private static final int PARCEL_VERSION = 1;
    private Integer count;
    private Integer losses;
    private Integer wins;
    private Integer winstreak;
    /**
     * Package-visible and starts empty, so the four-argument constructor yields a result with no
     * entries. The five-argument constructor replaces it with the caller's list without copying.
     */
    List<ChallengeResult> challenges = new LinkedList<ChallengeResult>();

    /**
     * Leaves the four totals null and the entry list empty.
     */
    protected ChallengesResult() {

    }

    public ChallengesResult(int count, int wins, int losses, int winstreak) {
        this.count = count;
        this.wins = wins;
        this.losses = losses;
        this.winstreak = winstreak;
    }

    public ChallengesResult(int count, int wins, int losses, int winstreak, List<ChallengeResult> challenges) {
        this.count = count;
        this.wins = wins;
        this.losses = losses;
        this.winstreak = winstreak;
        this.challenges = challenges;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PARCEL_VERSION);
        // The order count, wins, losses, winstreak matches the constructor's parameter order,
        // which the reader relies on: an array {5, 3, 2, 1} comes back as count 5, wins 3, losses
        // 2, winstreak 1. Each Integer is unboxed here.
        dest.writeIntArray(new int[] {count, wins, losses, winstreak});
        // The size tells the reader how many entries follow, since each entry is written singly
        // rather than as a list.
        dest.writeInt(challenges.size());
        for (ChallengeResult challenge : challenges) {
            dest.writeParcelable(challenge, flags);
        }
    }

    public Integer getCount() {
        return count;
    }

    public Integer getLosses() {
        return losses;
    }

    public Integer getWins() {
        return wins;
    }

    public Integer getWinstreak() {
        return winstreak;
    }

    public Results<ChallengeResult> getChallenges() {
        return new Results<ChallengeResult>() {

            @Override
            public List<ChallengeResult> loadMore() {
                return challenges;
            }
        };
    }

    public static final Creator<ChallengesResult> CREATOR = new ChallengesResultCreator();

    private static final class ChallengesResultCreator implements Parcelable.Creator<ChallengesResult> {

        @Override
        public ChallengesResult createFromParcel(Parcel source) {
            final int version = source.readInt();
            if (version == PARCEL_VERSION) {
                // readIntArray fills an existing array and needs its length to match the written
                // one, which is always four.
                final int[] data = new int[4];
                source.readIntArray(data);
                int size = source.readInt();
                List<ChallengeResult> challenges = new LinkedList<ChallengeResult>();
                for (int i = 0; i < size; i++) {
                    challenges.add(ParcelUtils.readParcelable(source, ChallengeResult.class));
                }
                return new ChallengesResult(data[0], data[1], data[2], data[3], challenges);
            } else {
                throw new IllegalArgumentException(
                        "Cannot unparcel ChallengesResult version " + version
                );
            }
        }

        @Override
        public ChallengesResult[] newArray(int size) {
            return new ChallengesResult[size];
        }

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChallengesResult [count=");
        builder.append(count);
        builder.append(", wins=");
        builder.append(wins);
        builder.append(", losses=");
        builder.append(losses);
        builder.append(", winstreak=");
        builder.append(winstreak);
        builder.append(", challenges=");
        builder.append(challenges);
        builder.append("]");
        return builder.toString();
    }
}
