/*
 * Navigation, count and close shared by the window-backed row cursors.
 */
package unnamed;

public interface RowCursor {
    void close();

    int getCount();

    int getPosition();

    boolean moveToFirst();

    boolean moveToNext();

    boolean moveToPosition(int position);

    boolean moveToPrevious();
}
