/*
 * Collects a challenge's name, distance, start and end dates and invited friends into a shared
 * GameSetupForm, then builds a running-race Game from it and hands it to GamesProvider. Pickers,
 * the friends result and name edits write into the form, refresh their button labels and re-run
 * validateForm, which enables the start button only when every field is filled and at least one
 * friend is chosen. Picking dates is a chain: the start picker's callback opens the end picker,
 * whose callback runs the range checks in showSelectedDates. A rematch launch fills the form from
 * a stored game before the first validation, and only the start date is kept across instance-state
 * saves.
 */
package com.jalsalix.plusgps.running.games.setup;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.gui.DistancePickerDialog;
import com.jalsalix.plusgps.gui.GroupButton;
import com.jalsalix.plusgps.gui.NumberPickerDialog;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.running.activity.RoboSpiceFragmentActivity;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameType;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.rules.GamesRulesActivity;
import com.jalsalix.plusgps.running.games.setup.friends.GamesSelectFriendsActivity;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ValueUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.DateUtils;

/**
 * A running challenge setup input form. Used to create, or invite friends, to run challenges.
 */
public class GamesSetupActivity extends RoboSpiceFragmentActivity implements View.OnClickListener {

  /**
   * Upper bounds handed to the distance picker, chosen by the profile's unit: 1000 when it is
   * miles, 1500 otherwise.
   */
  private static final int MAX_DISTANCE_MI = 1000;
  private static final int MAX_DISTANCE_KM = 1500;
  /**
   * Lower bound for the distance picker in either unit.
   */
  private static final int MIN_DISTANCE = 1;
  /**
   * Starting values for the picker when the form has no distance yet; the km figure is used only
   * when the profile unit is km, otherwise the mile figure.
   */
  private static final float DEFAULT_DISTANCE_MI = 40.0f;
  private static final float DEFAULT_DISTANCE_KM = 64.0f;

  /**
   * Request code linking startActivityForResult for friend selection to the matching branch in
   * onActivityResult.
   */
  private static final int REQUEST_FIRENDS_CODE = 1;
  /**
   * Bundle key under which onSaveInstanceState stores the start date and onCreate reads it back.
   */
  private static final String FROM_DATE = "fromDate";

  private EditText nameEditText;
  private GroupButton distanceSelector;
  private GroupButton durationSelector;
  private GroupButton friendsSelector;
  private DatePickerFragment datePickerFragment;
  private DistancePickerDialog distanceDialog;

  private GamesProvider gamesProvider;
  private UserFriendsProvider friendsProvider;

  private Button startButton;

  /**
   * Shared state for every control and both date dialogs; its fields stay null until a picker, a
   * rematch or an activity result sets them.
   */
  GameSetupForm form = new GameSetupForm();

  ProfileDao profileDao;
  /**
   * Intent extra carrying the ID of a stored game whose settings seed the form.
   */
  public static final String REMATCH_EXTRA = "REMATCH_EXTRA";
  protected ValueUtil valueUtil;
  private TrackManager trackManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.games_setup);

    profileDao = ProfileDao.getInstance(this);
    gamesProvider = GamesProvider.getInstance(this);
    friendsProvider = UserFriendsProvider.getInstance(this);
    trackManager = TrackManager.getInstance(this);

    nameEditText = (EditText) findViewById(R.id.games_setup_name);
    distanceSelector = (GroupButton) findViewById(R.id.games_setup_distance_button);
    durationSelector = (GroupButton) findViewById(R.id.games_setup_duration_button);
    friendsSelector = (GroupButton) findViewById(R.id.games_setup_friends_button);
    startButton = (Button) findViewById(R.id.run_setup_start_button);

    distanceSelector.setOnClickListener(this);
    durationSelector.setOnClickListener(this);
    friendsSelector.setOnClickListener(this);
    startButton.setOnClickListener(this);

    valueUtil = new ValueUtil(this);

    // Every edit re-runs validateForm, which also copies the text into form.name.
    nameEditText.addTextChangedListener(textValidator);

    // Rematch filling runs first, then, when state was saved, the saved start date replaces the
    // one rematch set.
    setupForRematch();
    if (savedInstanceState != null) {
      // A date picker restored with this activity reads the start date from the form.
      form.fromDate = (Date) savedInstanceState.getSerializable(FROM_DATE);
    }
    // Runs once here so the start button begins disabled unless rematch data already completes the
    // form.
    validateForm();
    createActionbar();

    trackManager.trackPage("challenges>setup");
  }

  /**
   * If this activity was launched with a game to rematch we need to pre-populate
   * the controls with the appropriate state.
   * The confirmed friends of the previous game are carried over for the new game, and the
   * start date is reset to tomorrow.
   */
  private void setupForRematch() {
    if (getIntent().hasExtra(REMATCH_EXTRA)) {
      String rematchGameID = getIntent().getStringExtra(REMATCH_EXTRA);
      Game previousGame = gamesProvider.getGameFromDB(rematchGameID);
      form.name = previousGame.getName();
      form.distance = previousGame.getTargetUnitValue();
      // The new challenge always starts tomorrow at midnight; only the length of the old one is
      // reused, through getEndTimeBasedOnGame.
      form.fromDate = getTomorrow();
      form.toDate = getEndTimeBasedOnGame(previousGame);
      // Only confirmed friends of the old game that are found in the local friends list are
      // invited again.
      form.friendsList = getPreviousGamePlayers(previousGame.getPlayers());
      // populateViews reads distance and friendsList, so it runs after the form is filled.
      populateViews();
    }
  }

  /**
   * Returns midnight today plus the old game's duration plus one day, so a range starting tomorrow
   * lasts as many days as before; for a 7-day game on the 3rd this gives midnight of the 11th,
   * seven days after the start at midnight on the 4th.
   */
  private Date getEndTimeBasedOnGame(Game previousGame) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.add(Calendar.DATE, previousGame.getDurationInDays() + 1);
    return cal.getTime();
  }

  /**
   * Determine tomorrow's date, and set its time to midnight.
   * @return tomorrow at midnight
   */
  private Date getTomorrow() {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, 1);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    return cal.getTime();
  }


  /**
   * Copies the form into the controls; called only for a rematch, where every field it reads has
   * just been set.
   */
  private void populateViews() {
    nameEditText.setText(form.name);
    showSelectedDistance(form.distance);
    showSelectedFriends(form.friendsList.size());
    showSelectedDates(form.fromDate, form.toDate);
  }

  /**
   * Given a list of GameUser objects determine which match a nike friend from
   * The friends list. once achieved, we wrap the found nike friend contact in a list,
   * and return that list to populate the form for rematch
   */
  private List<UserContact> getPreviousGamePlayers(List<GameUser> gameUserList) {
    // Loaded once and searched again for each qualifying player.
    List<UserContact> friendsList = friendsProvider.getNikeFriendsFromDB();
    List<UserContact> appFriends = new Vector<>();
    for (GameUser user : gameUserList) {
      // Skips the current user, players who had not confirmed, and anyone whose state is not
      // FRIEND.
      if (!user.getUser().getIsMe() && user.getGameUserStatus() == GameUserStatus.CONFIRMED
        && user.getUser().getFriendState() == UserContact.FriendState.FRIEND) {
        UserContact foundFriend = findNikeFriend(friendsList, user.getUser());
        // Players missing from the local list are dropped without notice, so the result can be
        // empty.
        if (foundFriend != null) {
          appFriends.add(foundFriend);
        }
      }
    }
    return appFriends;
  }

  /**
   * Given a list of possible friends to find, and the potential nike friend determine if there is a match
   * This is determined by iterating the friends to find, if the friend ids match, that's good enough.
   * @param friendsList friendsList to find the nike friend
   * @param nikeFriend the user to find
   * @return the found nike friend or null if it could not be found
   */
  private UserContact findNikeFriend(List<UserContact> friendsList,
                                    UserContact nikeFriend) {
    UserContact foundFriend = null;
    // Scans the whole list without stopping, so with duplicate IDs the last match is returned.
    for (UserContact appFriend : friendsList) {
      // Contacts with an empty or null ID never match, even when the sought ID is empty too.
      if (!TextUtils.isEmpty(appFriend.getFriendId()) && appFriend.getFriendId().equals(nikeFriend.getFriendId())) {
        foundFriend = appFriend;
      }
    }
    return foundFriend;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result code is handled the same way: the list is always replaced, so leaving the picker
    // with no data empties the selection.
    if (requestCode == REQUEST_FIRENDS_CODE) {
      form.friendsList = new Vector<>();
      if (data != null) {
        // Same key that onClick uses to pass the current selection in.
        Parcelable[] parcelables = data.getParcelableArrayExtra("friends_list");
        if (parcelables != null && parcelables.length > 0) {
          for (int i = 0; i < parcelables.length; i++) {
            form.friendsList.add((UserContact) parcelables[i]);
          }
        }
      }
      showSelectedFriends(form.friendsList.size());
      // Re-validates because the friend count is one of the required fields.
      validateForm();
    }
  }

  private void showSelectedFriends(int friendsNumber) {
    String friendsText;
    // 0 shows the plain prompt, 1 the singular label, and any other count the plural label
    // formatted with the number, for example 3.
    switch (friendsNumber) {
      case 0: {
        friendsText = getString(R.string.games_setup_friends);
        break;
      }
      case 1: {
        friendsText = getString(R.string.games_setup_friends_singular);
        break;
      }
      default: {
        friendsText = getString(R.string.games_setup_friends_plural, friendsNumber);
      }
    }
    friendsSelector.setLabel(friendsText);
    clearChallengeNameFocus();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clearing is posted 100 ms later instead of done at once, so it runs after resume has
    // finished.
    nameEditText.postDelayed(new Runnable() {
      @Override
      public void run() {
        clearChallengeNameFocus();
      }
    }, 100);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the start date is stored; a date picker restored with the activity reads it from the
    // form.
    outState.putSerializable(FROM_DATE, form.fromDate);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Drops the loading dialog shown by startGame when the screen leaves the foreground.
    hideLoadingDialog();
  }

  @Override
  public void onClick(View view) {
    // Views are matched by identity against the four controls wired in onCreate.
    if (view == distanceSelector) {
      showDistancePicker();
    } else if (view == durationSelector) {
      // true starts the date chain with the start-date picker.
      showDurationSelector(true);
    } else if (view == friendsSelector) {
      trackManager.trackLink("challenges>setup>select friends");
      Intent intent = new Intent(this, GamesSelectFriendsActivity.class);
      // Passes the current selection so the friend picker can show it; nothing is sent when the
      // list is null or empty.
      if (form.friendsList != null && form.friendsList.size() > 0) {
        intent.putExtra("friends_list", (Parcelable[]) form.friendsList.toArray(new UserContact[form.friendsList.size()]));
      }
      startActivityForResult(intent, REQUEST_FIRENDS_CODE);
    } else if (view == startButton) {
      trackManager.trackLink("challenges>setup>send invite", "r.challengeinvite", "challenge invite");
      startGame();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.games_setup_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    // The Up button enabled in createActionbar returns to the declared parent activity.
    if (item.getItemId() == android.R.id.home) {
      NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
    } else if (item.getItemId() == R.id.menu_view_rules) {
      trackManager.trackLink("challenges>setup>rules");
      startActivity(new Intent(this, GamesRulesActivity.class));
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Returns true and enables the start button only when the name is non-empty, both dates and the
   * distance are set and at least one friend is chosen; each Validate call throws on failure.
   */
  final boolean validateForm() {
    boolean formIsValid = false;
    try {
      // Set true first; any throw below jumps to the catch, which sets it back to false.
      formIsValid = true;
      // The name is read from the field here, so form.name is current whenever validation runs.
      form.name = nameEditText.getText().toString();
      Validate.notEmpty(form.name);
      Validate.notNull(form.fromDate);
      Validate.notNull(form.toDate);
      Validate.notNull(form.distance);
      // A null friendsList throws here as well and is caught like any failed check, leaving the
      // button disabled.
      Validate.validState(form.friendsList.size() >= 1);
      startButton.setEnabled(true);
    } catch (Exception exception) {
      startButton.setEnabled(false);
      formIsValid = false;
    }
    return formIsValid;
  }

  /**
   * Builds the game from the form, shows the loading dialog and creates it asynchronously; on
   * success the activity closes, on failure it stays open so the user can send again.
   */
  private void startGame() {
    Game game = buildGame();
    showLoadingDialog();
    gamesProvider.createGame(game, spiceManager, new ResultListener<Game>() {
      @Override
      public void onResponse(Game result, HitType type) {
        Toast.makeText(GamesSetupActivity.this, R.string.games_setup_create_success, Toast.LENGTH_LONG).show();
        hideLoadingDialog();
        finish();
      }

      @Override
      public void onFailure(Exception exception) {
        hideLoadingDialog();
        Toast.makeText(GamesSetupActivity.this, R.string.games_setup_create_failure, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Copies the form into a new Game with INITIAL status and RUNNING_RACE type.
   */
  private Game buildGame() {
    Game game = new Game();
    game.setEndTime(form.toDate);
    game.setStartTime(form.fromDate);
    game.setName(form.name);
    game.setStatus(GameStatus.INITIAL);
    game.setType(GameType.RUNNING_RACE);
    // The distance is stored in km whatever unit the user picked.
    game.setTargetUnitValue(new UnitValue((Unit.km), form.distance.convertTo(Unit.km)));

    for (UserContact userContact : form.friendsList) {
      // Invited friends get GameUser entries with whatever status the constructor gives; only the
      // current user is marked CONFIRMED below.
      game.addPlayer(new GameUser(userContact));
    }
    UserContact me = friendsProvider.getMyself();
    GameUser gameUser = new GameUser(me);
    gameUser.setGameUserStatus(GameUserStatus.CONFIRMED);
    // The current user is added last and is also recorded as creator.
    game.addPlayer(gameUser);
    game.setCreator(gameUser);
    return game;
  }

  /**
   * Opens a new picker when none exists, when the end date is wanted, or when the last one is not
   * resumed; a start-date request while a picker is showing is ignored.
   */
  private void showDurationSelector(boolean firstDate) {
    if (datePickerFragment == null || !firstDate || !datePickerFragment.isResumed()) {
      datePickerFragment = new DatePickerFragment(firstDate);
      datePickerFragment.show(getFragmentManager(), "datePicker");
    }
    clearChallengeNameFocus();
  }

  private void showDistancePicker() {
    // A new dialog is built on each tap unless the previous one is still showing, in which case
    // the tap only clears focus.
    if (distanceDialog == null || !distanceDialog.isShowing()) {
      Unit unit = profileDao.getDistanceUnit();
      int maxDistance;
      Float selectedDistance = 0F;

      if (unit == Unit.mi) {
        maxDistance = MAX_DISTANCE_MI;
      } else {
        maxDistance = MAX_DISTANCE_KM;
      }

      // With no distance and a km profile the picker opens at 64 with a range of 1 to 1500.
      if (form.distance != null) {
        selectedDistance = form.distance.convertTo(profileDao.getDistanceUnit());
      } else {
        selectedDistance = ((unit == Unit.km) ? DEFAULT_DISTANCE_KM : DEFAULT_DISTANCE_MI);
      }

      distanceDialog = new DistancePickerDialog(this,
        onNumberSetListener, selectedDistance, MIN_DISTANCE, maxDistance,
        R.string.games_setup_distance, unit.name());

      distanceDialog.show();
    }
    clearChallengeNameFocus();
  }

  /**
   * As we move around various pickers the focus can move onto the name field. Call me to clear that.
   */
  final void clearChallengeNameFocus() {
    nameEditText.setFocusable(false);
    nameEditText.setFocusable(true);
    nameEditText.setFocusableInTouchMode(true);
  }

  /**
   * Converts to the profile's current unit before formatting, so a value stored in another unit
   * still shows in the user's unit.
   */
  final void showSelectedDistance(final UnitValue distance) {
    Unit distanceUnit = profileDao.getDistanceUnit();
    float convertedDistance = distance.convertTo(distanceUnit);
    distanceSelector.setLabel(valueUtil.format(new UnitValue(distanceUnit, convertedDistance), true, 2, false));
  }

  /**
   * Last step of the date chain, called after the end date is picked.
   */
  private void setDuration() {
    showSelectedDates(form.fromDate, form.toDate);
    validateForm();
  }

  /**
   * Update the duration button with the range of dates the challenge will be active;
   * or, display an error.
   *
   * @return true if the dates were shown
   */
  protected boolean showSelectedDates(final Date startDate, final Date endDate) {
    boolean result = false;
    if (startDate != null && endDate != null) {
      if (endDate.before(startDate) || !startDate.after(Calendar.getInstance().getTime())) {
        Toast.makeText(this, R.string.games_incorrect_date_dialog, Toast.LENGTH_LONG)
          .show();
        // The null checks allow a call before the form or views exist.
        if (form != null && durationSelector != null) {
          // Clearing both dates makes validateForm fail until a new range is picked.
          form.fromDate = form.toDate = null;
          durationSelector.setLabel(getString(R.string.games_setup_duration));
        }
      } else {
        if (durationSelector != null) {
          SimpleDateFormat format = new SimpleDateFormat(getString(R.string.games_setup_date_format));
          String duration;
          // A start on tomorrow's calendar day is shown with the tomorrow label instead of a
          // formatted date.
          if (isTomorrow(startDate)) {
            duration = getString(R.string.games_setup_tomorrow) + " - " + format.format(endDate);
          } else {
            duration = format.format(startDate) + " - " + format.format(endDate);
          }
          durationSelector.setLabel(duration);
        }
        // True once the range passes, even when there is no button to label.
        result = true;
      }
    }
    return result;
  }

  /**
   * Compares calendar days only, so any time on tomorrow's date matches.
   */
  private boolean isTomorrow(Date startDate) {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, 1);
    Calendar calendarSet = Calendar.getInstance();
    calendarSet.setTime(startDate);
    return DateUtils.isSameDay(calendar, calendarSet);
  }

  private NumberPickerDialog.OnNumberSetListener onNumberSetListener = new NumberPickerDialog.OnNumberSetListener() {
    @Override
    public void onNumberSet(float number) {
      // The picked number is stored in the profile's unit, unconverted.
      form.distance = new UnitValue(profileDao.getDistanceUnit(), number);
      showSelectedDistance(form.distance);
      validateForm();
    }
  };

  /**
   * Only afterTextChanged does work; the other two callbacks exist to satisfy the interface.
   */
  private TextWatcher textValidator = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
      validateForm();
    }
  };

  /**
   * Dialog fragment for one of the two dates; which one comes from its arguments, so the choice
   * survives re-creation by the framework.
   */
  public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String FIRST_DATE = "firstDate";

    /**
     * Kept so onDateSet can ask whether the dialog was cancelled.
     */
    private DatePickerPermanentTitle dialog;
    private boolean firstDate = true;
    /**
     * Becomes true after the first accepted callback; later onDateSet calls on the same fragment
     * are ignored.
     */
    private boolean dateSet = false;

    /**
     * Used when the picker is restored with its activity; firstDate comes from the arguments.
     */
    public DatePickerFragment() {
      super();
    }

    /**
     * Stores the flag in the arguments rather than only in a field, because onCreateDialog reads
     * it from there.
     */
    public DatePickerFragment(boolean firstDate) {
      super();
      Bundle arguments = new Bundle();
      arguments.putBoolean(FIRST_DATE, firstDate);
      setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      firstDate = getArguments().getBoolean(FIRST_DATE);
      GamesSetupActivity activity = (GamesSetupActivity) getActivity();
      final Calendar calendar = Calendar.getInstance();

      int year;
      int month;
      int dayOfMonth;
      // The start picker opens on the chosen start date, or tomorrow when none is set; the end
      // picker opens one month after the start less one day, so a start of 10 March opens on 9
      // April.
      if (firstDate) {
        Date date = activity.form.fromDate;
        if (date == null) {
          Calendar tomorrowCalendar = Calendar.getInstance();
          tomorrowCalendar.add(Calendar.DATE, 1);
          tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
          tomorrowCalendar.set(Calendar.MINUTE, 0);
          tomorrowCalendar.set(Calendar.SECOND, 0);
          year = tomorrowCalendar.get(Calendar.YEAR);
          month = tomorrowCalendar.get(Calendar.MONTH);
          dayOfMonth = tomorrowCalendar.get(Calendar.DATE);
        } else {
          calendar.setTime(date);
          year = calendar.get(Calendar.YEAR);
          month = calendar.get(Calendar.MONTH);
          dayOfMonth = calendar.get(Calendar.DATE);
        }
      } else {
        // Requires form.fromDate; the chain sets it just before opening this picker.
        calendar.setTime(activity.form.fromDate);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DATE);
      }

      // Create a new instance of DatePickerDialog and return it
      dialog = activity.new DatePickerPermanentTitle(activity, this, year, month, dayOfMonth, firstDate);

      final String title = firstDate ? getString(R.string.games_setup_start_date) : getString(R.string.games_setup_end_date);
      dialog.setPermanentTitle(title);
      return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      // Skipped when the dialog was backed out of, or when this fragment has already taken a date.
      if (!dialog.isCancel() && !dateSet) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Time is set to midnight so the checks in showSelectedDates compare whole days.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        GamesSetupActivity activity = (GamesSetupActivity) getActivity();
        if (firstDate) {
          activity.form.fromDate = c.getTime();
          // Picking the start date immediately opens the end-date picker; validation waits for the
          // end date.
          activity.showDurationSelector(false);
        } else {
          activity.form.toDate = c.getTime();
          activity.setDuration();
        }
        dateSet = true;
      }
    }
  }

  /**
   * Adds extra logic to the DatePickerDialog to track whether the dialog was cancelled,
   * to keep the picked date within an allowed range, and to specify a title which remains
   * static while the picker in the dialog is changed.
   */
  private class DatePickerPermanentTitle extends DatePickerDialog {

    /**
     * Re-applied on each date change so the title stays fixed.
     */
    private String title;

    /**
     * Set only by the back key; onDateSet reads it through isCancel.
     */
    private boolean cancelled = false;
    private boolean firstDate = true;

    /**
     * Create a new date picker dialog.
     *
     * @param firstDate true if the start date is picked, false for the end date
     */
    public DatePickerPermanentTitle(Context context, OnDateSetListener callBack,
                                    int year, int monthOfYear, int dayOfMonth, boolean firstDate) {
      super(context, callBack, year, monthOfYear, dayOfMonth);
      this.firstDate = firstDate;
    }

    /**
     * Sets a String title to be continually displayed in this dialog, even when
     * the date picker is changed.
     */
    public void setPermanentTitle(CharSequence title) {
      super.setTitle(title);
      this.title = title.toString();
    }

    /**
     * Restores the title after the superclass updates it, then clamps the picker into range by
     * re-initialising it when the chosen day falls outside.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
      super.onDateChanged(view, year, month, day);
      setTitle(title);
      Calendar minimum = Calendar.getInstance();
      Calendar maximum = Calendar.getInstance();
      // Start date: from tomorrow up to one year from today less a day. End date: from the day
      // after the start up to one year after the start less a day, so a start of 10 March allows
      // 11 March to 9 March of the next year.
      if (firstDate) {
        // minimum keeps the current time of day, so picking that very day at midnight still counts
        // as before it and resets the picker to the same day.
        minimum.add(Calendar.DAY_OF_MONTH, 1);
      } else {
        minimum.setTime(form.fromDate);
        minimum.add(Calendar.DAY_OF_MONTH, 1);
        maximum.setTime(form.fromDate);
      }
      maximum.add(Calendar.YEAR, 1);
      maximum.add(Calendar.DAY_OF_MONTH, -1);

      if (isDateBefore(view, minimum)) {
        // Passing this as the listener keeps later changes routed back here.
        view.init(minimum.get(Calendar.YEAR), minimum.get(Calendar.MONTH), minimum.get(Calendar.DAY_OF_MONTH), this);
      } else if (isDateAfter(view, maximum)) {
        view.init(maximum.get(Calendar.YEAR), maximum.get(Calendar.MONTH), maximum.get(Calendar.DAY_OF_MONTH), this);
      }
    }

    /**
     * Track when the dialog is cancelled to allow us to make judgements on
     * its behavior
     */
    @Override
    public void onBackPressed() {
      cancelled = true;
      super.onBackPressed();
    }

    /**
     * @return true if the dialog was cancelled
     */
    public boolean isCancel() {
      return cancelled;
    }

    private boolean isDateBefore(DatePicker view, Calendar minimumRPDate) {
      Calendar dateOfPicker = Calendar.getInstance();
      // The picked day is taken at midnight before comparing.
      dateOfPicker.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
      return dateOfPicker.before(minimumRPDate);
    }

    private boolean isDateAfter(DatePicker view, Calendar maximum) {
      Calendar dateOfPicker = Calendar.getInstance();
      dateOfPicker.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
      return dateOfPicker.after(maximum);
    }
  }

  /**
   * An object encapsulating the form that users must complete to create or invite others to a challenge
   */
  class GameSetupForm {
    public String name;
    public UnitValue distance;
    public Date fromDate;
    public Date toDate;
    public List<UserContact> friendsList;

    private GameSetupForm() {}
  }

  /**
   * Enables the home button as Up, which onOptionsItemSelected handles.
   */
  private void createActionbar() {
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setIcon(R.drawable.menu_games);
    actionBar.setTitle(R.string.games_setup_title);
  }
}
