/*
 * Holds a coach training program as a tree of public fields: a program owns phases, each phase
 * owns workouts, and each workout lists segment strings, while Segment and Goal describe segment
 * templates. Each level has a static parse that reads an org.json object and a static toJson that
 * writes one back. parse falls back to null, false or 0 for missing keys and throws JSONException
 * on wrongly typed arrays. Helper methods look up phases and workouts by their stored index, split
 * programUserName into a name and two ddMMyyyy dates, and trim finished workouts from the front of
 * the plan.
 */
package com.jalsalix.networking.schema.coach;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachProgramSchema {

    /**
     * Shared by startFromMSPName and endFromMSPName to parse the two eight-character
     * day-month-year dates at the end of programUserName.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");

    /**
     * Private unlike the other fields; it is reached through accessors in both the ID and Id
     * spellings, and toJson writes it under both key spellings.
     */
    private String programID;
    public String programUserName;
    public String templateID;
    public String startDate;
    public String endDate;
    public String createDate;
    public String status;
    public boolean isRace;
    public List<Phase> phases;
    public int categoryID;
    public int level;
    public int durationDays;
    public String category;
    public String name;
    public String details;
    public int version;

    /**
     * Both spellings set the same field, matching the two JSON key spellings that parse accepts.
     */
    public void setProgramID(String programId) {this.programID = programId;}
    public void setProgramId(String programId) {this.programID = programId;}

    public String getProgramID() {return programID;}
    public String getProgramId() {return programID;}

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryId) {
        this.categoryID = categoryId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDurationDays() {
        return durationDays;
    }

    public void setDurationDays(int duration) {
        this.durationDays = duration;
    }

    /**
     * Returns null only for a null input. Otherwise every field gets a value: absent strings stay
     * null, an absent isRace is false and absent numbers are 0. version is never read here, so it
     * stays 0.
     */
    public static CoachProgramSchema parse(JSONObject jsProgram) throws JSONException {
        if (jsProgram == null) {
            return null;
        }

        CoachProgramSchema program = new CoachProgramSchema();

        // programID wins when both spellings are present; with neither, programID stays null.
        if (jsProgram.has("programID")) {
            program.programID = jsProgram.optString("programID");
        } else if(jsProgram.has("programId")) {
            program.programID = jsProgram.optString("programId");
        }
        program.programUserName = jsProgram.optString("programUserName", null);
        program.templateID = jsProgram.optString("templateID", null);
        program.startDate = jsProgram.optString("startDate", null);
        program.endDate = jsProgram.optString("endDate", null);
        program.createDate = jsProgram.optString("createDate", null);
        program.status = jsProgram.optString("status", null);
        program.isRace = jsProgram.optBoolean("isRace");

        // A phases value that is not an array, or an element that is not an object, throws
        // JSONException. Without the key, phases stays null rather than empty, yet getPhaseByIndex
        // and removeWorkouts require it to be non-null.
        if (jsProgram.has("phases")) {
            JSONArray jsPhases = jsProgram.getJSONArray("phases");
            program.phases = new ArrayList<Phase>(jsPhases.length());

            for (int i = 0; i < jsPhases.length(); ++i) {
                Phase phase = Phase.parse(jsPhases.getJSONObject(i));
                if (phase != null) {
                    program.phases.add(phase);
                }
            }
        }

        program.categoryID = jsProgram.optInt("categoryID");
        program.level = jsProgram.optInt("level");
        program.durationDays = jsProgram.optInt("durationDays");
        program.category = jsProgram.optString("category", null);
        program.name = jsProgram.optString("name", null);
        program.details = jsProgram.optString("details", null);

        return program;
    }

    /**
     * Mirrors parse and returns null for a null program. It writes no categoryID, level,
     * durationDays or version, so after a toJson and parse round trip those read as 0. Fields
     * holding null are left out, because org.json's put removes the key for a null value.
     */
    public static JSONObject toJson(CoachProgramSchema program) throws JSONException {
        if (program == null) {
            return null;
        }

        JSONObject obj = new JSONObject();

        // The id is written under programID here and under programId below, so a reader using
        // either spelling finds it.
        obj.put("programID", program.programID);
        obj.put("programUserName", program.programUserName);
        obj.put("templateID", program.templateID);
        obj.put("startDate", program.startDate);
        obj.put("endDate", program.endDate);
        obj.put("createDate", program.createDate);
        obj.put("status", program.status);
        obj.put("isRace", program.isRace);

        // A null phases list leaves out the key entirely, whereas an empty list writes an empty
        // array.
        if (program.phases != null) {
            JSONArray jsPhases = new JSONArray();

            for (Phase phase : program.phases) {
                jsPhases.put(Phase.toJson(phase));
            }

            obj.put("phases", jsPhases);
        }

        obj.put("programId", program.programID);
        obj.put("category", program.category);
        obj.put("name", program.name);
        obj.put("details", program.details);

        return obj;
    }

    /**
     * A single session inside a phase. day and index are copied as plain numbers, and segmentIDs
     * and segments are kept as two separate string lists.
     */
    public static class Workout {
        public String details;
        public List<String> segmentIDs;
        public List<String> segments;
        public String name;
        public String status;
        public int day;
        public int index;

        public static Workout parse(JSONObject jsWorkout) throws JSONException {
            if (jsWorkout == null) {
                return null;
            }

            Workout workout = new Workout();

            workout.details = jsWorkout.optString("details", null);

            // Both string lists are optional and stay null when absent.
            // CoachServerProgramSchema.toOrderedJson iterates segments, so a workout that is
            // backed up needs that list to be non-null.
            if (jsWorkout.has("segmentIDs")) {
                JSONArray jsSegmentIDs = jsWorkout.getJSONArray("segmentIDs");
                workout.segmentIDs = new ArrayList<String>(jsSegmentIDs.length());

                for (int i = 0; i < jsSegmentIDs.length(); ++i) {
                    workout.segmentIDs.add(jsSegmentIDs.getString(i));
                }
            }

            if (jsWorkout.has("segments")) {
                JSONArray jsSegmentIDs = jsWorkout.getJSONArray("segments");
                workout.segments = new ArrayList<String>(jsSegmentIDs.length());

                for (int i = 0; i < jsSegmentIDs.length(); ++i) {
                    workout.segments.add(jsSegmentIDs.getString(i));
                }
            }

            workout.name = jsWorkout.optString("name", null);
            workout.status = jsWorkout.optString("status", null);
            workout.day = jsWorkout.optInt("day");
            workout.index = jsWorkout.optInt("index");

            return workout;
        }

        /**
         * A null list leaves out its key; a non-null list becomes an array of the same strings in
         * the same order.
         */
        public static JSONObject toJson(Workout workout) throws JSONException {
            if (workout == null) {
                return null;
            }

            JSONObject obj = new JSONObject();

            obj.put("details", workout.details);

            if (workout.segmentIDs != null) {
                obj.put("segmentIDs", new JSONArray(workout.segmentIDs));
            }

            if (workout.segments != null) {
                obj.put("segments", new JSONArray(workout.segments));
            }

            obj.put("name", workout.name);
            obj.put("status", workout.status);
            obj.put("day", workout.day);
            obj.put("index", workout.index);

            return obj;
        }
    }

    /**
     * A block of workouts identified by its index field, which getPhaseByIndex matches on instead
     * of the phase's position in the list.
     */
    public static class Phase {

        public int index;
        public List<Workout> workouts;
        public String name;
        public String details;
        public String rundown;

        /**
         * Missing index reads as 0, and missing workouts stays null; a workouts element that is
         * not an object throws JSONException.
         */
        public static Phase parse(JSONObject jsPhase) throws JSONException {
            if (jsPhase == null) {
                return null;
            }

            Phase phase = new Phase();

            phase.index = jsPhase.optInt("index");

            if (jsPhase.has("workouts")) {
                JSONArray jsWorkouts = jsPhase.getJSONArray("workouts");
                phase.workouts = new ArrayList<Workout>(jsWorkouts.length());

                for (int i = 0; i < jsWorkouts.length(); ++i) {
                    Workout workout = Workout.parse(jsWorkouts.getJSONObject(i));
                    if (workout != null) {
                        phase.workouts.add(workout);
                    }
                }
            }

            phase.name = jsPhase.optString("name", null);
            phase.details = jsPhase.optString("details", null);
            phase.rundown = jsPhase.optString("rundown", null);

            return phase;
        }

        public static JSONObject toJson(Phase phase) throws JSONException {
            if (phase == null) {
                return null;
            }

            JSONObject obj = new JSONObject();

            obj.put("index", phase.index);

            if (phase.workouts != null) {
                JSONArray jsWorkouts = new JSONArray();

                for (Workout workout : phase.workouts) {
                    jsWorkouts.put(Workout.toJson(workout));
                }

                obj.put("workouts", jsWorkouts);
            }

            obj.put("name", phase.name);
            obj.put("details", phase.details);
            obj.put("rundown", phase.rundown);

            return obj;
        }

        /**
         * Scans in list order and returns the first workout whose index field equals the argument,
         * or null if none does; workouts must be non-null. With workouts indexed 0, 1, 1, asking
         * for 1 returns the second entry.
         */
        public Workout getWorkoutByIndex(int index) {
            Workout workout = null;

            for (Workout o : workouts) {
                if (o.index == index) {
                    workout = o;
                    break;
                }
            }

            return workout;
        }
    }

    /**
     * A segment template with its goals. CoachSegmentTemplateSchema parses lists of these, while
     * workouts refer to segments only by string.
     */
    public static class Segment {
        public List<Goal> goals;
        public String name;
        public String type;
        public String segmentID;

        public static Segment parse(JSONObject jsSegment) throws JSONException {
            if (jsSegment == null) {
                return null;
            }

            Segment segment = new Segment();

            if (jsSegment.has("goals")) {
                JSONArray jsGoal = jsSegment.getJSONArray("goals");
                segment.goals = new ArrayList<Goal>(jsGoal.length());

                for (int i = 0; i < jsGoal.length(); ++i) {
                    Goal goal = Goal.parse(jsGoal.getJSONObject(i));
                    if (goal != null) {
                        segment.goals.add(goal);
                    }
                }
            }

            segment.name = jsSegment.optString("name", null);
            segment.type = jsSegment.optString("type", null);
            segment.segmentID = jsSegment.optString("segmentID", null);

            return segment;
        }

        public static JSONObject toJson(Segment segment) throws JSONException {
            if (segment == null) {
                return null;
            }

            JSONObject obj = new JSONObject();

            if (segment.goals != null) {
                JSONArray jsGoal = new JSONArray();

                for (Goal goal : segment.goals) {
                    jsGoal.put(Goal.toJson(goal));
                }

                obj.put("goals", jsGoal);
            }

            obj.put("name", segment.name);
            obj.put("type", segment.type);
            obj.put("segmentID", segment.segmentID);

            return obj;
        }
    }

    public static class Goal {
        public String type;
        public int target;

        /**
         * Uses only opt accessors, so unlike the other parse methods it declares no JSONException,
         * and a missing target reads as 0.
         */
        public static Goal parse(JSONObject jsGoal) {
            if (jsGoal == null) {
                return null;
            }

            Goal goal = new Goal();

            goal.type = jsGoal.optString("type", null);
            goal.target = jsGoal.optInt("target");

            return goal;
        }

        public static JSONObject toJson(Goal goal) throws JSONException {
            if (goal == null) {
                return null;
            }

            JSONObject obj = new JSONObject();

            obj.put("type", goal.type);
            obj.put("target", goal.target);

            return obj;
        }
    }

    /**
     * Same first-match linear search as getWorkoutByIndex, but over phases, which must be
     * non-null.
     */
    public Phase getPhaseByIndex(int index) {
        Phase phase = null;

        for (Phase p : phases) {
            if (p.index == index) {
                phase = p;
                break;
            }
        }

        return phase;
    }

    /**
     * Treats the last 17 characters of programUserName as a date suffix (8 date characters, 1
     * separator, 8 date characters) and returns what comes before it; for a 30-character name that
     * is characters 0 to 12. A name shorter than 17 makes substring throw, which is caught so the
     * whole name is returned. A null name still throws NullPointerException.
     */
    public String nameFromMSPName() {
        String name;
        try {
            name = programUserName.substring(0, programUserName.length() - 17);
        } catch (IndexOutOfBoundsException e) {
            name = programUserName;
        }
        return name;
    }

    public Calendar startFromMSPName() {
        Calendar cal = new GregorianCalendar();

        try {
            // The first eight characters of the suffix; for a 30-character name these are
            // positions 13 through 20.
            String strDate = programUserName.substring(programUserName.length() - 17,
                    programUserName.length() - 9);
            cal.setTime(sdf.parse(strDate));
        } catch (Exception e) {
            // Any failure, including a short or null name or a ParseException, falls back to a
            // fixed date. The new calendar keeps the current time of day, because set with three
            // arguments leaves those fields alone.
            cal.set(2000, 3, 3);
            e.printStackTrace();
        }

        return cal;
    }

    public Calendar endFromMSPName() {
        Calendar cal = new GregorianCalendar();

        try {
            // The last eight characters; for a 30-character name these are positions 22 through
            // 29, after the separator at 21.
            String strDate = programUserName.substring(programUserName.length() - 8,
                    programUserName.length());
            cal.setTime(sdf.parse(strDate));
        } catch (Exception e) {
            // Same fallback pattern as startFromMSPName, with a different fixed date.
            cal.set(2000, 5, 3);
            e.printStackTrace();
        }

        return cal;
    }

    /**
     * Drops the first numWorkouts workouts, assuming each phase before the cut holds exactly
     * seven. For numWorkouts = 10, phaseIndex is 1, so phase 0 is removed and then the first 3
     * workouts of the new first phase are removed. Both lists become subList views of the previous
     * lists, and at least one phase must remain after the cut.
     */
    public void removeWorkouts(int numWorkouts) {
        int phaseIndex = numWorkouts / 7;
        phases = phases.subList(phaseIndex, phases.size());
        phases.get(0).workouts = phases.get(0).workouts.subList(numWorkouts-phaseIndex*7,
                phases.get(0).workouts.size());
    }

    @Override
    public String toString() {
        // Only name, status and programID are shown; a null field prints as the text null.
        return String.format("Name: %s, Status: %s, ProgramId: %s", name, status, programID);
    }
}
