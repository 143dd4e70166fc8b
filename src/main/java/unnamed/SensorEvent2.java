/*
 * Base event: subclasses supply an int type code, and a timestamp is readable.
 */
package unnamed;

public abstract class SensorEvent2
{   
    private int timestamp;

    public abstract int getEventType();
    
    public int getTimestamp()
    {
        return timestamp;
    }

}
