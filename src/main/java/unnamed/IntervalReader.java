/*
 * Declares filling a RecordingSummary, as IntervalCursor does from its window.
 */
package unnamed;

public interface IntervalReader extends IdReader
{
	void fillInterval(RecordingSummary i);
}
