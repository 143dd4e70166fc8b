/*
 * Shows the achievements earned on one run as swipeable pages; the run arrives as a serialized
 * extra. onCreate wires the views and a page listener, then setRun builds one AchievementItem page
 * and one pagination dot per achievement the catalog knows. Changing page moves the dot, logs a
 * page view and crossfades the main background. A custom action-bar done button finishes the
 * activity. An options-menu button, kept only when the run carries an attaboy, plays it through
 * the shared music device and is disabled while it plays. onDestroy detaches drawables and empties
 * the page list.
 */
package com.jalsalix.plusgps.achievement;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.achievements.AchievementsCatalog;
import com.jalsalix.plusgps.attaboy.Attaboy;
import com.jalsalix.plusgps.attaboy.AttaboyEngine;
import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.audio.AudioDeviceObserver;
import com.jalsalix.plusgps.audio.AudioDeviceState;
import com.jalsalix.plusgps.audio.AudioTrack;
import com.jalsalix.plusgps.audio.MusicDeviceProvider;
import com.jalsalix.plusgps.audio.MusicDeviceWithSpeechSupport;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.FlipperPagination;
import com.jalsalix.plusgps.gui.FlipperPaginationUnit;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.MemoryAllocatedLogger;
import com.jalsalix.temp.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Activity to show the new Achievement popup.
 */
public class AchievementsActivity extends NikePlusActivity {
	static final String TAG = AchievementsActivity.class.getSimpleName();

	public final static String EXTRA_RUN = "extra_run";

	public static final String REMOVE_LEVEL_ACHIEVEMENT = "remove_level";

	Menu optionsMenu;
	// UI references.
	private RelativeLayout mainView;
	FlipperPagination pagination;
	private ViewPager pager;
	protected Animation fadeOut;
	private List<View> views;

	/**
	 * Index of the page shown; onPageSelected reads it as the old position for the crossfade
	 * before overwriting it.
	 */
	int selectedItem = 0;

	private Run run;
	private ProfileDao profileDao;
	private AchievementsCatalog achievementsCatalog;
	// Attaboy stuff
	private AttaboyEngine attaboyEngine;
	private MusicDeviceProvider musicDeviceProvider;

	/**
	 * Listens for the click of the close button.
	 */
	public interface OnAchievementsChangeClickListener {
		public void closeAchievementsPopup();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		attaboyEngine = new AttaboyEngine(this);
		musicDeviceProvider = MusicDeviceProvider.getInstance(this);

		achievementsCatalog = AchievementsCatalog.getInstance(this);
		profileDao = ProfileDao.getInstance(this);
		setContentView(R.layout.achievements);

		// Start Configuring subviews
		mainView = (RelativeLayout) findViewById(R.id.achievements_main);

		pager = (ViewPager) findViewById(R.id.achievements_pager);

		pagination = (FlipperPagination) findViewById(R.id.achievements_pagination);

		fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		// Add a callback to flip the pages
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "Page selected: " + position);
				pagination.setItemSelected(position);
				// The previous index must be captured before selectedItem changes, or the
				// crossfade would run from the new page to itself.
				int oldPos = selectedItem;
				selectedItem = position;
				trackPageView(position);
				transitionBackground(oldPos, position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			/**
			 * Used for "scrolling" - SCROLL_STATE_IDLE is the "neutral" state
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Set the run view
		Run extraRun = (Run) getIntent().getSerializableExtra(EXTRA_RUN);
		// Without a run extra no pages or adapter are set, so the pager stays empty.
		if (extraRun != null) {
			setRun(extraRun);
			// Fading page 0 into itself sets the first page's background at once; with no pages
			// getBackground gives null and nothing changes.
			transitionBackground(0, 0);
		}

		// ------------------------------------------
		// Action Bar
		// ------------------------------------------
		createSecondaryActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recursively releases backgrounds and bitmaps of the whole layout before the page list is
		// cleared.
		unbindDrawables(findViewById(R.id.achievements_main));
		if (views != null) {
			views.clear();
		}
	}

	/**
	 * Transitions from one background to another
	 *
	 * @param oldPos
	 *            position of the page shown before
	 * @param newPos
	 *            position of the page shown now
	 */
	protected void transitionBackground(int oldPos, int newPos) {
		Drawable[] layers = { getBackground(oldPos), getBackground(newPos), };
		// A missing page, or a page without a background, leaves the current background as it is.
		if ((layers[0] == null) || (layers[1] == null)) {
			return;
		}

		TransitionDrawable crossfader = new TransitionDrawable(layers);
		mainView.setBackgroundDrawable(crossfader);

		// Runs a 250 ms crossfade from the old page's background to the new one.
		crossfader.startTransition(250);
	}

	/**
	 * Returns the background of a view
	 *
	 * @param position
	 *            position of the page
	 * @return the page's background, or null if there is no such page
	 */
	private Drawable getBackground(int position) {
		// Positions at or past the end of the list give null.
		if ((views == null) || (views.size() == 0) || (position >= views.size())) {
			return null;
		}

		View view = views.get(position);

		return view.getBackground();
	}

	final void trackPageView(int position) {
		// Tracks records>name, with every occurrence of running_agg_ removed from the record name;
		// for example, running_agg_abc is tracked as records>abc.
		String pageName = ((AchievementItem) views.get(position)).getRecord().getName();
		if (((AchievementItem) views.get(position)).getRecord().getName().contains("running_agg_")) {
			pageName = ((AchievementItem) views.get(position)).getRecord().getName().replace("running_agg_", "");
		}
		trackManager.trackPage("records>" + pageName);
	}

	private void setRun(Run run) {
		this.run = run;

		// A fresh list on each call; the adapter set below keeps a reference to this same list.
		views = new Vector<View>();

		List<Achievement> knownAchievements = run.getKnownAchievements(achievementsCatalog);

		// TODO don't just add, update data if they exists.
		pagination.removeAllViews();
		pagination.reset();

		Iterator<Achievement> iterator = knownAchievements.iterator();
		while (iterator.hasNext()) {
			Achievement achievement = iterator.next();
			View item = null;
			try {

				Bundle bundle = getIntent().getExtras();
				// When the launching intent sets this flag, level achievements build as null and
				// are skipped.
				boolean remove_level = bundle.getBoolean(REMOVE_LEVEL_ACHIEVEMENT, false);
				item = AchievementItemFactory.build(getApplicationContext(), achievementsCatalog,
						achievement, remove_level, profileDao);

				// Null items (unknown catalog entry or suppressed level) and build exceptions
				// (such as a missing drawable) both skip the achievement. The dot is added only
				// after a page, so dots and pages stay equal in number.
				if (item == null) {
					continue;
				}
			} catch (Exception ex) {
				continue;
			}
			views.add(item);

			// Create the flipper pagination item for each typed page
			FlipperPaginationUnit p = new FlipperPaginationUnit(getBaseContext());
			pagination.addItem(p);
		}

		pager.setAdapter(new AchievementsPagerAdapter(views));
		// If we have less than two items we want to hide the pagination
		if (views.size() < 2) {
			pagination.setVisibility(View.GONE);
		} else {
			pagination.setVisibility(View.VISIBLE);
		}

		// Highlights the dot for selectedItem, which is 0 unless a page was selected earlier.
		pagination.setItemSelected(selectedItem);

		MemoryAllocatedLogger.logHeap(getClass());
	}

	public void close() {
		finish();
	}

	// -----------------
	// Adapter
	// -----------------
	private class AchievementsPagerAdapter extends PagerAdapter {
		/**
		 * The activity's own views list rather than a copy, so clearing it in onDestroy empties
		 * the adapter too.
		 */
		private List<View> pages;

		public AchievementsPagerAdapter(List<View> list) {
			this.pages = list;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Pages are built up front; this only attaches the existing view and returns it as its
			// key object.
			View v = pages.get(position);
			((ViewPager) container).addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Unbinds the drawables so they can be properly recycled.
	 *
	 * @param view
	 *            The view to unbind.
	 */
	private void unbindDrawables(View view) {
		// Clearing the callback stops the drawable from keeping a reference to the view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ViewGroup) {

			// Achievement pages release their bitmap before their children are walked.
			if (view instanceof GenericAchievementItem) {
				GenericAchievementItem mitem = (GenericAchievementItem) view;
				mitem.recycleBitmap();
			}

			// Each child is unbound recursively before all children are removed from the group.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Checks if attaboy is associated with a run.
	 *
	 * @return true if attaboy is associated with run, false otherwise
	 */
	protected boolean isAttaboyAssociatedWithRun(Run run) {
		AttaboyType attabyType = run.getAttaboyType();
		// True only for a non-null type other than NONE.
		return ((attabyType != null) && (!AttaboyType.NONE.equals(attabyType)));
	}

	protected void playAttaboy() {
		Attaboy attaboy = attaboyEngine.getAttaboyForRun(run);

		if (attaboy != null) {
			Log.d(TAG, "SummaryData attaboy:" + attaboy);
			Log.d(TAG, "SummaryData attaboy file path:" + attaboy.getFilePath());
			Log.d(TAG, "SummaryData attaboy type:" + attaboy.getType());
			MusicDeviceWithSpeechSupport musicDevice = musicDeviceProvider.get();
			// If the device is already playing, nothing is started and the button is re-enabled at
			// once.
			if (!musicDevice.isState(AudioDeviceState.PLAYING)) {
				try {
					// The observer re-enables the menu button when playback reaches STOPPED. If
					// the menu or item is absent, the resulting exception is only logged.
					musicDevice.addObserver(new AudioDeviceObserver() {

						@Override
						public void onTrackChange(AudioTrack trackLast, AudioTrack trackCurr, AudioDeviceState state) {
						}

						@Override
						public void onStateChange(AudioDeviceState stateLast, AudioDeviceState stateCurr) {

							if (stateCurr.equals(AudioDeviceState.STOPPED)) {
								try {
									optionsMenu.findItem(R.id.attaboys_menu_button).setEnabled(true);
								} catch (Exception e) {
									Log.w(TAG, e.getLocalizedMessage());
								}
							}
						}
					});
					musicDevice.play(attaboy);
				} catch (Exception exception) {
					Log.e(TAG, "Summary Data failed to play attaboy.", exception);
				}
			} else {
				enableAttaboyButton();
			}
		} else {
			enableAttaboyButton();
		}
	}

	private void enableAttaboyButton() {
		// optionsMenu stays null until onCreateOptionsMenu has run, and onPrepareOptionsMenu may
		// have removed the item.
		MenuItem attaboyItem = (optionsMenu == null) ? null : optionsMenu.findItem(R.id.attaboys_menu_button);
		if (attaboyItem != null) {
			attaboyItem.setEnabled(true);
		}
	}

	protected void createSecondaryActionBar() {
		// ------------------------------------------
		// Action Bar
		// ------------------------------------------
		final ActionBar actionBar = getActionBar();

		// create an inflater
		LayoutInflater inflater = (LayoutInflater) getActionBar().getThemedContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// "inflate" the resource
		View view = inflater.inflate(R.layout.actionbar_custom_view_done, null);

		// Close the activity from the done button:
		FrameLayout f = (FrameLayout) view.findViewById(R.id.actionbar_done);
		f.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});

		// show only the custom view, hiding the home icon and the title
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(view);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept so playAttaboy and the audio observer can re-enable the attaboy item later.
		optionsMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.achievements_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Without a run, or when the run has no attaboy, the play button is removed before the
		// menu is shown.
		if ((run == null) || !isAttaboyAssociatedWithRun(run)) {
			menu.removeItem(R.id.attaboys_menu_button);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The super result is ignored, and every selection is reported as handled.
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.attaboys_menu_button) {
			// Handle clicks of Actionbar item.
			trackManager.trackPage("summary>attaboy>play");
			// Stays disabled until the audio observer reports STOPPED, or until playAttaboy starts nothing.
			item.setEnabled(false);
			playAttaboy();
		}

		return true;
	}
}
