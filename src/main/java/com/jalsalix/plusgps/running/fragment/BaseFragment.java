package com.jalsalix.plusgps.running.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.SlidingBaseActivity;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;

/**
 * Base for the app's fragments: keeps the activity it is attached to, gives the signed-in user,
 * and handles the action bar's home button; its subclasses' options menus are shown.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The host activity from onAttach to onDetach, null otherwise.
     */
    public Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    public User getUser() {
        return OnePlusNikePlusApplication.getInstance(getActivity()).getUser();
    }

    /**
     * The home button opens the section menu of the main screen.
     */
    protected void homeButton() {
        if (getActivity() instanceof SlidingBaseActivity) {
            ((SlidingBaseActivity) getActivity()).toggle();
        }
    }
}
