/*
 * A compound form view that inflates the first-run profile layout with height, weight, gender and
 * unit selectors, and writes the choices straight into the shared ProfileDao. Taps on height and
 * weight go to an outside OnPickerSelectedListener as index 0 or 1, so setOnPickerButtonSelected
 * must be called before the user taps. Gender and units open the Spinner embedded in each
 * GroupButton. A unit change stores mi or km and redraws height and weight in that system; the
 * picker's results come back through setWeight and setHeight, which update the labels.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.GroupButton;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.UnitConversionUtil;

public class RunSetupFirstUserForm extends LinearLayout
{
    private GroupButton heightSelector;
    private GroupButton weightSelector;
    private GroupButton genderSelector;
    GroupButton unitsSelector;
    private TextView titleText;
    private Button mSaveButton;

    // data
    ProfileDao profileDao;
    private UnitConversionUtil unitConversionUtil;

    // controller listener
    OnPickerSelectedListener onPickerSelectedListener;

    /**
     * Index 0 tells the controller to open the height picker; a tap before a listener is set has
     * nothing to call.
     */
    private View.OnClickListener heightPickerOnClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View view)
        {
            onPickerSelectedListener.pickerSelected(0);
        }
    };

    /**
     * Index 1 asks the controller for the weight picker.
     */
    private View.OnClickListener weightPickerOnClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View view)
        {
            onPickerSelectedListener.pickerSelected(1);
        }
    };

    public RunSetupFirstUserForm(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.run_setup_firstuser_form, this);

        heightSelector = (GroupButton) findViewById(R.id.runsetup_firstuser_height_selector);
        weightSelector = (GroupButton) findViewById(R.id.runsetup_firstuser_weight_selector);
        genderSelector = (GroupButton) findViewById(R.id.runsetup_firstuser_gender_selector);
        unitsSelector = (GroupButton) findViewById(R.id.runsetup_firstuser_units_selector);
        titleText = (TextView) findViewById(R.id.run_setup_firstuser_text);
        mSaveButton = (Button) findViewById(R.id.save_details_button);
        mSaveButton.setTypeface(CustomFont.getTradegothic(getContext()));

        // The conversion helper is built on the same ProfileDao, so the values it reports follow
        // whatever the form has stored.
        profileDao = ProfileDao.getInstance(getContext());
        unitConversionUtil = new UnitConversionUtil(profileDao);

        titleText.setText(Html.fromHtml(getResources().getString(R.string.run_setup_firstuser)));

        heightSelector.setOnClickListener(heightPickerOnClickListener);
        weightSelector.setOnClickListener(weightPickerOnClickListener);

        genderSelector.setOnClickListener(new OpenSpinnerClickListener());
        unitsSelector.setOnClickListener(new OpenSpinnerClickListener());

        // Filled before the spinners are set up; a height or weight not above 0.01 leaves that
        // selector as laid out.
        redrawWeightAndHeightValues(); // initialize values

        Spinner genderSpinner = genderSelector.getSpinner();
        genderSpinner.setVisibility(VISIBLE);
        genderSpinner.setPrompt(getResources().getString(R.string.run_setup_gender));
        // Position 0 stores MALE and 1 stores FEMALE, matching the order of
        // run_setup_gender_array; any other position is ignored.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                        profileDao.setGender(Gender.MALE);
                        break;
                    case 1:
                        profileDao.setGender(Gender.FEMALE);
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        setAdapter(R.array.run_setup_gender_array, genderSpinner);
        // Any stored gender other than MALE selects the second row.
        genderSpinner.setSelection(profileDao.getGender() == Gender.MALE ? 0 : 1);

        Spinner unitsSpinner = unitsSelector.getSpinner();
        unitsSpinner.setVisibility(VISIBLE);
        unitsSpinner.setPrompt(getResources().getString(R.string.run_setup_units));
        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The first row of run_setup_units_array means miles and any other row means
                // kilometres; the labels are then redrawn so they show the new units.
                profileDao.setDistanceUnit(unitsSelector.getSpinner().getSelectedItemPosition() == 0 ? Unit.mi : Unit.km);
                redrawWeightAndHeightValues();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        setAdapter(R.array.run_setup_units_array, unitsSpinner);
        // Any stored distance unit other than mi selects the kilometre row.
        unitsSpinner.setSelection(profileDao.getDistanceUnit() != Unit.mi ? 1 : 0);
    }

    final void redrawWeightAndHeightValues()
    {
        if (profileDao.getHeight().value > 0.01)
        {
            String newHeight;

            // Inches are rounded before splitting, so 69.6 becomes 70, which gives 5 feet and 10
            // inches in the template.
            if (unitConversionUtil.getHeight().unit.equals(Unit.in))
            {
                float inches = Math.round(unitConversionUtil.getHeight().convertTo(profileDao.getHeightUnit()));

                int feet = (int) (inches / 12.0f);
                int inchesRemainder = (int) (inches % 12.0f);
                newHeight = String.format(getResources().getString(R.string.first_user_height_inches_template),
                        feet, Unit.ft.name(), inchesRemainder, Unit.in.name()
                );
            }
            else
            {
                // The metric label is the height value rounded to a whole number, followed by the
                // profile's height unit name.
                newHeight = String.format(getResources().getString(R.string.first_user_height_weight_metric_template),
                        Math.round(unitConversionUtil.getHeight().value), profileDao.getHeightUnit().name()
                );
            }

            heightSelector.setValue(newHeight);
        }

        if (profileDao.getWeight().value > 0.01)
        {
            // Weight is converted into the profile's weight unit and rounded, so 70.4 shows as 70
            // followed by the unit name.
            float weight = unitConversionUtil.getWeight().convertTo(profileDao.getWeightUnit());
            weightSelector.setValue(Math.round(weight) + " " + profileDao.getWeightUnit().name());
        }
    }

    private void setAdapter(int entriesId, Spinner spinner)
    {
        // The closed spinner uses the app's option layout, and the open list uses the platform's
        // standard dropdown row.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), entriesId, R.layout.run_setup_options_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setOnPickerButtonSelected(OnPickerSelectedListener onPickerSelectedListener)
    {
        this.onPickerSelectedListener = onPickerSelectedListener;
    }

    /**
     * Zero shows the placeholder text but is still stored below, so the profile weight becomes 0
     * in the current weight unit.
     */
    public void setWeight(int weightInt)
    {
        if (weightInt == 0)
        {
            weightSelector.setValue(getResources().getString(R.string.coach_edit_field_placeholder));
        }
        else
        {
            weightSelector.setValue(
                    String.format(getResources().getString(R.string.first_user_height_weight_metric_template), weightInt, profileDao.getWeightUnit().name())
            );
        }
        UnitValue newWeight = new UnitValue(profileDao.getWeightUnit(), weightInt);
        profileDao.setWeight(newWeight);
    }

    /**
     * heightFloat only decides whether the placeholder is shown; the label is built from the
     * height that unitConversionUtil reports, and nothing is saved here.
     */
    public void setHeight(float heightFloat)
    {
        String newHeight;

        if (heightFloat < 0.01)
        {
            newHeight = getResources().getString(R.string.coach_edit_field_placeholder);
        }
        else if (profileDao.getHeightUnit().equals(Unit.in))
        {
            float inches = Math.round(unitConversionUtil.getHeight().convertTo(profileDao.getHeightUnit()));

            int feet = (int) (inches / 12.0f);
            int inchesRemainder = (int) (inches % 12.0f);
            newHeight = String.format(getResources().getString(R.string.first_user_height_inches_template),
                    feet, Unit.ft.name(), inchesRemainder, Unit.in.name()
            );
        }
        else
        {
            newHeight = String.format(getResources().getString(R.string.first_user_height_weight_metric_template),
                    Math.round(unitConversionUtil.getHeight().value), profileDao.getHeightUnit().name()
            );
        }

        heightSelector.setValue(newHeight);
    }

    public interface OnPickerSelectedListener
    {
        void pickerSelected(int position);
    }

    /**
     * Sends a tap on a GroupButton to its inner Spinner so that the dropdown opens; the cast means
     * it may be attached only to GroupButtons.
     */
    private final class OpenSpinnerClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ((GroupButton) v).getSpinner().performClick();
        }
    }

}
