/*
 * Checks that resource names the app builds at run time resolve through Resources.getIdentifier,
 * and that format strings accept the arguments the calling code passes. Names come from string
 * arrays or fixed lists of suffixes and are joined as the lookups expect, and each missing one
 * fails with that name as the message. Robolectric runs with the plain Application class, so only
 * resources are involved.
 */
package com.jalsalix.plusgps.res;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.jalsalix.plusgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The code builds some resource names at run time (getIdentifier) and formats strings with
 * arguments; these checks go through the same lookups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimeResourceNamesTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final String pkg = RuntimeEnvironment.getApplication().getPackageName();

    private int id(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, which is what
        // each assertion rejects.
        return res.getIdentifier(name, type, pkg);
    }

    @Test
    public void tourPagesHaveDrawableTitleAndDescription() {
        // Each entry of tour_pages must name a drawable plus a string with the same name followed
        // by _title, and another followed by _description.
        for (String page : res.getStringArray(R.array.tour_pages)) {
            assertNotEquals(page, 0, id(page, "drawable"));
            assertNotEquals(page, 0, id(page + "_title", "string"));
            assertNotEquals(page, 0, id(page + "_description", "string"));
        }
    }

    @Test
    public void namesBuiltFromRecordsAndLevelsResolve() {
        for (String record : new String[] {"furthest", "longest_duration", "fastest_1k", "fastest_mile",
                "fastest_5k", "fastest_10k", "half_marathon", "first_marathon"}) {
            // For example, "fastest_5k" needs the string challengeme_fastest_5k and the drawable
            // challenge_fastest_5k.
            assertNotEquals(record, 0, id("challengeme_" + record, "string"));
            assertNotEquals(record, 0, id("challenge_" + record, "drawable"));
        }
        for (String level : new String[] {"yellow", "orange", "green", "blue", "purple"}) {
            assertNotEquals(level, 0, id("lock_button_background_holder_" + level, "drawable"));
        }
        for (String level : new String[] {"black", "volt"}) {
            assertNotEquals(level, 0, id("run_levels_" + level + "_back", "drawable"));
        }
        for (String value : res.getStringArray(R.array.find_friends_values)) {
            assertNotEquals(value, 0, id("find_friends_tab_" + value, "drawable"));
        }
        // The weather and achievements names are looked up as xml resources.
        assertNotEquals(0, id("weather", "xml"));
        assertNotEquals(0, id("achievements", "xml"));
    }

    @Test
    public void formatStringsTakeTheArgumentsTheCodePasses() {
        // Formatted with two string arguments; both must appear in the result, so neither
        // placeholder may be dropped.
        String text = res.getString(R.string.settings_nextmove_leaderboard_description_back, "3 km", "Ann");
        assertTrue(text, text.contains("3 km") && text.contains("Ann"));
        // HomeGoalOverview formats the expired-goal subtitles with the progress and the target.
        text = res.getString(R.string.home_goal_green_sub_runs, 3, 5);
        assertTrue(text, text.contains("3 of 5"));
        text = res.getString(R.string.games_share_won, "Race", "5", "km");
        // The last argument must end the text, so "km" has to be the final placeholder and nothing
        // may follow it.
        assertTrue(text, text.contains("Race") && text.endsWith("km"));
    }
}
