package unnamed;

/**
 * Unidirectional message passing interface. 
 */

public interface AsyncEventSink
{
    /**
     * Returns nothing, so the sender gets no result or failure back.
     */
    void deliverAsyncEvent(SensorEvent2 event);
}
