package com.jalsalix.plusgps.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The dates CreateCoachProgramActivity hands to StartCoachProgramActivity.
 */
public class CalcProgramDatesCommandTest {

    private static void assertDay(int year, int month, int day, Calendar actual) {
        assertEquals(year, actual.get(Calendar.YEAR));
        assertEquals(month, actual.get(Calendar.MONTH));
        assertEquals(day, actual.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Without a race date a 28-day program starts on the next Monday, or today on a Monday, and its
     * race day is the 28th day.
     */
    @Test
    public void programWithoutRaceDateStartsOnMonday() {
        CalcProgramDatesCommand command = new CalcProgramDatesCommand();
        command.initialize(new GregorianCalendar(2024, Calendar.MAY, 15, 10, 30), null, 28);
        command.execute();
        assertDay(2024, Calendar.MAY, 20, command.start);
        assertDay(2024, Calendar.JUNE, 16, command.raceDate);
        assertEquals(CalcProgramDatesCommand.ProgramStart.NEXT_MONDAY, command.programStart);
        assertFalse(command.startsToday);
        assertEquals(4, command.numberOfWeeks);

        command.initialize(new GregorianCalendar(2024, Calendar.MAY, 20, 10, 30), null, 28);
        command.execute();
        assertDay(2024, Calendar.MAY, 20, command.start);
        assertTrue(command.startsToday);
        assertEquals(CalcProgramDatesCommand.ProgramStart.TODAY, command.programStart);
    }

    /**
     * A race too close for the whole program starts it tomorrow and shortens it to the days left.
     */
    @Test
    public void raceTooSoonStartsTomorrowAndShortensProgram() {
        CalcProgramDatesCommand command = new CalcProgramDatesCommand();
        command.initialize(new GregorianCalendar(2024, Calendar.MAY, 15, 10, 30),
                new GregorianCalendar(2024, Calendar.MAY, 25), 28);
        command.execute();
        assertTrue(command.programTooSoon);
        assertEquals(CalcProgramDatesCommand.ProgramStart.TOMORROW, command.programStart);
        assertDay(2024, Calendar.MAY, 16, command.start);
        assertEquals(10, command.finalProgramLength);
        assertEquals(1, command.numberOfWeeks);
        assertTrue(command.weekendRace);
    }
}
