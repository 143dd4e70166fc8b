package com.jalsalix.shared.net.core.util;

import java.util.List;

/**
 * A utility class with simple static methods that test conditions on resources and throw runtime
 * exceptions if they aren't met.
 */
public class PreconditionUtils {

    /**
     * Throws a {@link IllegalArgumentException} if {@code expression} is false.
     */
    public static void checkArgument(boolean expression, String message) {
        // Unchecked exception, so callers need no throws clause; the message is passed through
        // unchanged.
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws a {@link IllegalArgumentException} if {@code string} is null or empty.
     */
    public static void checkNotEmpty(String string, String message) {
        // Only null and "" fail; a string of spaces passes.
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws a {@link IllegalArgumentException} if {@code collection} is null or empty.
     */
    public static <E> void checkNotEmpty(List<E> collection, String message) {
        // Null and empty fail alike; a list holding only null elements passes.
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
