package com.jalsalix.plusgps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalsalix.plusgps.fragment.MenuListFragment;
import com.jalsalix.plusgps.running.notification.NotificationsListFragment;

/**
 * Base of the main screen: the content, with the section menu (MenuListFragment) on the left and
 * the notifications (NotificationsListFragment) on the right, each shown over the content by
 * toggle and toggleSecondary. Only one of the two menus shows at a time.
 */
public class SlidingBaseActivity extends Activity {

    private int titleRes;

    private SlidingMenu slidingMenu;

    protected MenuListFragment menuFragment;

    protected NotificationsListFragment notificationsListFragment;

    public SlidingBaseActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleRes);

        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
        getLayoutInflater().inflate(R.layout.menu_frame, slidingMenu.menu);
        getLayoutInflater().inflate(R.layout.notification_frame, slidingMenu.secondaryMenu);

        // Restored fragments are put back into their frames by the fragment manager.
        if (savedInstanceState == null) {
            menuFragment = new MenuListFragment();
            notificationsListFragment = new NotificationsListFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, menuFragment)
                    .replace(R.id.notification_frame, notificationsListFragment)
                    .commit();
        } else {
            menuFragment = (MenuListFragment) getFragmentManager().findFragmentById(R.id.menu_frame);
            notificationsListFragment = (NotificationsListFragment) getFragmentManager()
                    .findFragmentById(R.id.notification_frame);
        }

        // The home button opens the menu (the fragments' homeButton).
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The layout becomes the content under the menus.
     */
    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.addView(getLayoutInflater().inflate(layoutResID, slidingMenu, false), 0);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void toggleSecondary() {
        slidingMenu.toggleSecondary();
    }

    /**
     * The content with a menu frame at each side, as wide as the screen less
     * R.dimen.slidingmenu_offset.
     */
    public static class SlidingMenu extends FrameLayout {

        final FrameLayout menu;

        final FrameLayout secondaryMenu;

        public SlidingMenu(Context context) {
            super(context);
            setId(R.id.slidingmenumain);
            int width = getResources().getDisplayMetrics().widthPixels
                    - getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
            menu = addMenu(width, Gravity.LEFT);
            secondaryMenu = addMenu(width, Gravity.RIGHT);
        }

        private FrameLayout addMenu(int width, int gravity) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setVisibility(GONE);
            // Touches on an open menu stay in it.
            frame.setClickable(true);
            addView(frame, new LayoutParams(width, LayoutParams.MATCH_PARENT, gravity));
            return frame;
        }

        public boolean isMenuShowing() {
            return menu.getVisibility() == VISIBLE;
        }

        public boolean isSecondaryMenuShowing() {
            return secondaryMenu.getVisibility() == VISIBLE;
        }

        public void toggle() {
            show(menu, !isMenuShowing());
        }

        public void toggleSecondary() {
            show(secondaryMenu, !isSecondaryMenuShowing());
        }

        private void show(View frame, boolean shown) {
            menu.setVisibility(GONE);
            secondaryMenu.setVisibility(GONE);
            if (shown) {
                frame.setVisibility(VISIBLE);
            }
        }
    }
}
