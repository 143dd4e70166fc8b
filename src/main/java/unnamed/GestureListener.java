/*
 * A MotionClient that receives GestureData through one callback.
 */
package unnamed;

public interface GestureListener extends MotionClient
{
    void reportGestureData(GestureData data);
}
