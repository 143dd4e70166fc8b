/*
 * Appends performance timing records as XML elements to a per-day file under external storage, off
 * the caller's thread. write() queues a task on one background thread, so records are written in
 * call order and callers never block on disk. Each task checks that the storage root is writable,
 * gets the file from getFile (which creates the directory), writes the XML declaration only if the
 * file is new, and then appends one PerformanceTimer element. I/O failures are logged and the
 * record is dropped.
 */
package com.jalsalix.plusgps.common.util.metrics;

import android.os.Environment;

import com.jalsalix.temp.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MetricsFileWriter {
    private static final String FILE_DIR       = "/nikeplusgps";
    /**
     * Computed once at class load with the default locale and time zone. Every record written
     * during the process's life goes to that day's file, even after midnight.
     */
    private static final String FILE_DATE = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static final String FILE_NAME      = "performance-metrics-" + FILE_DATE;
    private static final String FILE_EXTENSION = ".xml";
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    /**
     * Each record is a self-closing element, and the four %s slots take the timestamp, scenario,
     * network duration and total duration in that order.
     */
    private static final String PERFORMANCE_TIMER_TAG = "<PerformanceTimer date=\"%s\" scenario=\"%s\" app_time=\"%s\" total_time=\"%s\"/>\n";
    static File root = Environment.getExternalStorageDirectory();
    /**
     * UTC timestamps with a literal 'Z' suffix. SimpleDateFormat is not thread-safe; within this
     * class it is only used on the single executor thread.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    static final String TAG = MetricsFileWriter.class.getSimpleName();

    /**
     * One worker thread runs the tasks one at a time. Appends from concurrent callers therefore
     * cannot interleave, and the exists-then-header check cannot race.
     */
    private static Executor singleThreadExecutor = Executors.newSingleThreadExecutor();

    private MetricsFileWriter() {}

    /**
     * The result of mkdirs is not checked. If the directory cannot be created, the FileWriter in
     * write throws an IOException, which write catches and logs.
     */
    static File getFile() {
        File fileDir = new File(root, FILE_DIR);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return new File(fileDir, FILE_NAME + FILE_EXTENSION);
    }

    public static void write(final Scenario scenario, final long networkDuration, final long totalDuration) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run () {
                try {
                    if (root.canWrite()) {
                        File file = getFile();
                        // Must be read before the FileWriter is opened, because opening in append
                        // mode creates the file. Checking afterwards would always see it as
                        // existing, and the header would never be written.
                        boolean exists = file.exists();
                        FileWriter fileWriter = new FileWriter(file, true);
                        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                        try {
                            if (!exists) {
                                bufferedWriter.write(HEADER);
                            }

                            // The scenario is formatted by its enum name, and networkDuration
                            // fills app_time. Durations are written as given, with no unit
                            // conversion.
                            bufferedWriter.write(String.format(PERFORMANCE_TIMER_TAG, dateFormat.format(new Date()), scenario, networkDuration, totalDuration));
                        } finally {
                            // The nested finally closes fileWriter even if closing the buffered
                            // writer throws.
                            try {
                                bufferedWriter.close();
                            } finally {
                                fileWriter.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    // The record is lost and the exception is not rethrown, so callers never learn
                    // that a write failed.
                    Log.e(TAG, "Unable to write metrics file!");
                }
            }
        });
    }

}
