package com.jalsalix.plusgps.util;

import android.content.Context;

import com.jalsalix.plusgps.cache.ApplicationCacheHelper;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.temp.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes the GPS track of a run as a GPX 1.1 file in the app's cache directory, named after the
 * run's recording id. The sync sends this file with the run.
 */
public class GPXFileWriter {

    private static final String TAG = GPXFileWriter.class.getSimpleName();

    public static File getGPXFile(Context context, long recordingId) {
        return new File(ApplicationCacheHelper.getInstance(context).getCacheDir(), recordingId + ".gpx");
    }

    /**
     * Writes one track segment with a point per waypoint: GPS position, elevation in meters and
     * UTC time. A write error is logged and leaves no file.
     */
    public void writeFile(Context context, long recordingId, List<WayPoint> waypoints) {
        File file = getGPXFile(context, recordingId);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            writer.write("<gpx version=\"1.1\" creator=\"" + context.getPackageName()
                    + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk>\n<trkseg>\n");
            for (WayPoint waypoint : waypoints) {
                writer.write(String.format(Locale.US, "<trkpt lat=\"%f\" lon=\"%f\"><ele>%.1f</ele><time>%s</time></trkpt>\n",
                        waypoint.getLat(), waypoint.getLon(), waypoint.getEle(),
                        format.format(new Date((long) (waypoint.getTime() * 1000)))));
            }
            writer.write("</trkseg>\n</trk>\n</gpx>\n");
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + file.getAbsolutePath(), e);
            file.delete();
        }
    }
}
