/*
 * Id cursor that reads the current row as a TrackPoint2.
 */
package unnamed;

public interface TrackPointReader extends IdReader {
    TrackPoint2 getTrackPoint();

    void readTrackPoint(TrackPoint2 trackPoint);
}
