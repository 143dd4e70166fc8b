/*
 * Base for the motion listeners; each one reports a client name.
 */
package unnamed;

public interface MotionClient
{
    String getClientName();
}
