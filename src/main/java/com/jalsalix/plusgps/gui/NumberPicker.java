/*
 * Keeps one float value in mCurrent and shows it in the middle EditText. Button steps and typed
 * input both go through changeCurrent, which wraps the value into mStart..mEnd and redraws it with
 * updateView; setCurrent and setRange set the value directly. A press sets one direction flag and
 * runs mRunnable, which steps and reposts itself on mHandler every mSpeed ms until release clears
 * the flags. The range is 0..0 until setRange is called, so each step before then lands on 0.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.DecimalFormat;

/**
 * A number with a "+" button above and a "-" button below; holding a button repeats it every
 * speed ms. The value can also be typed, and is taken when the field loses focus. Going past one
 * end of the range wraps to the other. Whole numbers unless setIsDouble(true).
 */
public class NumberPicker extends LinearLayout {

    /**
     * Only changeCurrent wraps, so a value given to setCurrent can lie outside the range until the
     * next step or typed entry.
     */
    protected float mCurrent;
    private float mStart;
    private float mEnd;
    private long mSpeed = 300;
    private boolean isDouble;

    private final EditText mText;
    private final Handler mHandler = new Handler();
    /**
     * At most one of these is true; with both false the runnable stops reposting.
     */
    private boolean mIncrement;
    private boolean mDecrement;

    private final Runnable mRunnable = new Runnable() {
        public void run() {
            if (mIncrement) {
                increment();
                mHandler.postDelayed(this, mSpeed);
            } else if (mDecrement) {
                decrement();
                mHandler.postDelayed(this, mSpeed);
            }
        }
    };

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        Button incrementButton = new Button(context);
        incrementButton.setText("+");
        mText = new EditText(context);
        mText.setGravity(Gravity.CENTER);
        // The decimal flag allows a fraction even when isDouble is false: typing 2.7 stores 2.7
        // but shows 2, and + then gives 3.7, shown as 3.
        mText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInput();
                }
            }
        });
        Button decrementButton = new Button(context);
        decrementButton.setText("-");

        incrementButton.setOnTouchListener(new RepeatTouchListener(true));
        decrementButton.setOnTouchListener(new RepeatTouchListener(false));

        addView(incrementButton);
        addView(mText);
        addView(decrementButton);
        updateView();
    }

    /**
     * Steps while the button is held: once at once, then every mSpeed ms until it is let go.
     */
    private class RepeatTouchListener implements OnTouchListener {
        private final boolean increment;

        RepeatTouchListener(boolean increment) {
            this.increment = increment;
        }

        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Clearing focus first takes a half-typed value through validateInput, so the step
                // starts from what was typed.
                mText.clearFocus();
                mIncrement = increment;
                mDecrement = !increment;
                // Dropping pending runs first keeps a new press from starting a second repeating
                // chain beside the old one.
                mHandler.removeCallbacks(mRunnable);
                mRunnable.run();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mIncrement = false;
                mDecrement = false;
                mHandler.removeCallbacks(mRunnable);
            }
            // Not consuming the event lets the Button handle it as well.
            return false;
        }
    }

    public void setIsDouble(boolean isDouble) {
        this.isDouble = isDouble;
        updateView();
    }

    public void setRange(float start, float end) {
        mStart = start;
        mEnd = end;
        mCurrent = start;
        updateView();
    }

    public float getBeginRange() {
        return mStart;
    }

    public float getEndRange() {
        return mEnd;
    }

    public void setCurrent(float current) {
        mCurrent = current;
        updateView();
    }

    public float getCurrent() {
        return mCurrent;
    }

    public void setSpeed(long speed) {
        mSpeed = speed;
    }

    protected void increment() {
        changeCurrent(mCurrent + 1);
    }

    protected void decrement() {
        changeCurrent(mCurrent - 1);
    }

    protected void changeCurrent(float current) {
        // Wrap around the range.
        if (current > mEnd) {
            current = mStart;
        } else if (current < mStart) {
            current = mEnd;
        }
        mCurrent = current;
        updateView();
    }

    private void updateView() {
        // 0.## shows up to two decimals and drops trailing zeros, so 2.5 shows as 2.5 and 3.0 as
        // 3. The int cast truncates, so 2.9 shows as 2.
        mText.setText(isDouble ? new DecimalFormat("0.##").format(mCurrent) : String.valueOf((int) mCurrent));
    }

    /**
     * A typed value is taken when it parses; anything else puts the current value back.
     */
    private void validateInput() {
        try {
            changeCurrent(Float.parseFloat(mText.getText().toString()));
        } catch (NumberFormatException e) {
            // Empty or non-numeric text rewrites the field with the unchanged value.
            updateView();
        }
    }
}
