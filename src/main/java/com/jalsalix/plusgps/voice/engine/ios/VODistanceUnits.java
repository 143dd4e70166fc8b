/*
 * Distance units, each carrying the short code "mi" or "km". fromString finds a unit by exact,
 * case-sensitive code match and returns null for an unknown or null string, and toString returns
 * the code.
 */
package com.jalsalix.plusgps.voice.engine.ios;

enum VODistanceUnits {
    VODistanceUnitsMiles("mi"),
    VODistanceUnitsKM("km")
    ;

    final String name;

    VODistanceUnits(String rawValue) {
        this.name = rawValue;
    }

    public static VODistanceUnits fromString(String string) {
        VODistanceUnits result = null;
        for (VODistanceUnits enumValue : VODistanceUnits.values()) {
            if (enumValue.name.equals(string)) {
                result = enumValue;
                break;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
