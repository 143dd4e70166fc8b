package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.DensityConversionUtil;
import com.jalsalix.temp.Log;

import java.lang.reflect.Array;

/**
 * NikePlusPickerList. This class creates a clickable list with buttons
 * to scroll the list. The center of the list will highlight the middle
 * instance of the item.
 *
 * When constructing a picker list, a context and a layout are given.
 * We also supply an array of type T to populate the list, a
 * PickerFormatter which will determine how we format the list, a
 * ScrollingRule that tells us how we should handle scrolling conflicts, and
 * a parentHeight. The resulting height of each cell in the list is
 * one fifth the parentHeight. We also give it a starting selection and its class.
 *
 * @param <T> The type of the elements of the array shown in the list.
 */
public class NikePlusPickerList<T> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    public final static String TAG = "NikePlusPickerList_ENTRY";
    ListView mListView;
    private ManualEntryArrayAdapter<T> adapter;
    private Context mContext;
    private View manualEntryListLayout;
    private View upArrow;
    private View downArrow;
    private View listCenter;

    private View userSelectedView;
    private boolean upInvisible;
    private boolean downInvisible;
    private int startingSelection;
    private int previousVisibleItem;

    private int parentHeight;
    private int cellHeight;

    private int colorGrey;
    private int colorBlack;
    private int colorWhite;
    private PickerFormatter formatter;
    private PickerScrollingRule scrollingRule;

    private boolean scrolling;
    private T[] array;
    private int[] centerCoordinates = new int[2];

    protected NikePlusPickerList() {
    }

    /**
     * This creates a listSelector row in the center of the listview.  This particular listSelector wheel
     * will take 5 slots.  parentHeight parameter can be adjusted to tweak that.
     *
     * @param context               The context used for resources and inflation.
     * @param manualEntryListLayout The layout holding the list and the up and down arrows.
     * @param array                 The array we are taking from.
     * @param formatter             The object that determines how an element is displayed.
     * @param scrollingRule         The object that will not allow the picker to scroll a certain way.
     * @param parentHeight          The height, in dp, of a picker that has 5 visible slots. It is
     *                              converted to pixels.
     * @param startingSelection     The index item determined to be the initial starting position.
     * @param elementClass          The elementClass we are taking from.
     */
    public NikePlusPickerList(Context context, View manualEntryListLayout, T[] array, PickerFormatter formatter, PickerScrollingRule scrollingRule, int parentHeight, int startingSelection, Class<T> elementClass) {
        //Set up values for the constructed List
        this.mContext = context;
        // Array is padded with a null at each end that is not already null, so the first and last
        // real entries can reach the selection slot one row below the top.
        this.manualEntryListLayout = manualEntryListLayout;
        this.array = generateArray(array, elementClass);
        this.formatter = formatter;
        this.scrollingRule = scrollingRule;
        this.startingSelection = startingSelection;
        this.previousVisibleItem = startingSelection;
        // parentHeight arrives in dp and is stored in pixels. For example, 220 dp at density 2 is
        // 440 px.
        this.parentHeight = DensityConversionUtil.getInstance().dpToPixel(mContext, parentHeight);

        //There are 5 available slots, so each cell will occupy one fifth of the total parent height.
        this.cellHeight = this.parentHeight / 5;

        colorGrey = mContext.getResources().getColor(R.color.manual_entry_picker_grey_text);
        colorBlack = mContext.getResources().getColor(android.R.color.black);
        colorWhite = mContext.getResources().getColor(android.R.color.white);

        //Start the initilization
        init();
    }

    // Pads the array with a null entry at each end that is not already null
    protected T[] generateArray(T[] regularArray, Class<T> elementClass) {
        T[] finalArray;

        if(regularArray[0] != null && regularArray[regularArray.length -1] != null) {
            T[] newArray = (T[])Array.newInstance(elementClass, regularArray.length + 2);
            System.arraycopy(regularArray, 0, newArray, 1, regularArray.length);
            newArray[0] = null;
            newArray[regularArray.length + 1] = null;
            finalArray = newArray;
        }else if(regularArray[0] != null) {
            T[] newArray = (T[])Array.newInstance(elementClass, regularArray.length + 1);
            System.arraycopy(regularArray, 0, newArray, 1, regularArray.length);
            newArray[0] = null;
            finalArray = newArray;
        }else if (regularArray[regularArray.length-1] != null) {
            T[] newArray = (T[])Array.newInstance(elementClass, regularArray.length + 1);
            System.arraycopy(regularArray, 0, newArray, 0, regularArray.length);
            newArray[regularArray.length] = null;
            finalArray = newArray;
        } else {
            finalArray = regularArray;
        }
        return finalArray;
    }

    private void init() {
        // The adapter gets the padded array, so list positions index the padded array, not the
        // caller's.
        this.adapter = new ManualEntryArrayAdapter<T>(this.array);

        View mView = manualEntryListLayout.findViewById(R.id.picker_list_view);
        listCenter = mView.findViewById(R.id.picker_list_center_v);
        mListView = (ListView) mView.findViewById(R.id.manual_run_picker_list);
        mListView.setOnScrollListener(this);

        //Add up and down arrows to perform the scrolling
        upArrow = manualEntryListLayout.findViewById(R.id.picker_column_header);
        downArrow = manualEntryListLayout.findViewById(R.id.picker_triangle_footer);

        // Moving the first visible row moves the selection slot (first visible + 1) by one item.
        upArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(mListView.getFirstVisiblePosition() - 1);

            }
        });

        downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(mListView.getFirstVisiblePosition() + 1);
            }
        });

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        //Initialize the position of the item we are scrolling through.
        if (startingSelection <= array.length - 1 && startingSelection > -1) {
            mListView.setSelection(startingSelection);
        } else {
            mListView.setSelection(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states.
        switch (scrollState) {
            case SCROLL_STATE_IDLE: {
                //If it has been determined that the view is scrolling, then if SCROLL_STATE_IDLE is called
                // i.e. the scroll has stopped, snap the list to the position such that the first
                //item is not mostly out of view.
                if (scrolling) {
                    final View firstElementInList = view.getChildAt(0);
                    //If the first item is mostly scrolled out, the next item is the one closest to the top.
                    //else the firstVisibleItem is the one to snap to.
                    int firstElementInternalY = Math.abs(firstElementInList.getTop());
                    int firstElementExternalY = Math.abs(firstElementInList.getBottom());

                    // getTop() is zero or negative for a row cut off at the top. Example with 88
                    // px rows: top -50, bottom 38. Since 50 >= 38, more than half is hidden and
                    // the list snaps to the next row.
                    if (firstElementInternalY >= firstElementExternalY)
                        ((ListView) view).setSelectionFromTop(view.getFirstVisiblePosition() + 1, 0);
                    else
                        ((ListView) view).setSelectionFromTop(view.getFirstVisiblePosition(), 0);
                    // Child 1 is the row in the selection slot after the snap.
                    view.getChildAt(1).requestFocus();
                }
            }
            // Still inside case 0: the idle state always clears the flag, even if no snap
            // happened.
            scrolling = false;
            break;
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                scrolling = true;
                break;
            default:
                break;
        }
    }

    /**
     * A manual function call to scroll to a particular position
     *
     * @param position An integer value of the position to scroll to
     */
    public void scrollTo(int position) {
        // -1 means "leave this column where it is"; ScrollTo implementations can return it.
        if (position != -1) {
            mListView.setSelection(position);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        boolean passesRule = true;
        int[] currentView = new int[2];
        if (scrollingRule != null) {
            // The rule is asked about the new first visible position on every scroll callback,
            // including ones raised while the list is being set up.
            passesRule = scrollingRule.passesScrollingRule(firstVisibleItem);
        }
        Log.d(TAG, String.format("item = %s and passesRule = %s", array[firstVisibleItem], passesRule));

        // When the rule fails, the rule's update() repositions the columns. Highlighting, arrow
        // visibility and previousVisibleItem are left untouched for this callback.
        if (!passesRule) {
            scrollingRule.update();
        } else {
            //otherwise, run the code below
            //Start to figure out which item is in the center and listSelector that one as smoothscrolling occurs.
            listCenter.getLocationOnScreen(centerCoordinates);
            // Walks the visible children from the bottom up and stops at the first one whose span
            // contains the center marker. At most one row is highlighted per callback.
            for (int i = visibleItemCount - 1; i > -1; i--) {
                if (viewInCenter(view, currentView, i)) {
                    break;
                }
            }

            //if both arrows exist, hide the ones that point past the ends of the list.
            if (upArrow != null && downArrow != null) {
                int upSign;
                if (firstVisibleItem == 0) {
                    if (!upInvisible) {
                        viewVisibility(upArrow, View.INVISIBLE, false);
                        upInvisible = true;
                    }
                    upSign = 0;
                } else {
                    upSign = 1;
                }

                int downSign;
                // At length - 3 the last real entry is in the selection slot and the trailing null
                // is the bottom row. Example: a padded length of 7 hides the down arrow at first
                // visible 4.
                if (firstVisibleItem == array.length - 3) {
                    if (!downInvisible) {
                        viewVisibility(downArrow, View.INVISIBLE, false);
                        downInvisible = true;
                    }
                    downSign = 0;
                } else {
                    downSign = 1;
                }

                //Show a hidden arrow again once the list is no longer at that end.
                if (upInvisible && upSign != 0) {
                    upInvisible = false;
                    viewVisibility(upArrow, View.VISIBLE, true);
                    upArrow.setClickable(true);
                }

                if (downInvisible && downSign != 0) {
                    downInvisible = false;
                    viewVisibility(downArrow, View.VISIBLE, true);
                }
            }

            previousVisibleItem = firstVisibleItem;
        }
    }

    private void stopScroll(View v) {
        PickerViewHolder holder = (PickerViewHolder) v.getTag();
        holder.textView.setShadowLayer(1, 1, 1, colorGrey);
        holder.textView.setTextColor(colorWhite);
        mListView.smoothScrollBy(0, 0);
    }

    private void viewVisibility(View v, int invisOrVis, boolean clickable) {
        v.setVisibility(invisOrVis);
        v.setClickable(clickable);
    }

    private boolean viewInCenter(AbsListView view, int[] location, int index) {
        view.getChildAt(index).getLocationOnScreen(location);

        //The child is centered when its vertical span contains the center of the list.
        if (location[1] < centerCoordinates[1] && location[1] + cellHeight > centerCoordinates[1]) {
            centeredView(view.getChildAt(index));
            return true;
        }

        return false;
    }

    private void centeredView(View v) {
        // Only one row is black at a time; the previously selected row goes back to grey.
        if (v != null && v != userSelectedView) {
            ((TextView) v.findViewById(R.id.picker_list_item_text)).setTextColor(colorBlack);
            if (userSelectedView != null) {
                ((TextView) userSelectedView.findViewById(R.id.picker_list_item_text)).setTextColor(colorGrey);
            }
            userSelectedView = v;

            Log.d(TAG, String.format("userSelected %s", ((TextView) userSelectedView.findViewById(R.id.picker_list_item_text)).getText().toString()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //in the case that we fire the edgecase for item in the list clicked, last in the list should rotate two to the top
        if (position == array.length - 1 && position - 2 > -1) {
            mListView.setSelection(position - 2);

        } //if we select the first item on the list, just stay in the same position
        else if (position == 0) {
            mListView.setSelection(position);
        } //otherwise just go up one
        else {
            mListView.setSelection(position - 1);
        }
    }

    /**
     * This gets the item the value that is in the middle of the ListView object.
     *
     * @return The object in the middle of the ListView object.
     */
    public T getItemSelected() {
        // The selected item is the row just below the first visible one. With the padding, that is
        // a real element whenever the list sits between its two ends.
        return array[mListView.getFirstVisiblePosition() + 1];
    }

    /**
     * An interface that determines which elements an array is allowed to scroll to depending on restrictions.
     */
    public interface PickerScrollingRule {
        public boolean passesScrollingRule(int position);

        public void update();
    }

    /**
     * An interface that determines whether an element gets formatted and how it is formatted.
     */
    public interface PickerFormatter {
        public boolean passesRule(Object o);

        public String applyFormatting(Object o);
    }

    private class PickerViewHolder {
        private TextView textView;
    }

    private class ManualEntryArrayAdapter<T> extends BaseAdapter {
        private T[] array;

        public ManualEntryArrayAdapter(T[] array) {
            this.array = array;
        }

        @Override
        public int getCount() {
            return this.array.length;
        }

        @Override
        public T getItem(int position) {
            return this.array[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PickerViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.picker_list_item, parent, false);
                holder = new PickerViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.picker_list_item_text);

                // Gravity and grey colour are applied only when a row is inflated. A recycled row
                // keeps the colour it last had.
                holder.textView.setGravity(Gravity.CENTER);
                holder.textView.setTextColor(colorGrey);
                convertView.setTag(holder);
                // Enforces the cell height that the center test in viewInCenter relies on.
                convertView.setMinimumHeight(cellHeight);
            } else {
                holder = (PickerViewHolder) convertView.getTag();
            }

            if (formatter != null && formatter.passesRule(array[position])) {
                holder.textView.setText(formatter.applyFormatting(array[position]));
            } else if (array[position] != null) {
                holder.textView.setText(array[position].toString());
            } else {
                // Null padding rows render empty.
                holder.textView.setText("");
            }

            return convertView;
        }
    }
}
