package com.jalsalix.plusgps.running.games.rules;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

/**
 * Rule item used in the rules for the running games.
 */
public class GamesRuleItem extends LinearLayout {

    ////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////

    protected TextView titleTextView;

    protected TextView subtitleTextView;

    ////////////////////////////////////////////////////////////
    // Public functions
    ////////////////////////////////////////////////////////////

    /**
     * Constructor.
     */
    public GamesRuleItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this view, so the ids below are found among its children.
        inflate(context, R.layout.games_rule_item, this);

        // Initialize the views for the current object.
        titleTextView = (TextView) findViewById(R.id.rule_title);
        // Both views must be assigned before the setters run below.
        subtitleTextView = (TextView) findViewById(R.id.rule_subtitle);

        // Get the custom attributes.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.GamesRuleItem);
        // Indexes 0 and 1 follow the attribute order in the GamesRuleItem styleable. Reordering it
        // there swaps title and subtitle.
        setTitle(attributes.getResourceId(0, 0));
        setSubtitle(attributes.getResourceId(1, 0));
        attributes.recycle();
    }

    /**
     * Sets the title of the layout.
     *
     * @param title The text to display in the TextView.
     */
    public void setTitle(int title) {
        // Takes a string resource id, not literal text.
        titleTextView.setText(title);
    }

    /**
     * Sets the subtitle for the layout.
     *
     * @param subtitle The text to display in the TextView.
     */
    public void setSubtitle(int subtitle) {
        subtitleTextView.setText(subtitle);
    }
}
