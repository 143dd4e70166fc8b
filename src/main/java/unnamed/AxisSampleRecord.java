/*
 * Immutable three-axis float sample tagged with a device id, which reports event type 4. Its
 * toString writes one comma-separated line prefixed with "a": device id 3 with axes 1.0, 2.0 and
 * 3.0 gives "a,3,1.0,2.0,3.0" followed by a newline, so consecutive records can be joined into
 * multi-line text.
 */
package unnamed;

public class AxisSampleRecord extends SensorEvent2 implements AxisSampleEvent
{
    private final float axisX;
    private final float axisY;
    private final float axisZ;
    private final int deviceId;
    private final int reserved;
    
    public AxisSampleRecord (float axisX, float axisY, float axisZ, int deviceId)
    {
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
        this.deviceId = deviceId;
        this.reserved = 0;
    }
    
    public int getEventType()
    {
        return 4;
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("a").append(",");
        sb.append(deviceId).append(",");
        sb.append(axisX);
        sb.append(",").append(axisY);
        sb.append(",").append(axisZ);
        sb.append("\n");
        
        return sb.toString();
    }
}
