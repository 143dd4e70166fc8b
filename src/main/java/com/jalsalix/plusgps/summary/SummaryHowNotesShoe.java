/*
 * Shows a yes/no question about a named shoe and forwards the two button taps to an
 * OnShoeQuestionListener. setShoeName fills the question from a string resource with the name
 * inserted. setShoeQuestionListener must be called before either button is tapped.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class SummaryHowNotesShoe extends SummaryHowNotesPage {
    private static final String TAG = SummaryHowNotesShoe.class.getSimpleName();

    private Button shoePositiveAnswer;
    private Button shoeNegativeAnswer;
    private TextView shoeQuestion;
    /**
     * Both click handlers read this without a null check, so a tap before setShoeQuestionListener
     * throws a NullPointerException.
     */
    OnShoeQuestionListener onShoeQuestionListener;

    public interface OnShoeQuestionListener {
        public void onPositiveAnswer();
        public void onNegativeAnswer();
    }

    public SummaryHowNotesShoe(Context context) {
        super(context);
        inflate(context, R.layout.summary_hownotes_page_shoe, this);

        this.shoePositiveAnswer = (Button) findViewById(R.id.shoe_positive);
        this.shoeNegativeAnswer = (Button) findViewById(R.id.shoe_negative);
        this.shoeQuestion       = (TextView) findViewById(R.id.shoe_question);

        // Each button maps to exactly one callback; the page itself keeps no answer state.
        this.shoeNegativeAnswer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onShoeQuestionListener.onNegativeAnswer();
            }
        });

        this.shoePositiveAnswer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onShoeQuestionListener.onPositiveAnswer();
            }
        });
    }

    public void setShoeName( String name ){
        // The name is HTML-escaped, put into the string resource and then parsed as HTML, so markup
        // characters in the name are shown literally.
        shoeQuestion.setText(Html.fromHtml( getResources().getString(R.string.shoe_tag_fifteen_runs_question, TextUtils.htmlEncode(name))));
    }


    public void setShoeQuestionListener(OnShoeQuestionListener listener) {
        this.onShoeQuestionListener = listener;
    }
}
