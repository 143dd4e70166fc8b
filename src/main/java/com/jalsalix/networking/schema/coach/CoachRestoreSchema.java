/*
 * Parses the restore reply: a JSON object whose programList array holds wrapped programs, each
 * turned into a CoachServerProgramSchema.
 */
package com.jalsalix.networking.schema.coach;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachRestoreSchema {
    public List<CoachServerProgramSchema> programList;

    public static CoachRestoreSchema parse(JSONObject jsRestore) throws JSONException {
        if (jsRestore == null) {
            return null;
        }

        CoachRestoreSchema restore = new CoachRestoreSchema();

        // Without programList the list stays null, not empty, and CoachRestoreRequest passes that
        // null on. A non-array value or an element that is not an object throws JSONException.
        if (jsRestore.has("programList")) {
            JSONArray jsProgramList = jsRestore.getJSONArray("programList");
            restore.programList = new ArrayList<CoachServerProgramSchema>(jsProgramList.length());

            for (int i = 0; i < jsProgramList.length(); ++i) {
                CoachServerProgramSchema program = CoachServerProgramSchema.parse(jsProgramList.getJSONObject(i));
                if (program != null) {
                    restore.programList.add(program);
                }
            }
        }

        return restore;
    }
}
