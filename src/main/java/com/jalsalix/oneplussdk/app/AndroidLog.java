/*
 * Implements ILog on top of android.util.Log and drops every message unless the debug flag given
 * at construction is true. isLoggable ignores that flag and asks Android directly.
 */
package com.jalsalix.oneplussdk.app;

import android.util.Log;

import com.jalsalix.oneplussdk.ILog;

/**
 * A Log class for android that looks like an android log
 */
public class AndroidLog implements ILog {

    /**
     * Boxed Boolean: if null is passed to the constructor, each logging call throws
     * NullPointerException when the flag is unboxed.
     */
    Boolean isDebugOn = false;

    public AndroidLog(Boolean isDebugOn) {
        this.isDebugOn = isDebugOn;
    }


    @Override
    public void e(final String tag, final String msg) {
        if (isDebugOn) {
            Log.e(tag, msg);
        }
    }

    @Override
    public void w(final String tag, final String msg) {
        if (isDebugOn) {
            Log.w(tag, msg);
        }
    }

    @Override
    public void i(final String tag, final String msg) {
        if (isDebugOn) {
            Log.i(tag, msg);
        }
    }

    @Override
    public void d(final String tag, final String msg) {
        if (isDebugOn) {
            Log.d(tag, msg);
        }
    }

    @Override
    public void v(final String tag, final String msg) {
        if (isDebugOn) {
            Log.v(tag, msg);
        }
    }

    @Override
    public boolean isLoggable(final String tag, final int level) {
        return Log.isLoggable(tag, level);
    }
}
