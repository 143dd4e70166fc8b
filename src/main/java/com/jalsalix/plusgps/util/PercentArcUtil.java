package com.jalsalix.plusgps.util;

import com.jalsalix.plusgps.model.run.Run;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class PercentArcUtil
{
    /**
     * Kept between calls. With an empty list it keeps the old value, but every count is then zero.
     */
    private int sumOfRuns;

    /**
     * Sorts by the remainder of the percentage, then by the percentage itself.
     */
    private final Comparator<TimeAndPercentHolder> percentComparator = new Comparator<TimeAndPercentHolder>()
    {
        @Override
        public int compare(TimeAndPercentHolder obj1, TimeAndPercentHolder obj2)
        {
            int result = 0;
            float remainder1 = ((obj1.percent * 100f) % 1f);
            float remainder2 = ((obj2.percent * 100f) % 1f);

            if (remainder1 > remainder2)
            {
                //obj1 > obj2
                result = 1;
            }
            else if (remainder1 < remainder2)
            {
                //obj2 > obj1
                result = -1;
            }
            else
            {
                if (obj1.percent > obj2.percent)
                {
                    //obj1 > obj2
                    result = 1;
                }
                else if (obj1.percent < obj2.percent)
                {
                    //obj2 > obj1
                    result = -1;
                }
                // else -- both equal
            }

            return result;
        }
    };

    // sort with time
    private final Comparator<TimeAndPercentHolder> timeComparator = new Comparator<TimeAndPercentHolder>()
    {

        @Override
        public int compare(TimeAndPercentHolder obj1, TimeAndPercentHolder obj2)
        {
            int result = 0;

            if (obj1.time > obj2.time)
            {
                //obj1 > obj2
                result = 1;
            }
            else if (obj2.time > obj1.time)
            {
                //obj2 > obj1
                result = -1;
            }
            // else -- both equal

            return result;
        }
    };

    /**
     * Calculates the percentage for each parts of the day.
     */
    public float[] runTimeOfDayPercentages(List<Run> runs)
    {
        // The order must match the constants 0, 1, 2.
        TimeAndPercentHolder[] times = new TimeAndPercentHolder[]
                {
                        new TimeAndPercentHolder(TimeAndPercentHolder.MORNING),
                        new TimeAndPercentHolder(TimeAndPercentHolder.EVENING),
                        new TimeAndPercentHolder(TimeAndPercentHolder.NIGHT),
                };

        // count how many run historically in particular time frame
        countRunsDuringTimeSpan(runs, times);
        calculateRunPercentages(times);
        // the truncated percentages may not add up to 100, so distribute the remainder
        increaseLargestRemainders(times);

        return createPercentages(times);
    }

    /**
     * Returns fractions from 0 to 1, not whole percents. Exactly three bins are assumed.
     */
    private float[] createPercentages(TimeAndPercentHolder[] times)
    {
        float[] percentages = new float[times.length];

        percentages[0] = times[0].percent;
        percentages[1] = times[1].percent;
        percentages[2] = times[2].percent;

        return percentages;
    }

    /**
     * Counts how many runs are done in a particular time frame.
     *
     * @param runs  to calculate
     * @param times the time bins to put each run into
     */
    private void countRunsDuringTimeSpan(List<Run> runs, TimeAndPercentHolder[] times)
    {
        if (runs == null || runs.isEmpty())
        {
            return;
        }

        sumOfRuns = runs.size();

        for (Run run : runs)
        {
            // Hours 6 to 11 count as morning, 12 to 17 as evening, and 18 to 5 as night, using the
            // Calendar's own time zone.
            int hours = run.getRunCalendar().get(Calendar.HOUR_OF_DAY);
            // daytime
            if (hours < 18 && hours >= 6)
            {
                // morning
                if (hours < 12)
                {
                    times[0].count++;
                }
                else // evening
                {
                    times[1].count++;
                }
            }
            else // night
            {
                times[2].count++;
            }
        }
    }

    /**
     * Add one percent to the largest remainders so that total percent is 100
     */
    private void increaseLargestRemainders(TimeAndPercentHolder[] times)
    {
        // sort with percent
        Arrays.sort(times, percentComparator);

        int oneHundredPercent = numberOffOneHundredPercent(times);

        // Adjusts only when the shortfall is from 1 to length-1. With no runs the shortfall is 100
        // and every value stays 0. For example, three equal thirds truncate to 33+33+33=99, and
        // the largest remainder gets +0.01.
        if (oneHundredPercent < times.length && oneHundredPercent > 0)
        {
            int index = times.length - 1; // count backwards | sorted by largest remainder
            // increase the largest remainding percent by one percent
            while (oneHundredPercent > 0 && index != -1)
            {
                times[index].percent += 0.01f;
                index--;
                oneHundredPercent--;
            }
        }

        Arrays.sort(times, timeComparator);
    }

    private void calculateRunPercentages(TimeAndPercentHolder[] times)
    {
        for (int i = times.length - 1; i >= 0; i--)
        {
            if (times[i].count == 0)
            {
                times[i].percent = 0;
            }
            else
            {
                // Each value is the fraction of all runs.
                times[i].percent = times[i].count / (float) sumOfRuns;
            }
        }
    }

    /**
     * @param times to loop through to calculate
     * @return value to check against 100 percent
     */
    private int numberOffOneHundredPercent(TimeAndPercentHolder[] times)
    {
        int sum = 0;

        for (int i = times.length - 1; i >= 0; i--)
        {
            // Each value is cut to whole percent points before summing.
            sum += ((int) (times[i].percent * 100));
        }

        return 100 - sum;
    }


    /**
     * Used locally for sorting and calculations
     */
    class TimeAndPercentHolder
    {
        public static final int MORNING = 0;
        public static final int EVENING = 1;
        public static final int NIGHT = 2;

        int time;
        float percent;
        private int count;

        public TimeAndPercentHolder(int time)
        {
            this.time = time;
        }

        @Override
        public String toString()
        {
            return String.format("Count = %d, timeOfDay = %d, percent %.2f", count, time, percent);
        }
    }

    private static final class SINGLETON
    {
        private static final PercentArcUtil INSTANCE = new PercentArcUtil();
    }

    private PercentArcUtil()
    {

    }

    public static PercentArcUtil getInstance()
    {
        return SINGLETON.INSTANCE;
    }
}
