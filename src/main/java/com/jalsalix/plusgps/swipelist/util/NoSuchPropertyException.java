package com.jalsalix.plusgps.swipelist.util;

/**
 * Exception thrown when a bean doesn't have the named property. It corresponds
 * with the compile-time exception NoSuchFieldException.
 * 
 *
 */
public class NoSuchPropertyException extends RuntimeException {

    /**
     * Constructs a NoSuchPropertyException with the given detail message.
     */
    public NoSuchPropertyException(String s) {
        // Unchecked, so property lookups can throw it without declaring it.
        super(s);
    }
}
