/*
 * Shows a horizontally scrolling row of day views in which the selected item is centred and full
 * size and the others are scaled down. setViews fills the row, shrinks every item except the
 * current selection, and puts a touch listener on the scroller. A fling steps the selection by one
 * item; a release without a fling snaps to the item nearest the scroll offset. Both paths scroll
 * to selectedDate * unitDimension and call doAnimations, which uses the shared selectedDate and
 * oldSelectedDate to grow the new item and shrink the previous one. setViews must run before
 * flings, since it creates the detector and the item list.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

import java.util.List;

public class RunReminderDateFlipper extends LinearLayout
{

    private static final String TAG = RunReminderDateFlipper.class.getSimpleName();

    GestureDetector gestureDetector;
    ObservableHorizontalScroll datePager;
    LinearLayout dateContainer;

    private List<RunReminderDay> dateItems;

    /**
     * Index of the centred child in dateContainer; oldSelectedDate is the previous index, and -1
     * means there is no previous item to shrink.
     */
    int selectedDate = 0;
    int oldSelectedDate = 0;

    private View animatedDayView;
    private Animation scaleIn;
    private Animation scaleOut;
    private Animation initialScaleOut;

    /**
     * Width of one day item from reminder_day_width; the centring padding and every scroll offset
     * are computed from it.
     */
    float unitDimension;

    public final static String SWIPE_TO_RIGHT = "right";
    public final static String SWIPE_TO_LEFT = "left";

    /**
     * Fling thresholds: more than 5 pixels of horizontal travel and more than 300 pixels per
     * second of horizontal speed.
     */
    private final static int SWIPE_MIN_DISTANCE = 5;
    private final static int SWIPE_THRESHOLD_VELOCITY = 300;

    public RunReminderDateFlipper(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        inflate(context, R.layout.run_reminder_date_flipper, this);

        datePager = (ObservableHorizontalScroll)findViewById(R.id.date_pager);
        dateContainer = (LinearLayout)findViewById(R.id.date_layout);

        scaleIn = AnimationUtils.loadAnimation(getContext(), R.anim.push_in);
        scaleOut = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
        // A separate instance, so that shortening its duration below does not change scaleOut.
        initialScaleOut = AnimationUtils.loadAnimation(getContext(), R.anim.push_out);
        unitDimension = context.getResources().getDimension(R.dimen.reminder_day_width);

        // A 3 ms run makes the items appear already shrunk, and fillAfter keeps that scaled state
        // once the animation ends.
        initialScaleOut.setDuration(3);
        initialScaleOut.setFillEnabled(true);
        initialScaleOut.setFillAfter(true);

        // Without fillAfter the views would snap back to full size when each animation finishes.
        scaleIn.setFillEnabled(true);
        scaleIn.setFillAfter(true);
        scaleOut.setFillEnabled(true);
        scaleOut.setFillAfter(true);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Side padding of half the view width minus half an item lets item k sit centred
                // at scrollX = k * unitDimension; for example, width 480 and unit 120 give padding
                // 180. This runs again on every layout pass.
                int sidePadding = (int)((getWidth() / 2) - (unitDimension / 2));
                dateContainer.setPadding(sidePadding, 0, sidePadding, 0);
            }
        });
    }

    public void setViews(List<RunReminderDay> items)
    {
        this.dateItems = items;

        dateContainer.removeAllViews();

        for (int i = 0; i < items.size(); i++)
        {
            RunReminderDay runReminderDay = items.get(i);
            dateContainer.addView(runReminderDay);

            // selectedDate carries over from any earlier call and starts at 0.
            if (i != selectedDate)
            { // leave the selected item as full state
                runReminderDay.startAnimation(initialScaleOut);
            }
        }

        gestureDetector = new GestureDetector(new RecordsGestureDetector());
        OnTouchListener gestureListener = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                // A detected fling has already moved the selection, so the release branch below
                // does not also snap.
                if (gestureDetector.onTouchEvent(event))
                {
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    // animate flipper to real position
                    float position = datePager.getScrollX() + unitDimension / 2;
                    // Adding half an item before truncating rounds to the nearest item; with unit
                    // 120, scrollX 170 gives 230 / 120 = 1.
                    int itemPosition = (int)(position / unitDimension);

                    // Saved before the change so doAnimations knows which item to shrink.
                    oldSelectedDate = selectedDate;
                    setSelectedItem(itemPosition);
                    doAnimations();
                    return true;
                }
                return false;
            }
        };
        datePager.setOnTouchListener(gestureListener);
        datePager.setAlwaysDrawnWithCacheEnabled(true);

        // With -1, no child matches as the old item, so the first doAnimations only grows the
        // selected item.
        oldSelectedDate = -1;
        setSelectedItem(selectedDate);
    }

    /**
     * Does nothing unless the selection changed; children other than the new and old ones keep
     * their filled scale.
     */
    final void doAnimations()
    {
        Log.w(TAG, "OLD SELECTED RECORD " + oldSelectedDate + " SELECTED RECORD " + selectedDate);

        if (oldSelectedDate != selectedDate)
        {
            if (oldSelectedDate < selectedDate)
            {
            }
            for (int i = 0; i < dateContainer.getChildCount(); i++)
            {
                animatedDayView = dateContainer.getChildAt(i);

                if (i == selectedDate)
                {
                    if (scaleIn != null)
                    {
                        animatedDayView.startAnimation(scaleIn);
                    }
                }
                else if (scaleOut != null && i == oldSelectedDate)
                {
                    animatedDayView.startAnimation(scaleOut);
                }
            }
        }
    }

    public int getSelectedItem()
    {
        return selectedDate;
    }

    /**
     * No bounds check; the index times the item width is the scroll offset, so index 3 with unit
     * 120 scrolls to 360. Callers set oldSelectedDate first if the previous item should shrink.
     */
    public void setSelectedItem(int itemNumber)
    {
        selectedDate = itemNumber;
        int newPosition = (int)(selectedDate * unitDimension);
        datePager.smoothScrollTo(newPosition, 0);
        Log.w(TAG, "SELECTED RECORD " + selectedDate);
        doAnimations();
    }

    class RecordsGestureDetector extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;
            try
            {
                Log.w(TAG, "FLIPPER " + (e1.getX() - e2.getX()) + " / " + SWIPE_MIN_DISTANCE + " |||||| " + Math.abs(velocityX) + " / " + SWIPE_THRESHOLD_VELOCITY);
                // Recorded before selectedDate changes, for doAnimations.
                oldSelectedDate = selectedDate;

                // A finger moving left selects the next item, clamped to the last index, so a
                // fling at index 6 of 7 stays at 6.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                {
                    selectedDate = (selectedDate < dateItems.size() - 1) ? selectedDate + 1 : dateItems.size() - 1;
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                {
                    // A finger moving right selects the previous item, clamped at 0.
                    selectedDate = (selectedDate > 0) ? selectedDate - 1 : 0;
                }

                // Runs even when neither branch matched. The scroll then returns to the current
                // item, and returning true keeps the touch listener's release snap from running.
                int newPosition = (int)(selectedDate * unitDimension);
                datePager.smoothScrollTo(newPosition, 0);
                Log.w(TAG, "GOING FROM MY GESTURE DETECTOR");
                doAnimations();
                result = true;
            }
            catch (Exception e)
            {
                // Any exception leaves result false, so the touch listener falls through to its
                // release handling.
                Log.w(TAG, "There was an error processing the Fling event:" + e.getMessage());
            }
            return result;
        }
    }

}
