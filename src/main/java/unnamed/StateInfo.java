/*
 * Read-only access to a single int state value.
 */
package unnamed;

public interface StateInfo {
    int getState();
}
