/*
 * Cursor over rows whose column 0 holds a long id; getId reads it at the current position, so a
 * move must have succeeded first.
 */
package unnamed;

import android.database.CursorWindow;
import com.telnonex.support.Logger;

class IdCursor extends AbstractRowCursor implements IdReader {
    private static final Logger LOG = Logger.getLogger(IdCursor.class);

    public IdCursor(CursorWindow window) {
        super(window);
    }

    @Override
    public long getId() {
        return this.window.getLong(this.position, 0);
    }
}
