/*
 * Adds the program to upload to the shared NetworkRequestConfig settings (host, locale, app id,
 * access token, timeout and retries) that CoachBackupRequest reads when it builds its POST.
 */
package com.jalsalix.networking.request.config;

import com.jalsalix.networking.schema.coach.CoachServerProgramSchema;

public class CoachBackupConfig extends NetworkRequestConfig {
    private CoachServerProgramSchema coachProgramSchema;

    public CoachBackupConfig(CoachServerProgramSchema coachProgramSchema){
        this.coachProgramSchema = coachProgramSchema;
    }

    public void setCoachProgramSchema(CoachServerProgramSchema coachProgramSchema) {
        this.coachProgramSchema = coachProgramSchema;
    }

    public CoachServerProgramSchema getCoachProgramSchema(){
        return this.coachProgramSchema;
    }
}
