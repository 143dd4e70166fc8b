/*
 * Background task built with a start calendar, a count and a coach provider; it reports progress
 * as Integer and takes no input and returns no result.
 */
package com.jalsalix.plusgps.coach;

import android.os.AsyncTask;

import com.jalsalix.plusgps.dataprovider.CoachProvider;

import java.util.Calendar;

public class CreateDummyCoachData extends AsyncTask<Void, Integer, Void> {

    private Calendar start;
    private int num;
    CoachProvider coachProvider;

    public CreateDummyCoachData(Calendar start, int num, CoachProvider cp) {
        this.start = start;
        this.num = num;
        coachProvider = cp;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
