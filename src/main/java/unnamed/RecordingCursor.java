/*
 * Cursor that copies the current row's columns 0 to 3 (long, int, string, double) into a
 * caller-supplied EventRecord, so one record can be reused across rows.
 */
package unnamed;

import android.database.CursorWindow;
import com.telnonex.support.Logger;

class RecordingCursor extends IdCursor implements RecordingReader {
    private static final Logger LOG = Logger.getLogger(RecordingCursor.class);

    public RecordingCursor(CursorWindow window) {
        super(window);
    }

    @Override
    public void readRecording(EventRecord record) {
        record.set(this.window.getLong(this.position, 0), this.window.getInt(this.position, 1), this.window.getString(this.position, 2), this.window.getDouble(this.position, 3));
    }
}
