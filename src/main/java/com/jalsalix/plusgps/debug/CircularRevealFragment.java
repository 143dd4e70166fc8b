/*
 * Builds a debug screen for driving a CircularRevealLayout by hand. The hide button closes the
 * layout, each Button directly inside the contents group opens it with that button as the
 * epicenter, and the cycle button paints the layout's first child a random color. The listeners
 * read mRevealLayout only when clicked, so assigning it at the end of onCreateView is enough.
 */
package com.jalsalix.plusgps.debug;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.widget.CircularRevealLayout;

import java.util.Random;

/**
 * Debug fragment for testing the CircularRevealLayout.
 */
public class CircularRevealFragment extends Fragment {
    private static final String TAG = CircularRevealFragment.class.getSimpleName();
	/**
	 * Set at the end of onCreateView; every click listener below depends on it.
	 */
	CircularRevealLayout mRevealLayout;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_circular_reveal, container, false);

        // Hide the reveal layout
        Button hide = (Button) view.findViewById(R.id.debug_reveal_hide);
        hide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRevealLayout.close();
            }
        });

        OnClickListener contentClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                mRevealLayout.setEpicenter(v);
                mRevealLayout.open();
            }
        };
        ViewGroup contents = (ViewGroup) view.findViewById(R.id.debug_reveal_contents);
        // Only direct children are checked, so a Button nested inside another group gets no
        // listener.
        for (int i = 0; i < contents.getChildCount(); i++) {
            View child = contents.getChildAt(i);
            if (child instanceof Button) {
                child.setOnClickListener(contentClickListener);
            }
        }
        final Random random = new Random();
        view.findViewById(R.id.debug_reveal_cycle_bg).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // nextInt(256) yields 0 to 255 per channel, the full range Color.rgb takes; the
                // reveal layout needs at least one child, since getChildAt(0) returns null
                // otherwise.
                mRevealLayout.getChildAt(0)
                        .setBackgroundColor(Color.rgb(random.nextInt(256), random.nextInt(256),
                                        random.nextInt(256)));
            }
        });

        // Looked up after the listeners are built, which is fine because none of them runs before
        // a click.
        mRevealLayout = (CircularRevealLayout) view.findViewById(R.id.debug_reveal_layout);
        return view;
    }
	
}
