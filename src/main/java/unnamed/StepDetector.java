/*
 * Counts steps from coded events on three channels. Each channel k has a hit code typeA[k], a
 * clear code typeB[k] and a code typeC[k] that ends verification. In state 0, hits build up per
 * channel until a count reaches its limit; the average hit interval then becomes cadenceUs, the
 * counted steps are emitted in one batch, and state 1 begins. In state 1, hits on the active
 * channel refine the cadence and emit steps, while a rejected interval or a clear code moves to
 * state 2. In state 2, three hits must agree with the cadence before state 1 resumes.
 */
package unnamed;

import com.telnonex.support.Logger;

public class StepDetector
{
    private static final Logger   log             = Logger.getLogger( StepDetector.class );
    private static final String[] STEP_COUNT_NAMES = { "StepCountType1", "StepCountType2", "StepCountType3" };
    private static final String[] STEP_EXIT_NAMES = { "StepExitType1", "StepExitType2", "StepExitType3" };

    private final int[]        typeA     = { 5, 2, 8 };
    private final int[]        typeB     = { 6, 3, 9 };
    private final int[]        typeC     = { 7, 4, 10 };
    /**
     * Channel 2 hits count as two steps each: its intervals are halved and its step counts
     * doubled.
     */
    private final int[]        divisors  = { 1, 1, 2 };
    private final int[]        counts    = new int[ 3 ];
    private final int[]        exitCounts = new int[ 3 ];
    /**
     * cadenceUs after each of the last four updatePeriod calls, held in the same ring slots as
     * sampleHistory.
     */
    private final int[]        periodHistory = new int[ 4 ];
    private final int[]        lastStamps = new int[ 3 ];
    /**
     * Last four hit intervals, in a ring indexed by sampleIndex & 3.
     */
    private final int[]        sampleHistory = new int[ 4 ];
    /**
     * The clock >>> 10 at each of the three verification hits in state 2.
     */
    private final int[]        stamps = new int[ 4 ];
    private final Pedometer    pedometer;
    private final MotionTracker sampleSource;

    private int                sampleIndex;
    private int                cadenceUs;
    private int                runLength;
    private int                switchCount;
    /**
     * 0 while counting hits, 1 while following the active channel, 2 while re-verifying it.
     */
    private int                state;
    private int                prevState;
    private int                enabledMask;
    private int                activeIndex;
    /**
     * Nonzero after restartCount until 15 clock-high units pass. It is 1 after a restart from
     * state 0 or 1 and 2 after one from state 2; in mode 2 the batch size comes from the time
     * since refTime.
     */
    private int                mode;
    private int                refTime;
    /**
     * Hits a channel needs before steps are accepted. It starts at axis value 1 and is raised by 5
     * by isPostureOk or by codes 14 to 16.
     */
    private int                countLimit;
    private int                lastEventTime;
    private int                lastIndex;
    private boolean            flag;

    public StepDetector( Pedometer pedometer, MotionTracker sampleSource )
    {
        this.pedometer = pedometer;
        this.sampleSource = sampleSource;
    }

    private boolean isTypeOne( int type )
    {
        return type == 1;
    }

    private boolean isTypeTwo( int type )
    {
        return type == 2;
    }

    /**
     * Returns to state 0 with the base limit and queues event 11. Only the active channel's count
     * is cleared; the other channels keep theirs.
     */
    private void resetToIdle()
    {
        if ( activeIndex != -1 )
        {
            counts[ activeIndex ] = 0;
        }

        state = 0;
        mode = 0;
        countLimit = pedometer.getAxisValue( 1 );
        runLength = 0;
        switchCount = 0;
        lastIndex = -1;
        pedometer.queueEvent( 11 );
    }

    /**
     * Restarts counting on the active channel but keeps its last hit time in refTime, so that a
     * mode 2 restart can later emit the steps that fell in the gap.
     */
    private void restartCount()
    {
        counts[ activeIndex ] = 0;
        countLimit = pedometer.getAxisValue( 1 );
        lastIndex = -1;
        mode = state != 2 ? 1 : 2;
        refTime = lastStamps[ activeIndex ];
        state = 0;
        lastEventTime = pedometer.getClockHigh();
        runLength = 0;
        switchCount = 0;
        pedometer.queueEvent( 11 );
    }

    /**
     * True only when cadenceUs is 280000 or more and the posture lies outside |roll| < 45 and -10
     * < pitch < 110. A false result also raises countLimit by 5.
     */
    private boolean isPostureOk()
    {
        boolean result = false;
        PostureDetector posture = pedometer.getPostureDetector();
        boolean bad = true;
        int pitch = posture.pitch;
        if ( Math.abs( posture.roll ) < 45 && pitch < 110 && pitch > -10 )
        {
            bad = false;
        }

        if ( cadenceUs >= 280000 )
        {
            result = bad;
        }

        if ( !result )
        {
            countLimit += 5;
        }

        return result;
    }

    /**
     * Steps are back-dated from the current phase count. For example, now 5000, 3 steps and period
     * 500000 give times 4000, 4500 and 5000. A zero period emits nothing. A run of 9 steps clears
     * switchCount.
     */
    private void emitSteps( int steps )
    {
        ActivityLog sink = pedometer.getSinkHolder();
        int now = pedometer.getPhaseCount();
        int period = getCadenceUs();
        int step = period / 1000;
        int t = now - ( steps - 1 ) * period / 1000;
        if ( period == 0 )
        {
            steps = 0;
        }

        while ( steps-- > 0 )
        {
            sink.addSample( t, period );
            t += step;
            ++runLength;
            if ( runLength >= 9 )
            {
                switchCount = 0;
            }
        }
    }

    /**
     * Stores the interval in a four-slot ring and recomputes cadenceUs only when sampleIndex
     * becomes even; odd calls accept the interval as it is. oldPeriod is the cadence this slot
     * held four calls earlier.
     */
    private boolean updatePeriod( int interval )
    {
        boolean result = false;
        int slot = sampleIndex++ & 3;
        sampleHistory[ slot ] = interval;
        if ( ( sampleIndex & 1 ) == 0 )
        {
            int prev = cadenceUs;
            int oldPeriod = periodHistory[ slot & 3 ];
            int sum = 0;
            for ( int k = 0; k < 4; k++ )
            {
                sum += sampleHistory[ k ];
            }
            if ( runLength < 6 )
            {
                // Early in a run, the old cadence and the ring average are averaged. For example,
                // cadence 500000 and a ring sum of 2200000 give 250000 + 275000 = 525000; from 6
                // steps on, the result would be 550000.
                cadenceUs = ( cadenceUs >> 1 ) + ( sum >> 3 );
            }
            else
            {
                cadenceUs = sum >> 2;
            }
            // A rise of more than 100000 while in state 1 is undone and drops to state 2. A fall
            // of more than 100000 with both values under 485000, or any cadence under 240000,
            // restarts counting.
            if ( state == 1 && cadenceUs > prev + 100000 )
            {
                cadenceUs = prev;
                counts[ activeIndex ] = 0;
                state = 2;
            }
            else if ( cadenceUs < 485000 && oldPeriod < 485000 && cadenceUs < oldPeriod - 100000 )
            {
                restartCount();
                lastIndex = activeIndex;
            }
            else if ( cadenceUs < 240000 )
            {
                restartCount();
                lastIndex = activeIndex;
            }
            else
            {
                result = true;
            }
        }
        else
        {
            result = true;
        }
        periodHistory[ slot ] = cadenceUs;
        return result;
    }

    private void onAxisHit( int axis )
    {
        int limit = countLimit;
        int smoothed = sampleSource.smoothedValue();
        // Per-channel limit from countLimit 10: channel 0 needs 11 when smoothed is 450 or less,
        // and channel 1 needs 9. Channel 2 needs 6 when smoothed is 225 or less and 8 otherwise,
        // one fewer when lastIndex is 0. A hit on the lastIndex channel adds 2 more, or 1 on
        // channel 2.
        switch ( axis )
        {
        case 0:
            limit += ( smoothed > 450 ? 0 : 1 );
            break;
        case 1:
            --limit;
            break;
        case 2:
            limit -= ( smoothed > 225 ? 2 : 4 );
            if ( lastIndex == 0 )
            {
                --limit;
            }
            break;
        }
        if ( axis == lastIndex )
        {
            switch ( axis )
            {
            case 2:
                ++limit;
                break;
            default:
                limit += 2;
            }
        }
        int offset;
        // offset adds 2 only in mode 0 on channels 0 and 1; restarted counts and channel 2 add
        // nothing.
        done: switch ( mode )
        {
        case 1:
            offset = 0;
            break;
        case 2:
            offset = 0;
            break;
        case 0:
            switch ( axis )
            {
            case 0:
            case 1:
                offset = 2;
                break done;
            case 2:
                offset = 0;
                break done;
            default:
                offset = 0;
                break done;
            }
        default:
            offset = 0;
            break;
        }
        // A channel whose enabledMask bit is clear never counts. The first counted hit stamps the
        // start of the run.
        if ( ( enabledMask & 1 << axis ) != 0 && counts[ axis ]++ == 0 )
        {
            lastStamps[ axis ] = pedometer.getClock();
        }
        if ( counts[ axis ] >= limit )
        {
            int now = pedometer.getClock();
            // Average interval over the run: a first hit at 1000000 and a sixth at 3500000 give
            // 2500000 / 5 = 500000, halved to 250000 on channel 2.
            int period = ( now - lastStamps[ axis ] ) / ( counts[ axis ] - 1 );
            if ( divisors[ axis ] > 1 )
            {
                period /= divisors[ axis ];
            }
            // On channel 2, an interval under 400000 needs two more hits; the count is kept and
            // checked again on the next hit.
            if ( axis == 2 && period < 400000 )
            {
                int count = counts[ axis ];
                limit += 2;
                if ( count < limit )
                {
                    return;
                }
            }
            // The accepted interval seeds every history slot, so updatePeriod starts from it.
            cadenceUs = period;
            for ( int k = 0; k < 4; k++ )
            {
                sampleHistory[ k ] = period;
                periodHistory[ k ] = period;
            }
            sampleIndex = 0;
            if ( counts[ axis ] >= 1 || isPostureOk() )
            {
                lastStamps[ axis ] = now;
                state = 1;
                activeIndex = axis;
                if ( mode == 2 )
                {
                    // In mode 2 the batch is the rounded number of cadences since refTime: 1600000
                    // at 500000 gives 3. Otherwise it is the count times the divisor plus offset;
                    // for example, 10 hits on channel 0 in mode 0 give 12.
                    emitSteps( ( now - refTime + ( cadenceUs >> 1 ) ) / cadenceUs & 0xff );
                }
                else
                {
                    emitSteps( counts[ axis ] * divisors[ axis ] + offset );
                }
                for ( int k = 0; k < 3; k++ )
                {
                    if ( axis != k )
                    {
                        counts[ k ] = 0;
                    }
                }
                mode = 0;
                lastIndex = -1;
            }
        }
    }

    /**
     * Hit codes go to onAxisHit, which may move to state 1, and clear codes zero their channel.
     * The listener gets 31 when any count first reaches 4, and 8 when all counts fall back below
     * 4.
     */
    private void handleIdle( int code )
    {
        for ( int k = 0; k < 3; k++ )
        {
            if ( code == typeA[ k ] )
            {
                onAxisHit( k );
            }
            if ( code == typeB[ k ] )
            {
                counts[ k ] = 0;
            }
        }
        int active = 0;
        for ( int k = 0; k < 3; k++ )
        {
            if ( counts[ k ] >= 4 )
            {
                active = 1;
            }
        }
        if ( !flag && active != 0 )
        {
            flag = true;
            pedometer.notifyEvent( 31 );
        }
        else if ( flag && active == 0 )
        {
            flag = false;
            pedometer.notifyEvent( 8 );
        }
    }

    private void handleConfirm( int code )
    {
        int axis = activeIndex;
        if ( code == typeA[ axis ] )
        {
            int now = pedometer.getClock();
            int diff = now - lastStamps[ axis ];
            // The interval since the previous hit, halved on channel 2, passes through
            // updatePeriod; only an accepted interval can emit steps.
            if ( updatePeriod( divisors[ axis ] > 1 ? diff / divisors[ axis ] : diff ) )
            {
                int smoothed = sampleSource.smoothedValue();
                // A slow cadence with a strong smoothed value counts as a lost step: 510000 or
                // more with smoothed above 300, or 620000 or more with smoothed above 260.
                if ( ( cadenceUs >= 510000 && smoothed > 300 ) || ( cadenceUs >= 620000 && smoothed > 260 ) )
                {
                    counts[ axis ] = 0;
                    state = 2;
                }
                else
                {
                    lastStamps[ axis ] = now;
                    // Emits 1 step, or 2 on channel 2, and stamps this hit as the new reference.
                    emitSteps( divisors[ axis ] );
                    pedometer.notifyStep( 3 );
                }
            }
        }
        else if ( code == typeB[ axis ] )
        {
            counts[ axis ] = 0;
            state = 2;
        }
    }

    private void handleVerify( int code )
    {
        int axis = activeIndex;
        if ( code == typeA[ axis ] )
        {
            // Counts were zeroed on entering state 2, so the three hits fill stamps 0 to 2; the
            // 16-bit masked span below tolerates wraparound.
            stamps[ counts[ axis ] ] = pedometer.getClock() >>> 10;
            ++counts[ axis ];
            if ( counts[ axis ] == 3 )
            {
                int now = pedometer.getClock();
                // Steps since the last accepted hit, rounded: 1500000 elapsed at cadence 500000
                // gives 1750000 / 500000 = 3.
                int tsl = ( now - lastStamps[ axis ] + ( cadenceUs >> 1 ) ) / cadenceUs & 0xff;
                int span = stamps[ 2 ] - stamps[ 0 ] & 0xffff;
                // The span covers two intervals (four on channel 2). For example, cadence 500000
                // and a span of 977 ticks on channel 1 give 977 * 1024 / 2 = 500224, so drift is
                // -224.
                int drift = cadenceUs - ( span << 10 ) / ( divisors[ axis ] << 1 );
                lastStamps[ axis ] = now;
                state = 1;
                emitSteps( tsl );
                for ( int k = 0; k < 3; k++ )
                {
                    if ( axis != k )
                    {
                        counts[ k ] = 0;
                    }
                }
                // State 1 resumes and steps are emitted first; a drift above two thirds of the
                // cadence then sends the detector back to idle.
                if ( Math.abs( drift ) > ( cadenceUs << 1 ) / 3 )
                {
                    counts[ axis ] = 0;
                    resetToIdle();
                }
            }
        }
        else if ( code == typeB[ axis ] || code == typeC[ axis ] )
        {
            counts[ axis ] = 0;
            resetToIdle();
        }
    }

    /**
     * Verifies the active channel first. If state 1 did not resume, hits on the other channels are
     * counted as in state 0, so another channel can take over.
     */
    private void handleRecovery( int code )
    {
        handleVerify( code );
        if ( state != 1 )
        {
            for ( int k = 0; k < 3; k++ )
            {
                if ( code == typeA[ k ] && activeIndex != k )
                {
                    onAxisHit( k );
                }
                if ( code == typeB[ k ] )
                {
                    counts[ k ] = 0;
                }
            }
        }
    }

    void onEvent( int code )
    {
        int before = state;
        if ( mode != 0 )
        {
            int elapsed = pedometer.getClockHigh() - lastEventTime;
            // Mode expires once more than 15 clock-high units (unpackSteps(1000000)) pass since
            // lastEventTime, which restores the base limit; code 5 renews that time while mode is
            // set.
            if ( elapsed > Pedometer.unpackSteps( 1000000 ) )
            {
                mode = 0;
                countLimit = pedometer.getAxisValue( 1 );
            }
        }
        if ( code == 5 && mode != 0 )
        {
            lastEventTime = pedometer.getClockHigh();
        }
        // Codes 14, and 15 while channel 2 is active, restart counting from states 1 and 2. In
        // state 0 they raise the limit by 5 when counts are already high, but only while the limit
        // is below base + 5; code 16 does just the state 0 part, with >= thresholds.
        if ( code == 14 || ( code == 15 && activeIndex == 2 ) )
        {
            switch ( state )
            {
            case 0:
                if ( countLimit < ( pedometer.getAxisValue( 1 ) + 5 ) && ( counts[ 0 ] > 6 || counts[ 1 ] > 6 || counts[ 2 ] > 3 ) )
                {
                    countLimit += 5;
                }
                break;
            case 1:
            case 2:
                restartCount();
                break;
            }
        }
        else if ( code == 16 )
        {
            switch ( state )
            {
            case 0:
                if ( countLimit < ( pedometer.getAxisValue( 1 ) + 5 ) && ( counts[ 0 ] >= 6 || counts[ 1 ] >= 6 || counts[ 2 ] >= 3 ) )
                {
                    countLimit += 5;
                }
                break;
            }
        }
        else
        {
            switch ( state )
            {
            case 0:
                handleIdle( code );
                break;
            case 1:
                handleConfirm( code );
                break;
            case 2:
                handleRecovery( code );
                break;
            }
        }
        if ( before != state )
        {
            // Three drops from state 1 to state 2 force a return to idle; restarts, returns to
            // idle and runs of 9 steps clear the tally.
            if ( isTypeOne( before ) && isTypeTwo( state ) )
            {
                ++switchCount;
                if ( switchCount >= 3 )
                {
                    resetToIdle();
                    lastIndex = activeIndex;
                }
            }
            // Each new state is queued on Pedometer as 11, 12 or 13 and sent to the listener as 0,
            // 1 or 2; exitCounts records, per channel, each entry to state 1 from state 0.
            switch ( state )
            {
            case 0:
                runLength = 0;
                pedometer.queueEvent( 11 );
                pedometer.notifyStep( 0 );
                flag = false;
                break;
            case 1:
                pedometer.queueEvent( 12 );
                pedometer.notifyStep( 1 );
                if ( before == 0 )
                {
                    ++exitCounts[ activeIndex ];
                }
                break;
            case 2:
                for ( int k = 0; k < 3; k++ )
                {
                    counts[ k ] = 0;
                }
                runLength = 0;
                // Stepping sampleIndex back makes the next interval reuse the latest ring slot.
                // After a drop from state 1, cadenceUs takes the value the latest updatePeriod
                // call stored in that slot.
                --sampleIndex;
                if ( isTypeOne( before ) )
                {
                    cadenceUs = periodHistory[ sampleIndex & 3 ];
                }
                pedometer.queueEvent( 13 );
                pedometer.notifyStep( 2 );
                break;
            }
            prevState = state;
        }
    }

    void reset()
    {
        cadenceUs = 0;
        // 65535 enables all three channels. activeIndex -1 makes resetToIdle skip clearing a
        // channel count, and resetToIdle ends by queueing event 11.
        enabledMask = 65535;
        activeIndex = -1;
        for ( int k = 0; k < 4; k++ )
        {
            sampleHistory[ k ] = 0;
        }
        sampleIndex = 0;
        prevState = 0;
        flag = false;
        for ( int k = 0; k < 3; k++ )
        {
            counts[ k ] = 0;
            exitCounts[ k ] = 0;
        }
        resetToIdle();
    }

    void setEnabledMask( int mask )
    {
        // A changed mask resets everything, setting the mask to 65535 just before the new one is
        // stored; an unchanged mask keeps all state.
        if ( mask != enabledMask )
        {
            reset();
        }
        enabledMask = mask;
    }

    public boolean isActive()
    {
        return state != 0;
    }

    int getCadenceUs()
    {
        return cadenceUs;
    }

    boolean isNearStep()
    {
        // Near a step run means still in state 0 with 5 or more hits on channel 0 or 1, or 3 or
        // more on channel 2.
        return state == 0 && ( counts[ 0 ] >= 5 || counts[ 1 ] >= 5 || counts[ 2 ] >= 3 );
    }
}
