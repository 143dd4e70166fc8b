/*
 * Builds the last tagging page of a run summary. It inflates a layout that holds the how-felt,
 * terrain, shoe and weather controls and a note field, then wires their clicks. Emotion taps,
 * terrain taps and every note edit go to one OnTagButtonsClickListener, so setOnTagButtonsListener
 * must be called before the user touches the page. The shoe button opens a context menu built from
 * the shoe provider, and taps are logged through the track manager. The owner pushes current
 * values back through setTerrainButton, setHowFeltButton, setShoe, setWeather and setNote;
 * setIsDayLight should come first because the beach and weather icons read the daylight flag.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ShoeProvider;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.Tags;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.UnitConversionUtil;
import com.jalsalix.temp.Log;

import java.util.List;

public class SummaryHowNotesFinalPage extends LinearLayout {
    static final String TAG = SummaryHowNotesFinalPage.class.getSimpleName();
    /**
     * Number of newline-split rows counted at the last Enter key-up; only the key listener writes
     * it.
     */
    int editTextRowCount;
    /**
     * Guards startTextListener so the text watcher and editor listeners are attached at most once,
     * even though both the add-note button and setNote call it.
     */
    private boolean isTextListenerStarted = false;
    /**
     * Chooses between the day and night versions of the beach terrain icon and the sunny weather
     * icons; defaults to day.
     */
    private boolean isDaylight = true;
    private ShoeButton tagShoeButton;
    private TextView temperatureTextView;
    private LinearLayout weatherBox;
    private ImageView howFeltWeather;

    private LinearLayout howFeltButton;
    private ImageView howFeltImage;
    private ImageView terrainImage;
    private FrameLayout terrainButton;

    /**
     * Receiver for taps and note text. It is dereferenced without a null check, so a click before
     * setOnTagButtonsListener throws a NullPointerException.
     */
    OnTagButtonsClickListener tagButtonsListener = null;
    EditText notesText;
    TextView addNoteButton;
    ShoeProvider shoeProvider;
    private ProfileDao profileDao;
    TrackManager trackManager;

    public interface OnTagButtonsClickListener {
        public void onEmotionClick();

        public void onTerrainClick();

        public void setNotes(String note);
    }

    public SummaryHowNotesFinalPage(Context context) {
        super(context);
        inflate(context, R.layout.summary_hownotes_page3, this);

        notesText = (EditText) findViewById(R.id.summary_notes_inputtext);
        this.howFeltButton = (LinearLayout) findViewById(R.id.hownote_felt_button);
        this.howFeltImage = (ImageView) findViewById(R.id.hownote_felt_image);
        this.terrainButton = (FrameLayout) findViewById(R.id.hownote_terrain_button);
        this.terrainImage = (ImageView) findViewById(R.id.hownote_terrain_image);

        this.tagShoeButton = (ShoeButton) findViewById(R.id.hownote_shoe_button);
        this.addNoteButton = (TextView) findViewById(R.id.summary_notes_addnote_button);
        this.weatherBox = (LinearLayout) findViewById(R.id.hownote_weather);
        this.howFeltWeather = (ImageView) findViewById(R.id.hownote_weather_icon);
        this.temperatureTextView = (TextView) findViewById(R.id.hownote_weather_temperature);

        // Shared instances from the getInstance factories: the shoe provider feeds the context
        // menu, the profile supplies unit settings for the temperature, and the track manager logs
        // taps.
        this.shoeProvider = ShoeProvider.getInstance(context);
        this.profileDao = ProfileDao.getInstance(context);
        this.trackManager = TrackManager.getInstance(context);


        this.howFeltButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tagButtonsListener.onEmotionClick();
            }
        });

        this.terrainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tagButtonsListener.onTerrainClick();
            }
        });

        // The menu is built each time it opens. It starts with a "none" entry at order 0. Each
        // non-retired shoe follows, with its list index as item id and index+1 as order. An "add"
        // entry at order shoes.size()+1 always sorts last. With three shoes where the second is
        // retired, the orders are 0, 1, 3 and 4.
        this.tagShoeButton.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(getResources().getString(R.string.summary_change_shoe_tag));
                menu.add(0, 0, 0, getResources().getString(R.string.summary_shoe_none));
                List<Shoe> shoes = shoeProvider.getShoes();
                for ( int i = 0; i < shoes.size(); i++ ) {
                    if ( !shoes.get(i).isRetired() ) {
                        menu.add(0, i, i + 1, shoes.get(i).getName());
                    }
                }
                menu.add(0, 0, shoes.size() + 1, getResources().getString(R.string.summary_shoe_add));
            }
        });
        // A plain click opens the same context menu, after logging the tap.
        this.tagShoeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackManager.trackLink("summary>tag_run>tag_shoe");
                v.showContextMenu();
            }
        });

        // Runs on every key event but acts only on Enter key-up. It returns false so the EditText
        // still handles the key itself.
        this.notesText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        // each time enter is pressed it calculates how many rows are there in the note 
                        String enterText = ((EditText) v).getText().toString();
                        // split drops trailing empty strings, so "run\n" gives one element and is
                        // left alone, while "a\nb" gives two and is cut back to "a".
                        String[] lines = enterText.split("\\n");

                        editTextRowCount = lines.length;

                        // keeps the note to a single row by cutting the text at the last line break
                        if (editTextRowCount >= 2) {

                            // lastIndexOf cannot return -1 here, because two or more rows mean a
                            // newline exists. The field is emptied and the cut text appended to
                            // replace the content.
                            enterText = enterText.substring(0, enterText.lastIndexOf("\n"));
                            ((EditText) v).setText("");
                            ((EditText) v).append(enterText);

                        }
                    }
                }
                return false;
            }
        });

        // Shows the note field in place of the button, focuses it, asks the input method to show
        // the keyboard, then attaches the text listeners so later edits reach setNotes.
        this.addNoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackManager.trackLink("summary>tag_run>note");
                addNoteButton.setVisibility(View.GONE);
                notesText.setVisibility(View.VISIBLE);
                notesText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                startTextListener();
            }
        });
    }

    /**
     * Every text change sends the whole note to setNotes. The Done action is marked handled by
     * returning true, and the focus listener does nothing. Text set before this runs is not
     * forwarded, because the watcher is not attached yet.
     */
    final void startTextListener() {
        if (!isTextListenerStarted) {

            this.notesText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    tagButtonsListener.setNotes(s.toString());
                }
            });

            notesText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.w(TAG, "TEXT LOST FOCUS");
                        return true;
                    }
                    return false;
                }
            });

            notesText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });

            isTextListenerStarted = true;
        }
    }

    public void setIsDayLight(boolean daylight) {
        this.isDaylight = daylight;
    }

    public View getShoeButton() {
        return tagShoeButton;
    }

    /**
     * On the first call the text is set before the watcher is attached, so the loaded note is not
     * echoed back to setNotes. On later calls the watcher is already attached and this setText
     * does reach it.
     */
    public void setNote(String note) {
        this.notesText.setText(note);
        this.addNoteButton.setVisibility(View.GONE);
        this.notesText.setVisibility(View.VISIBLE);
        startTextListener();
    }

    /**
     * Any value without a case, such as AMPED, keeps the road "off" icon as the unselected state.
     * A null argument throws a NullPointerException from the enum switch. BEACH reads isDaylight,
     * so setIsDayLight must come first to get the night icon.
     */
    public void setTerrainButton(Tags.Terrain terrainTag) {
        int resId = R.drawable.notes_terrain_road_off;

        switch (terrainTag) {
            case ROAD:
                resId = R.drawable.notes_terrain_road_on;
                break;
            case TRACK:
                resId = R.drawable.notes_terrain_track_on;
                break;
            case TRAIL:
                resId = R.drawable.notes_terrain_trail_on;
                break;
            case BEACH:
                resId = (isDaylight) ? R.drawable.notes_terrain_beach_day_on
                        : R.drawable.notes_terrain_beach_night_on;
                break;
            case TREADMILL:
                resId = R.drawable.notes_terrain_treadmill_on;
                break;
        }

        this.terrainImage.setImageResource(resId);
    }

    /**
     * Values without a case keep the unstoppable "off" image as the unselected state; a null
     * argument throws from the switch.
     */
    public void setHowFeltButton(Tags.HowItFelt howFelt) {
        int resId = R.drawable.notes_felt_unstoppable_off;

        switch (howFelt) {
            case UNSTOPPABLE:
                resId = R.drawable.notes_felt_unstoppable_on;
                break;
            case GREAT:
                resId = R.drawable.notes_felt_great_on;
                break;
            case SO_SO:
                resId = R.drawable.notes_felt_soso_on;
                break;
            case TIRED:
                resId = R.drawable.notes_felt_tired_on;
                break;
            case INJURED:
                resId = R.drawable.notes_felt_injured_on;
                break;
        }

        this.howFeltImage.setImageResource(resId);
    }

    public void setOnTagButtonsListener(OnTagButtonsClickListener onTagButtonsListener) {
        this.tagButtonsListener = onTagButtonsListener;
    }

    /**
     * A null shoe only marks the button as empty; the shoe details already shown are not changed.
     */
    public void setShoe(Shoe s) {
        tagShoeButton.setHasShoe(s != null);
        if (s == null) {
            return;
        }

        this.tagShoeButton.setShoeDetails(s.getName(), s.getDistance());
    }

    /**
     * AMPED and UNKNOWN hide the whole weather box and return before the text and icon are
     * touched; any other value shows the box.
     */
    public void setWeather(Tags.Weather weather, float temperature) {
        int resId = R.drawable.weather_sunny_small;

        if ((weather == Tags.Weather.AMPED) || (weather == Tags.Weather.UNKNOWN)) {
            this.weatherBox.setVisibility(View.GONE);
            return;
        } else {
            this.weatherBox.setVisibility(View.VISIBLE);
        }

        Log.w(TAG, "METRIC " + temperature);
        // The value is converted with the profile's unit settings and then cast to int, which
        // truncates toward zero: 21.7 shows as 21º and -3.6 as -3º.
        this.temperatureTextView.setText((int) new UnitConversionUtil(profileDao).getTemperature(temperature) + "º");

        // Values without a case keep the day sunny icon. SUNNY and PARTLY_SUNNY switch to their
        // night icons when isDaylight is false.
        switch (weather) {
            case SUNNY:
                resId = (isDaylight) ? R.drawable.weather_sunny_small
                        : R.drawable.weather_sunny_night_small;
                break;
            case CLOUDY:
                resId = R.drawable.weather_cloudy_small;
                break;
            case RAINY:
                resId = R.drawable.weather_rainy_small;
                break;
            case SNOWY:
                resId = R.drawable.weather_snowy_small;
                break;
            case PARTLY_SUNNY:
                resId = (isDaylight) ? R.drawable.weather_partlysunny_small
                        : R.drawable.weather_partlysunny_night_small;
                break;
        }
        this.howFeltWeather.setImageResource(resId);
    }

}
