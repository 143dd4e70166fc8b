/*
 * A settings row whose layout depends on sign-in state. When signed in, it shows the screen name,
 * the photo and a "gender / height / weight" line, and a tap opens the profile settings. When
 * signed out, it shows a sign-in button that logs a tracking page and opens the login activity.
 * The NslDao, ProfileDao, ImageManager and TrackManager are supplied through setters rather than
 * the constructors, so they must be set before the view is created or clicked.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.oneplus.activity.LoginActivity;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.UnitConversionUtil;

public class LoginPreference extends Preference {
    private static final String TAG = LoginPreference.class.getSimpleName();

    TrackManager trackManager;
    Context context;
    private SharedPreferencesWrapper settings;
    private NslDao nslDao;
    private ProfileDao profileDao;
    private ImageManager imageManager;
    /**
     * Kept so updateProfilePhoto and setSettings can refresh a view that has already been built.
     */
    private View view;
    private TextView stats;

    public LoginPreference(Context context) {
        super(context);
        this.context = context;
    }

    public LoginPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LoginPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The choice is made each time the view is created, so a later rebuild shows the current
        // sign-in state.
        if (nslDao.isLoggedIn()) {
            view = inflater.inflate(R.layout.login_preference_signedin, null);
            createLoggedInView(view);
        } else {
            view = inflater.inflate(R.layout.login_preference_signedout, null);
            createLoggedOutView(view);
        }
        return view;
    }

    private void createLoggedInView(View view) {

        setProfileStats(view);

        OnPreferenceClickListener onPreferenceClickListener = new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(context, ProfilePreferencesActivity.class);
                context.startActivity(intent);
                // Returning false leaves the click unconsumed, so default preference handling
                // still runs after the activity starts.
                return false;
            }
        };
        setOnPreferenceClickListener(onPreferenceClickListener);
    }

    private void createLoggedOutView(View loggedOutView) {

        Button signButton = (Button) loggedOutView.findViewById(R.id.login_pref_signin_button);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // sending tracking events
                trackManager.trackPage("settings>connect_nikeplus>signin");

                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void setProfileStats(View view) {

        TextView name = (TextView) view.findViewById(R.id.login_pref_profile_screename);
        name.setText(profileDao.getScreenName());

        updateProfilePhoto();

        stats = (TextView) view.findViewById(R.id.login_pref_profile_stats);
        setStats();
    }

    /**
     * Does nothing until the view has been built, or when no photo path is stored.
     */
    public void updateProfilePhoto() {
        if (view != null) {
            ImageView photo = (ImageView) view.findViewById(R.id.profile_user_photo);
            if (!TextUtils.isEmpty(profileDao.getUserPhoto())) {
                imageManager.displayImage(profileDao.getUserPhoto(), photo);
            }
        }
    }

    private void setStats() {
        // Any gender other than MALE shows the female label.
        String gender = profileDao.getGender() == Gender.MALE ? context.getString(R.string.gender_profile_male) : context.getString(R.string.gender_profile_female);

        String height;
        UnitConversionUtil unitConversionUtil = new UnitConversionUtil(profileDao);
        // Imperial heights are rounded to whole inches and split into feet and inches; for
        // example, 70.4 rounds to 70 and shows as "5ft 10in".
        if (profileDao.getHeightUnit().equals(Unit.in)) {
            float h = Math.round(unitConversionUtil.getHeight().convertTo(profileDao.getHeightUnit()));
            // convert in to feet, inches
            height = String.format("%d%s %d%s", (int) (h / 12), Unit.ft.name(), (int) (h % 12), Unit.in.name());
        } else {
            // Other units print the stored height value truncated, not rounded; for example, 178.9
            // shows as 178 followed by the unit's enum name.
            height = String.format("%d %s", (int) unitConversionUtil.getHeight().value, profileDao.getHeightUnit().name());
        }

        // Weight is rounded instead: 72.6 shows as 73.
        String weight = String.format("%d %s", Math.round(unitConversionUtil.getWeight().value), profileDao.getWeightUnit().name());

        stats.setText(String.format("%s / %s / %s", gender, height, weight));
    }

    /**
     * When the signed-in view already exists, the stats line is re-rendered; before that, stats is
     * null and setProfileStats builds the line later.
     */
    public void setSettings(SharedPreferencesWrapper settings) {
        this.settings = settings;
        if (stats != null) {
            setStats();
        }
    }

    public void setNslDao(NslDao nslDao) {
        this.nslDao = nslDao;
    }

    public void setProfileDao(ProfileDao profileDao) {
        this.profileDao = profileDao;
    }

    public void setImageManager(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    public void setTrackManager(TrackManager trackManager) {
        this.trackManager = trackManager;
    }
}
