package com.jalsalix.plusgps.coach;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.start.AppStart;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screen that names a chosen coach program and picks its race date. */
@RunWith(RobolectricTestRunner.class)
public class CreateCoachProgramActivityTest {

    // as on a device, the services the app binds are the ones its manifest declares
    @Rule
    public final TestRule realServices = AppStart.realServices();

    /** Turning the phone with the race date picker open brings the screen back with its start date. */
    @Test
    public void screenComesBackWhenThePhoneTurnsWithTheRaceDatePickerOpen() throws Exception {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateCoachProgramActivity.class)
                .putExtra(CreateCoachProgramActivity.INTENT_PARAM_DIFFICULTY, CoachDifficulty.INTERMEDIATE)
                .putExtra(CreateCoachProgramActivity.INTENT_PARAM_DISTANCE, CoachDistance.COACH_DISTANCE_10K)
                .putExtra(CreateCoachProgramActivity.INTENT_PARAM_DURATION_DAYS, 42)
                .putIntegerArrayListExtra(CreateCoachProgramActivity.INTENT_PARAM_WEEKLY_DISTANCE,
                        new ArrayList<>(Arrays.asList(29000, 32000, 36000, 39000, 42000, 25000)));
        ActivityController<? extends Activity> screen = AppStart.start(create);
        String start = ((TextView) screen.get().findViewById(R.id.start_date)).getText().toString();
        screen.get().findViewById(R.id.activity_coach_select_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(start, ((TextView) screen.get().findViewById(R.id.start_date)).getText().toString());
    }
}
