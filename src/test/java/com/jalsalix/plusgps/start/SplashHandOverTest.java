package com.jalsalix.plusgps.start;

import static org.junit.Assert.assertEquals;

import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.WelcomeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: from the launcher activity, through the real application, to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashHandOverTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    /** The runner set here would stay signed in for the tests that follow. */
    @After
    public void signOut() {
        OneNikeApplication.getInstance().logOut();
    }

    @Test
    public void splashHandsOverToWelcomeWhenSignedOutAndToMainWhenSignedIn() throws Exception {
        AppStart.launcher();
        assertEquals(WelcomeActivity.class.getName(), AppStart.handOver().getComponent().getClassName());

        OneNikeContext context = (OneNikeContext) OneNikeContext.getInstance();
        context.setUser(context.getUserService().create("upm-1", "access-1", "refresh-1"));
        AppStart.launcher();
        assertEquals(MainFragmentActivity.class.getName(), AppStart.handOver().getComponent().getClassName());
    }
}
