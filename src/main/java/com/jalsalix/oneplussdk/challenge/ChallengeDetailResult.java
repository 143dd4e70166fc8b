/*
 * Extends a challenge result with the challenge's teams, members and syncs, and makes the whole
 * object Parcelable. writeToParcel writes the parent's fields first and then appends the three
 * lists as typed lists. The creator reads them back in the same order: parent, teams, members,
 * syncs. It then rebuilds the object through ChallengeDetailResultBuilder, copying the parent
 * fields with withChallengeResult. payloadResultWrapper adapts a plain list into a Results whose
 * loadMore returns that same list.
 */
package com.jalsalix.oneplussdk.challenge;

import android.os.Parcel;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.ValueHolderResults;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Domain class for Challenge Result.
 * This class extends {@link ChallengeResult}.
 */
public class ChallengeDetailResult extends ChallengeResult {

  /**
   * Android finds a Parcelable's public static CREATOR by name. Its createFromParcel must read
   * values in exactly the order writeToParcel writes them.
   */
  public static final ChallengeDetailResultCreator CREATOR = new ChallengeDetailResultCreator();

  /**
   * These three are null when the matching builder method was never called, and the getters then
   * return null.
   */
  private List<ChallengeTeam> cachedTeams;

  private List<ChallengeMember> cachedMembers;

  private List<ChallengeSync> cachedSyncs;

  private static final class ChallengeDetailResultCreator extends ChallengeResultCreator {
    @Override
    public ChallengeDetailResult createFromParcel(Parcel in) {

      // Must come before the list reads because writeToParcel writes the parent's fields first;
      // reading the lists earlier would misalign every later value.
      ChallengeResult challengeResult = super.createFromParcel(in);

      List<ChallengeTeam> team = new ArrayList<>();
      in.readTypedList(team, ChallengeTeam.CREATOR);

      List<ChallengeMember> member = new ArrayList<>();
      in.readTypedList(member, ChallengeMember.CREATOR);

      List<ChallengeSync> sync = new ArrayList<>();
      in.readTypedList(sync, ChallengeSync.CREATOR);

      // withChallengeResult copies only the challenge fields listed in its body, so the lists set
      // just before it on the same builder are kept.
      return new ChallengeDetailResultBuilder()
          .withMembers(member)
          .withTeams(team)
          .withSyncs(sync)
          .withChallengeResult(challengeResult)
          .build();
    }

    @Override
    public ChallengeDetailResult[] newArray(int size) {
      return new ChallengeDetailResult[size];
    }
  }


  protected ChallengeDetailResult(ChallengeDetailResultBuilder builder) {
    super(builder);

    this.cachedTeams = builder.teams;
    this.cachedMembers = builder.members;
    this.cachedSyncs = builder.syncs;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    super.writeToParcel(dest, flags);
    // createFromParcel reads each list into a fresh ArrayList, so a null list written here comes
    // back as an empty list rather than null.
    dest.writeTypedList(cachedTeams);
    dest.writeTypedList(cachedMembers);
    dest.writeTypedList(cachedSyncs);
  }

  /**
   * Rejects a null payload with NullPointerException. The returned Results answers loadMore with
   * the original payload list instead of fetching anything more.
   */
  protected static <T> Results<T> payloadResultWrapper(final List<T> payload) {

    Validate.notNull(payload, "Wrapped Payload cannot be null!");

    return new ValueHolderResults<T>(payload) {

      @Override public List<T> loadMore() {
        return payload;
      }
    };
  }

  /**
   * Retrieves a list of members for a particular challenge.
   * @return a list of members for particular challenge.
   */
  public List<ChallengeMember> getMembers() {
    return this.cachedMembers;
  }

  /**
   * Retrieves a list of {@link ChallengeTeam} for a particular challenge.
   * @return a list of {@link ChallengeTeam} for a particular challenge.
   */
  public List<ChallengeTeam> getTeams() {
    return this.cachedTeams;
  }

  /**
   * Get the list of sync(s) for a particular challenge.
   * @return a list of {@link ChallengeSync} for a particular challenge.
   */
  public List<ChallengeSync> getSyncs() {
    return this.cachedSyncs;
  }

  @Override
  public String toString() {

    StringBuilder builder = new StringBuilder();
    builder.append("ChallengeDetailResult [")
        .append("cachedTeams=")
        .append(this.cachedTeams)
        .append(", cachedMembers=")
        .append(this.cachedMembers)
        .append(", cachedSyncs=")
        .append(this.cachedSyncs)
        .append("]");

    return builder.toString();
  }

  public static class ChallengeDetailResultBuilder extends ChallengeResultBuilder {

    private List<ChallengeTeam> teams;
    private List<ChallengeMember> members;
    private List<ChallengeSync> syncs;

    public ChallengeDetailResultBuilder withTeams(final List<ChallengeTeam> teams){
      this.teams = teams;
      return this;
    }

    public ChallengeDetailResultBuilder withMembers(final List<ChallengeMember> members){
      this.members = members;
      return this;
    }

    public ChallengeDetailResultBuilder withSyncs(final List<ChallengeSync> syncs){
      this.syncs = syncs;
      return this;
    }

    public ChallengeDetailResultBuilder withChallengeResult(final ChallengeResult challengeResult) {
      ChallengeDetailResultBuilder builder = null;
      // A null challengeResult makes Validate.notNull throw NullPointerException with this
      // message, so this branch never reaches the return.
      if (challengeResult == null) {
        Validate.notNull(challengeResult, "Validation Error: Challenge Result CANNOT BE NULL!");
      } else {
        // This cast relies on the parent builder's with-setters returning this same builder
        // instance; any other return type would throw ClassCastException here.
        builder = (ChallengeDetailResultBuilder) withChallengeId(challengeResult.getChallengeId())
            .withType(challengeResult.getType())
            .withCreatorUserId(challengeResult.getCreatorUserId())
            .withName(challengeResult.getName())
            .withDescription(challengeResult.getDescription())
            .withStatus(challengeResult.getStatus())
            .withStartTime(challengeResult.getStartTime())
            .withEndTime(challengeResult.getEndTime())
            .withTargetValue(challengeResult.getTargetValue())
            .withTargetMetric(challengeResult.getTargetMetric())
            .withRank(challengeResult.getRank())
            .withAverageSync(challengeResult.getAverageSync())
            .withBestSync(challengeResult.getBestSync());
      }
      return builder;
    }

    @Override
    public ChallengeDetailResult build() {
      // The constructor copies references from this builder, so the built object shares the list
      // instances given to withTeams, withMembers and withSyncs.
      return new ChallengeDetailResult(this);
    }
  }

}
