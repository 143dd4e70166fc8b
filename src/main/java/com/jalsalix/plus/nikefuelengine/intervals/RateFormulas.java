/*
 * Converts one metric into a NikeFuel rate: speed with grade, watts, speed with grade and weight,
 * METs, calories per weight, VO2, or heart rate. Every result passes through clampRate, so rates
 * stay between 0 and 225. Grades are limited to the range -0.2 to 0.2, with NaN treated as 0.
 * ActivityRateCalculator chooses which formula applies.
 */
package com.jalsalix.plus.nikefuelengine.intervals;

import com.jalsalix.plus.nikefuelengine.Gender;

/** Holds calculations used to generate NikeFuel rates across intervals. */
class RateFormulas {

    protected static double speedGradeRate(double speed, double grade) {
        grade = clampGrade(grade); // limited to -20% .. 20%
        double r;
        if (speed <= 0) {
            r = 0;
        } else if (speed <= 99.243) {
            r = 4.4861 + 0.1282 * speed + grade * (0.5768 * speed);
        } else if (speed < 134.112) {
            r = -34.7377 + 0.5234 * speed + grade * (1.1536 * speed);
        } else {
            r = 2.8314 + 0.2433 * speed + grade * (1.1536 * speed);
        }
        return clampRate(r);
    }

    private static double clampGrade(double grade) {
        if (Double.isNaN(grade)) {
            grade = 0.0;
        } else if (grade < -0.2) {
            grade = -0.2;
        } else if (grade > 0.2) {
            grade = 0.2;
        }
        return grade;
    }

    /** Clamps a rate to the range 0 to 225 */
    private static double clampRate(double rate) {
        if (rate < 0) {
            rate = 0;
        } else if (rate > 225) {
            rate = 225;
        }
        return rate;
    }

    protected static double wattsRate(double watts) {
        double r;
        if (watts <= 0) {
            r = 0.0;
        } else {
            // For example, 200 watts gives 10.0786 + 43.8 = 53.8786.
            r = 10.0786 + 0.219 * watts;
        }
        return clampRate(r);
    }

    protected static double weightGradeSpeedRate(final double weight, final double grade, final double speedIn) {
        // A negative speed or weight gives wattsRate(0), which is 0.
        if (speedIn < 0 || weight < 0) {
            return wattsRate(0.0);
        } else {
            final double slope = clampGrade(grade);
            final double speed = speedIn;
            double watts = 0.0;
            // The raw grade is tested here, so a NaN grade uses the steep-descent coefficient even
            // though its clamped slope is 0.
            if (slope < -0.06 || Double.isNaN(grade)) {
                watts = 0.123 * speed * speed * speed;
            } else if (slope >= -0.06 && slope < 0.0) {// descending
                watts = 0.184 * speed * speed * speed;
            } else if (slope >= 0.0) {// ascending
                watts = 0.245 * speed * speed * speed;
            }

            // This adds a rolling term and a slope term scaled by 9.81, both using weight plus 10.
            // The total is then divided by 0.97 before it is converted to a rate.
            watts = watts + (0.03924 * speed * (weight + 10.0));
            watts = watts + (slope * (9.81 * speed) * (weight + 10.0));
            watts = watts / (0.97);

            return wattsRate(watts);
        }
    }

    protected static double metsRate(double mets) {
        final double rate = (4.4861 * mets);
        return clampRate(rate);
    }

    protected static double caloriesPerWeightRate(double weight, double calorieRate) {
        double r;
        if (calorieRate <= 0 || weight <= 0) {
            r = 0.0;
        } else {
            // For example, a calorie rate of 10 and a weight of 70 give 2563.5 / 70, about 36.62.
            r = (calorieRate * 256.35) / weight;
        }
        return clampRate(r);
    }

    protected static double vo2Rate(double rate) {
        return clampRate(1.2818 * rate);
    }

    protected static double heartRateFuelRate(double age, double restingHr, double hr,
            double heightIn, Gender gender) {
        double r;
        // Every failed check gives 0 rather than an exception, so unusable heart-rate input shows
        // up as no fuel.
        if (hr < 30 || Double.isNaN(hr)) {
            r = 0.0;
        } else if (hr > 210) {
            r = 0.0;
        } else if (gender == null) {
            r = 0;
        } else if (heightIn <= 0 || Double.isNaN(heightIn)) {
            r = 0.0;
        } else if (age <= 0 || Double.isNaN(age)) {
            r = 0.0;
        } else if (restingHr <= 0 || Double.isNaN(restingHr)) {
            r = 0.0;
        } else if (hr < restingHr) {
            r = 0; // hr too low for engine to compute
        } else {
            // vo2max estimate
            final double vo2max = 58.0 - 0.3425 * age
                    + 0.2592 * heightIn / 2.54 + 0.9983 * restingHr
                    - ((gender.equals(Gender.M) ? 1 : -1) * 6.5625);// male, female adjustment

            // The vo2max estimate is used as a divisor, so a non-positive estimate gives 0 instead
            // of a division by zero or a negative rate.
            if (vo2max <= 0) {
                r = 0;
            } else {
                r = hr / vo2max * 57.0571 + -22.575;
            }
        }
        return clampRate(r);
    }

}
