package com.jalsalix.oneplussdk.util;

/**
 * Maps server text to enum constants.
 */
public class EnumUtils {

    /**
     * The constant whose name matches the text, ignoring case; null for null, blank or unknown
     * text.
     */
    public static <E extends Enum<E>> E stringToEnum(Class<E> enumClass, String value) {
        if (value != null) {
            for (E constant : enumClass.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(value.trim())) {
                    return constant;
                }
            }
        }
        return null;
    }
}
