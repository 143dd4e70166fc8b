/*
 * Static helpers that round and format numbers, turn durations and paces into strings, pick
 * elapsed-time labels from string resources, format distances, hide the soft keyboard and build
 * letter-spaced spannables. round builds on roundNumber, both formatNumberUnit overloads and
 * coachRounding share createDistanceString, and condenseTradeGothicFont feeds applyLetterSpacing.
 * No state is kept between calls, and the private constructor blocks instances.
 */
package com.jalsalix.plusgps.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.view.inputmethod.InputMethodManager;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

	/**
	 * 86,400,000 ms, which fits in an int.
	 */
	private final static int DAY_DURATION = 24 * 3600 * 1000;
	
	// Rounded to 2 decimals
	public static String roundTwoDecimals(float value) {
		return round(value, 2);
	}
	
	public static boolean doubleEquals(double value1, double value2) {
		// The tolerance is absolute: 1.0 and 1.0009 count as equal, while 1.0 and 1.002 do not.
		return Math.abs(value2 - value1) < 0.001;
	}
	
	public static String round(float value, int numberDecimal) {
		
		// Grouping stays on and the default locale picks the separators, so 1234.5f with 2
		// decimals gives "1,234.50" in an English locale.
		NumberFormat nf1 = NumberFormat.getInstance(Locale.getDefault());
		nf1.setMinimumFractionDigits(numberDecimal);
		
		float rounded = roundNumber(value, numberDecimal);
		
		return nf1.format(rounded);
	}

	/**
	 * Rounds the input pValue to pDecimalPlaces decimal places.
	 * 
	 * @param pValue
	 * @param pDecimalPlaces
	 * @return
	 */
	public static float roundNumber(float pValue, int pDecimalPlaces) {
		return roundNumber(pValue, pDecimalPlaces, RoundingMode.HALF_UP);
	}

	public static float roundNumber(float pValue, int pDecimalPlaces, RoundingMode p_roundingMode) {

		// Going through Float.toString keeps the short decimal form: 1.005f becomes "1.005" and
		// rounds HALF_UP to 1.01, whereas its exact binary value 1.00499999... would round to
		// 1.00.
		BigDecimal bigDecimal = new BigDecimal(Float.valueOf(pValue).toString());
		bigDecimal = bigDecimal.setScale(pDecimalPlaces, p_roundingMode);

		return bigDecimal.floatValue();
	}
	
	/**
	 * Returns the number of days between today and the timeInMillis passed in param 
	 * @param timeInMillis
	 * @return
	 */
	public static  int getTimeSinceLastRunInDays(long timeInMillis) {
		
		Calendar lastRunTime = Calendar.getInstance();
		// A past time is measured up to the end of today and a later time from the start of today,
		// then integer division truncates toward zero. A time earlier today gives 0, yesterday at
		// noon is about 36 hours back and gives 1, and tomorrow at noon gives -1.
		if (timeInMillis < lastRunTime.getTimeInMillis()) {
			lastRunTime.set(Calendar.HOUR_OF_DAY, 23);
			lastRunTime.set(Calendar.MINUTE, 59);	
			lastRunTime.set(Calendar.SECOND, 59);
			lastRunTime.set(Calendar.MILLISECOND, 59);
		} else {
			lastRunTime.set(Calendar.HOUR_OF_DAY, 0);
			lastRunTime.set(Calendar.MINUTE, 0);	
			lastRunTime.set(Calendar.SECOND, 0);
			lastRunTime.set(Calendar.MILLISECOND, 1);
		}
		
		return (int) ((lastRunTime.getTimeInMillis() - timeInMillis)/DAY_DURATION);
	}
	
	public static String formatMiliSecondsToHour(float miliSeconds) {
		
		int seconds = (int)(miliSeconds / 1000) % 60;
		int minutes = (int)((miliSeconds / (1000 * 60)) % 60);
		// Hours do not wrap at 24 because the days term adds whole days back, so 90,000,000 ms
		// gives 25 hours.
		int hours   = (int) ((miliSeconds / (1000 * 60 * 60)) % 24)  + (24 * ((int) (miliSeconds / (1000 * 60 * 60 * 24))));
		String sHours="";
		String sMinutes="";
		String sSec="";

		// Hours appear only when non-zero: 3,725,000 ms gives "1:02:05" and 65,000 ms gives
		// "01:05".
		if (hours > 0) {
			sHours = String.valueOf(hours) + ":";
		}

		if (minutes < 10) {
			sMinutes = "0" + minutes + ":";
		} else if (minutes >= 10) {
			sMinutes = "" + minutes + ":";
		}

		if (seconds < 10) {
			sSec = "0" + seconds;
		} else if (seconds >= 10) {
			sSec = "" + seconds;
		}
		return sHours + sMinutes + sSec;
	}

	public static String formatPaceFromTime(double time) {
		// time is in seconds: 330 gives 5 minutes and 30 seconds, so "5'30''".
		int  pace_minutes = (int)(time/60);
		int  pace_seconds = (int)(time % 60);
		if (pace_seconds == 60) {
			pace_minutes = pace_minutes + 1;
			pace_seconds = 0; 
		}
		String paceString = "" + pace_minutes 
				  + "'" + (pace_seconds < 10 ? "0" + pace_seconds 
						  : (pace_seconds >= 10 ? pace_seconds : ""))
				  + "''";
		return paceString;
	}
	
	public static String formatPaceMinutesFromTime(double time) {
		
		// time is in minutes with a fraction: 5.5 gives "5'30''". Minutes wrap at 60, so 65.5 also
		// gives "5'30''".
		int pace_seconds = (int)(time*60) % 60;
		int pace_minutes = (int)(time % 60);
		if (pace_seconds == 60) {
			pace_minutes = pace_minutes + 1;
			pace_seconds = 0; 
		}
		String paceString = "" + pace_minutes 
				  + "'" + (Double.isInfinite(time) ? "00" :(pace_seconds < 10 ? "0" + pace_seconds 
						  : (pace_seconds >= 10 ? pace_seconds : "")))
				  + "''";
		return paceString;
	}
	
	public static String formatMinutesToHour(float totalMinutes) {
		
		// Takes minutes as input and builds the same layout as formatMiliSecondsToHour: 90.5 gives
		// "1:30:30".
		int seconds = (int)(totalMinutes * 60) % 60;
		int minutes = (int)((totalMinutes ) % 60);
		int hours   = (int) ((totalMinutes / (60)) % 24)  + (24 * ((int) (totalMinutes / (1440))));
		String sHours="";
		String sMinutes="";
		String sSec="";

		if (hours > 0) {
			sHours = String.valueOf(hours) + ":";
		}

		if (minutes < 10) {
			sMinutes = "0" + minutes + ":";
		} else if (minutes >= 10) {
			sMinutes = "" + minutes + ":";
		}

		if (seconds < 10) {
			sSec = "0" + seconds;
		} else if (seconds >= 10) {
			sSec = "" + seconds;
		}
		return sHours + sMinutes + sSec;
	}
	
	public static String formatSecondsToHour(float seconds) {
	
		int secs = (int)(seconds) % 60;
		int minutes = (int)((seconds / (60)) % 60);
		// 3725 seconds gives "1:02:05", and 90000 gives "25:00:00" because days fold back into
		// hours.
		int hours   = (int) ((seconds / (3600)) % 24)  + (24 * ((int) (seconds / (86400))));
		String sHours="";
		String sMinutes="";
		String sSec="";
	
		if (hours > 0) {
			sHours = String.valueOf(hours) + ":";
		}
	
		if (minutes < 10) {
			sMinutes = "0" + minutes + ":";
		} else if (minutes >= 10) {
			sMinutes = "" + minutes + ":";
		}
	
		if (secs < 10) {
			sSec = "0" + secs;
		} else if (secs >= 10) {
			sSec = "" + secs;
		}
		return sHours + sMinutes + sSec;
	}
	
	/**
	 * Pace is duration / distance. A distance of 0 or less gives "0'00''". duration 11 and
	 * distance 2 give "5'30''".
	 */
	public static String formatPace(double duration, double distance) {
		
		double paceInMinutes = 0;
		if (distance >0) {
			paceInMinutes = duration/distance;
		}
		// Both parts are truncated, not rounded, so the seconds stay between 0 and 59.
		int paceIntMinutes = (int) paceInMinutes;
		int paceSeconds = (int) (paceInMinutes * 60 % 60);
		
		StringBuilder result = new StringBuilder();
		result.append(paceIntMinutes);
		result.append("'");
		if (paceSeconds<10) {
			result.append("0");
		}
		result.append(paceSeconds);
		result.append("''");
		return result.toString();
	}

	public static double getPace(double duration, double distance) {
		
		double paceInMinutes = 0;
		// Only exactly 0 is guarded here. Negative distance still divides, unlike formatPace.
		if (distance !=0) {
			paceInMinutes = duration/distance;
		}
		
		return paceInMinutes;
		
	}

	/**
	 * The argument order is the same as getPace, but this divides distance by duration. A duration of
	 * 0 gives 0.
	 */
	public static double getSpeed(double duration, double distance) {
		double speed = 0;
		if (duration !=0) {
		    speed = distance / duration;
		}
		return speed;
	}
	
	/**
	 * Checks if first letter in pString is in upper case
	 * If first letter is not upper case, returns pString with first letter in upper case
	 * (leaving all other letters unchanged)
	 * @param pString String to check
	 * @return String
	 */

	public static String getFirstLetterUpperCase(String pString){
		//This ternary operator will prevent both, String's of length 0 and NullPointerExceptions
		return ! TextUtils.isEmpty(pString) ? ("" + pString.charAt(0)).toUpperCase() + pString.substring(1) : pString;
	}

	public static float getAvgDistance(float distance, float runCount) {
		
		float avgDistance = 0;
		if (runCount !=0) {
			
			// The float quotient is widened to its exact binary value and cut DOWN to two places:
			// 10/3 gives 3.33, and 0.7f/1 gives 0.69 because 0.7f is stored as 0.69999998...
			avgDistance = new BigDecimal(distance/runCount).setScale(2, RoundingMode.DOWN).floatValue();
		}
		
		return avgDistance;
	}
	
	/*
	 * Formats a time in a short way, e.g. '1h' or '3m' or '10s' or '5d'
	 * 
	 */
	public static String getShortElapsedTime(Context context, float elapsedTime) {
		// The input is in seconds and only the largest non-zero unit is shown, so 3725 picks hours
		// with 1 and 90000 picks days with 1.
		int seconds = (int)(elapsedTime) % 60;
		int minutes = (int)((elapsedTime / (60)) % 60);
		int hours   = (int) ((elapsedTime / (3600)) % 24);
		int days    = (int) ((elapsedTime / (86400)) );

		if( days > 0 ){
			return context.getString(R.string.days_short, days );
		} else if( hours > 0 ){
			return context.getString(R.string.hours_short, hours );
		} else if( minutes > 0 ){
			return context.getString(R.string.minutes_short, minutes);
		} else {
			return context.getString(R.string.seconds_short, seconds );
		}
	}
	
	/*
	 * Formats a time in a long way, e.g. '1 hour' or '3 minutes' or '5 days'
	 * 
	 */
	public static String getLongElapsedTime(Context context, float elapsedTime) {
		// Shows only the largest nonzero unit, as getShortElapsedTime does, with its full name.
		int seconds = (int)(elapsedTime) % 60;
		int minutes = (int)((elapsedTime / (60)) % 60);
		int hours   = (int) ((elapsedTime / (3600)) % 24);
		int days    = (int) ((elapsedTime / (86400)) );

		if( days > 0 ){
			// The singular resource is used only for exactly 1, so 0 seconds takes the plural.
			return days + " " + context.getString(days == 1 ? R.string.units_day_singular : R.string.units_day);
		} else if( hours > 0 ){
			return hours + " " + context.getString(hours == 1 ? R.string.units_hour_singular : R.string.units_hour);
		} else if( minutes > 0 ){
			return minutes + " " + context.getString(minutes == 1 ? R.string.units_min_singular : R.string.units_min);
		} else {
			return seconds + " " + context.getString(seconds == 1 ? R.string.units_s_singular : R.string.units_s);
		}
	}
	
	/*
	 * Formats a complete time in a short way, e.g. '1h 1m ' or '3m ' or '5d 1h 1m '
	 * 
	 */
	public static String getShortCompleteElapsedTime(Context context, float elapsedTime){
		// Seconds are dropped. The minutes part is written first, then the hours part and the days
		// part are inserted in front, each followed by a space, so 90,060 seconds yields days 1,
		// hours 1, minutes 1 in that order with a trailing space.
		int minutes = (int)((elapsedTime / (60)) % 60);
		int hours   = (int) ((elapsedTime / (3600)) % 24);
		int days    = (int) ((elapsedTime / (86400)) );
		
		StringBuilder sb = new StringBuilder();
		sb.append( context.getString(R.string.minutes_short, minutes) );
		sb.append( ' ' );
		// The hours part is kept whenever there are days, even when hours is 0.
		if( days > 0 || hours > 0 ){
			String horasPart = context.getString(R.string.hours_short, hours);
			sb.insert( 0, ' ' );
			sb.insert( 0, horasPart );
		}
		if( days > 0 ){
			String daysPart = context.getString(R.string.days_short, days );
			sb.insert( 0, ' ' );
			sb.insert( 0, daysPart );
		}
		
		return sb.toString();
	}
	
	public static void hideSoftKeyboard(Activity activity) {
	    // Does nothing without an activity or a focused view, because the window token comes from
	    // the focused view.
	    if (activity != null && activity.getCurrentFocus() != null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
	 public static String formatNumberUnit(float distance, Unit from, boolean isMetric) {
	        // The target unit is chosen from isMetric, and the result is formatted in the default
	        // locale.
	        float unit = UnitValue.convert(from, distance, isMetric ? Unit.mi : Unit.km);
	        return createDistanceString(unit, null);
	    }
	    
    public static String formatNumberUnit(float distance, Unit from, Unit to) {
        float unit = UnitValue.convert(from, distance, to);
        return createDistanceString(unit, null);
    }
    
    public static String capitalizeString(String string) {
        String output = "";
        // Null or empty input gives "", unlike getFirstLetterUpperCase, which returns its input;
        // the rest of the string is left unchanged.
        if (string != null && string.length() > 0) {
            if (string.length() > 1) {
                output += string.substring(0, 1).toUpperCase();
                output += string.substring(1, string.length());
            } else {
                output = string.toUpperCase();
            }
        }
        return output;
    }
    
    public static float coachRounding(float value, Unit from, Unit to) {
        float distance = UnitValue.convert(from, value, to);
        // Locale.US with grouping off gives a string with a '.' decimal point that Float.valueOf
        // can parse, so 3.14 becomes "3.1" and then 3.1f.
        return Float.valueOf(createDistanceString(distance, Locale.US));
    }
    
    private static String createDistanceString(float distance, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        NumberFormat nf = NumberFormat.getInstance(locale);
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(0);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        // Adding 0.005 before truncating to hundredths rounds to the nearest hundredth. Two
        // decimals are kept only for odd multiples of 0.05: 1.25 gives 125 and "1.25", 1.3f gives
        // 130 and "1.3", and 1.27 gives 127 and "1.3" by HALF_UP; 2.0 gives "2".
        int distance100 = (int) ((distance + 0.005) * 100);
        if (distance100 % 5 == 0 && distance100 % 10 != 0) {
            nf.setMaximumFractionDigits(2);
        } else {
            nf.setMaximumFractionDigits(1);
        }
        return nf.format(distance);
    }
    
    public static SpannableString condenseTradeGothicFont(String noPlusString) {
        // Uppercases the text in the default locale, then spaces the letters with a factor of
        // -3.8.
        return applyLetterSpacing(noPlusString.toUpperCase(Locale.getDefault()), -3.8f);
    }

    public static SpannableString applyLetterSpacing(String rawString, float letterSpacing) {
        StringBuilder string = new StringBuilder();
        // A no-break space goes between each pair of characters, so a 3-character string becomes 5
        // characters with the spaces at indices 1 and 3.
        for (int i = 0; i < rawString.length(); i++) {
            string.append(rawString.charAt(i));
            if (i + 1 < rawString.length()) {
                string.append("\u00A0");
            }
        }
        SpannableString spannable = new SpannableString(string);
        if (spannable.length() > 1) {
            // Only the odd indices, which hold the inserted spaces, get a ScaleXSpan with scale (1
            // + letterSpacing) / 10, so -3.8 gives -0.28. A single character gets no span.
            for (int i = 1; i < spannable.length(); i = i + 2) {
                ScaleXSpan span = new ScaleXSpan((1 + letterSpacing) / 10);
                spannable.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

	private Utils() { }
}
