/*
 * Runs the base phase machine in mode 0 with the default config. Before each base tick it shifts
 * the four latest values of wave.sampleAt(0) through prev1 to prev4 and stores the tracker's
 * smoothed value as magnitude. validate accepts a step only when magnitude is at least 100 and the
 * recent samples have not risen. Phase changes become events 5, 6 and 7.
 */
package unnamed;

class TrendController extends AdaptiveController {

    private int magnitude;
    private int prev1;
    private int prev2;
    private int prev3;
    private int prev4;

    public TrendController(Pedometer events, MotionTracker wave) {
        super(events, wave);
        mode = 0;
    }

    @Override
    protected boolean validate(int[] bias) {
        int magnitude = this.magnitude;
        int prev1 = this.prev1;
        int prev2 = this.prev2;
        int prev3 = this.prev3;
        int prev4 = this.prev4;
        boolean isValid = true;
        // Above 450, valid means prev1 at most prev2 at most prev3, with magnitude between prev1
        // and prev3. Otherwise it needs that order with magnitude between prev1 and prev2, or the
        // order extended to prev4 with magnitude between prev1 and prev4.
        if (magnitude > 450) {
            if (prev2 > prev3) {
                isValid = false;
            } else if (prev1 > prev2) {
                isValid = false;
            } else if (prev3 < magnitude) {
                isValid = false;
            } else if (prev1 > magnitude) {
                isValid = false;
            }
        } else if ((prev2 > prev3 || prev1 > prev2 || prev2 < magnitude || prev1 > magnitude)
                && (prev3 > prev4 || prev2 > prev3 || prev1 > prev2 || prev4 < magnitude || prev1 > magnitude)) {
            isValid = false;
        }
        return this.magnitude >= 100 ? isValid : false;
    }

    @Override
    protected void notifyPhase(int phase) {
        switch (phase) {
        case PHASE_DETECT:
            events.queueEvent(5);
            break;
        case PHASE_DESCEND:
            events.queueEvent(6);
            break;
        case PHASE_RESUME:
            events.queueEvent(7);
            break;
        }
    }

    @Override
    protected void tick(int sampleMicros) {
        prev4 = prev3;
        prev3 = prev2;
        prev2 = prev1;
        prev1 = wave.sampleAt(0);
        magnitude = wave.smoothedValue();
        super.tick(sampleMicros);
    }
}
