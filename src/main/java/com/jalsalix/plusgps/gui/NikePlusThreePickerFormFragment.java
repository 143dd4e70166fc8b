/*
 * Builds a dialog of three picker columns, each a NikePlusPickerList fed from a FormHelper, and
 * turns the three centered items into one result on accept. setup must run before onCreateDialog
 * so that the FormHelper, the title and the Context are in place. The fragment is the scrolling
 * rule for all three lists. Each list's onScroll asks passesScrollingRule, which tests the
 * ThreePickerRule against the current selections. On failure the list calls update, which moves
 * columns through their ScrollTo callbacks. The cancel and accept buttons set flags that onDismiss
 * reads before it parses and displays the selection.
 */
package com.jalsalix.plusgps.gui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalix.plusgps.R;

/**
 * NikePlusThreePickerFormFragment. This class creates a dialog with three picker lists
 * and cancel and accept buttons.
 *
 * The fragment also supplies the title used. Each of the pickers can be restricted or
 * scrolled depending on the positions of the other pickers.
 */
public class NikePlusThreePickerFormFragment extends DialogFragment implements
        NikePlusPickerList.PickerScrollingRule {

    /**
     * Replaces null margin texts, and stands in for null entries (such as the list's end padding)
     * when a column has no formatter.
     */
    private static final String NO_STRING = "";
    /**
     * These stay null until onCreateDialog builds them with a FormHelper; passesScrollingRule
     * tolerates null lists, and onDismiss reaches them only when a FormHelper was set.
     */
    private NikePlusPickerList firstList;
    private NikePlusPickerList secondList;
    private NikePlusPickerList thirdList; // Store a list views so we can kick off update() when needed
    private String title;
    /**
     * cancelled is set by onCancel and accepted only by the accept button; onDismiss parses only
     * when accepted is true and cancelled is false.
     */
    private boolean cancelled;
    private boolean accepted;
    private Context mContext;

    /**
     * Height in dp of the five visible slots; NikePlusPickerList converts it to pixels and divides
     * by five, so each row is 220 / 5 = 44dp high.
     */
    private int parentHeightDp = 220;
    FormHelper formHelper;
    private boolean setupCalled;

    /**
     * Adapts the first column's FormHelper formatter to the list's formatter type. With no column
     * formatter, passesRule is true, so the list always calls applyFormatting, which turns the
     * null padding entries into an empty string. With a column formatter, every entry, including
     * those nulls, goes to it.
     */
    private NikePlusPickerList.PickerFormatter firstColumnPickerFormatter = new NikePlusPickerList.PickerFormatter() {

        @Override
        public boolean passesRule(Object object) {
            return formHelper.firstColumnFormatter == null || formHelper.firstColumnFormatter.passesRule(object);
        }

        @Override
        public String applyFormatting(Object object) {
            return formHelper.firstColumnFormatter == null ? object == null ? NO_STRING : object.toString() : formHelper.firstColumnFormatter.applyFormatting(object);
        }
    };

    /**
     * Same delegation as the first column, for the second column's formatter.
     */
    private NikePlusPickerList.PickerFormatter secondColumnPickerFormatter = new NikePlusPickerList.PickerFormatter() {

        @Override
        public boolean passesRule(Object object) {
            return formHelper.secondColumnFormatter == null || formHelper.secondColumnFormatter.passesRule(object);
        }

        @Override
        public String applyFormatting(Object object) {
            return formHelper.secondColumnFormatter == null ? object == null ? NO_STRING : object.toString() : formHelper.secondColumnFormatter.applyFormatting(object);
        }
    };

    /**
     * Same delegation as the first column, for the third column's formatter.
     */
    private NikePlusPickerList.PickerFormatter thirdColumnPickerFormatter = new NikePlusPickerList.PickerFormatter() {

        @Override
        public boolean passesRule(Object object) {
            return formHelper.thirdColumnFormatter == null || formHelper.thirdColumnFormatter.passesRule(object);
        }

        @Override
        public String applyFormatting(Object object) {
            return formHelper.thirdColumnFormatter == null ? object == null ? NO_STRING : object.toString() : formHelper.thirdColumnFormatter.applyFormatting(object);
        }
    };

    /**
     * Call before the dialog is created; a fragment recreated without it uses its activity.
     * Without setup, or with a null FormHelper, no picker lists are built.
     */
    public void setup(Context mContext, FormHelper formHelper, String title) {
        this.formHelper = formHelper;
        this.title = title;
        this.setupCalled = true;
        this.mContext = mContext;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // getSystemService here is called on the Context passed to setup, or on the fragment's
        // activity when setup has not been called.
        if (mContext == null) {
            mContext = getActivity();
        }
        // Inflated with no parent because the view becomes the Dialog's content view below.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.nike_plus_picker_three_columns_layout, null, false);
        // Each column view must hold the ids that NikePlusPickerList looks up: the list, its
        // center view, and the header and footer arrows.
        View parent = contentView.findViewById(R.id.nike_plus_picker_three_columns);
        View firstColumn = parent.findViewById(R.id.nike_plus_picker_first_column);
        View secondColumn = parent.findViewById(R.id.nike_plus_picker_second_column);
        View thirdColumn = parent.findViewById(R.id.nike_plus_picker_third_column);
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(contentView);

        if (setupCalled && formHelper != null) {
            // Set up the margin text
            ((TextView) parent.findViewById(R.id.nike_plus_picker_first_margin_text)).setText(formHelper.marginTextOne);
            ((TextView) parent.findViewById(R.id.nike_plus_picker_second_margin_text)).setText(formHelper.marginTextTwo);
            ((TextView) parent.findViewById(R.id.nike_plus_picker_third_margin_text)).setText(formHelper.marginTextThree);
            ((TextView) parent.findViewById(R.id.nike_plus_picker_fourth_margin_text)).setText(formHelper.marginTextFour);

            dialog.setTitle(title);
            // The lists are built one after another, so while the first two are created the later
            // ones are still null and passesScrollingRule returns true. A starting position p
            // becomes the first visible row, which centers padded item p + 1. That is original
            // item p when a null was added in front. A value outside the padded array falls back
            // to row 0.
            firstList = new NikePlusPickerList(mContext, firstColumn, formHelper.firstColumnArray, firstColumnPickerFormatter, this, parentHeightDp, formHelper.startingValues.firstColumnStartingPosition(), formHelper.firstColumnClass);
            secondList = new NikePlusPickerList(mContext,secondColumn, formHelper.secondColumnArray, secondColumnPickerFormatter, this, parentHeightDp, formHelper.startingValues.secondColumnStartingPosition(), formHelper.secondColumnClass);
            thirdList = new NikePlusPickerList(mContext, thirdColumn , formHelper.thirdColumnArray, thirdColumnPickerFormatter, this, parentHeightDp, formHelper.startingValues.thirdColumnStartingPosition(), formHelper.thirdColumnClass);
        }

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() reports through onCancel as well as onDismiss, and the cancelled flag
                // it sets keeps onDismiss from parsing.
                dialog.cancel();
            }
        });

        contentView.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so that onDismiss sees it; a dismissal by any other route
                // leaves it false and nothing is parsed.
                accepted = true;
                dialog.dismiss();
            }
        });
        return dialog;

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        cancelled = true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Parsing needs all four conditions: no cancel, the accept button pressed, setup called,
        // and a FormHelper given, because without one the lists were never built.
        if (!cancelled && accepted && setupCalled && formHelper != null) {
            // getItemSelected reads the item one below each list's first visible row, which is the
            // centered slot; a null threePickerRule accepts any combination.
            if (formHelper.threePickerRule == null || formHelper.threePickerRule.passesThreePickerRule(firstList.getItemSelected(), secondList.getItemSelected(), thirdList.getItemSelected())) {
                super.onDismiss(dialogInterface);
                // The three selections go to parse, and its result goes straight to displayObject;
                // the fragment keeps no copy of the result.
                formHelper.parseSelectedItem.displayObject(formHelper.parseSelectedItem.parse(firstList.getItemSelected(), secondList.getItemSelected(), thirdList.getItemSelected()));
            } else {
                // When the rule fails, only this toast is shown and the selection is not parsed.
                Toast.makeText(mContext, "Invalid pace", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Column formatter supplied through FormHelper; the wrapper fields above adapt it to
     * NikePlusPickerList.PickerFormatter.
     */
    public interface PickerFormatter {
        public String applyFormatting(Object o);

        public boolean passesRule(Object o);
    }

    /**
     * Each method gives its column's starting position, which becomes that list's first visible
     * row.
     */
    public interface StartingValues {
        public int firstColumnStartingPosition();

        public int secondColumnStartingPosition();

        public int thirdColumnStartingPosition();
    }

    /**
     * An interface that determines whether the conditions are met to be allowed to scroll to that particular
     * item.  The restrictions will depend on the values in the other two.
     */
    public interface ThreePickerRule<T, T2, T3> {
        public boolean passesThreePickerRule(T t, T2 t2, T3 t3);
    }

    /**
     * Returns the row a column should jump to, given the three current selections; -1 leaves the
     * column where it is, because NikePlusPickerList.scrollTo ignores it.
     */
    public interface ScrollTo<T, U, V> {
        public int scrollTo(T t, U u, V v);
    }

    /**
     * An interface that allows the three lists to parse into another object W.
     *
     * @param <T> The type of the first list.
     * @param <T2> The type of the second list.
     * @param <T3> The type of the third list.
     * @param <W> The object to be parsed into.  This supports any type of output.
     */
    public interface ParseSelectedItem<T, T2, T3, W> {
        public W parse(T t, T2 t2, T3 t3);
        public void displayObject(W w);
    }

    /**
     * An inner, non-static class, so instances are created through a fragment instance. T, U and V
     * are the element types of the three columns, and W is what parse produces. The Class objects
     * let each list allocate its padded array.
     */
    public class FormHelper<T, U, V, W> {
        private ScrollTo firstColumnScrollTo;
        private ScrollTo secondColumnScrollTo;
        private ScrollTo thirdColumnScrollTo;

        PickerFormatter firstColumnFormatter;
        PickerFormatter secondColumnFormatter;
        PickerFormatter thirdColumnFormatter;

        private T[] firstColumnArray;
        private U[] secondColumnArray;
        private V[] thirdColumnArray;

        private Class<T> firstColumnClass;
        private Class<U> secondColumnClass;
        private Class<V> thirdColumnClass;

        private ParseSelectedItem<T, U, V, W> parseSelectedItem;
        private StartingValues startingValues;

        private String marginTextOne;
        private String marginTextTwo;
        private String marginTextThree;
        private String marginTextFour;

        private ThreePickerRule<T, U, V> threePickerRule;

        public FormHelper(T[] firstColumnArray, PickerFormatter firstColumnFormatter, ScrollTo firstColumnScrollTo, Class<T> firstColumnClass, U[] secondColumnArray, PickerFormatter secondColumnFormatter, ScrollTo secondColumnScrollTo, Class<U> secondColumnClass, V[] thirdColumnArray, PickerFormatter thirdColumnFormatter, ScrollTo thirdColumnScrollTo, Class<V> thirdColumnClass, ParseSelectedItem<T, U, V, W> parseSelectedItem, StartingValues startingValues, ThreePickerRule<T, U, V> threePickerRule, String marginTextOne, String marginTextTwo, String marginTextThree, String marginTextFour) {
            this.firstColumnArray = firstColumnArray;
            this.firstColumnFormatter = firstColumnFormatter;
            this.firstColumnScrollTo = firstColumnScrollTo;
            this.firstColumnClass = firstColumnClass;

            this.secondColumnArray = secondColumnArray;
            this.secondColumnFormatter = secondColumnFormatter;
            this.secondColumnScrollTo = secondColumnScrollTo;
            this.secondColumnClass = secondColumnClass;

            this.thirdColumnArray = thirdColumnArray;
            this.thirdColumnFormatter = thirdColumnFormatter;
            this.thirdColumnScrollTo = thirdColumnScrollTo;
            this.thirdColumnClass = thirdColumnClass;

            this.parseSelectedItem = parseSelectedItem;
            this.startingValues = startingValues;
            this.threePickerRule = threePickerRule;

            // Null margin texts become empty strings before they are set on the TextViews.
            this.marginTextOne = marginTextOne == null ? NO_STRING : marginTextOne;
            this.marginTextTwo = marginTextTwo == null ? NO_STRING : marginTextTwo;
            this.marginTextThree = marginTextThree == null ? NO_STRING : marginTextThree;
            this.marginTextFour = marginTextFour == null ? NO_STRING : marginTextFour;
        }
    }

    /**
     * The result depends only on the three current selections, not on position, and it passes
     * while any list is null.
     */
    @Override
    public boolean passesScrollingRule(int position) {
        return formHelper.threePickerRule == null || firstList == null || secondList == null || thirdList == null || formHelper.threePickerRule.passesThreePickerRule(firstList.getItemSelected(), secondList.getItemSelected(), thirdList.getItemSelected());
    }

    /**
     * Called from a list's onScroll when the selections fail the ThreePickerRule. Each column that
     * has a ScrollTo is asked for a target given all three selections, in the order first, second,
     * third.
     */
    @Override
    public void update() {
        if (formHelper.firstColumnScrollTo != null) {
            firstList.scrollTo(formHelper.firstColumnScrollTo.scrollTo(firstList.getItemSelected(), secondList.getItemSelected(), thirdList.getItemSelected()));
        }

        if (formHelper.secondColumnScrollTo != null) {
            secondList.scrollTo(formHelper.secondColumnScrollTo.scrollTo(firstList.getItemSelected(), secondList.getItemSelected(), thirdList.getItemSelected()));
        }

        if (formHelper.thirdColumnScrollTo != null) {
            thirdList.scrollTo(formHelper.thirdColumnScrollTo.scrollTo(firstList.getItemSelected(), secondList.getItemSelected(), thirdList.getItemSelected()));
        }
    }
}
