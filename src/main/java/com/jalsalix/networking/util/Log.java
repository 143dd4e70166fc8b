/*
 * Routes tagged log messages either to standard output or to com.jalsalix.temp.Log, depending on
 * the shared testing flag. Callers flip the flag with setTesting, and every logging method reads
 * it at the moment of the call, so the switch applies from the next call on. Each level has a
 * message-only overload and an overload that also takes a Throwable.
 */
package com.jalsalix.networking.util;

/**
 * Converts Log commands into System.out commands for testing
 */
@SuppressWarnings("unused")
public class Log {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private Log() {

    }

    /**
     * Static and unsynchronized, so one call to setTesting switches every caller in the process.
     * While this is false, each method forwards to com.jalsalix.temp.Log unchanged.
     */
    private static boolean testing = false;

    /**
     * Affects every class that logs through this one, not only the caller, because the flag is
     * static.
     */
    public static void setTesting(boolean testing) {
        Log.testing = testing;
    }

    /**
     * Mimics the api for Android's Log class.
     */
    public static void e(final String tag, final String msg) {
        // Every level follows the same pattern: a level letter prefix in testing mode, otherwise
        // the matching com.jalsalix.temp.Log method.
        if (testing) {
            System.out.println("(E)" + tag + ": " + msg);
        } else {
            com.jalsalix.temp.Log.e(tag, msg);
        }
    }

    public static void e(final String tag, final String msg, final Throwable tr) {
        if (testing) {
            // The Throwable is printed through its toString before the message, and no stack trace
            // is printed; an IOException "timeout" with msg "retry failed" under tag "Net" prints
            // "(E)Net: java.io.IOException: timeout, retry failed".
            System.out.println("(E)" + tag + ": " + tr + ", " + msg);
        } else {
            // Outside testing the Throwable is passed through untouched, so the delegate decides
            // how to render it.
            com.jalsalix.temp.Log.e(tag, msg, tr);
        }
    }

    public static void i(final String tag, final String msg) {
        if (testing) {
            System.out.println("(I)" + tag + ": " + msg);
        } else {
            com.jalsalix.temp.Log.i(tag, msg);
        }
    }

    public static void i(final String tag, final String msg, final Throwable tr) {
        if (testing) {
            System.out.println("(I)" + tag + ": " + tr + ", " + msg);
        } else {
            com.jalsalix.temp.Log.i(tag, msg, tr);
        }
    }

    public static void v(final String tag, final String msg) {
        if (testing) {
            System.out.println("(V)" + tag + ": " + msg);
        } else {
            com.jalsalix.temp.Log.v(tag, msg);
        }
    }

    public static void v(final String tag, final String msg, final Throwable tr) {
        if (testing) {
            System.out.println("(V)" + tag + ": " + tr + ", " + msg);
        } else {
            com.jalsalix.temp.Log.v(tag, msg, tr);
        }
    }

    public static void d(final String tag, final String msg) {
        if (testing) {
            System.out.println("(D)" + tag + ": " + msg);
        } else {
            com.jalsalix.temp.Log.d(tag, msg);
        }
    }

    public static void d(final String tag, final String msg, final Throwable tr) {
        if (testing) {
            System.out.println("(D)" + tag + ": " + tr + ", " + msg);
        } else {
            com.jalsalix.temp.Log.d(tag, msg, tr);
        }
    }

    public static void w(final String tag, final String msg) {
        if (testing) {
            System.out.println("(W)" + tag + ": " + msg);
        } else {
            com.jalsalix.temp.Log.w(tag, msg);
        }
    }

    public static void w(final String tag, final String msg, final Throwable tr) {
        if (testing) {
            System.out.println("(W)" + tag + ": " + tr + ", " + msg);
        } else {
            com.jalsalix.temp.Log.w(tag, msg, tr);
        }
    }

}
