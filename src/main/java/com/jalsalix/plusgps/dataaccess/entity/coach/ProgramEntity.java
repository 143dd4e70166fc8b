/*
 * Persists one coaching program as an ORMLite row whose dates are split into separate year, month
 * and day columns, with its phases held in a foreign collection that in turn owns workouts,
 * segments and goals. Programs come either from one server schema through build, or from a pair of
 * schemas through buildFromRestoreSchema, where segment results arrive as strings of the form
 * id_value. toSchema writes segments back in that same string form, so the two directions
 * round-trip. build, buildFromRestoreSchema and getWorkoutByDate treat each workout as one
 * consecutive day after the start date, while currentWeek and getTotalWeeks work from
 * durationDays. A new program starts as PENDING, setCompletedStatus later moves it to COMPLETE or
 * INCOMPLETE, and a blank status is read as ABANDONED.
 */
package com.jalsalix.plusgps.dataaccess.entity.coach;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.networking.schema.coach.CoachServerProgramSchema;
import com.jalsalix.plusgps.coach.CoachDifficulty;
import com.jalsalix.plusgps.coach.CoachDistance;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.GoalTemplateEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.template.SegmentTemplateEntity;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Month columns hold zero-based Calendar.MONTH values, so 0 is January; every place that turns
 * them back into a Calendar relies on that, and convertProgramNameToMSP adds 1 only when
 * formatting text.
 */
@SuppressWarnings("checkstyle:ParameterName")
@DatabaseTable(tableName = "coach_program")
public class ProgramEntity extends AbstractModel
{
    /**
     * Most of these constants are also used as columnName values in the annotations below, so
     * changing one renames the database column.
     */
    public static final String CREATE_YEAR = "create_year";
    public static final String CREATE_MONTH = "create_month";
    public static final String CREATE_DAY = "create_day";
    public static final String START_YEAR = "start_year";
    public static final String START_MONTH = "start_month";
    public static final String START_DAY = "start_day";
    public static final String END_YEAR = "end_year";
    public static final String END_MONTH = "end_month";
    public static final String END_DAY = "end_day";
    public static final String NAME = "name";
    public static final String PHASES = "phases";
    public static final String SYNCED = "synced";
    public static final String STATUS = "status";
    /**
     * PROGRAM_ID is not referenced by an annotation; it equals the default column name ORMLite
     * derives from the programId field.
     */
    public static final String PROGRAM_ID = "programId";
    /**
     * Values stored in the status column; every status check in this class compares them with
     * equalsIgnoreCase.
     */
    public static String STATUS_ABANDONED = "ABANDONED";
    public static String STATUS_PENDING = "PENDING";
    public static String STATUS_COMPLETE = "COMPLETE";
    public static String STATUS_INCOMPLETE = "INCOMPLETE";
    /**
     * These repeat the literal column names used on the targetMetres, actualMetres, categoryId,
     * durationDays and level fields.
     */
    public static final String PROGRAM_TARGET_METERS = "targetMetres";
    public static final String PROGRAM_ACTUAL_METERS = "actualMetres";
    public static final String PROGRAM_RACE_DISTANCE = "categoryId";
    public static final String PROGRAM_DURATION_DAYS = "durationDays";
    public static final String PROGRAM_RACE_DIFFICULTY = "level";

    /**
     * Sent to the server by toSchema; a newly built program gets a random UUID, which the restore
     * path replaces with the id from the restore schema.
     */
    @DatabaseField
    private String programId;

    @DatabaseField
    private String templateId;

    @DatabaseField(columnName = CREATE_YEAR)
    private int createDateYear;

    @DatabaseField(columnName = CREATE_MONTH)
    private int createDateMonth;

    @DatabaseField(columnName = CREATE_DAY)
    private int createDateDay;

    @DatabaseField(columnName = START_YEAR)
    private int startDateYear;

    @DatabaseField(columnName = START_MONTH)
    private int startDateMonth;

    @DatabaseField(columnName = START_DAY)
    private int startDateDay;

    @DatabaseField(columnName = END_YEAR)
    private int endDateYear;

    @DatabaseField(columnName = END_MONTH)
    private int endDateMonth;

    @DatabaseField(columnName = END_DAY)
    private int endDateDay;

    /**
     * Inclusive day count from start to end, set by the schema constructor; currentWeek and
     * getTotalWeeks divide it into weeks.
     */
    @DatabaseField(columnName = PROGRAM_DURATION_DAYS)
    private int durationDays;

    @DatabaseField(columnName = PROGRAM_RACE_DIFFICULTY)
    // See CoachDifficulty for values
    private int level;

    @DatabaseField(columnName = PROGRAM_RACE_DISTANCE)
    // See CoachDistance for values
    private int categoryId;

    @DatabaseField
    private String category;

    @DatabaseField
    private int version;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField
    private String details;

    /**
     * Written only through setRace and reported in toSchema; neither builder sets it.
     */
    @DatabaseField
    private boolean isRace;

    /**
     * May be null or empty when read from a row; getStatus replaces that with ABANDONED on first
     * read.
     */
    @DatabaseField(columnName = STATUS)
    private String status;

    @DatabaseField
    private String complete;

    @DatabaseField(columnName = SYNCED)
    private boolean synced;

    /**
     * Ordered by the index column; toSchema, the date lookups and raceDay all rely on this order
     * to map positions to days and weeks.
     */
    @ForeignCollectionField(columnName = PHASES, orderColumnName = "index")
    private ForeignCollection<PhaseEntity> phases;

    /**
     * These three Calendar caches have no column, so they are null after ORMLite loads a row and
     * are filled lazily by getCreateDate, getStartDate and getEndDate; the schema constructor
     * fills startDate and endDate directly. None of the date setters clear them.
     */
    private Calendar createDate;

    private Calendar startDate;

    private Calendar endDate;

    /*
     *  Sums of the target/actual metres of all of the program's goals
     */
    @DatabaseField(columnName = "targetMetres")
    private float targetMetres;

    @DatabaseField(columnName = "actualMetres")
    private float actualMetres;

    /**
     * ORMLite needs a no-argument constructor to create instances when reading rows; it leaves the
     * Calendar caches null.
     */
    public ProgramEntity()
    {

    }

    /**
     * Fills a fresh entity from a schema: copies the descriptive fields, derives the stored dates
     * and the duration from the schema's start and end values, then forces the status to PENDING,
     * stamps today as the creation date and assigns a new random programId, replacing the id
     * copied from the schema. With a null schema, only the phase collection, status, creation date
     * and id are set.
     */
    private ProgramEntity(DatabaseHelper databaseHelper, CoachProgramSchema programSchema)
    {
        try
        {
            // Gives phases a collection bound to the program DAO's PHASES field, so the builders
            // can add PhaseEntity objects to it.
            phases = databaseHelper.getCoachProgramDao().getEmptyForeignCollection(PHASES);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        if (programSchema != null)
        {
            programId = programSchema.getProgramId();
            templateId = programSchema.templateID;
            categoryId = programSchema.categoryID;
            level = programSchema.level;
            version = programSchema.version;
            status = programSchema.status;
            category = programSchema.category;
            details = programSchema.details;
            name = programSchema.name;

            // Both cached Calendars are zeroed to midnight before daysDifference is taken, and the
            // month is stored as the zero-based Calendar value.
            startDate = CalendarHelper.parse(programSchema.startDate);
            CalendarHelper.zeroTimePart(startDate);
            setStartDate(startDate.get(Calendar.DAY_OF_MONTH), startDate.get(Calendar.MONTH), startDate.get(Calendar.YEAR));
            endDate = CalendarHelper.parse(programSchema.endDate);
            CalendarHelper.zeroTimePart(endDate);
            setEndDate(endDate.get(Calendar.DAY_OF_MONTH), endDate.get(Calendar.MONTH), endDate.get(Calendar.YEAR));

            // The duration counts both the start and the end day.
            int daysMspGave = programSchema.durationDays;
            // Example: when a start on day 1 and an end on day 7 make daysDifference return 6, the
            // duration is 7; a schema that reported 9 days gives hiddenWorkouts 2 and calls
            // removeWorkouts(2), while a schema count of 7 or fewer leaves the workouts alone.
            durationDays = CalendarHelper.daysDifference(startDate,endDate) + 1;
            // Drop the workouts that fall beyond the duration computed from the start and end dates.
            int hiddenWorkouts = daysMspGave - durationDays;
            if (hiddenWorkouts > 0)
            {
                programSchema.removeWorkouts(hiddenWorkouts);
            }
        }

        // This runs after the schema status was copied, so every newly constructed program starts
        // as PENDING; buildFromRestoreSchema writes the restored status back afterwards.
        setStatus(STATUS_PENDING);

        // This local shadows the createDate field, so the cache stays null and getCreateDate later
        // builds it from the stored day, month and year.
        Calendar createDate = Calendar.getInstance();
        setCreationDate(createDate.get(Calendar.DAY_OF_MONTH), createDate.get(Calendar.MONTH), createDate.get(Calendar.YEAR));

        setProgramId(UUID.randomUUID().toString());
    }

    /**
     * Creates a full program tree from a server schema: phases in order, one WorkoutEntity per
     * schema workout, one SegmentEntity per segment id that has a stored template, and one
     * GoalEntity per template goal. targetMetres becomes the sum of every goal target and
     * actualMetres starts at 0. programSchema must not be null here, because its phases are
     * iterated directly.
     */
    public static ProgramEntity build(DatabaseHelper databaseHelper, CoachProgramSchema programSchema)
    {
        float targetMetres = 0f;
        // The constructor runs first, so any removeWorkouts call has already been applied to
        // programSchema before its phases are read below.
        ProgramEntity databaseProgram = new ProgramEntity(databaseHelper, programSchema);
        PhaseEntity databasePhase;
        WorkoutEntity databaseWorkout;
        SegmentEntity databaseSegment;
        GoalEntity databaseGoal;

        // Offset in days from the program start to the current phase's first day; it advances by
        // each phase's workout count, so each workout counts as one day.
        int startDay = 0;

        for (CoachProgramSchema.Phase phase : programSchema.phases)
        {
            databasePhase = new PhaseEntity(databaseHelper, databaseProgram, phase);
            // Example: with phases of 7 and 5 workouts, phase one spans offsets 0 to 6 and phase
            // two spans 7 to 11; a phase with no workouts gets an end date one day before its
            // start.
            databasePhase.setStartDate(CalendarHelper.addDays(programSchema.startDate, startDay));
            startDay += phase.workouts.size();
            databasePhase.setEndDate(CalendarHelper.addDays(programSchema.startDate, startDay - 1));
            // The phase is attached to the program's collection before its workouts are created
            // and attached to it.
            databaseProgram.getPhases().add(databasePhase);

            for (CoachProgramSchema.Workout workout : phase.workouts)
            {
                databaseWorkout = new WorkoutEntity(databaseHelper, databasePhase, workout);
                databasePhase.getWorkouts().add(databaseWorkout);

                for (String segmentId : workout.segmentIDs)
                {
                    List<SegmentTemplateEntity> segmentTemplateEntities = null;

                    try
                    {
                        // Looks up the template by its segment_id column and uses only the first
                        // match; a segment id with no template adds no segment and no target
                        // distance.
                        segmentTemplateEntities = databaseHelper.getCoachSegmentTemplateDao().queryForEq("segment_id", segmentId);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }

                    if (segmentTemplateEntities.size() > 0)
                    {
                        databaseSegment = new SegmentEntity(databaseHelper, databaseWorkout, segmentTemplateEntities.get(0));
                        databaseWorkout.getSegments().add(databaseSegment);

                        for (GoalTemplateEntity goal : segmentTemplateEntities.get(0).getGoals())
                        {
                            databaseGoal = new GoalEntity(databaseSegment, goal);
                            databaseSegment.getGoals().add(databaseGoal);

                            // Every goal's target is added, whatever the goal's type.
                            targetMetres += databaseGoal.getTarget();
                        }
                    }
                }
            }
        }

        databaseProgram.setTargetMetres(targetMetres);
        databaseProgram.setActualMetres(0);

        return databaseProgram;
    }

    /**
     * Rebuilds a program from a server backup. restoreSchema supplies the encoded name and dates,
     * the status, the id and per-workout results, while workoutStatusSchema supplies the phase and
     * workout definitions, looked up by index. The restored dates are written into
     * workoutStatusSchema before the constructor runs, so the duration and any workout trimming
     * use them; the name, date parts, status and id from restoreSchema then overwrite what the
     * constructor set. Both schemas must be non-null, and workoutStatusSchema is modified in
     * place.
     */
    public static ProgramEntity buildFromRestoreSchema(DatabaseHelper databaseHelper, CoachProgramSchema restoreSchema, CoachProgramSchema workoutStatusSchema)
    {
        float targetMetres = 0f;
        float actualMetres = 0f;

        // Start and end are read from restoreSchema's name through the FromMSPName helpers rather
        // than from its date fields, then zeroed to midnight.
        Calendar restoreStartCal = restoreSchema.startFromMSPName();
        CalendarHelper.zeroTimePart(restoreStartCal);
        Calendar restoreEndCal = restoreSchema.endFromMSPName();
        CalendarHelper.zeroTimePart(restoreEndCal);
        workoutStatusSchema.startDate = CalendarHelper.fromCalendar(restoreStartCal);
        workoutStatusSchema.endDate = CalendarHelper.fromCalendar(restoreEndCal);

        ProgramEntity databaseProgram = new ProgramEntity(databaseHelper, workoutStatusSchema);
        databaseProgram.name = restoreSchema.nameFromMSPName();
        // These repeat the dates the constructor parsed from workoutStatusSchema, now taken
        // straight from the restored Calendars; the cached startDate and endDate stay as the
        // constructor left them.
        databaseProgram.startDateDay = restoreStartCal.get(Calendar.DAY_OF_MONTH);
        databaseProgram.startDateMonth = restoreStartCal.get(Calendar.MONTH);
        databaseProgram.startDateYear = restoreStartCal.get(Calendar.YEAR);
        databaseProgram.endDateDay = restoreEndCal.get(Calendar.DAY_OF_MONTH);
        databaseProgram.endDateMonth = restoreEndCal.get(Calendar.MONTH);
        databaseProgram.endDateYear = restoreEndCal.get(Calendar.YEAR);
        databaseProgram.status = restoreSchema.status;
        databaseProgram.programId = restoreSchema.getProgramID();

        // Same day offset as in build, advanced only for phases that have a definition.
        int startDay = 0;

        for (CoachProgramSchema.Phase restorePhase : restoreSchema.phases)
        {
            // Phases are matched by index rather than by position; a restored phase with no
            // definition is skipped and does not advance startDay, so the next phase's dates move
            // up to fill the gap.
            CoachProgramSchema.Phase script = workoutStatusSchema.getPhaseByIndex(restorePhase.index);
            if (script == null)
            {
                continue;
            }

            PhaseEntity databasePhase = new PhaseEntity(databaseHelper, databaseProgram, script);
            databasePhase.setStartDate(CalendarHelper.addDays(workoutStatusSchema.startDate, startDay));
            startDay += script.workouts.size();
            databasePhase.setEndDate(CalendarHelper.addDays(workoutStatusSchema.startDate, startDay - 1));
            databaseProgram.getPhases().add(databasePhase);

            for (CoachProgramSchema.Workout restoreWorkout : restorePhase.workouts)
            {
                // Workouts are also matched by index; the restored status is set on the new
                // workout, and the segment parsing below may replace it with MANUAL or INCOMPLETE.
                CoachProgramSchema.Workout restoreScript = script.getWorkoutByIndex(restoreWorkout.index);
                WorkoutEntity databaseWorkout = new WorkoutEntity(databaseHelper, databasePhase, restoreScript);
                databaseWorkout.setStatus(restoreWorkout.status);

                databasePhase.getWorkouts().add(databaseWorkout);

                // Per workout, only the first distance-type goal found across all its segments
                // receives the restored value; the actual values of later segments are still
                // parsed but are neither stored nor added to actualMetres.
                boolean distanceGoalSet = false;
                for (String restoreSegment : restoreWorkout.segments)
                {
                    List<SegmentTemplateEntity> segmentTemplateEntities = null;
                    float actual = 0;
                    // Entries use the form written by convertSegmentNameToMSP: "X_5000" gives
                    // segment X with an actual of 5000, and "X_MANUAL" marks the whole workout
                    // MANUAL and leaves the actual at 0.
                    String[] parts = restoreSegment.trim().split("_");
                    String segmentStr = parts[0];
                    String actualStr = parts[1];
                    // If this workout is marked "MANUAL," that gets stored in the DB.
                    if (actualStr != null && actualStr.equalsIgnoreCase("MANUAL"))
                    {
                        databaseWorkout.setStatus(WorkoutEntity.STATUS_MANUAL);
                    }
                    else
                    {
                        try
                        {
                            actual = Float.parseFloat(actualStr);
                            // Values above 168000 are treated as 0, so they add nothing to
                            // actualMetres; a non-numeric value also leaves actual at 0 and marks
                            // the workout INCOMPLETE.
                            actual = actual > 168000 ? 0 : actual;
                        }
                        catch (NumberFormatException e)
                        {
                            databaseWorkout.setStatus(WorkoutEntity.STATUS_INCOMPLETE);
                        }
                    }

                    try
                    {
                        segmentTemplateEntities = databaseHelper.getCoachSegmentTemplateDao().queryForEq("segment_id", segmentStr);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }

                    // A segment id with no template is logged and skipped, so it contributes no
                    // goal, target or actual distance.
                    if (segmentTemplateEntities.size() == 0)
                    {
                        Log.d("nikeplusgps", String.format("No segment templates found for segment id '%s'", segmentStr));
                        continue;
                    }

                    SegmentEntity databaseSegment = new SegmentEntity(databaseHelper, databaseWorkout, segmentTemplateEntities.get(0));
                    databaseWorkout.getSegments().add(databaseSegment);

                    for (GoalTemplateEntity goalTemplate : segmentTemplateEntities.get(0).getGoals())
                    {
                        GoalEntity databaseGoal = new GoalEntity(databaseSegment, goalTemplate);
                        // Goal types are compared with "distance" ignoring case.
                        if (databaseGoal.getType().equalsIgnoreCase("distance") && !distanceGoalSet)
                        {
                            databaseGoal.setActual(actual);
                            actualMetres += actual;
                            distanceGoalSet = true;
                        }

                        databaseSegment.getGoals().add(databaseGoal);

                        targetMetres += databaseGoal.getTarget();
                    }
                }
            }

            // Called after every processed phase with the running totals, so after the loop the
            // fields hold sums over all phases; if no phase matched, both keep their default of 0.
            databaseProgram.setTargetMetres(targetMetres);
            databaseProgram.setActualMetres(actualMetres);
        }

        return databaseProgram;
    }

    /**
     * Serialises this program for the server in the shape buildFromRestoreSchema reads back: the
     * program id, a programUserName that packs the name and dates, the stored dates, race flag,
     * status and template id, and for each phase and workout their indexes, day, status and one
     * encoded string per segment. Phases, workouts and segments are written in collection order.
     */
    public CoachServerProgramSchema toSchema()
    {
        CoachServerProgramSchema serverRestoreSchema = new CoachServerProgramSchema();
        CoachProgramSchema schema = new CoachProgramSchema();
        serverRestoreSchema.program = schema;

        schema.setProgramID(programId);
        schema.programUserName = convertProgramNameToMSP();

        // Calendar.getInstance starts from the current moment and set(y, m, d) changes only the
        // date, so these Calendars carry the current time of day into fromCalendar.
        Calendar startDateCal = Calendar.getInstance();
        startDateCal.set(startDateYear, startDateMonth, startDateDay);
        Calendar endDateCal = Calendar.getInstance();
        endDateCal.set(endDateYear, endDateMonth, endDateDay);
        Calendar createDateCal = Calendar.getInstance();
        createDateCal.set(createDateYear, createDateMonth, createDateDay);

        schema.startDate = CalendarHelper.fromCalendar(startDateCal);
        schema.endDate = CalendarHelper.fromCalendar(endDateCal);
        schema.createDate = CalendarHelper.fromCalendar(createDateCal);

        schema.isRace = isRace;

        // Reads through getStatus, so a missing status is sent as ABANDONED and is also set on the
        // entity.
        schema.status = getStatus();
        schema.templateID = templateId;

        schema.phases = new ArrayList<>();
        for (PhaseEntity databasePhase : phases)
        {
            CoachProgramSchema.Phase phase = new CoachProgramSchema.Phase();
            schema.phases.add(phase);
            phase.index = databasePhase.getIndex();

            phase.workouts = new ArrayList<>();
            for (WorkoutEntity databaseWorkout : databasePhase.getWorkouts())
            {
                CoachProgramSchema.Workout workout = new CoachProgramSchema.Workout();
                phase.workouts.add(workout);

                // A MANUAL workout is reported as COMPLETE and its segments are written with the
                // MANUAL suffix, which buildFromRestoreSchema turns back into MANUAL.
                boolean complete = databaseWorkout.getStatus().equalsIgnoreCase(WorkoutEntity.STATUS_MANUAL);
                workout.status = complete ? WorkoutEntity.STATUS_COMPLETE : databaseWorkout.getStatus();
                workout.day = databaseWorkout.getDay();
                workout.index = databaseWorkout.getIndex();

                workout.segments = new ArrayList<>();
                for (SegmentEntity databaseSegment : databaseWorkout.getSegments())
                {
                    String segmentStatus = convertSegmentNameToMSP(databaseSegment, complete);
                    workout.segments.add(segmentStatus);
                }
            }
        }

        return serverRestoreSchema;
    }

    public CoachDistance getCoachDistance()
    {
        return CoachDistance.fromCategoryId(categoryId);
    }

    public CoachDifficulty getCoachDifficulty()
    {
        return CoachDifficulty.fromLevel(level);
    }

    /**
     * "{name}{start ddMMyyyy}:{end ddMMyyyy}"
     */
    String convertProgramNameToMSP()
    {
        // Day and month are zero-padded to two digits after shifting the zero-based month up by
        // one, and the year is appended as is. Example: name "Plan", start day 5 in month 2 and
        // end day 12 in month 4 give "Plan0503" plus the start year, then ":1205" plus the end
        // year.
        String startDate = (startDateDay > 9 ? Integer.toString(startDateDay) : "0" + startDateDay) + ((startDateMonth + 1 > 9 ? Integer.toString(startDateMonth + 1) : "0" + (startDateMonth + 1))) + startDateYear;
        String endDate = (endDateDay > 9 ? Integer.toString(endDateDay) : "0" + endDateDay) + ((endDateMonth + 1 > 9 ? Integer.toString(endDateMonth + 1) : "0" + (endDateMonth + 1))) + endDateYear;
        return getName() + startDate + ":" + endDate;
    }

    /**
     * segmentID#_{sum of the actual goal distances}
     * for regular workouts
     * segmentID#_MANUAL
     * for manually completed workouts
     */
    String convertSegmentNameToMSP(SegmentEntity databaseSegment, boolean complete)
    {
        // The suffix is either MANUAL or the goals' actual values summed as floats and then
        // truncated to an int, so 1200.6 plus 800.7 gives 2001; a segment with no goals gives a
        // suffix of 0.
        String segment = databaseSegment.getSegmentId() + "_";

        if (complete)
        {
            segment += "MANUAL";
        }
        else
        {
            float goalDistance = 0f;
            for (GoalEntity goal : databaseSegment.getGoals())
            {
                goalDistance += goal.getActual();
            }

            segment += (int) goalDistance;
        }

        return segment;
    }

    /**
     * Joins two resource strings with a space, one looked up through CoachDistance and one through
     * CoachDifficulty; showFullDistanceName is passed on to pick the distance resource.
     */
    public String getDefaultName(Context context, boolean showFullDistanceName)
    {
        CoachDistance coachDistance = CoachDistance.fromCategoryId(getCategoryId());
        CoachDifficulty coachDifficulty = CoachDifficulty.fromLevel(getLevel());
        return context.getString(coachDistance.getDistanceValue(showFullDistanceName)) + " " + context.getString(coachDifficulty.nameId);
    }

    public boolean isRace()
    {
        return isRace;
    }

    public void setRace(boolean isRace)
    {
        this.isRace = isRace;
    }

    public boolean isSynced()
    {
        return synced;
    }

    public void setSynced(boolean synced)
    {
        this.synced = synced;
    }

    public ForeignCollection<PhaseEntity> getPhases()
    {
        return phases;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDetails()
    {
        return details;
    }

    public void setDetails(String details)
    {
        this.details = details;
    }

    /**
     * Reading has a side effect: a null or empty status is replaced in the field by ABANDONED, so
     * a later save would store it, and the status checks below treat such programs as abandoned.
     */
    public String getStatus()
    {
        if (status == null || status.isEmpty())
        {
            setStatus(STATUS_ABANDONED);
        }
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getComplete()
    {
        return complete;
    }

    public void setComplete(String complete)
    {
        this.complete = complete;
    }

    public int getDurationDays()
    {
        return durationDays;
    }

    public void setDurationDays(int durationDays)
    {
        this.durationDays = durationDays;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * The month is the zero-based Calendar.MONTH value. This and the other date setters change
     * only the stored columns and do not rebuild the cached Calendars.
     */
    public void setStartDate(int day, int month, int year)
    {
        startDateDay = day;
        startDateMonth = month;
        startDateYear = year;
    }

    public void setEndDate(int day, int month, int year)
    {
        endDateDay = day;
        endDateMonth = month;
        endDateYear = year;
    }

    public void setCreationDate(int day, int month, int year)
    {
        createDateDay = day;
        createDateMonth = month;
        createDateYear = year;
    }

    public int getStartDateDay()
    {
        return startDateDay;
    }

    public void setStartDateDay(int startDateDay)
    {
        this.startDateDay = startDateDay;
    }

    public int getStartDateMonth()
    {
        return startDateMonth;
    }

    public void setStartDateMonth(int startDateMonth)
    {
        this.startDateMonth = startDateMonth;
    }

    public int getStartDateYear()
    {
        return startDateYear;
    }

    public void setStartDateYear(int startDateYear)
    {
        this.startDateYear = startDateYear;
    }

    public int getEndDateDay()
    {
        return endDateDay;
    }

    public void setEndDateDay(int endDateDay)
    {
        this.endDateDay = endDateDay;
    }

    public int getEndDateMonth()
    {
        return endDateMonth;
    }

    public void setEndDateMonth(int endDateMonth)
    {
        this.endDateMonth = endDateMonth;
    }

    public int getEndDateYear()
    {
        return endDateYear;
    }

    public void setEndDateYear(int endDateYear)
    {
        this.endDateYear = endDateYear;
    }

    public int getCreateDateDay()
    {
        return createDateDay;
    }

    public void setCreateDateDay(int createDateDay)
    {
        this.createDateDay = createDateDay;
    }

    public int getCreateDateMonth()
    {
        return createDateMonth;
    }

    public void setCreateDateMonth(int createDateMonth)
    {
        this.createDateMonth = createDateMonth;
    }

    public int getCreateDateYear()
    {
        return createDateYear;
    }

    public void setCreateDateYear(int createDateYear)
    {
        this.createDateYear = createDateYear;
    }

    public void setTargetMetres(float targetMetres)
    {
        this.targetMetres = targetMetres;
    }

    public float getTargetMetres()
    {
        return targetMetres;
    }

    public void setActualMetres(float actualMetres)
    {
        this.actualMetres = actualMetres;
    }

    public float getActualMetres()
    {
        return actualMetres;
    }

    public float getActualMiles()
    {
        return UnitValue.convert(Unit.m, actualMetres, Unit.mi);
    }

    public float getTargetMiles()
    {
        return UnitValue.convert(Unit.m, targetMetres, Unit.mi);
    }

    public String getProgramId()
    {
        return programId;
    }

    public void setProgramId(String programId)
    {
        this.programId = programId;
    }

    void setPhases(ForeignCollection<PhaseEntity> phases)
    {
        this.phases = phases;
    }

    /**
     * Built once from the stored parts and then cached; set(y, m, d) keeps the current time of
     * day, milliseconds included, and later changes to the creation columns are not reflected.
     */
    public Calendar getCreateDate()
    {
        if (createDate == null)
        {
            createDate = Calendar.getInstance();
            createDate.set(getCreateDateYear(), getCreateDateMonth(), getCreateDateDay());
        }

        return createDate;
    }

    /**
     * For an entity made by the no-argument constructor, as ORMLite does when loading, this builds
     * 00:00:00 on the start day, with milliseconds left from getInstance; an entity built from a
     * schema already holds the constructor's midnight Calendar. The cached instance itself is
     * returned, so changing it changes what every later caller sees.
     */
    public Calendar getStartDate()
    {
        if (startDate == null)
        {
            startDate = Calendar.getInstance();
            startDate.set(getStartDateYear(), getStartDateMonth(), getStartDateDay(), 0, 0, 0);
        }

        return startDate;
    }

    /**
     * A loaded entity gets 23:59:59 on the end day, but an entity built from a schema keeps the
     * constructor's midnight end, so the two can differ by almost a day in the date checks that
     * use this value.
     */
    public Calendar getEndDate()
    {
        if (endDate == null)
        {
            endDate = Calendar.getInstance();
            endDate.set(getEndDateYear(), getEndDateMonth(), getEndDateDay(), 23, 59, 59);
        }

        return endDate;
    }

    /**
     * Both bounds are widened by a day: a moment 10 hours before the start already passes, because
     * adding a day puts it after the start, and with an end at 23:59:59 any moment before 23:59:59
     * on the following day still passes.
     */
    public boolean isDateWithinProgram(Calendar today)
    {
        return (getStartDate().before(CalendarHelper.addDays(today, 1)) && (CalendarHelper.addDays(getEndDate(), 1)).after(today));
    }

    /**
     * Returns the phase whose days contain targetDate, or null. A time exactly at a phase's zeroed
     * first-day start matches that phase.
     */
    public PhaseEntity getPhaseByDate(Calendar targetDate)
    {
        CloseableIterator<PhaseEntity> itr = getPhases().closeableIterator();
        while (itr.hasNext())
        {
            // Phase dates are parsed and zeroed on every call. Example: a phase from day 8 to day
            // 14 matches any time from 00:00 on day 8 up to, but not including, 00:00 on day 15.
            PhaseEntity phase = itr.next();
            //Zero the time part of the start and end dates to create 00:00:00 on both
            Calendar phaseFirstDay = CalendarHelper.parse(phase.getStartDate());
            Calendar phaseLastDay = CalendarHelper.parse(phase.getEndDate());
            CalendarHelper.zeroTimePart(phaseFirstDay);
            CalendarHelper.zeroTimePart(phaseLastDay);
            //The phase matches if the target date is at or after the start of its first day and before the day after its last day.
            if (targetDate.before(CalendarHelper.addDays(phaseLastDay, 1)) && !targetDate.before(phaseFirstDay))
            {
                // The iterator is closed before the early return, because the loop does not run it
                // to the end.
                itr.closeQuietly();
                return phase;
            }
        }
        return null;
    }

    /**
     * Returns the week number for the given date, or -1 if no phase matches.
     * This method is not zero-based, so the first week of the program
     * will return 1, etc.
     *
     * This is equivalent to the phase child table index
     */
    public int getPhaseNumberByDate(Calendar target)
    {
        // retVal counts the phases passed over: with three phases and a date in the second, it
        // stops at 2. If no phase matches, it reaches size() + 1, which the return turns into -1;
        // an empty collection also returns -1, since 1 exceeds a size of 0.
        CloseableIterator<PhaseEntity> itr = getPhases().closeableIterator();
        int retVal = 1;
        while (itr.hasNext())
        {
            PhaseEntity phase = itr.next();
            //Zero the time part of the start and end dates to create 00:00:00 on both
            Calendar phaseFirstDay = CalendarHelper.parse(phase.getStartDate());
            Calendar phaseLastDay = CalendarHelper.parse(phase.getEndDate());
            CalendarHelper.zeroTimePart(phaseFirstDay);
            CalendarHelper.zeroTimePart(phaseLastDay);
            //The phase matches if the target date is at or after the start of its first day and before the day after its last day.
            if (target.before(CalendarHelper.addDays(phaseLastDay, 1)) && !target.before(phaseFirstDay))
            {
                itr.closeQuietly();
                break;
            }
            retVal++;
        }

        return retVal > getPhases().size() ? -1 : retVal;
    }

    /**
     * Returns the phase for the given week number.
     * The week number is 1-based, so 1 returns the first week of the program.
     *
     * This is equivalent to the phase child table index
     *
     * @param index 1-based week number
     */
    public PhaseEntity getPhaseByWeekNumber(int index)
    {
        PhaseEntity retVal = null;
        int current = 1;

        // Week numbers up to size() are accepted; anything larger throws before the iterator is
        // opened.
        if (index > getPhases().size())
        {
            throw new IndexOutOfBoundsException("The week number was larger than the amount of weeks");
        }

        CloseableIterator<PhaseEntity> itr = getPhases().closeableIterator();
        while (itr.hasNext())
        {
            // The phase is stored before the comparison, so on a match retVal is the phase at that
            // 1-based position.
            retVal = itr.next();
            if (index == current)
            {
                itr.closeQuietly();
                break;
            }
            current++;
        }

        return retVal;
    }

    public WorkoutEntity getWorkoutByDate(Calendar targetDate)
    {
        // Only the calendar date of targetDate is used; its time of day is dropped.
        return getWorkoutByDate(targetDate.get(Calendar.DAY_OF_MONTH), targetDate.get(Calendar.MONTH), targetDate.get(Calendar.YEAR));
    }

    public WorkoutEntity getWorkoutByDate(int day, int month, int year)
    {
        Calendar targetDate = Calendar.getInstance();
        // Zeroing before set keeps the target at midnight of the given day, because set(y, m, d)
        // leaves the hour, minute and second unchanged.
        CalendarHelper.zeroTimePart(targetDate);
        targetDate.set(year, month, day);

        // index is the zero-based day offset from the program start, and workouts are counted in
        // phase and index order as consecutive days. Example: with phases of 7 workouts, offset 9
        // skips the 7 workouts of phase one and returns the third workout of phase two. A negative
        // offset, or one past the last workout, returns null.
        int index = CalendarHelper.daysDifference(getStartDate(), targetDate);

        WorkoutEntity targetWorkout = null;
        CloseableIterator<PhaseEntity> phaseItr = getPhases().closeableIterator();
        while (phaseItr.hasNext())
        {
            PhaseEntity phase = phaseItr.next();
            CloseableIterator<WorkoutEntity> workoutItr = phase.getWorkouts().closeableIterator();
            while (workoutItr.hasNext())
            {
                WorkoutEntity workout = workoutItr.next();
                if (index == 0)
                {
                    targetWorkout = workout;
                    break;
                }
                index--;
            }
            // The inner iterator is closed after each phase, whether or not it matched; the outer
            // one is closed only when a match stops the loop early.
            workoutItr.closeQuietly();
            if (targetWorkout != null)
            {
                phaseItr.closeQuietly();
                break;
            }
        }

        return targetWorkout;
    }

    /**
     * A program that is neither abandoned nor pending stays editable until 14 days after its end date.
     */
    public boolean canEditCompletedProgram()
    {
        // Calls getStatus, so a blank status is first stored as ABANDONED and then refused.
        if (STATUS_ABANDONED.equalsIgnoreCase(getStatus()) || STATUS_PENDING.equalsIgnoreCase(getStatus()))
        {
            return false;
        }

        Calendar currentDateTime = Calendar.getInstance();
        Calendar editEndDate = Calendar.getInstance();
        // The limit is the end day plus 14 days at the current time of day. Example: for a program
        // ending on the 10th, editing stays possible until this time of day on the 24th, and
        // Calendar.add rolls the date over month ends.
        editEndDate.set(endDateYear, endDateMonth, endDateDay);
        editEndDate.add(Calendar.DATE, 14);

        return currentDateTime.getTimeInMillis() < editEndDate.getTimeInMillis();
    }

    /**
     * Once the program's end date has passed, marks it COMPLETE if at least 70% of the target distance
     * was run, else INCOMPLETE. Abandoned programs are left as they are.
     */
    public void setCompletedStatus()
    {
        // PENDING programs are not excluded here, so a pending program past its end date also
        // becomes COMPLETE or INCOMPLETE.
        if (getStatus().equalsIgnoreCase(STATUS_ABANDONED))
        {
            return;
        }

        Calendar currentDateTime = Calendar.getInstance(); // The program will be considered COMPLETED or INCOMPLETE only after its end day has passed
        Calendar programEndDate = Calendar.getInstance();
        // programEndDate keeps the current time of day, so on the end day itself it lies a moment
        // after now and nothing changes; the status is decided from the following day on.
        programEndDate.set(endDateYear, endDateMonth, endDateDay);

        if (currentDateTime.getTimeInMillis() > programEndDate.getTimeInMillis())
        {
            int[] distanceSums = getDistanceSums();
            // Index 0 holds the target sum and index 1 the actual sum. Example: a target of 40000
            // and an actual of 30000 give 0.75 and COMPLETE, while 25000 gives 0.625 and
            // INCOMPLETE. With a target of 0, float division gives NaN for an actual of 0, which
            // leads to INCOMPLETE, and Infinity for a positive actual, which leads to COMPLETE.
            float percentComplete = (float) distanceSums[1] / (float) distanceSums[0];

            if (percentComplete >= 0.7f)
            {
                setStatus(STATUS_COMPLETE);
            }
            else
            {
                setStatus(STATUS_INCOMPLETE);
            }
        }
    }

    /**
     * True for both outcomes of setCompletedStatus, so a program that missed its target still
     * counts as finished.
     */
    public boolean programCompleted()
    {
        return getStatus().equalsIgnoreCase(STATUS_COMPLETE) || getStatus().equalsIgnoreCase(STATUS_INCOMPLETE);
    }

    public boolean programPending()
    {
        return getStatus().equalsIgnoreCase(STATUS_PENDING);
    }

    @Override
    public String toString()
    {
        return String.format("Name: %s, Status: %s, ProgramId: %s", name, status, programId);
    }

    /**
     * Adds each phase's float sums into int slots; the compound assignment truncates after every
     * addition, so phase sums of 1000.9 and 2000.9 give 3000, not 3001. Returns zeros when phases
     * is null.
     */
    public int[] getDistanceSums()
    {
        int[] sums = new int[2];

        if (this != null && getPhases() != null)
        {
            for (PhaseEntity phase : getPhases())
            {
                float[] weekSums = phase.getDistanceSums();
                sums[0] += weekSums[0];
                sums[1] += weekSums[1];
            }
        }

        return sums;
    }

    /**
     * Returns the last workout of the program, which should be race day
     */
    public WorkoutEntity raceDay()
    {
        // Returns null when there are no phases or when the last phase has no workouts; the last
        // phase and workout follow collection order, and each toArray call walks the collection
        // again.
        if (getPhases() == null || getPhases().size() == 0)
        {
            return null;
        }
        PhaseEntity lastPhase = getPhases().toArray(new PhaseEntity[getPhases().size()])[getPhases().toArray(new PhaseEntity[getPhases().size()]).length - 1];
        if (lastPhase == null || lastPhase.getWorkouts() == null || lastPhase.getWorkouts().size() == 0)
        {
            return null;
        }
        return lastPhase.getWorkouts().toArray(new WorkoutEntity[lastPhase.getWorkouts().size()])[lastPhase.getWorkouts().toArray(new WorkoutEntity[lastPhase.getWorkouts().size()]).length - 1];
    }

    /**
     * One entry per workout, in phase and then workout order, so position n matches the day offset
     * counted by getWorkoutByDate and returned by getTodaysWorkoutIndex; the list is empty when
     * phases is null.
     */
    public List<Float> getAllTargetRunDistances()
    {
        List<Float> runDistances = new ArrayList<>();

        if (phases != null)
        {
            for (PhaseEntity phase : phases)
            {
                for (WorkoutEntity workout : phase.getWorkouts())
                {
                    runDistances.add(workout.getTargetDistance());
                }
            }
        }

        return runDistances;
    }

    /**
     * The result is the zero-based day offset of now from the start day, in the same numbering
     * getWorkoutByDate and getAllTargetRunDistances use.
     */
    public int getTodaysWorkoutIndex()
    {
        Calendar today = Calendar.getInstance();

        return CalendarHelper.daysDifference(getStartDate(), today);
    }

    /**
     * Counts the weeks left and subtracts them from the total. Example: durationDays 56 gives 8
     * total weeks, and 20 days left gives 2 weeks left, so the week is 6; before the start,
     * daysLeft is capped at 56, giving week 0. After the end, integer division truncates toward
     * zero, so up to 6 days past the end gives week 8, and a larger overrun yields 9 or more
     * before the clamp brings it back to 8.
     */
    public int currentWeek()
    {
        // # of days from today to the end date
        int daysLeft = CalendarHelper.daysDifference(Calendar.getInstance(), getEndDate());
        // Capped at the program duration in case the program hasn't started yet
        int weeksLeft = (daysLeft > durationDays ? durationDays : daysLeft) / 7;
        int totalWeeks = getTotalWeeks();
        int currentWeek = totalWeeks - weeksLeft;

        // Clamping keeps the result between 0 and getTotalWeeks().
        currentWeek = currentWeek > totalWeeks ? totalWeeks : currentWeek;
        return currentWeek < 0 ? 0 : currentWeek;
    }

    /**
     * Example: 56 days give 8 weeks, 60 days give 9, and 0 days give 0.
     */
    public int getTotalWeeks()
    {
        // All the days divided by 7, but add 1 if the remainder isn't zero because you've already started that week
        return durationDays / 7 + (durationDays % 7 == 0 ? 0 : 1);
    }
}
