/*
 * Checks how CoachServerProgramSchema and CoachProgramSchema read program JSON and write it back,
 * both in the toJson form and in the fixed-order toOrderedJson form. The first test runs parse,
 * then toJson, then parse again, and also parses the ordered form back. The second test parses a
 * sparse object and checks that the ordered form stays valid JSON. assertProgram holds the fields
 * every form must keep, so each round trip is compared with the same values.
 */
package com.jalsalix.networking.schema.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoachProgramSchemaTest {

    private static final String PROGRAM = "{\"program\":{\"programID\":\"p1\",\"programUserName\":\"Ten K01022015-31032015\","
            + "\"templateID\":\"t10k\",\"startDate\":\"2015-02-01\",\"status\":\"ACTIVE\",\"isRace\":true,\"name\":\"Ten K\","
            + "\"phases\":[{\"index\":0,\"name\":\"Base\",\"workouts\":[{\"index\":1,\"day\":2,\"status\":\"DONE\","
            + "\"segments\":[\"run 3k\",\"walk\"],\"segmentIDs\":[\"s1\",\"s2\"]}]}]}}";

    /**
     * The workout is looked up with getWorkoutByIndex(1) although it sits at list position 0, so
     * the lookup must match the workout's index field, not its position.
     */
    private static void assertProgram(CoachProgramSchema program) {
        assertEquals("p1", program.getProgramID());
        assertEquals("t10k", program.templateID);
        assertEquals("ACTIVE", program.status);
        assertTrue(program.isRace);
        CoachProgramSchema.Workout workout = program.getPhaseByIndex(0).getWorkoutByIndex(1);
        assertEquals(2, workout.day);
        assertEquals("DONE", workout.status);
        assertEquals(Arrays.asList("run 3k", "walk"), workout.segments);
    }

    @Test
    public void programSurvivesParseToJsonAndTheOrderedBackupForm() throws Exception {
        CoachServerProgramSchema parsed = CoachServerProgramSchema.parse(new JSONObject(PROGRAM));
        assertProgram(parsed.program);
        assertEquals("Ten K", parsed.program.nameFromMSPName());
        assertEquals(Arrays.asList("s1", "s2"), parsed.program.phases.get(0).workouts.get(0).segmentIDs);

        CoachServerProgramSchema again = CoachServerProgramSchema.parse(CoachServerProgramSchema.toJson(parsed));
        assertProgram(again.program);
        assertEquals("Base", again.program.phases.get(0).name);
        // endDate is absent from the input, and the toJson and parse round trip keeps it null
        // rather than filling in a value.
        assertNull(again.program.endDate);

        // The backup body: fixed field order, a subset of the fields, still valid JSON.
        String ordered = CoachServerProgramSchema.toOrderedJson(parsed.program);
        // Only the prefix is compared, which fixes programID then programUserName as the first two
        // keys; the first argument prints the whole string if the check fails.
        assertTrue(ordered, ordered.startsWith("{\"program\":{\"programID\":\"p1\",\"programUserName\":"));
        CoachServerProgramSchema backedUp = CoachServerProgramSchema.parse(new JSONObject(ordered));
        assertProgram(backedUp.program);
        // name is not among the fields the ordered form writes, so it parses back as null, while
        // every field assertProgram checks survives.
        assertNull(backedUp.program.name);
    }

    @Test
    public void lowerCaseIdAndMissingListsParse() throws Exception {
        // The id key is lower-case programId, and the object has no phases and no isRace.
        CoachProgramSchema program = CoachProgramSchema.parse(new JSONObject("{\"programId\":\"p2\"}"));
        assertEquals("p2", program.getProgramID());
        assertNull(program.phases);
        // A missing isRace reads as false, and missing phases stay null rather than becoming an
        // empty list.
        assertFalse(program.isRace);
        // Without phases the ordered form leaves the key out and stays valid.
        JSONObject ordered = new JSONObject(CoachServerProgramSchema.toOrderedJson(program)).getJSONObject("program");
        assertFalse(ordered.has("phases"));
        // Here the ordered form writes the id under programId, while the first test's output
        // begins with programID, so the key spelling follows the input in both cases.
        assertEquals("p2", ordered.getString("programId"));
    }
}
