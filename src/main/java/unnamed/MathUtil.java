package unnamed;

import com.telnonex.support.MathUtils;

/**
 * Integer math for the motion core: angles in whole degrees, sine and cosine scaled by 128.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** The angle of the vector (x, y) in degrees, -180 to 180, like atan2(y, x). */
    public static int angle(int y, int x) {
        return (int) Math.round(Math.toDegrees(Math.atan2(y, x)));
    }

    /** Cosine of an angle in degrees, times 128. */
    public static int cos(int degrees) {
        return (int) Math.round(128.0 * Math.cos(Math.toRadians(degrees)));
    }

    /** Sine of an angle in degrees, times 128. */
    public static int sin(int degrees) {
        return (int) Math.round(128.0 * Math.sin(Math.toRadians(degrees)));
    }

    public static int sqrt(int value) {
        return MathUtils.iSqrt(value);
    }
}
