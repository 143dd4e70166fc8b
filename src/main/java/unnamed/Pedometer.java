/*
 * Turns a stream of timed three-axis acceleration samples into an activity state from 0 to 3 and
 * fans timing events out to a set of detectors and controllers. process splits each incoming
 * sample's time into 12500-unit chunks, or passes it as one chunk in states 0 and 3. processSample
 * low-pass filters the axes and, once 25000 units have built up, feeds one smoothed sample to
 * MotionTracker and advances the state. Events queued through queueEvent, here or by StepDetector,
 * are drained through runEvent to the components in a fixed order. reset must run before process
 * because it builds every component; setMode and setEnabled later reset parts of them.
 */
package unnamed;

import com.telnonex.support.Logger;

public class Pedometer
{
    private static final Logger log = Logger.getLogger( Pedometer.class );

    /**
     * Pending count per event code 0 to 16: queueEvent increments it and the dispatch loop in
     * processSample decrements it, so an event queued twice runs twice.
     */
    private final int [] eventCounts           = new int[ 17 ];
    /**
     * Two tunable values that reset sets to 30 and 10; StepDetector reads index 1 as its base hit
     * limit.
     */
    private final int [] axisValues            = new int[2];
    /**
     * Per-axis low-pass accumulators held at 1024 times the axis scale; see the update in
     * processSample.
     */
    private final int [] axisSmooth            = new int[ 3 ];
    private final ActivityMonitor2 listener;

    private int               event0Elapsed;
    private StepDetector      stepDetector;
    private PostureDetector   postureDetector;
    private MotionTracker     sampleFilter;
    private StateDetector     cadenceTracker;
    private SleepStager       stepLogger;
    private TrendController   trendController;
    private PeakController    peakController;
    private SmoothedController smoothedController;
    private ActivityLog       sinkHolder;
    private AuxTracker        auxTracker;

    private boolean enabled;
    private boolean idle;
    private boolean suspended;
    /**
     * Whole thousands of clock units since a setMode call with bit 32; remainderUs carries the
     * part under 1000.
     */
    private int           phaseCount;
    private int       motionTime;
    private int       event1Elapsed;
    private final int         axisCount;

    private int       remainderUs;
    private int        streakCount;
    private int               idleMarkSlot;
    private int               pendingUs;
    /**
     * Running sum of every sample's elapsed time; it wraps as an int, and its bits 16 to 23 form
     * the time slot.
     */
    private int               clock;
    /**
     * 0 until the peak axis moves more than 30 from its trough; 1 until motionTime passes 500000; 2
     * while motion continues; 3 after more than 76 time slots without motion.
     */
    private int               state;
    /**
     * Time slot of the last motion seen in state 2 or 3; more than 76 slots after it, state 2
     * becomes 3.
     */
    private int           lastSlotMark;
    private int        pendingAccel;
    private boolean calibrating;

    /**
     * Only stores the listener; every component stays null until reset runs.
     */
    public Pedometer( ActivityMonitor2 listener )
    {
        this.listener = listener;
        this.axisCount = 3;
    }

    void reset()
    {
        event0Elapsed = 0;
        event1Elapsed = 0;
        motionTime = 0;
        streakCount = 0;
        // The state restarts at 1, so motionTime must pass 500000 before state 2 is reached.
        state = 1;
        pendingUs = 0;
        pendingAccel = 0;
        enabled = true;
        idle = false;
        suspended = false;
        clock = 0;

        for ( int ii = 0; ii < 17; ++ii )
        {
            eventCounts[ ii ] = 0;
        }

        for ( int ii = 0; ii < axisCount; ++ii )
        {
            axisSmooth[ ii ] = 0;
        }

        // Index 1 becomes StepDetector's base countLimit each time that detector returns to idle.
        axisValues[ 0 ] = 30;
        axisValues[ 1 ] = 10;

        // MotionTracker is built first because every component below except AuxTracker and
        // ActivityLog takes it.
        sampleFilter = new MotionTracker( this );
        sampleFilter.reset();

        postureDetector = new PostureDetector( this, sampleFilter );
        postureDetector.reset();

        trendController = new TrendController( this, sampleFilter );
        trendController.reset();

        peakController = new PeakController( this, sampleFilter );
        peakController.reset();

        smoothedController = new SmoothedController( this, sampleFilter );
        smoothedController.reset();

        stepDetector = new StepDetector( this, sampleFilter );
        stepDetector.reset();

        cadenceTracker = new StateDetector( this, sampleFilter );
        cadenceTracker.reset();

        // isFeatureEnabled returns false, so auxTracker stays null and process skips it.
        if ( isFeatureEnabled() )
        {
            auxTracker = new AuxTracker( this );
            auxTracker.reset();
        }

        sinkHolder = new ActivityLog( this );
        sinkHolder.resetAll();
        stepLogger = new SleepStager( this, sampleFilter );
        stepLogger.configure();
    }

    /**
     * Top 16 bits. Applied to constants, this turns clock units into time slots:
     * unpackSteps(700000) is 10 and unpackSteps(5000000) is 76.
     */
    public static final int unpackSteps( int packed )
    {
        return packed >>> 16;
    }

    private static boolean isFeatureEnabled()
    {
        return false;
    }

    private int processSample( AccelSample sample )
    {
        int elapsed = sample.first;
        // Separate accumulators: two 60000000-unit event timers, the wrapping clock, and pendingUs
        // for the current block.
        event0Elapsed += elapsed;
        event1Elapsed += elapsed;
        clock += elapsed;
        pendingUs += elapsed;

        // Int overflow would leave pendingUs negative and no block would ever complete, so a full
        // block is forced instead.
        if ( pendingUs < 0 )
        {
            pendingUs = 25000;
        }

        for ( int ii = 0; ii < axisCount; ++ii )
        {
            // Fixed-point low-pass with 757 + 267 = 1024, so a steady input a settles at a * 1024;
            // for example, a constant 100 settles at 102400, which the >> 10 below rounds back to
            // 100.
            axisSmooth[ ii ] = ( (axisSmooth[ ii ] * 757) + 512 >> 10 ) + (sample.axes[ ii ] * 267);
        }

        int result;

        // Not yet a full block of time accumulated: report without processing
        if ( !suspended && pendingUs < 25000 )
        {
            switch ( state )
            {
                case 2:
                case 3:
                    result = 4;
                    break;
                default:
                    result = state;
                    break;
            }
        }
        else
        {
            // An idle mark from markIdle lapses once 10 or more slots have passed
            // (unpackSteps(700000) is 10); both sides are masked to 8 bits so the difference
            // survives slot wraparound.
            if ( idle && ( getTimeSlot() - idleMarkSlot & 255 ) >= ( unpackSteps( 700000 ) & 255 ) )
            {
                idle = false;
            }

            // The pooled sample carries the whole block's time and the rounded smoothed axes.
            AccelSample sample2 = SamplePool.acquire();
            sample2.first = pendingUs;

            int total;
            for ( total = 0; total < axisCount; ++total )
            {
                sample2.axes[ total ] = axisSmooth[ total ] + 512 >> 10;
            }

            // For example, pendingUs 25500 plus remainderUs 600 adds 26 to phaseCount and leaves
            // 100.
            total = pendingUs + remainderUs;
            phaseCount += total / 1000;
            remainderUs = total % 1000;

            if ( state == 1 )
            {
                motionTime += pendingUs;

                if ( motionTime > 500000 )
                {
                    state = 2;
                    lastSlotMark = getTimeSlot();
                }
            }

            if ( state == 0 )
            {
                // total is reused as the peak axis index. If that axis's rounded smoothed value
                // differs in magnitude from its trough by more than 30, motion timing restarts in
                // state 1.
                total = sampleFilter.peakAxis();
                int average = sampleFilter.axisTrough( total );
                int baseline = Math.abs( Math.abs( sample2.axes[ total ] ) - Math.abs( average ) );

                if ( baseline > 30 )
                {
                    state = 1;
                    motionTime = 0;
                }
            }

            // In state 0 the tracker is not fed, so its history holds still until motion is seen
            // again.
            if ( state != 0 )
            {
                sampleFilter.feed( sample2 );
            }

            SamplePool.release( sample2 );
            if ( event0Elapsed >= 60000000 )
            {
                // Every whole 60000000 is removed from the timer, but only one event 0 is queued
                // however many have passed.
                while ( event0Elapsed >= 60000000 )
                {
                    event0Elapsed -= 60000000;
                }

                queueEvent( 0 );
            }

            if ( state == 2 || state == 3 )
            {
                // Any axis span above 30 counts as motion: it clears the quiet streak, renews
                // lastSlotMark and returns state 3 to 2.
                if ( sampleFilter.axisSpan( -1 ) > 30 )
                {
                    streakCount = 0;
                    lastSlotMark = getTimeSlot();
                    state = 2;
                }

                // The three controllers advance only while enabled; the posture and state
                // detectors advance in states 2 and 3 regardless.
                if ( enabled )
                {
                    trendController.tick( pendingUs );
                    peakController.tick( pendingUs );
                    smoothedController.tick( pendingUs );
                }

                postureDetector.update( pendingUs );
                cadenceTracker.update( pendingUs );
            }

            // Unlike event 0, this check needs strictly more than 60000000.
            if ( event1Elapsed > 60000000 )
            {
                while ( event1Elapsed >= 60000000 )
                {
                    event1Elapsed -= 60000000;
                }

                queueEvent( 1 );
                // Each event 1 raises streakCount unless motion, or event 5 or 2 through runEvent,
                // has cleared it; the second one in a row drops the state to 0.
                if ( state != 0 && ++streakCount >= 2 )
                {
                    state = 0;
                    streakCount = 0;
                }
            }

            stepLogger.onSample( sample2 );

            // Dispatch queued events until none remain
            boolean done;
            do
            {
                done = false;

                // Each pass runs every pending code once in ascending order. Events queued by the
                // handlers, such as StepDetector's 11 to 13, run in later passes of the same loop.
                for ( int ii = 0; ii < 17; ++ii )
                {
                    if ( eventCounts[ ii ] != 0 )
                    {
                        runEvent( ii );
                        --eventCounts[ ii ];
                        done = true;
                    }
                }
            }
            while ( done );

            // Clearing pendingUs closes the block. State 2 then turns into 3 once more than 76
            // slots (unpackSteps(5000000)) have passed since lastSlotMark.
            pendingUs = 0;
            if ( state == 2 && ( getTimeSlot() - lastSlotMark & 255 ) > ( unpackSteps( 5000000 ) & 255 ) )
            {
                state = 3;
            }

            result = state;
        }

        return result;
    }

    /**
     * Adds the sample's time to pendingAccel. The copy's time is fixed at 12500, so two chunks
     * complete one 25000 block in processSample.
     */
    public int process( AccelSample sample )
    {
        int elapsedUs = sample.first;
        pendingAccel += elapsedUs;
        AccelSample sample2 = SamplePool.acquire();
        sample2.copyFrom( sample );
        sample2.first = 12500;
        // In state 0 or 3 all the accumulated time goes in one call, which completes a block only
        // if it totals 25000 or more.
        if ( state == 0 || state == 3 )
        {
            sample2.first = pendingAccel;
            pendingAccel = 0;
            this.processSample( sample2 );
        }
        else
        {
            // While tracking, feed the accumulated time in fixed-size chunks
            while ( pendingAccel > 0 )
            {
                // pendingAccel can end negative: 30000 runs three chunks and leaves -7500, which
                // the next sample's time pays off first.
                pendingAccel -= 12500;
                this.processSample( sample2 );
            }
        }

        SamplePool.release( sample2 );
        // auxTracker and stepLogger receive the caller's original sample, not the chunked copy.
        if ( auxTracker != null )
        {
            auxTracker.onSample( sample );
        }

        stepLogger.onSample( sample );
        // Returns the raw state, so the mapping of states 2 and 3 to 4 in processSample does not
        // show here.
        return state;
    }

    void queueEvent( int event )
    {
        ++eventCounts[ event ];
    }

    /**
     * Codes 5 and 2 clear the quiet streak. Every code then reaches each component in this order,
     * and code 1 is also passed to the listener as 42.
     */
    private void runEvent( int event )
    {
        if ( event == 5 || event == 2 )
        {
            streakCount = 0;
        }

        sampleFilter.onAxisChange( event );
        trendController.setState( event );
        peakController.setState( event );
        smoothedController.setState( event );
        stepDetector.onEvent( event );
        sinkHolder.onEpoch( event );
        stepLogger.onTick( event );
        if ( event == 1 )
        {
            notifyEvent( 42 );
        }
    }

    public ActivityLog getSinkHolder()
    {
        return sinkHolder;
    }

    public StepDetector getStepDetector()
    {
        return stepDetector;
    }

    public PostureDetector getPostureDetector()
    {
        return postureDetector;
    }

    public int getState()
    {
        return state;
    }

    /**
     * The bits are tested separately. Bit 32 zeroes phaseCount. Bit 128 does a full restart.
     * Otherwise bit 1 resets only the step detector and the controllers. ActivityLog receives the
     * mode on both branches.
     */
    public void setMode( int mode )
    {
        if ( ( mode & 32 ) == 32 )
        {
            phaseCount = 0;
        }

        if ( ( mode & 128 ) == 128 )
        {
            AccelSample sample = SamplePool.acquire();

            sample.first = 25000;

            int loopCount;

            for ( loopCount = 0; loopCount < axisCount; ++loopCount )
            {
                sample.axes[ loopCount ] = 0;
            }

            // The filter is given 40 blocks of zero input before it is reset below.
            for ( loopCount = 0; loopCount < 40; ++loopCount )
            {
                sampleFilter.feed( sample );
            }

            SamplePool.release( sample );

            for ( loopCount = 0; loopCount < axisCount; ++loopCount )
            {
                axisSmooth[ loopCount ] = 0;
            }

            // As in reset, the restart lands in state 1; remainderUs and suspended keep their
            // values.
            state = 1;
            event0Elapsed = 0;
            event1Elapsed = 0;
            motionTime = 0;
            streakCount = 0;
            pendingUs = 0;
            enabled = true;
            idle = false;
            pendingAccel = 0;
            clock = 0;
            sampleFilter.reset();
            trendController.reset();
            peakController.reset();
            smoothedController.reset();
            postureDetector.reset();
            cadenceTracker.reset();
            if ( auxTracker != null )
            {
                auxTracker.reset();
            }

            stepDetector.reset();
            stepLogger.resetState();

            // Queued events are discarded without being dispatched.
            for ( loopCount = 0; loopCount < 17; ++loopCount )
            {
                eventCounts[ loopCount ] = 0;
            }

            sinkHolder.resetPartial( mode );
        }
        else
        {
            sinkHolder.resetPartial( mode );
            if ( ( mode & 1 ) != 0 )
            {
                stepDetector.reset();
                trendController.reset();
                peakController.reset();
                smoothedController.reset();
            }
        }
    }

    void notifyStep( int stepType )
    {
        listener.onStateEvent( stepType );
    }

    void notifyEvent( int event )
    {
        listener.logEvent( event );
    }

    void setCalibrating( boolean calibrating )
    {
        this.calibrating = calibrating;
    }

    /**
     * Segments reach the listener only while setCalibrating(true) is in force; otherwise they are
     * dropped.
     */
    void emitSegment( int distance, int calories, int period, int oddStep )
    {
        if ( calibrating )
        {
            listener.emitSegment( distance, calories, period, oddStep );
        }
    }

    public int getClockHigh()
    {
        return clock >>> 16;
    }

    /**
     * Slot numbers wrap every 256 slots, so callers compare differences masked with 255; gaps of
     * 256 slots or more alias to shorter ones.
     */
    public int getTimeSlot()
    {
        return clock >>> 16 & 255;
    }

    public int getClock()
    {
        return clock;
    }

    public int getPhaseCount()
    {
        return phaseCount;
    }

    public void setEnabled( boolean enabled )
    {
        // Only the change from disabled to enabled resets the step detector and controllers, so
        // they restart from clean state after a pause.
        if ( enabled && !this.enabled )
        {
            stepDetector.reset();
            trendController.reset();
            peakController.reset();
            smoothedController.reset();
        }

        this.enabled = enabled;
    }

    public void setEnabledMask( int mask )
    {
        stepDetector.setEnabledMask( mask );
    }

    public void setAxisValue( int index, int value )
    {
        // Indices 2 and above are ignored, and getAxisValue returns 0 for them; a negative index
        // throws ArrayIndexOutOfBoundsException.
        if ( index < 2 )
        {
            axisValues[ index ] = value;
        }
    }

    public int getAxisValue( int index )
    {
        return index < 2 ? axisValues[ index ] : 0;
    }

    public boolean isMoving()
    {
        // Moving means not idle, and either no step run in progress or a cadence of 480000 or
        // more.
        return ( !stepDetector.isActive() || stepDetector.getCadenceUs() >= 480000 ) && !idle;
    }

    public void markIdle()
    {
        // processSample clears this mark once 10 or more slots have passed.
        idle = true;
        idleMarkSlot = getTimeSlot();
    }

    boolean isActive()
    {
        // True while steps are being tracked, or while idle hit counts are near their threshold
        // (see isNearStep).
        return stepDetector.isActive() || stepDetector.isNearStep();
    }
}
