/*
 * Mutable record of one event: its id, recording id, event type name and a UTC time in seconds
 * held as a double. set overwrites all four fields in one call, and toString lists them one per
 * tab-indented line.
 */
package unnamed;

public class EventRecord
{
    public long        id;
    public int         recordingId;
    public String      eventType;
    public double      timestampUtcSec;

    public void set(long id, int recordingId, String eventType, double timestampUtcSec)
    {
        this.id = id;
        this.recordingId = recordingId;
        this.eventType = eventType;
        this.timestampUtcSec = timestampUtcSec;
    }

    public String toString()
    {
        StringBuilder sb;

        sb = new StringBuilder(getClass().getName() + " with: ");
        sb.append("\n\tid = " + id);
        sb.append("\n\trecordingId = " + recordingId);
        sb.append("\n\teventType = " + eventType);
        sb.append("\n\ttimestampUTCSec = " + timestampUtcSec);
        return(sb.toString());
    }
}
