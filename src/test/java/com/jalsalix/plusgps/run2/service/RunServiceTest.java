/*
 * Exercises RunService through its binder with a RunEngine singleton swapped for a dynamic proxy.
 * The proxy answers start, pause, resume and stop at once by calling the observers the service
 * registered, so each controller call completes without a real engine. Every test records the
 * states the service reports, and each controller call is turned into a blocking wait by await.
 * The proxy is installed before the service is built and cleared after each test.
 */
package com.jalsalix.plusgps.run2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.run2.RunConfiguration;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.runengine.RunEngineObserver;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.RecordingType;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunServiceTest {

    /**
     * Synchronized because the engine proxy may be called from threads other than the test's.
     */
    private final List<Object> observers = Collections.synchronizedList(new ArrayList<Object>());
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    private RunService service;
    private RunController controller;

    @Before
    public void startService() throws Exception {
        // Installed before the service is built, and cleared again in restoreEngine.
        setEngine(engine());
        service = Robolectric.buildService(RunService.class).create().get();
        controller = service.mBinder;
        // Records each new state in the order it is reported, for the sequence assertion.
        controller.addStateChangedListener((c, currentState, previousState) -> states.add(currentState), null);
        // Waits for the first getState reply, so that creating the service has finished before a
        // test begins.
        await((done, failed) -> controller.getState(cast(done), failed, null));
    }

    /**
     * Start, pause, resume and a cancelled stop walk the service through its states and back to
     * ready for the next run.
     */
    @Test
    public void runGoesThroughItsStates() throws Exception {
        final RunConfiguration configuration = RunConfiguration.fromSharedPreferences(RuntimeEnvironment.getApplication()).build();
        await((done, failed) -> controller.startRun(configuration, cast(done), failed, null));
        assertTrue(service.mCurrentRun != null);
        await((done, failed) -> controller.pauseRun(cast(done), failed, null));
        await((done, failed) -> controller.resumeRun(cast(done), failed, null));
        await((done, failed) -> controller.stopRun(true, cast(done), failed, null));

        // The first and last entries are equal, so the cancelled stop returns the service to the
        // state it held before the run.
        assertEquals(Arrays.asList(1, 2, 3, 6, 7, 9, 3, 4, 5, 1), states);
        assertTrue(service.mCurrentRun.isCancelled());
    }

    /**
     * A run shorter than 16 m can only be cancelled: ending it is refused and it goes on.
     */
    @Test
    public void shortRunIsNotEnded() throws Exception {
        final RunConfiguration configuration = RunConfiguration.fromSharedPreferences(RuntimeEnvironment.getApplication()).build();
        await((done, failed) -> controller.startRun(configuration, cast(done), failed, null));
        // Sets a distance too short to end the run.
        service.mCurrentRun.setDistance(0.015f);

        Object result = await((done, failed) -> controller.stopRun(false, cast(done), failed, null));

        // The refusal arrives through the error listener, and await returns that exception as the
        // result.
        assertTrue(result instanceof RunController.RunNotSyncableException);
        // 3 is the state reached right after start in the sequence above, so the run is still
        // going.
        assertEquals(3, service.mState);
    }

    @After
    public void restoreEngine() throws Exception {
        // Clears the singleton so that later tests don't receive this test's proxy.
        setEngine(null);
    }

    private static void setEngine(IRunEngine engine) throws Exception {
        // sInstance is private and static, so it is set by reflection with a null target.
        Field instance = RunEngine.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, engine);
    }

    private interface Call {
        void run(RunController.ResponseListener<Object> done, RunController.ErrorListener failed);
    }

    /**
     * Runs a controller call and waits for its answer: the value, or the exception it failed with.
     */
    private static Object await(Call call) throws InterruptedException {
        // With a capacity of 1, a second answer to the same call would make add throw
        // IllegalStateException.
        final BlockingQueue<Object> answer = new ArrayBlockingQueue<Object>(1);
        // The queue can't hold null, so a null success value is stored as "done".
        call.run(value -> answer.add(value == null ? "done" : value), answer::add);
        // Returns null if nothing arrives within 10 seconds.
        return answer.poll(10, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    private static <T> RunController.ResponseListener<T> cast(RunController.ResponseListener<Object> listener) {
        // The cast goes through a wildcard because Java won't cast one parameterized listener type
        // straight to another.
        return (RunController.ResponseListener<T>) (RunController.ResponseListener<?>) listener;
    }

    /**
     * The run engine as the service sees it: each command is answered at once with the event the
     * real engine sends when it is done.
     */
    private IRunEngine engine() {
        ActivityRecording recording = (ActivityRecording) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ActivityRecording.class}, (proxy, method, args) -> method.getName().equals("getType") ? RecordingType.RUNWALK : null);
        return (IRunEngine) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IRunEngine.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("addObserver")) {
                observers.add(args[0]);
            } else if (name.equals("removeObserver")) {
                observers.remove(args[0]);
            } else if (name.equals("executeOnInitialized")) {
                ((IRunEngine.RunEngineCommand) args[0]).execute();
            } else if (name.equals("start") || name.equals("pause") || name.equals("resume")) {
                // toArray takes a snapshot, so observers that add or remove themselves during a
                // callback don't disturb the loop.
                for (Object o : observers.toArray()) {
                    if (o instanceof RunEngineObserver) {
                        RunEngineObserver observer = (RunEngineObserver) o;
                        if (name.equals("start")) observer.onRunStart();
                        else if (name.equals("pause")) observer.onRunPause();
                        else observer.onRunResume();
                    }
                }
            } else if (name.equals("stop")) {
                for (Object o : observers.toArray()) {
                    // Motion observers get a zero summary before run observers get onRunStop, and
                    // stop's boolean argument is passed on unchanged.
                    if (o instanceof MotionEngineObserver) ((MotionEngineObserver) o).onFinishRun(new MotionSummaryEvent(0, 0, 0, 0, 0));
                }
                for (Object o : observers.toArray()) {
                    if (o instanceof RunEngineObserver) ((RunEngineObserver) o).onRunStop((Boolean) args[0]);
                }
            } else if (name.equals("getRecordingId")) {
                // getRecordingId always answers 1, and getRecording returns the recording proxy
                // built above.
                return 1L;
            } else if (name.equals("getRecording")) {
                return recording;
            } else if (name.equals("isInitialized") || name.equals("enableGPS") || name.equals("disableGPS")) {
                return true;
            }
            // Other calls fall through to zero defaults, because a proxy that returns null for a
            // primitive return type throws NullPointerException.
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == long.class) return 0L;
            if (type == int.class) return 0;
            if (type == double.class) return 0.0;
            if (type == float.class) return 0f;
            return null;
        });
    }
}
