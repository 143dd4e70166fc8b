package com.jalsalix.plusgps.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;

import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitType;
import com.jalsalix.plusgps.model.UnitValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for formatting values with their units.
 */
public class ValueUtil {

    /**
     * Fraction digits used by the format overloads that take no decimal count.
     */
    public static final int DEFAULT_NUM_OF_DECIMALS = 2;

    public static final boolean DEFAULT_INCLUDE_THOUSAND_SEPARATOR = false;
    public static final boolean DEFAULT_INCLUDE_SPACE_IN_BETWEEN = true;

    private static final String EMPTY_STRING = "";

    /**
     * Serves as the fixed fraction-digit count in getDistanceValue and as the significant-digit
     * precision in formatPace.
     */
    private static final int TENTHS = 2;

    /** Maps the given {@link Unit Unit} to a short-name resource for that unit. */
    private static final Map<Unit, Integer> RES_IDS = new HashMap<Unit, Integer>();
    /** Maps the given {@link Unit Unit} to a resource with full unit name. */
    private static final Map<Unit, Integer> DIS_RES_IDS = new HashMap<Unit, Integer>();
    /** Maps the given {@link Unit Unit} to a resource with the singular full unit name. */
    private static final Map<Unit, Integer> DIS_RES_IDS_SING = new HashMap<Unit, Integer>();

    private StringSource mStringSource;
    private Context context;

    /**
     * Constructor.
     *
     * @param context to use
     */
    public ValueUtil(Context context) {
        mStringSource = new StringSource(context);
        this.context = context;
    }

    /**
     * @return The context.
     */
    public Context getContext(){
        return context;
    }

    /**
     * @param distance float.
     * @return the distance.
     */
    public String getDistanceValue(float distance) {
        // Uses the default locale with exactly two fraction digits and grouping left on. For
        // example, 1234.5 becomes "1,234.50" in a US locale and 3.14159 becomes "3.14".
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(ValueUtil.TENTHS);
        formatter.setMinimumFractionDigits(ValueUtil.TENTHS);
        return formatter.format(distance);
    }

    /**
     * @param unit miles or km.
     * @return a unit string.
     */
    public String getDistanceUnit(Unit unit){
        String unitString = EMPTY_STRING;
        // A null context, or any unit other than mi and km, gives the empty string.
        if (context != null){
            switch (unit) {
                case mi:
                    unitString = context.getString(R.string.units_mi_short);
                    break;
                case km:
                    unitString = context.getString(R.string.units_km_short);
                    break;
                default:
                    break;

            }
        }

        return unitString;
    }

    /**
     * Writes the value and unit. The unit is formatted as smaller text if the unit is distance, and will be
     * the abbreviation.
     *
     * @param value        The UnitValue
     * @param decimalCount the number of decimal places to show
     * @return the formatted value.
     */
    public CharSequence formatDistanceWithSmallUnit(UnitValue value, int decimalCount) {
        // The second argument is includeUnit and gets false here, so the number comes back bare
        // and ungrouped. The unit is only added below.
        String formattedValue = format(value, ValueUtil.DEFAULT_INCLUDE_THOUSAND_SEPARATOR, decimalCount, false, false);
        if (value.unit.type == UnitType.DISTANCE) {
            // No space is inserted, and Html.fromHtml turns the tag into a smaller-text span.
            // Units that are not distances get no suffix.
            formattedValue += "<small>" + formatUnit(value) + "</small>";
        }
        return Html.fromHtml(formattedValue);
    }

    public String formatUnit(UnitValue value) {
        return mStringSource.getString(value.unit);
    }

    /**
     * Grouping follows the flag here, unlike getDistanceValue. Rounding to decimalCount digits
     * uses NumberFormat's default half-even mode.
     */
    private String formatDistance(UnitValue value, boolean includeUnit, int decimalCount, boolean includeThousandSeparator, boolean addSpaceBetweenValAndUnit) {
        String result;
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(includeThousandSeparator);
        formatter.setMaximumFractionDigits(decimalCount);
        formatter.setMinimumFractionDigits(decimalCount);
        result = formatter.format(value.value);

        if (includeUnit) {

            if(addSpaceBetweenValAndUnit){
                result += " ";
            }
            result += formatUnit(value);
        }
        return result;
    }

    /**
     * Returns minutes and seconds per distance unit as M'SS''. For example, 1,530,000 ms is 25.5
     * min, and over 5 units that is 5.1 min, printed as "5'06''". A distance of zero or less gives
     * "0'00''".
     */
    public String formatPace(double activeTimeMillis, UnitValue nikeTotal) {
        // convert milliseconds to minutes
        double activeTimeMin = (activeTimeMillis / 1000.0) / 60.0;

        double activeTimeMinutesPerDistance = (nikeTotal.value > 0 ? activeTimeMin / nikeTotal.value : 0);

        // The cast truncates, keeping only whole minutes.
        int mins = (int) activeTimeMinutesPerDistance;
        double remainingSeconds = (activeTimeMinutesPerDistance * 60.0) % 60.0;
        BigDecimal remaining = new BigDecimal(remainingSeconds);
        remaining.setScale(2, RoundingMode.HALF_EVEN);//result is unused

        // Rounds to two significant digits, then intValue drops any fraction. For example, 12.6
        // seconds becomes 13 and 6.47 becomes 6.
        int secs = remaining.round(new MathContext(TENTHS, RoundingMode.HALF_EVEN)).intValue();
        if (secs >= 60) {
            mins++;
            secs -= 60;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mins);
        sb.append("'");
        // Pads single-digit seconds so that 6 prints as "06".
        if (secs < 10) {
            sb.append("0");
        }
        sb.append(secs);
        sb.append("''");

        return sb.toString();
    }

    public String format(UnitValue value, boolean includeUnit, int decimalCount, boolean useThousandSeparator) {
        return format(value, includeUnit, decimalCount, useThousandSeparator, true);
    }

    public String format(UnitValue value, boolean includeUnit, boolean useThousandSeparator) {
        return format(value, includeUnit, ValueUtil.DEFAULT_NUM_OF_DECIMALS, useThousandSeparator, true);
    }

    public String format(UnitValue value, boolean includeUnit) {
        return format(value, includeUnit, ValueUtil.DEFAULT_NUM_OF_DECIMALS, ValueUtil.DEFAULT_INCLUDE_THOUSAND_SEPARATOR, true);
    }

    /**
     * @param value                    The UnitValue
     * @param includeUnit              when true, the {@link Unit unit} resource will be appended to the value string.
     * @param decimalCount             the number of decimal places to show
     * @param useThousandSeparator     when true, use a comma to separate thousands, false for no separator
     * @param addSpaceBetweenValAndUnit when true, insert a space between the value numbers and units.
     *
     * @return the formatted value.
     */
    public String format(UnitValue value, boolean includeUnit, int decimalCount, boolean useThousandSeparator, boolean addSpaceBetweenValAndUnit) {
        String result = null;
        // Only DISTANCE and TIME are handled, and any other unit type returns null. For TIME the
        // value is converted to seconds and the unit, decimal and separator flags are not used.
        switch (value.unit.type) {
            case DISTANCE:
                result = formatDistance(value, includeUnit, decimalCount, useThousandSeparator, addSpaceBetweenValAndUnit);
                break;
            case TIME:
                result = Utils.formatSecondsToHour(value.convertTo(Unit.s));
                break;
            default:
                break;
        }

        return result;
    }

    public String format(UnitValue value) {
        return this.format(value, false);
    }

    /**
     * Opening and closing HTML tags for wrapping text passed to Html.fromHtml. NONE uses empty
     * strings, so the text passes through unchanged.
     */
    public enum Format {

        NONE("", ""),

        BOLD("<b>", "</b>"),

        SMALL("<small>", "</small>");

        public final String startTag;
        public final String endTag;

        Format(String startTag, String endTag) {
            this.startTag = startTag;
            this.endTag = endTag;
        }
    }

    /**
     * Replaces each {key} in the localized text with the payload value for that key, repeating
     * until no brace pair is left. For example, "Ran {dist}" with dist mapped to "5 km" gives "Ran
     * 5 km". Each search starts again from the beginning of the string.
     */
    public static String buildLastActivityTitle(Event event) {
        String message = event.getLocalizedText();
        while (true) {
            int start = message.indexOf("{");
            int end = message.indexOf("}");
            String value;

            // A "}" that comes before the first "{" ends the loop, even if a complete pair follows
            // later.
            if (start >= 0 && end > start) {
                value = message.substring(start + 1, end);
                value = event.getPayload().get(value);
                message = message.substring(0, start) + value + message.substring(end + 1, message.length());
            } else {
                // no further placeholder to replace
                break;
            }
        }
        return message;
    }

    /**
     * Looks up unit name resources. The static maps are filled on the first lookup that finds them
     * empty.
     */
    public static class StringSource {
        private Context mContext;

        public StringSource(Context context) {
            mContext = context;
        }

        public static String getUnitName(Context context, Unit unit) {
            if (RES_IDS.size() == 0) {
                initResIds();
            }

            // A unit with no entry in the map yields a null Integer, and unboxing it throws
            // NullPointerException.
            return context.getString(RES_IDS.get(unit));
        }

        public static String getUnitName(Resources res, Unit unit) {
            if (RES_IDS.size() == 0) {
                initResIds();
            }

            return res.getString(RES_IDS.get(unit));
        }

        /**
         * @param res  Resources.
         * @param unit The unit.
         * @return the full name of the unit.
         */
        public static String getDistanceUnitName(Resources res, Unit unit) {
            // Only km and mi have full names, so other units fail the same way as in getUnitName.
            if (DIS_RES_IDS.size() == 0) {
                initDistanceResIds();
            }

            return res.getString(DIS_RES_IDS.get(unit));
        }

        /**
         * @param context  Context.
         * @param unit The unit.
         * @return the full name of the unit.
         */
        public static String getDistanceUnitName(Context context, Unit unit) {
            if (DIS_RES_IDS.size() == 0) {
                initDistanceResIds();
            }

            return context.getString(DIS_RES_IDS.get(unit));
        }

        /**
         * Singular names for km and mi, taken from the run pace strings.
         */
        public static String getDistanceUnitNameSingular(Context context, Unit unit) {
            if (DIS_RES_IDS_SING.size() == 0) {
                initDistanceSingularResIds();
            }

            return context.getString(DIS_RES_IDS_SING.get(unit));
        }

        /**
         * Same short names as getUnitName, using the context given to the constructor.
         */
        public String getString(Unit unit) {
            if (RES_IDS.size() == 0) {
                initResIds();
            }

            return mContext.getString(RES_IDS.get(unit));
        }

        private static void initResIds() {
            RES_IDS.put(Unit.bpm, R.string.units_bpm_short);
            RES_IDS.put(Unit.cal, R.string.units_cal_short);
            RES_IDS.put(Unit.km, R.string.units_km_short);
            RES_IDS.put(Unit.kmh, R.string.units_kph_short);
            RES_IDS.put(Unit.m, R.string.units_m_short);
            RES_IDS.put(Unit.mi, R.string.units_mi_short);
            RES_IDS.put(Unit.min, R.string.units_mn_short);
            RES_IDS.put(Unit.mnpkm, R.string.units_mnpkm_short);
            RES_IDS.put(Unit.mnpmi, R.string.units_mnpmi_short);
        }

        private static void initDistanceResIds(){
            DIS_RES_IDS.put(Unit.km, R.string.units_km);
            DIS_RES_IDS.put(Unit.mi, R.string.units_mi);
        }

        private static void initDistanceSingularResIds(){
            DIS_RES_IDS_SING.put(Unit.km, R.string.run_pace_unit_kilometer);
            DIS_RES_IDS_SING.put(Unit.mi, R.string.run_pace_unit_mile);
        }
    }
}
