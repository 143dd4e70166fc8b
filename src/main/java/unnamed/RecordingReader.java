/*
 * Id cursor that can copy the current row into an EventRecord.
 */
package unnamed;

public interface RecordingReader extends IdReader {
    void readRecording(EventRecord eventRecord);
}
