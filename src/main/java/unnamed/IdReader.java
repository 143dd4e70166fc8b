/*
 * Row cursor that also gives the current row's id.
 */
package unnamed;

public interface IdReader extends RowCursor {
    long getId();
}
