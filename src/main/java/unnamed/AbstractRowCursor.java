/*
 * Base class for the typed cursors that walk the rows of a single CursorWindow, keeping the
 * current row in position and moving it forward, backward, to the first row or to a given row.
 * Subclasses read cells with window getters at position, so a read is only meaningful after a move
 * has returned true. Once close has run, the window is null, every move returns false and the
 * count is 0.
 */
package unnamed;

import android.database.CursorWindow;
import com.telnonex.support.Logger;

abstract class AbstractRowCursor implements RowCursor {
    private static final Logger LOG = Logger.getLogger(AbstractRowCursor.class);
    // -1 is before the first row, -2 is after the last row.
    int position = -1;
    CursorWindow window;

    AbstractRowCursor(CursorWindow window) {
        this.window = window;
    }

    @Override
    public boolean moveToFirst() {
        // Succeeds only when the window exists, begins at result row 0 and holds at least one row;
        // on failure the position is left as it was.
        boolean moved = false;
        if (this.window != null) {
        }
        boolean isWindowValid = isWindowValid();
        moved = isWindowValid;
        if (isWindowValid) {
            this.position = 0;
        }
        return moved;
    }

    @Override
    public boolean moveToNext() {
        // From before-first (-1) this steps to 0, and stepping onto getNumRows() turns the
        // position into the after-last marker. Example with 3 rows: position 2 becomes 3, which
        // equals the count, so it is set to -2 and false is returned.
        boolean moved = false;
        if (this.window != null) {
            if (this.position != -2) {
                moved = true;
                this.position++;
            }
            if (this.position == this.window.getNumRows()) {
                moved = false;
                this.position = -2;
            }
        }
        return moved;
    }

    @Override
    public boolean moveToPrevious() {
        boolean moveToPrevious = true;
        if (this.window != null) {
            if (this.position == -2) {
                this.position = this.window.getNumRows() - 1;
            } else if (this.position == -1 || !isWindowValid()) {
                moveToPrevious = false;
            } else {
                this.position--;
                moveToPrevious = this.position >= 0;
            }
        } else {
            moveToPrevious = false;
        }
        return moveToPrevious;
    }

    @Override
    public boolean moveToPosition(int newPosition) {
        boolean isValid = false;
        if (this.window != null) {
            // Only 0 to getNumRows()-1 is accepted; any other value leaves the position unchanged.
            isValid = newPosition >= 0 && newPosition < this.window.getNumRows();
            if (isValid) {
                this.position = newPosition;
            }
        }
        return isValid;
    }

    @Override
    public int getPosition() {
        int result = -1;
        if (this.window != null) {
        }
        // Both markers are reported as -1.
        if (!(this.position == -1 || this.position == -2)) {
            result = this.position;
        }
        return result;
    }

    @Override
    public int getCount() {
        return this.window != null ? this.window.getNumRows() : 0;
    }

    @Override
    public void close() {
        if (this.window != null) {
            this.window.close();
        }
        this.window = null;
        this.position = -1;
    }

    private boolean isWindowValid() {
        return this.window != null && this.window.getStartPosition() == 0 && this.window.getNumRows() > 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getClass().getName() + " with: ");
        builder.append(" window=" + this.window);
        builder.append(", getPosition()=" + getPosition());
        if (this.window != null) {
            builder.append(", window.getNumRows()=" + this.window.getNumRows());
            builder.append(", window.getStartPosition()=" + this.window.getStartPosition());
        }
        return builder.toString();
    }
}
