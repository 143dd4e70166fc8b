/*
 * A MotionClient that receives each raw MotionSample through one callback.
 */
package unnamed;

public interface RawDataListener extends MotionClient
{
    void reportRawData(MotionSample sample);
}
