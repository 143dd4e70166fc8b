package com.jalsalix.plusgps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.util.DensityConversionUtil;
import com.jalsalix.plusgps.util.Typography;
import com.jalsalix.plusgps.util.Utils;

import java.util.Locale;

/**
 * Automatically sets the text size of TradeGothic Light Font.
 */
public class TextViewGothic extends TextView {

    private final static String TAG = "TextViewGothic";
    private final static float SPACE_MULTIPLIER = 1.0F;
    /**
     * Used for all languages except Japanese, Chinese and Korean. For example, a computed size of
     * 20 is returned as 26.
     */
    private static final float OLYMPIC_SPACE_MULTIPLIER = 1.3F;

    // Desired text size set in the xml layout
    private float mDesiredTextSize;

    // Paint used to determine the size of the text
    private Paint mTestPaint;

    // Is the auto text size feature turned on?
    private boolean mIsAutoTextSize;

    // Should this textview change the size of the text to fit inside the textview
    //   or should it change the textview size to fit to the text?
    private boolean mChangeTextSize;
    
    // Should we make a hack to fix baseline when Plus is render by  the font?
    private boolean mFixPlusBaseline;

    // Is the default language a character language (Japanese, Chinese, Korean)?
    private boolean mIsCharacterLanguage;

    private DensityConversionUtil mDensityConversion;

    public TextViewGothic(final Context context) {
        this(context, null);
    }

    public TextViewGothic(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewGothic(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The custom typeface and sizing setup are skipped in layout previews.
        if (isInEditMode()) {
            // Run anything in here under Eclipse's layout viewer or preview
        } else {
            mDensityConversion = DensityConversionUtil.getInstance();
            
            if (!isInEditMode()) {
            	setTypeface(CustomFont.getTradegothic(context));
            }

            // Start from the current text size in SP, kept when the layout gives no literal size
            mDesiredTextSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;

            // Get the text size that was assigned in the layout
            if (attrs != null) {
                String size = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
                if (size != null && !size.startsWith("@")) {
                    // Everything except digits and dots is stripped, so "18sp" gives 18.
                    mDesiredTextSize = Float.parseFloat(size.replaceAll("[^\\d\\.]+", ""));
                }
                // Each index is a position in R.styleable.TextViewGothic, so the order of that
                // array decides which flag each call reads.
                final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewGothic);
                try {
                    // A boolean value that controls whether to change text or change textView,
                    // default is NOT to make this change.
                    mChangeTextSize = a.getBoolean(0, false);
                    // A boolean value that controls whether to fix Base Line on Nike+ string,
                    // default is NOT to make this fix.
                    mFixPlusBaseline = a.getBoolean(1, false);
                    // A boolean value that controls whether to turn on auto text size feature,
                    // default is turn this feature on.
                    mIsAutoTextSize = a.getBoolean(2, true);
                } finally {
                    a.recycle();
                }

            }


            mIsCharacterLanguage = characterLanguage();

            // Copies the paint only after setTypeface, so text is measured in TradeGothic.
            init();

        }

    }
    /**
     * return if this view  has a hack to fix Plus render font size issue
     */
    public boolean isFixPlusBaseline() {
    	return mFixPlusBaseline;
    }
    
    /**
     * Set if we should  fix Plus render font size issue
     */
    public void setFixPlusBaseline(boolean fix) {
        mFixPlusBaseline = fix;
	}

    /**
     * Override setText method.
     *
     * @param text
     *            the text to be set
     * @param type
     */
    @Override
    public void setText(final CharSequence text, final BufferType type) {
        if (mFixPlusBaseline) {
        	// The text is always stored as SPANNABLE, whatever buffer type was requested. While
        	// the superclass constructor runs, mFixPlusBaseline is still false.
        	super.setText(Typography.adjustNikePlusString(Utils.condenseTradeGothicFont(text == null ? "" : text.toString())), BufferType.SPANNABLE);
        } else {
        	super.setText(Utils.condenseTradeGothicFont(text == null ? "" : text.toString()), BufferType.SPANNABLE);
        }
    }

    /**
     * Overload function which allows for applying letter spacing. Optimized for
     * uppercased strings, so this method will transform the input String to
     * uppercase.
     *
     * @param text
     *            The text to be applied
     * @param spacing
     *            The amount of spacing to apply in /1000 EM
     */
    public void setText(final CharSequence text, final int spacing) {
    	if (mFixPlusBaseline) {
        	// Uppercasing follows the device's default locale.
        	super.setText(Typography.adjustNikePlusString(Utils.applyLetterSpacing(text.toString().toUpperCase(Locale.getDefault()), spacing)), BufferType.SPANNABLE);
        } else {
        	super.setText(Utils.applyLetterSpacing(text.toString().toUpperCase(Locale.getDefault()), spacing), BufferType.SPANNABLE);
        }
    }

    /**
     * Init for textView auto font size adjust.
     */
    private void init() {
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
    }

    /**
     * Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void refitText(final String text, final int textWidth) {
        // Nothing changes until the view has a width and both mChangeTextSize and mIsAutoTextSize
        // are on. Calls made during the superclass constructor stop here because the flags are
        // still false.
        if (textWidth > 0 && mChangeTextSize && mIsAutoTextSize) {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            mTestPaint.set(this.getPaint());

            // Get the desired text size
            float targetTextSize = findLargestTextSize(text, availableWidth);
            // Uses SP units, matching the SP values tried during the search.
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, targetTextSize);
        }
    }

    /**
     * Find the appropriate text size depending on text and view width.
     * @return text size
     */
    protected float findLargestTextSize(final String text, final float viewWidth) {
        float hi = mDesiredTextSize;
        float lo = hi / 2f;

        // If the text already fits at the desired size, no search is needed
        if (mTestPaint.measureText(text + "\u00A0\u00A0\u00A0") / 2f * 1.4 <= viewWidth) {
            return mIsCharacterLanguage ? hi * SPACE_MULTIPLIER : hi * OLYMPIC_SPACE_MULTIPLIER;
        }

        float textCount = findTextCount(text);
        // Binary search for the largest size that fits
        while ((hi - lo) > 0.5f) {
            float mid = (hi + lo) / 2f;
            mTestPaint.setTextSize(mDensityConversion.spToPixels(getContext(), mid));

            // If the text is too wide, the upper bound drops; otherwise the lower bound rises.
            if (mTestPaint.measureText(text + "\u00A0\u00A0\u00A0") / textCount >= viewWidth) {
                hi = mid;
            } else {
                lo = mid;
            }
        }

        // Return the largest size that fits
        return mIsCharacterLanguage ? lo * SPACE_MULTIPLIER : lo * OLYMPIC_SPACE_MULTIPLIER;
    }

    /**
     * Returns the text length divided by the number of non-breaking spaces
     * in it, or 1 when it has none.
     *
     * @param  text
     * 			   a String containing all the text in this TextView.
     */
    private float findTextCount(final String text) {

        char[] characters = text.toCharArray();
        int spaceCount = 0;

        // Count the non-breaking space characters.
        for(int i = characters.length - 1; i >= 0; i--) {
            if(characters[i] == (char)0xa0) {
                spaceCount++;
            }

        }

        // If there are no spaces, the count is 1
        if(spaceCount == 0) {
            return 1;
        }

        // Integer division happens before the result becomes a float. For example, 12 characters
        // with 3 non-breaking spaces give 4, and 10 with 3 also give 3.
        return characters.length / spaceCount;
    }

    /**
     * Refits the text to the width given by the parent.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(mIsAutoTextSize) {
            // Height comes from the superclass measurement. Width is the parent's size when text
            // is resized, otherwise the measured width.
            int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = getMeasuredHeight();
            refitText(this.getText().toString(), parentWidth);

            int width = parentWidth;
            if (!mChangeTextSize) {
                width = getMeasuredWidth();
            }

            this.setMeasuredDimension(width, height);
        }
    }

    /**
     * Refit the text when it changes
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        if (mIsAutoTextSize) {
            // Uses the current width, which is 0 before layout, so refitText does nothing until
            // the view has been measured.
            refitText(text.toString(), this.getWidth());
        }

        super.onTextChanged(text, start, before, after);
    }

    /**
     * If the text view width changed, adjust the text size.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        if (mIsAutoTextSize && w != oldw) {
            refitText(this.getText().toString(), w);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Let user to set test paint for this widget
     */
    protected void setTestPaint(final Paint paint) {
        this.mTestPaint = paint;
    }

    /**
     * Let user to set density conversion for this widget
     */
    protected void setDensityConversionUtil(final DensityConversionUtil densityUtil) {
        this.mDensityConversion = densityUtil;
    }

    /**
     * @return whether the default language is Japanese, Chinese or Korean
     */
    private boolean characterLanguage() {
        // We are going to compare the Word Languages
        String language = Locale.getDefault().getDisplayLanguage();

        // Compares names shown in the current locale. Both Chinese locales usually give the same
        // name.
        if (language.equals(Locale.JAPANESE.getDisplayLanguage())
                || language.equals(Locale.SIMPLIFIED_CHINESE.getDisplayLanguage())
                || language.equals(Locale.TRADITIONAL_CHINESE.getDisplayLanguage())
                || language.equals(Locale.KOREAN.getDisplayLanguage())) {
            // Specific Code for Asian languages
            return true;
        }

        return false;
    }
}
