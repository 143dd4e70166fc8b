/*
 * Keeps one shared instance that holds a private app-storage directory and a same-named directory
 * on external storage, and moves .gpx files from the external one into the private one.
 * getInstance creates the instance lazily with double-checked locking, bound to the application
 * context. deleteLegacyDir holds the same lock while it copies each .gpx file through file
 * channels and deletes the original only after the copy succeeds, and it removes other regular
 * files unless they end in .json.
 */
package com.jalsalix.plusgps.cache;

import android.content.Context;
import android.os.Environment;

import com.jalsalix.temp.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Application cache helper
 */
public class ApplicationCacheHelper {

    private static final String TAG = ApplicationCacheHelper.class.getSimpleName();
    private static final String CACHE_DIR = "nikeplusgps";

    private Context mContext;
    private final File mCacheDir;
    private final File mLegacyCacheDir;

    /**
     * Being volatile lets the unlocked check in getInstance see only a fully constructed instance
     * that was published inside the lock.
     */
    private static volatile ApplicationCacheHelper sInstance;
    private static final Object sLock = new Object();

    public static ApplicationCacheHelper getInstance(Context context) {

        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            // The application context outlives any Activity or Service context passed in, which
            // suits an instance kept for the life of the process.
            sInstance = new ApplicationCacheHelper(context.getApplicationContext());
            return sInstance;
        }
    }

    private ApplicationCacheHelper(Context context) {
        mContext = context;
        mCacheDir = mContext.getDir(CACHE_DIR, Context.MODE_PRIVATE);
        mLegacyCacheDir = getLegacyCacheDir();
    }

    public File getCacheDir() {
        return mCacheDir;
    }

    protected File getLegacyCacheDir() {
        return new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
    }

    protected boolean isGPX(File f) {
        return (f != null && f.exists()) ? f.getName().endsWith(".gpx") : false;
    }

    protected boolean isJson(File f) {
        return (f != null && f.exists()) ? f.getName().endsWith(".json") : false;
    }

    /**
     * Transition code. The goal here is to migrate existing gpx files over and delete all
     * other files except json files.
     */
    public void deleteLegacyDir() {

        synchronized (sLock) {

            // If any directory is found, move over only .gpx files
            if (mLegacyCacheDir.exists()) {

                File[] files = mLegacyCacheDir.listFiles();
                // listFiles returns null if the path is not a directory or cannot be read; the
                // method then returns without changing anything.
                if (files == null) {
                    return;
                }

                for (File f : files) {

                    if (!f.isFile() || !f.exists()) {
                        continue;
                    }

                    if (isGPX(f)) {

                        // copy over gpx files
                        try {
                            copyFileUsingFileChannels(f, new File(mCacheDir + "/" + f.getName()));
                        } catch (IOException ex) {
                            Log.e(TAG, "failed to copy file" + f.getName());
                            // A failed copy skips the delete below, so a .gpx file is never
                            // removed without having been copied first.
                            continue;
                        }

                        if (!f.delete()) {
                            Log.e(TAG, "failed to delete file" + f.getName());
                        }

                    } else {

                        // Files that are neither .gpx nor .json are deleted, .json files stay in
                        // the external directory, and the delete result is ignored.
                        if (!isJson(f) && f.exists()) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    private static void copyFileUsingFileChannels(File source, File dest) throws IOException {

        // A null or missing source, or a null destination, returns without copying and without
        // throwing.
        if (source == null || !source.exists() || dest == null) {
            return;
        }

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {

            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            // FileOutputStream truncates any existing destination file, and the transfer starts at
            // position 0 and asks for the source's full size.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());

        } finally {

            if (inputChannel != null) {
                inputChannel.close();
            }

            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }
}
