package unnamed;

/**
 * Raw accelerometer event (type 1): one sample with the time accumulated since the previous
 * burst and a running sequence number.
 */
public class AccelBurst extends SensorEvent2 implements MotionSample
{
    private final int x;
    private final int y;
    private final int z;
    private final int accumulatedTime;
    private final int sequence;

    public AccelBurst(int x, int y, int z, int accumulatedTime, int sequence)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.accumulatedTime = accumulatedTime;
        this.sequence = sequence;
    }

    public int getEventType()
    {
        return 1;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getZ()
    {
        return z;
    }
}
