package com.jalsalix.plusgps.coach;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.commands.SyncCommand;
import com.jalsalix.plusgps.util.CalendarHelper;

import java.security.InvalidParameterException;
import java.util.Calendar;

/**
 * Works out the program start, length and start-type flags. initialize must run before doWork, and
 * it resets every output field so one instance can be reused.
 */
public class CalcProgramDatesCommand extends SyncCommand
{
    public static enum ProgramStart
    {
        TODAY(R.string.coach_start_time_today),
        TOMORROW(R.string.coach_start_time_tomorrow),
        NEXT_MONDAY(R.string.coach_program_pushed_to_monday),
        FUTURE_DATE(R.string.coach_start_time_future_date);

        public int dateTextId;

        ProgramStart(int dateTextId)
        {
            this.dateTextId = dateTextId;
        }
    };

    public Calendar start;
    public Calendar raceDate;
    public int numberOfWeeks;
    public int finalProgramLength;
    public int startDifferenceDays;
    public boolean programInFuture;
    public boolean programTooSoon;
    public boolean weekendRace;
    public boolean startsToday;
    public ProgramStart programStart;

    private int requestedProgramLength;
    private Calendar today;

    public void initialize(Calendar today, Calendar raceDate, int programDays)
    {
        if (today == null)
            throw new InvalidParameterException("today was null");

        if (programDays < 1)
            throw new InvalidParameterException("programDays was zero or less.");

        this.today = today;
        this.raceDate = raceDate; // only passed in if we have a race date
        this.requestedProgramLength = programDays;
        this.start = null;
        numberOfWeeks = 0;
        finalProgramLength = 0;
        startDifferenceDays = 0;
        programInFuture = false;
        programTooSoon = false;
        weekendRace = false;
        startsToday = false;
        programStart = ProgramStart.NEXT_MONDAY;

        // Clearing the time part makes day differences count whole calendar days.
        CalendarHelper.zeroTimePart(this.today);
        if (raceDate != null)
        {
            CalendarHelper.zeroTimePart(this.raceDate);
        }
    }

    @Override
    protected void doWork()
    {
        if (raceDate == null)
        {
            noRaceDate();
        }
        else
        {
            haveRaceDate();
        }
    }

    /**
     * Handle by identifying whether the program starts today, tomorrow or next Monday
     */
    private void noRaceDate()
    {
        if (today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
        {
            start = today;
            startsToday = true;
            startDifferenceDays = 0;
            programStart = ProgramStart.TODAY;
        }
        else if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        {
            start = CalendarHelper.dup(today);
            start.add(Calendar.DAY_OF_WEEK, 1); // program starts on tomorrow
            programStart = ProgramStart.TOMORROW;
            startsToday = false;
            startDifferenceDays = CalendarHelper.daysDifference(today, start);
        }
        else
        {
            // From Tuesday to Saturday, moving to this week's Monday and adding a week gives the
            // coming Monday. From a Wednesday that is 5 days ahead.
            start = CalendarHelper.dup(today);
            start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            start.add(Calendar.WEEK_OF_YEAR, 1); // program starts next monday
            startsToday = false;
            programStart = ProgramStart.NEXT_MONDAY;
            startDifferenceDays = CalendarHelper.daysDifference(today, start);
        }

        // when no race date was included, simply make a race date that fits.
        raceDate = CalendarHelper.addDays(start, requestedProgramLength - 1);
        // The race is requested length minus one days after the start. Counting both the start and
        // the race day, 28 days gives 28, so numberOfWeeks is 28 / 7 = 4.
        finalProgramLength = CalendarHelper.daysDifference(start, raceDate) + 1;
        numberOfWeeks = finalProgramLength / 7;
    }

    /**
     * Calculation for the program when we have a race date. The start is counted back from the race date.
     * Scenario 1: The computed start has already passed, so the program starts today (Monday) or tomorrow
     * Scenario 2: The computed start is today and today is Monday
     * Scenario 3: The computed start is a Monday between one and two weeks from today
     * Scenario 4: The computed start is in the future
     * Scenario 5: The computed start is today but today is not Monday, so the program starts tomorrow
     */
    private void haveRaceDate()
    {
        // The race day counts as a program day. A 28-day program ending on day D starts on D minus
        // 27.
        start = CalendarHelper.addDays(raceDate, -(requestedProgramLength - 1));
        startDifferenceDays = CalendarHelper.daysDifference(today, start);

        // Scenario 1
        if (startDifferenceDays < 0 )
        {
            if (today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
            {
                // program starts today
                startsToday = true;
                programTooSoon = true;
                programStart = ProgramStart.TODAY;
            }
            else
            {
                startsToday = false;
                programTooSoon = true;
                programStart = ProgramStart.TOMORROW;
            }

            // The start is moved up, so the program is shorter than requested. For a race 20 days
            // out, the length becomes 21 if it starts today or 20 if it starts tomorrow.
            start = CalendarHelper.dup(today);

            if (programStart == ProgramStart.TOMORROW)
            {
                start.add(Calendar.DAY_OF_YEAR, 1);
            }            
        }
        // Scenario 3
        else if (startDifferenceDays > 7 && startDifferenceDays < 14
            && start.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
        {
            programInFuture = true;
            programStart = ProgramStart.NEXT_MONDAY;
        }
        // Scenario 4
        else if (startDifferenceDays > 0)
        {
            if (startDifferenceDays > 7)
            {
                programInFuture = true;
            }
            programStart = ProgramStart.FUTURE_DATE;
        }
        // Scenario 5
        else if (today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
        {
            programStart = ProgramStart.TOMORROW;
            start = CalendarHelper.dup(today);
            start.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Scenario 2
        else if (today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
        {
            programStart = ProgramStart.TODAY;
        }

        weekendRace = CalendarHelper.isWeekend(raceDate);
        // Counts both the start and the race day. A start 27 days before the race gives 28, which
        // is 4 weeks.
        finalProgramLength = CalendarHelper.daysDifference(start, raceDate) + 1;
        numberOfWeeks = finalProgramLength / 7;
    }
}
