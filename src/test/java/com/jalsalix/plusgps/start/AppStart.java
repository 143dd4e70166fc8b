package com.jalsalix.plusgps.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.ArrayList;
import java.util.List;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.dataprovider.SHealthProvider;
import com.jalsalix.plusgps.motionengine.MotionEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.running.version.provider.VersionProvider;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric the way a device starts it: the screens the app starts are
 * created from the intents it hands to startActivity, and the services it starts or binds are the
 * ones the manifest declares, created for real (AppServices).
 */
public final class AppStart {

    /** Real time a screen may take to start the next one (network calls included). */
    static final long HAND_OVER_MILLIS = 30000;

    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    /** The screens started in the test, newest first. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * While a test runs, the services the manifest declares are created for real when the app
     * starts or binds them (AppServices) instead of being recorded or handed null binders; other
     * tests in the same JVM keep the default. When it ends, the screens it started are paused and
     * stopped, as a device does when the user leaves, so the next test's main screen can start.
     */
    public static TestRule realServices() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                System.setProperty(REAL_SERVICES, "true");
                // App singletons outlive the test that made them; made in a test without this rule
                // or on a bare Application, two lack what the app's own start gives them. The run
                // engine waits for a binding that never comes: it binds again, now to the real
                // service, as its initialization does.
                Object engine = field(RunEngine.class, "sInstance").get(null);
                if (engine instanceof RunEngine && !((RunEngine) engine).isInitialized()) {
                    ((MotionEngine) field(RunEngine.class, "motionEngine").get(engine)).initialize();
                }
                // The S Health provider reads the app's application from its context: it gets this one.
                Object health = field(SHealthProvider.class, "sInstance").get(null);
                if (health != null && !(field(SHealthProvider.class, "context").get(health) instanceof NikePlusGPSApplication)) {
                    field(SHealthProvider.class, "context").set(health, RuntimeEnvironment.getApplication());
                }
                // The version provider keeps the preferences of the application it was made with:
                // it is made again with this one, as in a new process.
                field(VersionProvider.class, "sInstance").set(null, null);
            }

            @Override
            protected void after() {
                for (ActivityController<? extends Activity> screen : screens) {
                    if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen.get()) == Stage.RESUMED) {
                        screen.pause().stop();
                    }
                }
                screens.clear();
                System.clearProperty(REAL_SERVICES);
                AppServices.clear();
            }
        };
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static boolean realServicesOn() {
        return Boolean.getBoolean(REAL_SERVICES);
    }

    private AppStart() {
    }

    /** Starts the launcher activity, as the home screen does. */
    public static Activity launcher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return start(intent).get();
    }

    /** Starts the intent's screen; when the test ends it is paused and stopped if still in front. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, screen);
        return screen;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the app starts another screen;
     * returns that screen's intent.
     */
    public static Intent handOver() throws InterruptedException {
        long end = System.currentTimeMillis() + HAND_OVER_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No screen was started within " + HAND_OVER_MILLIS + " ms");
    }

    /** Idles the main looper until the condition holds; the app answers on its own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + HAND_OVER_MILLIS;
        while (!condition.call()) {
            if (System.currentTimeMillis() >= deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given real time, so answers from the server reach the screen. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Prints the activity, the visible texts of its views, and of any dialog or toast over it. */
    static void print(Activity activity, PrintStream out) {
        out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ", out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.println("  Dialog:");
                printTexts(dialog.getWindow().getDecorView(), "    ", out);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view, String indent, PrintStream out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.println(indent + view.getClass().getSimpleName() + name(view) + ": "
                        + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent, out);
            }
        }
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
