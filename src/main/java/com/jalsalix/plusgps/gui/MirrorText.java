/*
 * A RelativeLayout that shows a bold main text, with an optional smaller secondary text, painted
 * with a vertical two-color gradient. init reads the text, top and bottom colors (orange and red
 * resources by default) and a size in dip (55 by default) from the TextEffects attributes, then
 * adds an empty ImageView child. setTexts and setTextColors store their values and call
 * createMirror, which rebuilds both the HTML text and the gradient shader.
 */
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

public class MirrorText extends RelativeLayout {
	private Context context;
	private TextView gradientText;
	private ImageView mirrorImage;
	private String mainText;
	private String secondaryText;
	private int topColor;
	private int bottomColor;
	private int textSize;
	

	public MirrorText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
  	init(attrs);
	}
	
	/**
	 * A null secondaryText shows only the main text.
	 */
	public void setTexts(String mainText, String secondaryText) {
		this.mainText = mainText;
		this.secondaryText = secondaryText;
		createMirror();
	}
	
	public void setTextColors(int topColor, int bottomColor) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
		createMirror();
	}

  private void init(AttributeSet attrs) {
  	inflate(this.context, R.layout.mirrortext, this);

  	gradientText = (TextView)findViewById(R.id.gradient_text);
		
  	TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TextEffects);
  	mainText = ta.getString(R.styleable.TextEffects_te_main_text);
  	topColor = ta.getColor(R.styleable.TextEffects_te_colortop, getResources().getColor(R.color.nike_orange));
  	bottomColor = ta.getColor(R.styleable.TextEffects_te_colorbottom, getResources().getColor(R.color.nike_red));
  	textSize = ta.getInteger(R.styleable.TextEffects_te_main_textsize, 55);

  	gradientText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
  	// Render the text in a software layer
  	gradientText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  	mirrorImage = new ImageView(getContext());
  	addView(mirrorImage);
  	ta.recycle();
  	// Skipped when no main text attribute is set, since concatenating a null mainText would render
  	// the word null.
  	if (mainText != null) {
  		createMirror();
  	}
  }
  
  private void createMirror() {
  	//TEXT
  	String coolText = "<b>"+mainText+"</b>";
  	// The secondary part gets a leading space and two nested small tags, so it is shrunk twice
  	// relative to the bold main text. Both strings go into the markup unescaped.
  	if (secondaryText != null) {
  		coolText += "<small><small> "+secondaryText+"</small></small>";
  	}
  	Spanned html = Html.fromHtml(coolText) ;
  	gradientText.setText(html);
  	//COLOR
  	int[] colors = new int[2];
  	colors[0] = topColor;
  	colors[1] = bottomColor;
  	float[] points = new float[2];
  	points[0] = 0;
  	points[1] = 1;
  	// getTextSize is in pixels, so the gradient runs from y 0 to one text height. For example, 55
  	// dip at density 2 spans 110 px, and CLAMP keeps the bottom color below that.
  	float height = gradientText.getTextSize();

  	LinearGradient gradient = new LinearGradient(0, 0, 0, height, colors, points, Shader.TileMode.CLAMP);
  	gradientText.getPaint().setShader(gradient);
  }
}
