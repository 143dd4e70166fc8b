/*
 * Read-only access to a current speed and to a first and a last location fix.
 */
package unnamed;

public interface FixSource {

    double currentSpeed();

    LocationView lastFix();

    LocationView firstFix();
}
