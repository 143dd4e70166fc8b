package com.jalsalix.plusgps.home.nextmove;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.jalsalix.plusgps.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The road of next-move cards. */
@RunWith(RobolectricTestRunner.class)
public class RoadAnimatorViewTest {

    /**
     * Three cards: the second and third play their complete animation in turn, each is hidden when
     * its own animation ends, and the first comes back from behind.
     */
    @Test
    public void completeAnimationHidesTheCardThatPlayedIt() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RoadAnimatorView road = new RoadAnimatorView(screen, null);
        screen.setContentView(road);
        for (int id : new int[] {R.id.road_left_arrow, R.id.road_center_arrow, R.id.road_right_arrow, R.id.next_move_road}) {
            View part = new View(screen);
            part.setId(id);
            road.addView(part);
        }
        road.onFinishInflate();
        NextMovesTypes[] cards = {NextMovesTypes.PROFILE_SETTINGS, NextMovesTypes.TOUR, NextMovesTypes.ADD_SHOE};
        for (int i = 0; i < cards.length; i++) {
            road.addNextMoveItem(new SettingsNextMove(screen, cards[i].name), i);
        }

        // animations advance with the clock, a frame each 16 ms, as on a display
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        road.playAnimation();
        for (int frame = 0; frame < 300; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        assertEquals(View.VISIBLE, road.nextMoveItems.get(0).getVisibility());
        assertEquals(View.GONE, road.nextMoveItems.get(1).getVisibility());
        assertEquals(View.GONE, road.nextMoveItems.get(2).getVisibility());
    }
}
