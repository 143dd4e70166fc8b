/*
 * Declares no members of its own; RecordingCursor2 implements it as an IdReader.
 */
package unnamed;

public interface RecordingSource extends IdReader {
}
