package com.jalsalix.oneplussdk;

/**
 * Logging interface to put any logs through.
 * <p/>
 * Designed to mimic android logging interface
 */
public interface ILog {
    /**
     * These values are passed unchanged as the level argument of isLoggable. They share
     * android.util.Log's level numbers, which AndroidLog relies on.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    public void e(final String tag, final String msg);

    public void w(final String tag, final String msg);

    public void i(final String tag, final String msg);

    public void d(final String tag, final String msg);

    public void v(final String tag, final String msg);

    public boolean isLoggable(final String tag, final int level);
}
