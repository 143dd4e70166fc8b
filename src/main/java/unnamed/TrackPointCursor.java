/*
 * Cursor that reads a track point from the current row, either into a new TrackPoint2 or into one
 * supplied by the caller so it can be reused.
 */
package unnamed;

import android.database.CursorWindow;
import com.telnonex.support.Logger;

class TrackPointCursor extends IdCursor implements TrackPointReader {
    private static final Logger LOG = Logger.getLogger(TrackPointCursor.class);

    public TrackPointCursor(CursorWindow window) {
        super(window);
    }

    @Override
    public TrackPoint2 getTrackPoint() {
        TrackPoint2 trackPoint = null;
        // Returns null when the position is before the first or after the last row.
        if (!(this.position == -1 || this.position == -2)) {
            trackPoint = new TrackPoint2();
            readTrackPoint(trackPoint);
        }
        return trackPoint;
    }

    @Override
    public void readTrackPoint(TrackPoint2 trackPoint) {
        // Column 8 packs the status flags (low 32 bits) and the extended status flags (high 32 bits).
        long bits = this.window.getLong(this.position, 8);
        // Column 1 is divided by 0.001, which scales it by 1000, and the cast truncates any
        // fraction; bits 0x0000000500000003 give status flags 3 and extended flags 5.
        trackPoint.setAll(this.window.getLong(this.position, 0), (long) (this.window.getDouble(this.position, 1) / 0.001d), this.window.getDouble(this.position, 2), this.window.getDouble(this.position, 3), this.window.getInt(this.position, 4), this.window.getDouble(this.position, 5), this.window.getDouble(this.position, 6), this.window.getDouble(this.position, 7), (int) (bits & 0xFFFFFFFFL), (int) ((bits >> 32) & 0xFFFFFFFFL), this.window.getDouble(this.position, 9), this.window.getDouble(this.position, 10), this.window.getDouble(this.position, 11));
    }
}
