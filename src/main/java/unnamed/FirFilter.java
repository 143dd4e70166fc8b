/*
 * Integer FIR filter with Q16 coefficients over a ring buffer of past inputs. reset must run
 * before filter, because it picks the coefficients: style 0 gives a single 65536 tap, which passes
 * input through, and any other style gives the fixed 18-tap table.
 */
package unnamed;

class FirFilter {
    private int[] coeffs;
    private int tapCount;
    private int writePos;
    private final int[] history;
    private static final int[] COEFFS;

    FirFilter() {
        this.history = new int[18];
    }

    void reset(final int style) {
        switch (style) {
            case 0: {
                this.coeffs = new int[] { 65536 };
                break;
            }
            default: {
                this.coeffs = FirFilter.COEFFS;
                break;
            }
        }
        // Counts the past inputs used: 17 for the table and 0 for pass-through; history holds 18,
        // one more than is read.
        this.tapCount = this.coeffs.length - 1;
        this.writePos = 0;
        for (int i = 0; i < 18; ++i) {
            this.history[i] = 0;
        }
    }

    /**
     * coeffs[0] weights the current input and coeffs[i + 1] the input i + 1 steps back, read
     * backwards from writePos and wrapping at tapCount.
     */
    int filter(final int sample) {
        int sum = sample * this.coeffs[0];
        int pos = this.writePos;
        for (int i = 0; i < this.tapCount; ++i) {
            if (pos == 0) {
                pos = this.tapCount;
            }
            sum += this.coeffs[i + 1] * this.history[--pos];
        }
        // Pass-through keeps no history.
        if (this.tapCount != 0) {
            this.history[this.writePos++] = sample;
            if (this.writePos >= this.tapCount) {
                this.writePos = 0;
            }
        }
        // Round the Q16 fixed-point sum
        return 32768 + sum >> 16;
    }

    static {
        COEFFS = new int[] { -538, -1287, -2798, -4478, -4907, -2808, 1923, 7848, 12596, 14117, 11821, 6888, 1567, -2098, -3303, -2674, -1553, -927 };
    }
}
