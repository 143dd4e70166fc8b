package com.jalsalix.plusgps.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.widget.ListView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.SlidingBaseActivity;
import com.jalsalix.plusgps.coach.CoachIntroActivity;
import com.jalsalix.plusgps.fragment.ActivitiesFragment;
import com.jalsalix.plusgps.fragment.HomeFragment;
import com.jalsalix.plusgps.fragment.UserFriendsFragment;
import com.jalsalix.plusgps.fragment.UserGamesMainFragment;
import com.jalsalix.plusgps.fragment.UserProfileFragment;
import com.jalsalix.plusgps.res.LayoutsInflateTest;
import com.jalsalix.plusgps.start.AppStart;
import com.jalsalix.plusgps.start.SignedIn;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class MenuSectionTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    @Rule
    public final SignedIn signedIn = new SignedIn();

    /**
     * The left menu lists every section in order; the shop comes last, and only for a shop country.
     */
    @Test
    public void shopIsListedLastOnlyInShopCountries() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals(Arrays.asList(MenuSection.values()), MenuSection.getLocalizeSection(null));

            Locale.setDefault(Locale.ITALY);
            assertEquals(Arrays.asList(MenuSection.PROFILE, MenuSection.HOME, MenuSection.ACTIVITY,
                    MenuSection.FRIENDS, MenuSection.GAMES, MenuSection.COACH), MenuSection.getLocalizeSection(null));

            // A locale without a country has no shop.
            Locale.setDefault(Locale.ENGLISH);
            assertEquals(6, MenuSection.getLocalizeSection(null).size());
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * Signed in, each row of the open section menu puts its section in the main screen; for a
     * runner without programs the coach row opens the coach intro, and the shop row (US) hands the
     * shop site to the browser and goes back home.
     */
    @Test
    public void eachRowOpensItsSection() throws Exception {
        AppStart.launcher();
        SlidingBaseActivity main = (SlidingBaseActivity) AppStart.launch(AppStart.handOver());
        AppStart.settle(1000);
        Class<?>[] sections = { UserProfileFragment.class, HomeFragment.class, ActivitiesFragment.class,
                UserFriendsFragment.class, UserGamesMainFragment.class, CoachIntroActivity.class, HomeFragment.class };
        for (int row = 0; row < sections.length; row++) {
            while (shadowOf(main).getNextStartedActivity() != null) {
            }
            Intent started = tapRow(main, row);
            if (Activity.class.isAssignableFrom(sections[row])) {
                assertEquals(sections[row].getName(), started.getComponent().getClassName());
            } else {
                assertEquals(sections[row], main.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
            }
        }
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("runningandroidapp", shop.getData().getQueryParameter("sitesrc"));
    }

    /**
     * Opens the section menu with the action bar's home button, taps the row and waits for the menu
     * to close; returns the screen started, if any.
     */
    private static Intent tapRow(SlidingBaseActivity main, int row) throws InterruptedException {
        shadowOf(main).clickMenuItem(android.R.id.home);
        AppStart.settle(100);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        ListView rows = ((ListFragment) main.getFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
        AppStart.settle(300);
        return shadowOf(main).peekNextStartedActivity();
    }
}
