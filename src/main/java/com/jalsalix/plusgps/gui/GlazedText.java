package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;

/**
 * This class will allow the drawing of gradient text with an optional smaller secondary text
 */
public class GlazedText extends RelativeLayout {

    /**
     * Member variables
     */
    private ImageView mirrorImage;
    private ImageView shadowImage;
    private TextView gradientText;
    private String mainText;
    private String secondaryText;
    private int topColor;
    private int bottomColor;
    private int textSize;

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public GlazedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.glazedtext, this);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextEffects);

        // Attributes are read by position in the TextEffects styleable, so these indices depend on
        // its attribute order. The defaults are orange, red and 55.
        mainText = a.getString(R.styleable.TextEffects_te_main_text);
        topColor = a.getColor(R.styleable.TextEffects_te_colortop, getResources().getColor(R.color.nike_orange));
        bottomColor = a.getColor(R.styleable.TextEffects_te_colorbottom, getResources().getColor(R.color.nike_red));
        textSize = a.getInteger(R.styleable.TextEffects_te_main_textsize, 55);

        // A TypedArray must be recycled once and not read afterwards.
        a.recycle();
    }

    /**
     * Looks up the gradient text view and initializes it
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // gradientText is only set here, so setTexts, setTextColors and setTextSize must not be
        // called before inflation finishes.
        gradientText = (TextView) findViewById(R.id.gradient_text);

        // skip the setup in the layout editor
        if (!isInEditMode()) {
            init();
        }
    }

    /**
     * Method to refresh the text being drawn
     *
     * @param mainText
     * @param secondaryText
     */
    public void setTexts(String mainText, String secondaryText) {
        this.mainText = mainText;
        this.secondaryText = secondaryText;

        updateTexts();
    }

    /**
     * Set values for the 2 colors that make up the gradient
     *
     * @param color1
     * @param color2
     */
    public void setTextColors(int color1, int color2) {
        topColor = color1;
        bottomColor = color2;
        updateTexts();
    }

    /**
     * Set the size of the text
     *
     * @param size
     */
    public void setTextSize(int size) {
        textSize = size;
        // TextView's one-argument setTextSize uses sp, while init sets the size in dip.
        gradientText.setTextSize(size);
        updateTexts();
    }

    /**
     * Method to init certain properties of the text
     */
    private void init() {
        gradientText.setTypeface(CustomFont.getTradegothic(getContext()));
        gradientText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        gradientText.setTextColor(getResources().getColor(android.R.color.white));

        mirrorImage = new ImageView(getContext());
        addView(mirrorImage);

        shadowImage = new ImageView(getContext());
        shadowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mirror_text_shadow));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.gradient_text);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.gradient_text);
        shadowImage.setLayoutParams(layoutParams);
        addView(shadowImage);

        if (mainText != null) {
            updateTexts();
        }
    }

    /**
     * This method builds the text, appending the secondary text when present, and applies the gradient
     */
    private void updateTexts() {
        // A null mainText shows as the word null because of string concatenation.
        String finalText = "<b>" + mainText + "</b>";

        if (secondaryText != null) {
            // Each nested small tag shrinks the secondary text further relative to the main text.
            finalText += "<small><small><small> " + secondaryText + "</small></small></small>";
        }
        Spanned content = Html.fromHtml(finalText);
        gradientText.setText(content);

        int[] colors = {topColor, bottomColor};
        float[] positions = {0f, 1f};

        float textSize = gradientText.getTextSize();
        // The gradient spans from the top to half the text size, and CLAMP keeps the bottom color
        // below that. For example, 110 px text ends the gradient at 55 px.
        LinearGradient gradient = new LinearGradient(0, 0, 0, textSize / 2.0f, colors, positions, Shader.TileMode.CLAMP);
        gradientText.getPaint().setShader(gradient);
        // software layer for this view so the gradient shader is drawn
        gradientText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
