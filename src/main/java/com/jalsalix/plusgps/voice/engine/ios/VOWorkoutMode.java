/*
 * Workout modes, each carrying a lowercase code, where the time mode's code is "duration".
 * fromString finds a mode by exact, case-sensitive code match and returns null for an unknown or
 * null string, and toString returns that code.
 */
package com.jalsalix.plusgps.voice.engine.ios;

enum VOWorkoutMode {
    VOWorkoutModeBasic("basic"),
    VOWorkoutModeDistance("distance"),
    VOWorkoutModeTime("duration"),
    VOWorkoutModePace("pace"),
    VOWorkoutModeDoMore("domore")
    ;

    final String name;

    VOWorkoutMode(String rawValue) {
        this.name = rawValue;
    }

    public static VOWorkoutMode fromString(String string) {
        VOWorkoutMode result = null;
        for (VOWorkoutMode enumValue : VOWorkoutMode.values()) {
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
