/*
 * A settings row that shows a sign-out button wired to a listener supplied from outside. The
 * listener is attached only when the view is inflated, so setSignoutListener must be called before
 * the row's view is created; a later call does not reach a view that is already built.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalsalix.plusgps.R;

public class LogoutPreference extends Preference {

    private Context context;
    private View.OnClickListener logoutListener;

    public LogoutPreference(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LogoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LogoutPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.login_preference_profile_signout, null);
        Button logoutButton= (Button) view.findViewById(R.id.login_pref_signout_button);
        // With a null listener the button has no click handler.
        logoutButton.setOnClickListener(logoutListener);
        return view;
    }

    public void setSignoutListener(View.OnClickListener onClickListener) {
        this.logoutListener = onClickListener;
    }
}
