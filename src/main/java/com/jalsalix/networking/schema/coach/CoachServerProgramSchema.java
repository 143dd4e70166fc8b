/*
 * Wraps a CoachProgramSchema under a program key, the shape used in the restore program list and
 * the backup body. parse and toJson delegate to CoachProgramSchema's own methods. The deprecated
 * toOrderedJson writes the program by hand through OrderedJsonWriter, so the backup body has a
 * fixed field order and carries only part of the program's data.
 */
package com.jalsalix.networking.schema.coach;

import org.json.JSONException;
import org.json.JSONObject;

public class CoachServerProgramSchema {
    public CoachProgramSchema program;

    public static CoachServerProgramSchema parse(JSONObject jsProgram) throws JSONException {
        if (jsProgram == null) {
            return null;
        }

        CoachServerProgramSchema schema = new CoachServerProgramSchema();

        // Without a program key the wrapper is still returned with a null program; a program value
        // that is not an object throws JSONException.
        if (jsProgram.has("program")) {
            schema.program = CoachProgramSchema.parse(jsProgram.getJSONObject("program"));
        }

        return schema;
    }

    public static JSONObject toJson(CoachServerProgramSchema schema) throws JSONException {
        if (schema == null) {
            return null;
        }

        JSONObject obj = new JSONObject();

        // A null program makes CoachProgramSchema.toJson return null, and org.json's put then
        // leaves the program key out.
        obj.put("program", CoachProgramSchema.toJson(schema.program));

        return obj;
    }

    /**
     * Returns null for a null program. Otherwise the output is an object with one program member
     * holding programID, programUserName, templateID, startDate, endDate, status, isRace, the
     * optional phases and programId, in that order. createDate, category, name, details, each
     * phase's name, details and rundown, and each workout's name, details and segmentIDs are not
     * written.
     */
    @Deprecated
    public static String toOrderedJson(CoachProgramSchema program) {
        if(program == null){
            return null;
        }

        StringBuilder writer = new StringBuilder();
        OrderedJsonWriter helper = new OrderedJsonWriter(writer);

        helper.beginObject();
        {
            helper.beginObject("program");
            {
                // Each of these fields is followed by a comma, because programId is always written
                // last and so every earlier member needs a separator.
                helper.writeStringField("programID", program.getProgramID()).append(',');
                helper.writeStringField("programUserName", program.programUserName).append(',');
                helper.writeStringField("templateID", program.templateID).append(',');
                helper.writeStringField("startDate", program.startDate).append(',');
                helper.writeStringField("endDate", program.endDate).append(',');
                helper.writeStringField("status", program.status).append(',');
                helper.writeBooleanField("isRace", program.isRace).append(',');

                // When phases is null, the phases key and its trailing comma are skipped together,
                // leaving the comma after isRace to precede programId.
                if(program.phases != null){
                    helper.beginArray("phases");
                    {
                        // Tracks whether any phase has been written yet, so a comma goes before
                        // every phase but the first; null phases are skipped without changing it.
                        boolean firstWorkout = true;
                        for (CoachProgramSchema.Phase phase : program.phases) {
                            if (phase != null) {
                                if(!firstWorkout)
                                    writer.append(',');
                                helper.beginObject();
                                {
                                    helper.writeIntField("index", phase.index).append(',');
                                    helper.beginArray("workouts");
                                    {
                                        boolean firstSegment = true;
                                        // phase.workouts must be non-null here; null workouts are
                                        // skipped under the same comma scheme as the phases.
                                        for (CoachProgramSchema.Workout workout : phase.workouts) {
                                            if (workout != null) {
                                                if(!firstSegment)
                                                    writer.append(',');
                                                helper.beginObject();
                                                {
                                                    helper.writeStringField("status", workout.status).append(',');
                                                    helper.beginArray("segments");
                                                    {
                                                        boolean first = true;
                                                        // workout.segments must be non-null; null strings
                                                        // are skipped and the rest are written as quoted
                                                        // JSON strings.
                                                        for (String segment : workout.segments) {
                                                            if (segment != null) {
                                                                if (!first)
                                                                    writer.append(',');
                                                                helper.writeString(segment);
                                                                first = false;
                                                            }
                                                        }
                                                    } helper.endArray().append(',');
                                                    helper.writeIntField("index", workout.index).append(',');
                                                    // day is the workout object's last member, so no
                                                    // comma follows it.
                                                    helper.writeIntField("day", workout.day);
                                                }
                                                helper.endObject();
                                                firstSegment = false;
                                            }
                                        }
                                    } helper.endArray();
                                }
                                helper.endObject();
                                firstWorkout = false;
                            }
                        }
                    }
                    // The comma after the phases array separates it from programId.
                    helper.endArray().append(',');
                }

                helper.writeStringField("programId", program.getProgramID());
            }
            helper.endObject();
        }
        helper.endObject();

        return writer.toString();
    }
}
