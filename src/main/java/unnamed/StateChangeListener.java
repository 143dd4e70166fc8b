/*
 * A MotionClient that receives StateInfo through one callback.
 */
package unnamed;

public interface StateChangeListener extends MotionClient
{
    void reportStateChange(StateInfo data);
}
