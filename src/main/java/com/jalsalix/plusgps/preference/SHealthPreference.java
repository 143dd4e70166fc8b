package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row is one SHealthPreferenceView, built when the preference is constructed.
 */
public class SHealthPreference extends Preference
{

    private SHealthPreferenceView view;

    public SHealthPreference(Context context)
    {
        super(context);
        init();
    }

    public SHealthPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SHealthPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        view = new SHealthPreferenceView(getContext());
    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        // Returns the same view instance on every call instead of inflating a new one for each
        // parent, so it is first taken out of its old parent. That parent is a list, which refuses
        // removeView.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeViewInLayout(view);
        }
        return view;
    }
}
