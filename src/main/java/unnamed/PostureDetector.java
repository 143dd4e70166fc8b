/*
 * Derives an orientation code from the tracker's per-axis peak values and reports a change only
 * after the new code has held steadily. update, which Pedometer calls each block in states 2 and
 * 3, does its work at most once every 3 time slots. It computes pitch, roll and tilt, sets
 * upright, classifies the orientation as one of codes 11 to 16, runs a two-phase debounce, and
 * then watches for stillness after code 16 is accepted. StepDetector reads roll and pitch
 * directly.
 */
package unnamed;

import com.telnonex.support.Logger;

class PostureDetector
{
    private static final Logger   log   = Logger.getLogger( PostureDetector.class );
    private final Pedometer       pedometer;
    private final MotionTracker    tracker;
    private boolean               flat;
    private boolean               upright;
    private int                   phase;
    private int                   orientation;
    private int                   candidate;
    int                           roll;
    int                           pitch;
    private int                   candidateSince;
    private int                   tilt;
    private int                   lastUpdate;
    private int                   flatSince;

    public PostureDetector( Pedometer pedometer, MotionTracker tracker )
    {
        this.tracker = tracker;
        this.pedometer = pedometer;
    }

    void update( int elapsedMs )
    {
        int timeSlot = pedometer.getTimeSlot();
        int diff = timeSlot - lastUpdate & 255;

        // unpackSteps(200000) is 3; masking the difference keeps the check right across slot
        // wraparound.
        if ( diff >= Pedometer.unpackSteps( 200000 ) )
        {
            lastUpdate = timeSlot;

            int x = tracker.axisPeak( 0 );
            int y = tracker.axisPeak( 1 );
            int z = tracker.axisPeak( 2 );
            pitch = MathUtil.angle( y, -z );
            int absPitch = Math.abs( pitch );
            roll = MathUtil.angle( x, -z );
            int absRoll = Math.abs( roll );
            tilt = MathUtil.angle( x, y );

            // Upright needs |roll| and |tilt| below 35 and pitch strictly between 20 and 90.
            if ( Math.abs( roll ) < 35 && Math.abs( tilt ) < 35 && pitch < 90 && pitch > 20 )
            {
                upright = true;
            }
            else
            {
                upright = false;
            }

            int orient;
            // When both pitch and roll are under 6 in magnitude, the code is 16 or 15 depending on
            // the sign of z. Otherwise the y/x heading is bucketed: -45 to 45 gives 12, 45 to 135
            // gives 13, -135 to -45 gives 14, and anything else gives 11; for example, a heading
            // of 100 gives 13.
            if ( absPitch < 6 && absRoll < 6 )
            {
                if ( z > 0 )
                {
                    orient = 16;
                }
                else
                {
                    orient = 15;
                }
            }
            else
            {
                int heading = MathUtil.angle( y, x );
                if ( heading >= -45 && heading < 45 )
                {
                    orient = 12;
                }
                else if ( heading >= 45 && heading < 135 )
                {
                    orient = 13;
                }
                else if ( heading >= -135 && heading < -45 )
                {
                    orient = 14;
                }
                else
                {
                    orient = 11;
                }
            }

            int peakAxis = tracker.peakAxis();
            int timeSince = timeSlot - candidateSince & 255;

            // Require a candidate orientation to hold steadily before accepting it
            switch ( phase )
            {
                case 0:
                    if ( orient != orientation )
                    {
                        candidate = orient;
                        phase = 1;
                        candidateSince = timeSlot;
                    }
                    break;
                case 1:
                {
                    if ( orient == orientation )
                    {
                        phase = 0;
                    }
                    else if ( orient != candidate )
                    {
                        candidate = orient;
                        candidateSince = timeSlot;
                    }
                    else if ( timeSince > ( Pedometer.unpackSteps( 600000 ) & 255 ) )
                    {
                        if ( tracker.axisSpan( peakAxis ) < 1500 )
                        {
                            orientation = candidate;
                            phase = 0;
                            pedometer.notifyEvent( orientation );
                            flat = orientation == 16;
                            flatSince = timeSlot;
                        }
                        else
                        {
                            candidateSince = timeSlot;
                        }
                    }
                    break;
                }
            }

            // After code 16 is accepted, stillness is watched for up to 30 slots
            // (unpackSteps(2000000)). An overall span under 30 within that window reports 21 once;
            // otherwise the watch just lapses.
            if ( flat )
            {
                int sinceFlat = pedometer.getTimeSlot() - flatSince & 255;
                if ( sinceFlat > ( Pedometer.unpackSteps( 2000000 ) & 255 ) )
                {
                    flat = false;
                }
                else if ( tracker.axisSpan( -1 ) < 30 )
                {
                    flat = false;
                    pedometer.notifyEvent( 21 );
                }
            }
        }
    }

    /**
     * Clears the accepted orientation but not phase or candidate, so a debounce already in
     * progress carries on.
     */
    void reset()
    {
        orientation = 0;
        flat = false;
        upright = false;
    }

    int getTilt()
    {
        return tilt;
    }

    boolean isUpright()
    {
        return upright;
    }
}
