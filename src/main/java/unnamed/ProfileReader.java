/*
 * Declares filling a UserProfile, implemented by ProfileCursor from a window row.
 */
package unnamed;

interface ProfileReader extends IdReader
{
	void fillProfile(UserProfile p);
}
