package unnamed;

/**
 * readCurrent allocates per call; fillActivity reuses a caller-supplied object.
 */
public interface ActivityReader extends IdReader
{
	void fillActivity(ActivityStats2 a);

	ActivityStats2 readCurrent();
}
