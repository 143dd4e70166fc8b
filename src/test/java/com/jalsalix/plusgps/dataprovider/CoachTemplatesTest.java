/*
 * Loads the segment templates through the provider's callback and waits for them on a latch. It
 * then checks every CoachDistance and CoachDifficulty pair. Each must map to a schema whose
 * category and level convert back to that pair, and that lasts seven days per phase. Finally it
 * creates a 10K intermediate program, reads it back by id from the cache, and checks its phases,
 * workouts, race-day target and total target distance.
 */
package com.jalsalix.plusgps.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalsalix.networking.schema.coach.CoachProgramSchema;
import com.jalsalix.plusgps.coach.CoachDifficulty;
import com.jalsalix.plusgps.coach.CoachDistance;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The shipped coach templates (res/raw) load into the coach tables through CoachDatabaseProvider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoachTemplatesTest {

    @Test
    public void segmentTemplatesLoadAndA10kProgramReadsBackWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CoachDatabaseProvider provider = CoachDatabaseProvider.getInstance(context);
        // The latch and the one-slot array carry the callback's result to the test thread;
        // onFailure stores the exception, so the assertion at 195 fails and shows it.
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] loaded = new Object[1];
        provider.createSegmentTemplates(context, new ResultListener<Boolean>() {
            @Override public void onResponse(Boolean response, HitType hitType) { loaded[0] = response; done.countDown(); }
            @Override public void onFailure(Exception fe) { loaded[0] = fe; done.countDown(); }
        });
        // await returns false on timeout, which fails here instead of leaving the test hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, loaded[0]);

        // every distance and difficulty the coach screens offer has its template
        for (CoachDistance distance : CoachDistance.values()) {
            for (CoachDifficulty difficulty : CoachDifficulty.values()) {
                CoachProgramSchema schema = provider.getCoachProgramSchema(context, distance, difficulty);
                assertEquals(distance, CoachDistance.fromCategoryId(schema.categoryID));
                assertEquals(difficulty, CoachDifficulty.fromLevel(schema.level));
                // For example, a schema with 6 phases must have durationDays 42.
                assertEquals(schema.durationDays, 7 * schema.phases.size());
            }
        }

        // six weeks, Monday 2 March to Sunday 12 April 2015
        ProgramEntity created = provider.createProgramSync(context, "", 2, Calendar.MARCH, 2015, 12, Calendar.APRIL,
                2015, CoachDistance.COACH_DISTANCE_10K, CoachDifficulty.INTERMEDIATE);
        // Reading back by id, rather than using the returned entity, checks what createProgramSync
        // actually stored.
        ProgramEntity program = provider.getProgramFromCacheByIdSync(created.getProgramId());
        // Six phases of seven workouts each make 42, one for each day of the six-week span.
        assertEquals(6, program.getPhases().size());
        for (PhaseEntity phase : program.getPhases()) {
            assertEquals(7, phase.getWorkouts().size());
        }
        // The race day of the 10K program targets 10000 metres.
        assertEquals(10000f, program.raceDay().getTargetDistance(), 0f);
        float sum = 0;
        for (float target : program.getAllTargetRunDistances()) {
            sum += target;
        }
        // A tolerance of 0 requires getTargetMetres to equal the float sum of every run target
        // exactly.
        assertEquals(sum, program.getTargetMetres(), 0f);
    }
}
