/*
 * Offers the static e, i, v, d and w calls of a logging API, each with and without a Throwable,
 * but every method ignores its arguments, writes nothing and returns 0.
 */
package com.jalsalix.temp;

public class Log {

    private Log(){
        // no instantiation
    }


    /**
     * Callers can pass null for any argument, since none is read.
     */
    public static int e(String tag, String msg) {
        return 0;
    }
    public static int e(String tag, String msg, Throwable e) {
        return 0;
    }

    public static int i(String tag, String msg) {
        return 0;
    }
    public static int i(String tag, String msg, Throwable e) {
        return 0;
    }

    public static int v(String tag, String msg) {
        return 0;
    }
    public static int v(String tag, String msg, Throwable e) {
        return 0;
    }

    public static int d(String tag, String msg) {
        return 0;
    }
    public static int d(String tag, String msg, Throwable e) {
        return 0;
    }

    public static int w(String tag, String msg) {
        return 0;
    }
    public static int w(String tag, String msg, Throwable e) {
        return 0;
    }

}
