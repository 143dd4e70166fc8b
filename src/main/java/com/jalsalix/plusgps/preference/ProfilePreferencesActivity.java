/*
 * Shows and edits the signed-in user's profile settings (units, gender, height, weight, avatar)
 * and offers sign-out, through a host activity holding a preference fragment. The fragment reads
 * and writes every value through ProfileDao and, while resumed, redraws the summaries whenever
 * shared preferences change. It opens number-picker dialogs for height and weight. Avatar changes
 * flow from the fragment's photo generator to the activity, which owns the chooser dialog,
 * receives the camera or gallery result and passes it back to that generator. Between onStart and
 * onStop the fragment stays bound to SapRunServiceProvider so edits can notify it. On pause it
 * pushes the profile to the server and the friends provider, and to the run engine and widgets
 * when logged in.
 */
package com.jalsalix.plusgps.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.NikePlusPreferenceActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.common.util.UserPhotoGenerator;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.gui.MultipleNumberPickerDialog;
import com.jalsalix.plusgps.gui.NumberPickerDialog;
import com.jalsalix.plusgps.logout.LogoutAsyncTask;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.NikeProfileStats;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.running.version.provider.VersionProvider;
import com.jalsalix.plusgps.service.SapRunServiceProvider;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.UnitConversionUtil;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;

import java.io.IOException;
import java.util.ArrayList;

public class ProfilePreferencesActivity extends NikePlusPreferenceActivity {
    static final String TAG = ProfilePreferencesActivity.class.getSimpleName();
    /**
     * Dialog id passed to showDialog when the avatar preference is clicked, and matched in
     * onCreateDialog.
     */
    public static final int UPDATE_PHOTO_DIALOG = 1;
    /**
     * Set by PrefFragment.onViewCreated through setUserPhotoGenerator and null until then, so
     * picking a dialog option earlier only logs an error.
     */
    UserPhotoGenerator userPhotoGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefFragment prefFragment = new PrefFragment();
        // The launching intent's extras become the fragment's arguments.
        prefFragment.setArguments(this.getIntent().getExtras());
        // Only added on a fresh start: after recreation the FragmentManager restores the existing
        // fragment, and adding another would stack a second copy in content_frame.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.content_frame, prefFragment).commit();
        }
    }

    /**
     * Create dialogs for photo picking.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog photoUpdateDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Any other id still gets a dialog, created from the builder with no title or items.
        if (id == UPDATE_PHOTO_DIALOG) {
            String[] options = {getString(R.string.photo_dialog_take_photo),
                    getString(R.string.photo_dialog_choose_gallery)};

            builder.setTitle(R.string.photo_dialog_title)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Pick an Image
                            if (userPhotoGenerator == null) {
                                Log.e(TAG, "UserPhotoGenerator not created.");
                            } else {
                                // which is the position in options, so 0 is the take-photo entry
                                // and 1 the gallery entry; the request code chosen here decides
                                // the branch taken later in onActivityResult.
                                switch (which) {
                                    case 0:
                                        startActivityForResult(userPhotoGenerator.createTakePhotoIntent(), UserPhotoGenerator.TAKE_PHOTO);
                                        break;
                                    case 1:
                                        startActivityForResult(userPhotoGenerator.createGetGalleryImageIntent(), UserPhotoGenerator.SELECT_PHOTO);
                                        break;
                                    default:
                                        // undefined
                                }
                            }
                        }
                    });
        }
        photoUpdateDialog = builder.create();

        return photoUpdateDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes match those passed to startActivityForResult from the photo dialog;
        // anything else falls through to default untouched.
        switch (requestCode) {
            case UserPhotoGenerator.TAKE_PHOTO:
                /*
                 * if the photo was taken, and the OK button is clicked (meaning the
                 * resultCode was RESULT_OK) then pass it in to the UserPhotoGenerator
                 */
                if (resultCode == Activity.RESULT_OK) {
                    // The generator reads the captured image from the result intent. An
                    // IOException is logged, shown to the user as a toast and reported to
                    // Crittercism as a handled exception instead of propagating.
                    try {
                        Log.w(TAG, "sending photo to userPhotoGenerator");
                        userPhotoGenerator.processResultPhotoTaken(intent);
                    } catch (IOException e) {
                        Log.e(TAG, "onActivityResult", e);

                        Toast.makeText(this, R.string.photo_update_error, Toast.LENGTH_LONG).show();

                        Crittercism.logHandledException(e);
                    }
                } else {
                    /*
                     * Image from camera not processed correctly...
                     */

                    Log.e(TAG, "There was an error processing the image taken by the camera");
                }
                break;
            case UserPhotoGenerator.SELECT_PHOTO:
                // Same handling as TAKE_PHOTO but for a gallery pick; any result other than
                // RESULT_OK, including a cancelled pick, is only logged with no toast.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        userPhotoGenerator.processResultGalleryImage(intent);
                    } catch (IOException e) {
                        Log.e(TAG, " onActivityResult", e);

                        Toast.makeText(this, R.string.photo_update_error, Toast.LENGTH_LONG).show();

                        Crittercism.logHandledException(e);
                    }
                } else {
                    /*
                     * Image from gallery not processed correctly...
                     */
                    Log.e(TAG, "There was an error processing the image requested from the gallery");
                }
                break;
            default:
                // undefined
                break;
        }
    }

    /**
     * Called by PrefFragment once its generator exists, so the activity's dialog and result
     * handling drive the fragment's own instance.
     */
    public void setUserPhotoGenerator(UserPhotoGenerator generator) {
        this.userPhotoGenerator = generator;
    }

    /**
     * Preference screen inflated from R.xml.profile_preferences. Singletons are fetched in
     * onCreate, the photo generator and logout listener are wired in onViewCreated, UI listeners
     * are set in onResume and partly cleared in onPause, and the run service binding lasts from
     * onStart to onStop.
     */
    public static class PrefFragment extends PreferenceFragment {
        /**
         * Uses the outer activity's canonical name, so it differs from the activity's simple-name
         * TAG.
         */
        static final String TAG = ProfilePreferencesActivity.class.getCanonicalName();
        ProfileDao profileDao;
        ImageManager imageManager;
        ProfileProvider profileProvider;
        /**
         * Keeps the last logout task so onResume can call initService on it again; null until the
         * sign-out preference is clicked.
         */
        LogoutAsyncTask logoutAsyncTask;
        TrackManager trackManager;
        UnitConversionUtil unitConversionUtil;
        private UserPhotoGenerator userPhotoGenerator;
        NikeServiceHostConfiguration nikeServiceHostConfiguration;
        NslDao nslDao;
        ProfileInfoPreference profileInfoPreference;
        NotificationsProvider notificationsProvider;
        VersionProvider versionProvider;

        private OnePlusNikePlusApplication onePlusApplication;
        private IRunEngine runEngine;
        private WidgetProvider widgetProvider;

        private UserFriendsProvider friendsProvider;

        private SharedPreferences sharedPreferences;

        private ListPreference unitsMeasure;
        private ListPreference genderPref;
        private Preference heightPref;
        private Preference weightPref;
        Dialog heightDialog;
        Dialog weightDialog;

        /**
         * Filled in by runServiceConnection; every use of runServiceProvider in this class is
         * guarded by runServiceBound.
         */
        SapRunServiceProvider runServiceProvider = null;
        boolean runServiceBound = false;

        /**
         * Started in onStart and stopped in onStop; also handed to notificationsProvider when the
         * channel ID is removed at logout.
         */
        protected RunningSpiceManager spiceManager = new RunningSpiceManager();

        /**
         * Receives the picker values from the height dialog built in onResume. Two values mean
         * feet and inches, folded into one inch value: 5 and 10 give 5 * 12 + 10 = 70 in. One
         * value is taken as-is in the profile's current height unit.
         */
        MultipleNumberPickerDialog.OnNumberSetListener heightDialogListener =
                new MultipleNumberPickerDialog.OnNumberSetListener() {
                    @Override
                    public void onNumberSet(ArrayList<Integer> feetAndInches) {
                        UnitValue newHeight;

                        if (feetAndInches.size() > 1) {
                            /*
                             * User has selected English units (ft + inches) so we need to compute
                             * total inches.
                             */
                            int inches = (feetAndInches.get(0) * 12) + feetAndInches.get(1);
                            // The stored unit is Unit.in in this branch, whatever unit the profile
                            // held before.
                            newHeight = new UnitValue(Unit.in, inches);
                        } else {
                            float height = feetAndInches.get(0);
                            newHeight = new UnitValue(profileDao.getHeightUnit(), height);
                        }

                        profileDao.setHeight(newHeight);

                        // Notifies the bound run service with -1; when not yet bound only
                        // ProfileDao changes, and onPause still pushes the new height to the run
                        // engine if the user is logged in.
                        if (runServiceBound) {
                            runServiceProvider.userConfigChanged(-1);
                        }
                    }
                };

        /**
         * Weight picker result, stored in the profile's current weight unit; 70 picked while the
         * unit is kg stores 70 kg. The run service is notified the same way as for height.
         */
        NumberPickerDialog.OnNumberSetListener weightDialogListener =
                new NumberPickerDialog.OnNumberSetListener() {
                    @Override
                    public void onNumberSet(float pickedWeight) {
                        UnitValue newWeight = new UnitValue(profileDao.getWeightUnit(), pickedWeight);
                        profileDao.setWeight(newWeight);

                        if (runServiceBound) {
                            runServiceProvider.userConfigChanged(-1);
                        }
                    }
                };

        @Override
        public void onStart() {
            super.onStart();

            spiceManager.start(getActivity());

            Intent runServiceIntent = new Intent(getActivity(), SapRunServiceProvider.class);
            // BIND_AUTO_CREATE starts the service if needed. runServiceBound stays false until
            // onServiceConnected runs, so edits made before then skip the service notification.
            getActivity().bindService(runServiceIntent, runServiceConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onStop() {

            // shouldStop is only called if the manager actually started.
            if (spiceManager.isStarted()) {
                spiceManager.shouldStop();
            }

            super.onStop();

            /*
             * release the run service
             */
            if (runServiceBound) {
                // The flag is cleared here because unbindService does not trigger
                // onServiceDisconnected, which only fires when the connection is lost
                // unexpectedly.
                runServiceBound = false;
                getActivity().unbindService(runServiceConnection);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences must be inflated before the findPreference lookups below, which would
            // otherwise return null.
            addPreferencesFromResource(R.xml.profile_preferences);

            sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(getActivity());
            profileProvider = ProfileProvider.getInstance(getActivity());
            friendsProvider = UserFriendsProvider.getInstance(getActivity());

            profileDao = ProfileDao.getInstance(getActivity());
            runEngine = RunEngine.getInstance(getActivity());
            imageManager = ImageManager.getInstance(getActivity());
            trackManager = TrackManager.getInstance(getActivity());
            nslDao = NslDao.getInstance(getActivity());
            widgetProvider = WidgetProvider.getInstance(getActivity());
            onePlusApplication = OnePlusNikePlusApplication.getInstance(getActivity());
            nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(getActivity());
            notificationsProvider = NotificationsProvider.getInstance(getActivity());
            versionProvider = VersionProvider.getInstance(getActivity());


            trackManager.trackPage("settings>profile_info");

            // Keys must match those in profile_preferences, and the casts assume their declared
            // types, e.g. settings_profileinfo must be a ProfileInfoPreference.
            unitsMeasure = (ListPreference) this.getPreferenceScreen().findPreference("distance_unit");
            genderPref = (ListPreference) this.getPreferenceScreen().findPreference("settings_profile_gender");
            heightPref = this.getPreferenceScreen().findPreference("settings_profile_height");
            weightPref = this.getPreferenceScreen().findPreference("settings_profile_weight");
            profileInfoPreference = (ProfileInfoPreference) this.getPreferenceScreen().findPreference("settings_profileinfo");

            // Reads height and weight through profileDao; its getHeight and getWeight results feed
            // the picker defaults and the summaries.
            unitConversionUtil = new UnitConversionUtil(profileDao);


            // Gender is stored as its intValue and matched as a string against the list's entry
            // values; getIndexForKey gives -1 when nothing matches. The distance unit below is
            // matched by its enum name the same way.
            genderPref.setValueIndex(getIndexForKey(String.valueOf(profileDao.getGender().intValue()), genderPref.getEntryValues()));

            // Populate the measure list
            unitsMeasure.setValueIndex(getIndexForKey(profileDao.getDistanceUnit().name(), unitsMeasure.getEntryValues()));
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Needs onePlusApplication from onCreate and the current user; the activity receives
            // this same instance, so its dialog and results drive it.
            userPhotoGenerator = new UserPhotoGenerator(getActivity(), onePlusApplication.getUser());
            // photoSelected shows the avatar spinner; photoUpdated hides it again whether or not
            // the update succeeded.
            userPhotoGenerator.setUserPhotoGeneratorListener(new UserPhotoGenerator.UserPhotoGeneratorListener() {
                @Override
                public void photoSelected() {
                    profileInfoPreference.setAvatarLoading(true);
                }

                @Override
                public void photoUpdated(Bitmap bitmap, String uri) {
                    // Success needs both a URI and a bitmap: the avatar is shown, the URI saved as
                    // the user photo, and the bitmap cached in imageManager under the URI with
                    // "LRG" replaced by "200".
                    if (uri != null && bitmap != null) {
                        profileInfoPreference.setAvatar(bitmap);
                        profileDao.setUserPhoto(uri);
                        imageManager.setUrlImage(uri.replace("LRG", "200"), bitmap);
                    } else {
                        // Show unknown error message
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.photo_update_error, Toast.LENGTH_LONG).show();
                        }
                    }

                    profileInfoPreference.setAvatarLoading(false);
                }
            });
            ((ProfilePreferencesActivity) getActivity()).setUserPhotoGenerator(userPhotoGenerator);

            /*
            Set logout reference, at the point we have UserPhotoGenerator
             */
            ((LogoutPreference) this.getPreferenceScreen().findPreference("settings_signoutnike"))
                    .setSignoutListener(logoutListener);

        }

        /**
         * Linear, case-insensitive search returning the first matching position, or -1 for no
         * match or an empty array; key "km" against {"mi", "KM"} gives 1.
         */
        private int getIndexForKey(String key, CharSequence[] entryValues) {
            int index = -1;

            int i = 0;
            for (CharSequence item : entryValues) {
                if (item.toString().equalsIgnoreCase(key)) {
                    index = i;
                    break;
                }
                ++i;
            }

            return index;
        }

        /**
         * Package access to the generator created in onViewCreated; null before that.
         */
        UserPhotoGenerator getUserPhotoGenerator() {
            return userPhotoGenerator;
        }

        /**
         * Set (or reset) the UI
         */
        @Override
        public void onResume() {
            super.onResume();
            // reinitialise the logout service
            if (logoutAsyncTask != null) {
                logoutAsyncTask.initService();
            }

            // ProfileInfoPreference gets its data sources on each resume, before the summaries are
            // refreshed.
            profileInfoPreference.setProfileDao(profileDao);
            profileInfoPreference.setImageManager(imageManager);

            updateSettingsViews();

            // Registered only while resumed and removed in onPause, so a shared preference change
            // in that window redraws all summaries.
            sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

            // Returning false leaves the click unconsumed after the chooser dialog is requested.
            profileInfoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (getActivity() != null) {
                        getActivity().showDialog(UPDATE_PHOTO_DIALOG);
                    }
                    return false;
                }
            });

            // Returning false is what lets the list dialog still open after the page is tracked;
            // the same holds for the gender click listener.
            unitsMeasure.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    trackManager.trackPage("settings>units_of_measure");
                    return false;
                }
            });


            // Changing the distance unit also sets the weight unit: km gives kg, any other value
            // such as mi gives lbs. The height unit is not changed here. Returning true lets the
            // ListPreference keep the new value.
            unitsMeasure.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Unit.valueOf throws for a value that is not a Unit name, so the list's entry
                    // values must be Unit enum names.
                    profileDao.setDistanceUnit(Unit.valueOf(newValue.toString()));
                    Unit weightUnit = newValue.toString().equals(Unit.km.name()) ? Unit.kg : Unit.lbs;
                    Log.w(TAG, "PASSING THROUGH HERE " + weightUnit.name());
                    profileDao.setWeightUnit(weightUnit);
                    return true;
                }
            });

            genderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    trackManager.trackPage("settings>gender");
                    return false;
                }
            });
            genderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Entry values are gender ints as strings, the same form onCreate uses to
                    // select the index.
                    profileDao.setGender(Gender.fromInt(Integer.valueOf(newValue.toString())));
                    return true;
                }
            });

            heightPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (getActivity() != null) {
                        trackManager.trackPage("settings>height");

                        // Height limits are fixed at 80 to 250 cm and converted to the profile's
                        // unit in the metric branch.
                        UnitValue min = new UnitValue(Unit.cm, 80);
                        UnitValue max = new UnitValue(Unit.cm, 250);
                        ArrayList<String> units = new ArrayList<String>();
                        int[] minArray;
                        int[] maxArray;
                        int[] currentArray;
                        int choiceCount;

                        // cm is the default label; it is swapped for ft and in below when the
                        // profile uses inches.
                        units.add(Unit.cm.name());

                        // In inches mode the pickers run 2 to 9 ft and 0 to 11 in, preset from the
                        // rounded height: 70.4 in rounds to 70, giving 70 / 12 = 5 ft and 70 % 12
                        // = 10 in.
                        if (profileDao.getHeightUnit().equals(Unit.in)) {
                            units.remove(0);
                            units.add(Unit.ft.name());
                            units.add(Unit.in.name());

                            float currentRoundedHeight = Math.round(unitConversionUtil.getHeight().convertTo(profileDao.getHeightUnit()));

                            minArray = new int[]{2, 0};
                            maxArray = new int[]{9, 11};
                            currentArray = new int[]{(int) (currentRoundedHeight / 12), (int) (currentRoundedHeight % 12)};
                            choiceCount = 2;

                        } else {

                            // Bounds and the current value are truncated by the int casts rather
                            // than rounded; with cm as the unit the range is 80 to 250.
                            minArray = new int[]{(int) min.convertTo(profileDao.getHeightUnit())};
                            maxArray = new int[]{(int) max.convertTo(profileDao.getHeightUnit())};
                            currentArray = new int[]{(int) unitConversionUtil.getHeight().convertTo(profileDao.getHeightUnit())};
                            choiceCount = 1;

                        }

                        Log.w(TAG, "HEIGHT " + unitConversionUtil.getHeight().value + " UNIT " + profileDao.getHeightUnit().name());

                        // The listener receives one value per choice, which is how
                        // heightDialogListener tells the two modes apart.
                        heightDialog = new MultipleNumberPickerDialog(getActivity(), heightDialogListener,
                                currentArray, minArray, maxArray, R.string.settings_profile_height,
                                choiceCount, units);

                        heightDialog.show();
                    }
                    return false;
                }
            });

            weightPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (getActivity() != null) {
                        trackManager.trackPage("settings>weight");
                        // Range is 25 to 300 kg converted to the profile's weight unit and
                        // rounded, so with kg it is 25 to 300; the default is the rounded current
                        // weight from unitConversionUtil.
                        UnitValue min = new UnitValue(Unit.kg, 25);
                        UnitValue max = new UnitValue(Unit.kg, 300);
                        weightDialog = new NumberPickerDialog(getActivity(), weightDialogListener,
                                Math.round(unitConversionUtil.getWeight().value),
                                Math.round(min.convertTo(profileDao.getWeightUnit())),
                                Math.round(max.convertTo(profileDao.getWeightUnit())),
                                R.string.settings_profile_weight, profileDao.getWeightUnit().name());
                        weightDialog.show();
                    }
                    return false;
                }
            });

        }

        /**
         * Rebuilds the four summaries from profileDao; called on resume and on every shared
         * preference change, whatever the key. Any distance unit other than mi shows the metric
         * text, and any gender other than MALE shows the female text.
         */
        final void updateSettingsViews() {
            if (profileDao.getDistanceUnit() == Unit.mi) {
                unitsMeasure.setSummary(getString(R.string.measure_unit_display_english));
            } else {
                unitsMeasure.setSummary(getString(R.string.measure_unit_display_metric));
            }
            if (profileDao.getGender() == Gender.MALE) {
                genderPref.setSummary(getString(R.string.gender_profile_male));
            } else {
                genderPref.setSummary(getString(R.string.gender_profile_female));
            }

            String heightText;
            // Height in inches is rounded then split: 70 gives 5 and 10, shown as "5ft 10in".
            // Other units show the rounded value and the unit name, e.g. "178 cm".
            if (profileDao.getHeightUnit().equals(Unit.in)) {
                float currentHeightInLocalUnits = Math.round(unitConversionUtil.getHeight().convertTo(profileDao.getHeightUnit()));

                int feet, inches;

                feet = (int) (currentHeightInLocalUnits / 12);
                inches = (int) (currentHeightInLocalUnits % 12);

                Log.w(TAG, "HEIGHT //////////////" + " " + feet + " / " + inches);
                heightText = String.format("%d%s %d%s", feet, Unit.ft.name(), inches, Unit.in.name());
            } else {
                heightText = String.format("%d %s", Math.round(unitConversionUtil.getHeight().value), profileDao.getHeightUnit().name());
            }
            heightPref.setSummary(heightText);

            // Weight shows the rounded value from unitConversionUtil and the weight unit name,
            // e.g. "70 kg".
            weightPref.setSummary(Math.round(unitConversionUtil.getWeight().value) + " " + profileDao.getWeightUnit().name());
        }

        /**
         * Push the profile changes to the server and the run engine.
         */
        @Override
        public void onPause() {
            super.onPause();
            // Change listeners for units and gender and click listeners for height and weight are
            // cleared here; onResume sets them all again.
            unitsMeasure.setOnPreferenceChangeListener(null);
            genderPref.setOnPreferenceChangeListener(null);
            heightPref.setOnPreferenceClickListener(null);
            weightPref.setOnPreferenceClickListener(null);

            sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

            Gender gender;
            gender = profileDao.getGender();

            // Built from the stored height and weight values with the unit names, so the server
            // receives them in whatever units the profile holds, plus the app id from the client
            // config.
            NikeProfileStats nikeProfileStats = new NikeProfileStats(
                    profileDao.getHeight().value,
                    profileDao.getWeight().value,
                    gender,
                    profileDao.getDistanceUnit().name(),
                    profileDao.getWeightUnit().name(),
                    nikeServiceHostConfiguration.get().getClientConfig().getAppId());

            // Pushed on every pause, whether or not anything was edited.
            profileProvider.updateProfileStatsFromServer(nikeProfileStats);
            friendsProvider.updateMyself();

            /*
             * push the changed user info into the run engine if the user is
             * logged in
			 */
            if (nslDao.isLoggedIn()) {
                // Run engine calibration and the widget refresh happen only for a logged-in user;
                // the calibrator gets the stored height and weight as UnitValues, a fixed 35 and
                // the gender.
                runEngine.updateCalibrator(profileDao.getHeight(), profileDao.getWeight(), 35, gender);
                widgetProvider.updateAll();
            }
        }

        /**
         * Wired to the sign-out preference in onViewCreated and does nothing when detached. It
         * pushes the profile first, then removes the channel ID, starts the logout task and
         * cancels notification id 1.
         */
        private View.OnClickListener logoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Unlike onPause, the distance unit here goes through
                // ValueUtil.StringSource.getUnitName instead of the enum name.
                NikeProfileStats nikeProfileStats = new NikeProfileStats(
                        profileDao.getHeight().value,
                        profileDao.getWeight().value,
                        profileDao.getGender(),
                        ValueUtil.StringSource.getUnitName(getActivity(), profileDao.getDistanceUnit()),
                        profileDao.getWeightUnit().name(),
                        nikeServiceHostConfiguration.get().getClientConfig().getAppId());

                profileProvider.updateProfileStatsFromServer(nikeProfileStats);

                // remove the APID
                try {
                    // A NameNotFoundException from getAppVersion is only logged, so logout
                    // continues even when the channel ID was not removed.
                    notificationsProvider.removeChannelID(spiceManager, versionProvider.getAppVersion());
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "Failed to remove APID.");
                }

                /*
               show spinner :  show a spinner on top of screen while this affects things
                */
                logoutAsyncTask = new LogoutAsyncTask(getActivity()) {

                    // Progress dialog shown for the duration of the task.
                    private AlertDialog logoutDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Empty title, logging-out message, indeterminate and not cancelable, so
                        // the user cannot dismiss it while the task runs.
                        logoutDialog = ProgressDialog.show(PrefFragment.this.getActivity(), "", PrefFragment.this.getActivity().getString(R.string.logout_logging_out), true, false);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        //dismiss the logout dialog
                        if (logoutDialog != null && logoutDialog.isShowing()) {
                            // dismiss is wrapped because it can throw once the window that showed
                            // the dialog is gone; the error is only logged.
                            try {
                                logoutDialog.dismiss();
                            } catch (Exception e) {
                                Log.w(PrefFragment.TAG, e.getMessage());
                            }

                        }

                        // After logout the bound run service is told the user config changed, as
                        // after height or weight edits.
                        if (runServiceBound) {
                            runServiceProvider.userConfigChanged(-1);
                        }

                    }
                };

                // Starts the task; the field keeps it so onResume can re-initialise its service.
                logoutAsyncTask.doLogout();

                // getActivity was checked non-null at the top of onClick; notification id 1 is
                // cancelled right after logout starts, without waiting for the task.
                final NotificationManager mgr = (NotificationManager) getActivity().getSystemService(Service.NOTIFICATION_SERVICE);
                mgr.cancel(1);

            }
        };


        ///////////////////////////////////////////////////////////////////////////
        // Service Connection/Bindings
        ///////////////////////////////////////////////////////////////////////////

        private ServiceConnection runServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The binder is cast to SapRunServiceProvider.LocalBinder; the flag set next is
                // what unlocks every use of runServiceProvider.
                runServiceProvider = ((SapRunServiceProvider.LocalBinder) service).getService();
                runServiceBound = true;
                Log.d(TAG, "++++++++ Run service bound.");
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Fires only when the connection drops unexpectedly; the normal unbind in onStop
                // clears the flag itself.
                runServiceProvider = null;
                runServiceBound = false;
                Log.d(TAG, "-------- Run service unbound.");
            }
        };

        /**
         * Ignores which key changed and redraws every summary; registered in onResume and
         * unregistered in onPause.
         */
        final SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                updateSettingsViews();
            }
        };
    }
}
