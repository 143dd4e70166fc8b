/*
 * Builds an outbound payload describing a team. The builder collects name, members, team id and
 * score, and the private constructor keeps them for the getters and stores each one under its key
 * through the inherited setValueWithKey. Values are only set and never checked, so a null name,
 * team id or score is passed on as it is.
 */
package com.jalsalix.oneplussdk.challenge;

import com.jalsalix.oneplussdk.DomainBuilder;
import com.jalsalix.oneplussdk.OutBoundInfo;

import java.util.Arrays;

public class ChallengeTeamInfo extends OutBoundInfo {

    private String name;
    private String[] members;
    private String teamId;
    private Integer score;

    private static String JSON_NAME = "name";
    private static String JSON_MEMBERS = "members";
    private static String JSON_TEAM_ID = "teamId";
    private static String JSON_SCORE = "score";

    private ChallengeTeamInfo(ChallengeTeamInfoBuilder builder) {
        this.name = builder.name;
        this.members = builder.members;
        this.score = builder.score;
        this.teamId = builder.teamId;

        setValueWithKey(JSON_NAME, name);

        // Members are stored as a list view of the array, so later changes to the array show
        // through the list. They are skipped entirely when absent, unlike the other keys, which
        // are set even when null.
        if(members != null) {
            setValueWithKey(JSON_MEMBERS, Arrays.asList(members));
        }
        setValueWithKey(JSON_TEAM_ID, teamId);
        setValueWithKey(JSON_SCORE, score);
    }

    public String getName() {
        return name;
    }

    public String[] getMembers() {
        return members;
    }

    public String getTeamId() {
        return teamId;
    }

    public Integer getScore() {
        return score;
    }

    public static class ChallengeTeamInfoBuilder implements DomainBuilder<ChallengeTeamInfo> {

        private String name;
        private String[] members;
        private String teamId;
        private Integer score;

        public ChallengeTeamInfoBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public ChallengeTeamInfoBuilder withMembers(String[] members) {
            this.members = members;
            return this;
        }

        public ChallengeTeamInfoBuilder withScore(Integer score) {
            this.score = score;
            return this;
        }

        public ChallengeTeamInfoBuilder withTeamId(String teamId) {
            this.teamId = teamId;
            return this;
        }

        @Override
        public ChallengeTeamInfo build() {
            // Each call makes a new instance from the builder's current values, so the builder can
            // be reused. The members array is shared between builder and result, not copied.
            return new ChallengeTeamInfo(this);
        }
    }
}
