/*
 * Linearly interpolates any two Numbers as floats: start + fraction × (end − start).
 */
package com.jalsalix.plusgps.swipelist.anim;

public class FloatEvaluator implements TypeEvaluator<Number> {

    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
    
}
