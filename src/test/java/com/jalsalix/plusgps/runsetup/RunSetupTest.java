/*
 * Drives run setup through the app's real start path, with a signed-in user and real services:
 * AppStart opens the launcher and hands over each started intent. It checks the first-user form,
 * the distance page with its Start button, and deep links. kilometres switches the profile to km
 * after saving the unit, height and weight. putBack restores those three and resets the
 * first-user-form flag and the last run challenge, as ProfileDao and SharedPreferencesWrapper come
 * from getInstance. Helpers open setup from the main screen, type into picker dialogs and search
 * view trees by type, and AppStart.settle follows taps so their results play out.
 */
package com.jalsalix.plusgps.runsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.plusgps.DeepLinkActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.plusgps.nsl.ProfileServiceImpl;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.res.LayoutsInflateTest;
import com.jalsalix.plusgps.run.RunCountDown;
import com.jalsalix.plusgps.start.AppStart;
import com.jalsalix.plusgps.start.SignedIn;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Run setup of a signed-in runner (km), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class RunSetupTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    @Rule
    public final SignedIn signedIn = new SignedIn();

    private Application app;
    private ProfileDao profile;
    private SharedPreferencesWrapper settings;
    /**
     * The values the profile had before the test, saved so putBack can restore them.
     */
    private Unit unit;
    private UnitValue height;
    private UnitValue weight;

    /** The runner runs in km; the app's stores outlive the test, so what it changes is put back after. */
    @Before
    public void kilometres() {
        app = RuntimeEnvironment.getApplication();
        profile = ProfileDao.getInstance(app);
        settings = SharedPreferencesWrapper.getInstance(app);
        unit = profile.getDistanceUnit();
        height = profile.getHeight();
        weight = profile.getWeight();
        profile.setDistanceUnit(Unit.km);
    }

    @After
    public void putBack() {
        profile.setDistanceUnit(unit);
        profile.setHeight(height);
        profile.setWeight(weight);
        // These two settings are reset to fixed values, not to values saved beforehand.
        settings.setHasShownRunSetupFirstUserForm(false);
        settings.setLastRunChallenge(ChallengeProvider.getBasicChallenge());
    }

    /** From the launcher to the main screen, then its Run button. */
    private Activity openRunSetup() throws Exception {
        AppStart.launcher();
        Activity main = AppStart.launch(AppStart.handOver());
        AppStart.settle(500);
        // Discards every intent the main screen has started so far. Only what the Run button
        // starts is then left to hand over.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.home_run_button).performClick();
        return AppStart.launch(AppStart.handOver());
    }

    /** Types the number into the picker dialog just opened and taps Done. */
    private static void enter(String number) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first EditText in the dialog's view tree, the field the number is typed into.
        EditText text = find(dialog.getWindow().getDecorView(), EditText.class);
        text.requestFocus();
        text.setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle(100);
    }

    /**
     * A depth-first search that checks the view itself before its children and returns the first
     * match, or null if there is none. For a view that is not a ViewGroup, the loop condition
     * fails at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The first-user form: 180 cm and 72 kg picked and saved go to the profile here and on the
     * server, and the form closes.
     */
    @Test
    public void firstUserFormSavesHeightAndWeight() throws Exception {
        // With the flag false, the setup screen shows the first-user form.
        settings.setHasShownRunSetupFirstUserForm(false);
        Activity setup = openRunSetup();
        View form = setup.findViewById(R.id.run_setup_firstuser_form);
        assertEquals(View.VISIBLE, form.getVisibility());
        form.findViewById(R.id.runsetup_firstuser_height_selector).performClick();
        enter("180");
        form.findViewById(R.id.runsetup_firstuser_weight_selector).performClick();
        enter("72");
        form.findViewById(R.id.save_details_button).performClick();
        // A longer wait, as saving the form also involves a request to the server.
        AppStart.settle(1000);

        assertEquals(View.GONE, form.getVisibility());
        assertEquals(180f, profile.getHeight().convertTo(Unit.cm), 0.01f);
        assertEquals(72f, profile.getWeight().convertTo(Unit.kg), 0.01f);
        // Reads the profile back from the server with a synchronous request, so height and weight
        // are checked where they were sent as well as locally.
        JSONObject onServer = new ProfileServiceImpl(NikeServiceHostConfiguration.getInstance(app),
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, NslDao.getInstance(app))
                .getLightweightProfileSummary(null).getJsonResult().getJSONObject("userData");
        assertEquals(180, onServer.getDouble("height"), 0.01);
        assertEquals(72, onServer.getDouble("weight"), 0.01);
    }

    /**
     * On the distance page, 5 km picked and Start tapped: the challenge is stored for the run and
     * the next screen of the run starts (weak GPS, as no fix has come, or the countdown).
     */
    @Test
    public void startOnTheDistancePageStoresTheChallenge() throws Exception {
        // With the flag true, the first-user form stays hidden and the pager is reachable.
        settings.setHasShownRunSetupFirstUserForm(true);
        Activity setup = openRunSetup();
        ViewPager pager = ((RunSetupPagerContainer) setup.findViewById(R.id.pager_container)).getViewPager();
        // Tag 1 is the distance page, the same page the deep-link test finds at pager index 1.
        View distancePage = pager.findViewWithTag(1);
        distancePage.performClick();
        // Robolectric draws no frames: draw the window as the display would, so the page scroll plays out
        Canvas display = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            AppStart.settle(50);
            setup.getWindow().getDecorView().draw(display);
        }
        distancePage.findViewById(R.id.run_type_text).performClick();
        AppStart.settle(100);
        DialogFragment picker = (DialogFragment) setup.getFragmentManager().findFragmentByTag("distance");
        NumberPicker distances = find(picker.getDialog().getWindow().getDecorView(), NumberPicker.class);
        // Builds the 5K entry from the same string resources the picker's list uses, so indexOf
        // finds it among the displayed values.
        String fiveK = setup.getString(R.string.run_setup_challenge_run_template,
                setup.getString(R.string.measure_unit_km_and_value, "5.00"), setup.getString(R.string.coach_5k));
        distances.setValue(Arrays.asList(distances.getDisplayedValues()).indexOf(fiveK));
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle(100);
        setup.findViewById(R.id.run_setup_start_button).performClick();

        // Start stores the chosen distance challenge in the settings.
        RunChallenge challenge = settings.getLastRunChallenge();
        assertEquals(RunType.DISTANCE, challenge.getType());
        assertEquals(5f, challenge.getGoal().convertTo(Unit.km), 0.01f);
        // Which screen comes next depends on the GPS state, so the test accepts either one.
        String next = AppStart.handOver().getComponent().getClassName();
        assertTrue(next, next.equals(WeakGpsActivity.class.getName()) || next.equals(RunCountDown.class.getName()));
    }

    /** A link with a distance of 10000 m opens run setup on the distance page, set to 10 km. */
    @Test
    public void deepLinkWithADistanceOpensRunSetupWithThatChallenge() throws Exception {
        // 10000 metres is 10 km, so the distance page should read "10.00" in km.
        Intent link = new Intent(Intent.ACTION_VIEW).setClass(app, DeepLinkActivity.class).putExtra("distance", "10000");
        // DeepLinkActivity handles the link and starts run setup, which is then taken from the
        // hand-over.
        AppStart.launch(link);
        Activity setup = AppStart.launch(AppStart.handOver());
        ViewPager pager = ((RunSetupPagerContainer) setup.findViewById(R.id.pager_container)).getViewPager();
        // The link opens the pager on page 1, the distance page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(setup.getString(R.string.measure_unit_km_and_value, "10.00"),
                ((TextView) pager.findViewWithTag(1).findViewById(R.id.run_type_text)).getText().toString());
    }

    /** A link whose distance is not a whole number still opens run setup, with the profile's run. */
    @Test
    public void deepLinkWithADecimalDistanceOpensRunSetup() throws Exception {
        // A distance with a fraction, unlike the whole number above.
        Intent link = new Intent(Intent.ACTION_VIEW).setClass(app, DeepLinkActivity.class).putExtra("distance", "5000.5");
        AppStart.launch(link);
        // The only check is that run setup is the next screen started.
        assertEquals(RunSetupActivity.class.getName(), AppStart.handOver().getComponent().getClassName());
    }
}
