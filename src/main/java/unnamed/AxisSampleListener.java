/*
 * A MotionClient that receives each AxisSampleEvent through one callback.
 */
package unnamed;

public interface AxisSampleListener extends MotionClient
{
    void reportAxisSample(AxisSampleEvent sample);
}
