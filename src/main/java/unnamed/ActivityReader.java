package unnamed;

/**
 * readCurrent allocates per call; fillActivity reuses a caller-supplied object.
 */
public interface ActivityReader extends IdReader
{
	void fillActivity(ActivityStats2 a);

	ActivityStats2 readCurrent();

	/** Start time in ms of the current row, or -1 when the cursor is not on a row. */
	long peekTime();
}
