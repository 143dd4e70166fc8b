/*
 * Writes one debug line prefixed by the caller's simple class name: native heap allocated, and
 * Java heap used out of its maximum, all in KB.
 */
package com.jalsalix.plusgps.util;

import android.os.Debug;

import com.jalsalix.temp.Log;

/**
 * Logs how much memory the app holds, tagged with the screen that asks.
 */
public final class MemoryAllocatedLogger {

    private static final String TAG = MemoryAllocatedLogger.class.getSimpleName();

    private MemoryAllocatedLogger() {
    }

    public static void logHeap(Class<?> clazz) {
        Runtime runtime = Runtime.getRuntime();
        // Used Java heap is total minus free memory, and the division truncates, so 1536 bytes
        // shows as 1.
        Log.d(TAG, String.format("%s: native heap %d KB allocated; java heap %d of %d KB used",
                clazz.getSimpleName(), Debug.getNativeHeapAllocatedSize() / 1024,
                (runtime.totalMemory() - runtime.freeMemory()) / 1024, runtime.maxMemory() / 1024));
    }
}
