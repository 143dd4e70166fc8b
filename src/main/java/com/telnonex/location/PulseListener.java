/*
 * Forwards each time pulse to the LocationProcessor given on the first getInstance call.
 */
package com.telnonex.location;

import unnamed.TimePulseListener;

public class PulseListener implements TimePulseListener
{

    private static LocationProcessor pulseSink = null;
    private static PulseListener instance = null;

    private PulseListener(LocationProcessor locationprocessor)
    {
        pulseSink = locationprocessor;
    }

    public static PulseListener getInstance(LocationProcessor locationprocessor)
    {
        // Later calls return the same listener and ignore their argument, since only the
        // constructor sets pulseSink.
        if (instance == null)
            instance = new PulseListener(locationprocessor);
        return instance;
    }

    @Override
    public void deliverTimePulse(double d)
    {
        pulseSink.onDeliveredTime(d);
    }

}
