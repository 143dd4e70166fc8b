package unnamed;

/**
 * Reads the current row of a segment-summary cursor.
 */
public interface SummaryReader extends IdReader {
	void readSummary(ActivitySegment summary);
}
