/*
 * Parses a JSON object whose segments array holds segment templates into a list of
 * CoachProgramSchema.Segment, each with its name, type, segmentID and goals.
 */
package com.jalsalix.networking.schema.coach;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachSegmentTemplateSchema {
    public List<CoachProgramSchema.Segment> segments;

    public static CoachSegmentTemplateSchema parse(JSONObject jsSegmentTemplate) throws JSONException {
        if (jsSegmentTemplate == null) {
            return null;
        }

        CoachSegmentTemplateSchema segmentTemplate = new CoachSegmentTemplateSchema();

        // Without a segments key the list stays null rather than empty. A non-array value, or an
        // element that is not an object, throws JSONException out of parse.
        if (jsSegmentTemplate.has("segments")) {
            JSONArray jsSegments = jsSegmentTemplate.getJSONArray("segments");
            segmentTemplate.segments = new ArrayList<CoachProgramSchema.Segment>(jsSegments.length());

            for (int i = 0; i < jsSegments.length(); ++i) {
                CoachProgramSchema.Segment segment = CoachProgramSchema.Segment.parse(jsSegments.getJSONObject(i));
                if (segment != null) {
                    segmentTemplate.segments.add(segment);
                }
            }
        }

        return segmentTemplate;
    }
}
