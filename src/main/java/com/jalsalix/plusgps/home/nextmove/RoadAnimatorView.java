/*
 * A RelativeLayout that keeps a circular list of next-move items, shows one at a time at index
 * position, and switches between them with vertical swipes. Each added item sends its touches to
 * onTouch. A drag of more than 50 pixels calls animate, which moves the current item out from the
 * front, brings a neighbour in from the back, runs the three road arrows and wraps position
 * through getNextPosition or getPrevPosition. playAnimation instead starts a chained "complete"
 * run through animationListener, and a short tap stops it by setting completeAnimCancel. Updates
 * find items by next-move id, and an optional ShimmerView sweeps over the selected item's main
 * view.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.home.nextmove.anim.RoadArrowAnimation;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

public class RoadAnimatorView extends RelativeLayout implements View.OnTouchListener {
    private static final String TAG = RoadAnimatorView.class.getSimpleName();
    /**
     * Duration of every arrow animation; with the 433 ms start offset used for forward moves, a
     * forward arrow run ends 1733 ms after it is started.
     */
    private static final long ANIM_DURATION = 1300;
    /**
     * Y recorded at ACTION_DOWN and compared at ACTION_UP for both the distance and the direction
     * of a swipe.
     */
    private float lastTouch;
    private View leftArrow;
    private View centerArrow;
    private View rightArrow;
    private Animation fadeIn;
    private TrackManager trackManager;


    /**
     * Index of the shown item. The neighbour lookups and isAnimationInProgress index the list with
     * it directly, so it must be in range whenever the list is not empty.
     */
    int position;

    /**
     * List order is the cycle order used by the next and previous helpers.
     */
    List<NextMoveItem> nextMoveItems = new ArrayList<NextMoveItem>();

    View roadView;

    private SharedPreferencesWrapper preferences;
    /**
     * Stays null until initShimmer runs; the shimmer methods check for null before using it.
     */
    ShimmerView shimmerView;
    public RoadAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackManager = TrackManager.getInstance(context);
        preferences = SharedPreferencesWrapper.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The arrow and road lookups happen here, after inflation, because animateArrows and
        // cancelCompleteAnimation use these views without null checks.
        leftArrow = findViewById(R.id.road_left_arrow);
        centerArrow = findViewById(R.id.road_center_arrow);
        rightArrow = findViewById(R.id.road_right_arrow);
        roadView = findViewById(R.id.next_move_road);

        // Loaded once and reused; cancelCompleteAnimation sets its duration to 300 ms and
        // fillAfter before each use.
        fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
    }

    /**
     * Returns the first item whose id matches, or null if none does. Items without an id are
     * skipped.
     */
    public NextMoveItem getItem(String nextMoveId){
        NextMoveItem result = null;
        for(int i = 0; i < nextMoveItems.size(); i++){
            if(nextMoveItems.get(i).getNextMoveId() != null
                    && nextMoveItems.get(i).getNextMoveId().contentEquals(nextMoveId)){
                result = nextMoveItems.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * The position argument hides the field, so the shown index stays the same. An index past the
     * end is clamped: with 2 items, 5 becomes 2, which appends.
     */
    public void addNextMoveItem(NextMoveItem item, int position){
        item.setOnTouchListener(this);
        if(position > nextMoveItems.size()) {
            position = nextMoveItems.size();
        }
        nextMoveItems.add(position, item);

        // Child index 1 places the item just above the layout's first child. When the layout has
        // no children, the item is kept in the list only.
        if(getChildCount() > 0) {
            addView(item,1);
        }


        // Only the first item added stays visible; later ones wait, invisible, until a swipe or
        // showPosition brings them in.
        if(nextMoveItems.size() > 1){
            item.setVisibility(INVISIBLE);
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouch = motionEvent.getY();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Example: down at y 200 and up at 320 gives 120, which is a swipe, and since y grew,
            // toFront is true. Up at 100 would move backward instead.
            boolean anim = Math.abs(lastTouch - motionEvent.getY()) > 50;
            if (anim) {
                boolean toFront = motionEvent.getY() >= lastTouch;
                animate(toFront);
                result = true;
            } else if(isAnimationCompleteInProgress()){ //can stop complete animation message
                cancelCompleteAnimation();
                result = true;
            }
        }
        // Returns true only when the touch started a swipe or stopped a complete run; every other
        // action returns false.
        return result;
    }

    private void cancelCompleteAnimation(){
        // Setting the flag first makes the delayed runnables queued by animationListener do
        // nothing when they fire.
        completeAnimCancel = true;
        leftArrow.clearAnimation();
        centerArrow.clearAnimation();
        rightArrow.clearAnimation();

        // showPosition(0) cancels every item's animation, hides all items and sets position to 0,
        // so the fade below always plays on the first item.
        showPosition(0);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        nextMoveItems.get(position).startAnimation(fadeIn);

    }

    /**
     * Needs at least two items. Example with 3 items at position 0: item 0 is hidden, item 1 plays
     * its complete animation, and its start moves position to 2. After 1000 ms item 2 plays, its
     * start wraps position to 0, and after another 1000 ms item 0 comes in from the back with no
     * listener, which ends the chain.
     */
    public void playAnimation(){
        if(nextMoveItems.size() >= 2) {
            // Clears any earlier cancel so it does not block the new chain.
            completeAnimCancel = false;
            nextMoveItems.get(0).setVisibility(GONE);
            position = getNextPosition();
            NextMoveItem nextMoveItem = nextMoveItems.get(position);
            nextMoveItem.setRoadTop(roadView.getTop());
            nextMoveItem.animateComplete(animationListener);

            animateArrows(true);
        }

    }

    /**
     * Chains the complete animations. Each start shows the current item, advances position, and
     * 1000 ms later starts the next item; each end hides the item that played it. On wrapping to
     * 0, the first item comes in from the back with no listener, which ends the chain.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            nextMoveItems.get(position).setVisibility(View.VISIBLE);
            position = getNextPosition();
            if(position != 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!completeAnimCancel) {
                            NextMoveItem nextMoveItem = nextMoveItems.get(position);
                            nextMoveItem.setRoadTop(roadView.getTop());
                            nextMoveItem.animateComplete(animationListener);

                            animateArrows(true);

                        }
                    }
                }, 1000);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() { //animate first from back
                        if (!completeAnimCancel) {
                            NextMoveItem nextMoveItem = nextMoveItems.get(position);
                            nextMoveItem.setRoadTop(roadView.getTop());
                            nextMoveItem.animateFromBack(true);

                            animateArrows(true);
                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // position already moved on at start, so the item that finished is the one still
            // holding this animation.
            for (NextMoveItem item : nextMoveItems) {
                if (item.getAnimation() == animation) {
                    item.setVisibility(GONE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Set by cancelCompleteAnimation, cleared by playAnimation, and read by the delayed runnables
     * in animationListener.
     */
    boolean completeAnimCancel;

    /**
     * Does nothing while the current item or either neighbour is animating. The shimmer preference
     * is turned off on every call, including ignored ones, and the swipe is tracked only when it
     * is accepted.
     */
    public void animate(boolean toFront) {
        if(!isAnimationInProgress()) {

            if (nextMoveItems.size() > 1) {
                animateArrows(toFront);

                // animateFrontImage and animateBackView both read position, so it may only change
                // after both calls.
                nextMoveItems.get(position).setVisibility(GONE);

                animateFrontImage(toFront);
                animateBackView(toFront);

                // Example with 3 items at position 2 moving forward: getNextPosition wraps, so
                // position becomes 0.
                position = toFront ? getNextPosition() : getPrevPosition();
            } else if (nextMoveItems.size() == 1) {
                showPosition(0);
            }

            stopShimmerAnimation();

            trackManager.trackLink("home>next_move>swipe");
        }

        preferences.setShimmerEnabled(false);

    }

    /**
     * Checks the three items a swipe can touch: the previous, current and next. With a single
     * item, all three indices are 0.
     */
    public boolean isAnimationInProgress(){
        int before = getPrevPosition();
        int after = getNextPosition();

        return nextMoveItems.get(before).isOnAnimation()
                || nextMoveItems.get(position).isOnAnimation()
                || nextMoveItems.get(after).isOnAnimation();


    }

    /**
     * Same three-item check as isAnimationInProgress, but for the complete animation that a short
     * tap can stop.
     */
    public boolean isAnimationCompleteInProgress(){
        int before = getPrevPosition();
        int after = getNextPosition();

        return nextMoveItems.get(before).isOnCompleteAnimation()
                || nextMoveItems.get(position).isOnCompleteAnimation()
                || nextMoveItems.get(after).isOnCompleteAnimation();
    }

    /**
     * Removes only the item views; the arrows, the road and any shimmer view stay in the layout.
     */
    public void removeItems(){
        for (NextMoveItem item : nextMoveItems) {
            removeView(item);
        }
        nextMoveItems.clear();
        position = 0;
    }

    /**
     * Each arrow animation is sized from the centre arrow and this layout; the centre one uses 1.2
     * times the height. fillAfter keeps the arrows at their end state until clearAnimation is
     * called.
     */
    final void animateArrows(boolean toFront){
        RoadArrowAnimation leftAnim = new RoadArrowAnimation(RoadArrowAnimation.LEFT,
                centerArrow.getWidth(), centerArrow.getHeight(), getWidth(), getHeight());
        leftAnim.setDuration(ANIM_DURATION);
        leftAnim.setFillAfter(true);
        leftAnim.setToFront(toFront);

        RoadArrowAnimation centerAnim = new RoadArrowAnimation(RoadArrowAnimation.CENTER,
                centerArrow.getWidth(), centerArrow.getHeight(), getWidth(), getHeight() * 1.2f);
        centerAnim.setDuration(ANIM_DURATION);
        centerAnim.setFillAfter(true);
        centerAnim.setToFront(toFront);

        RoadArrowAnimation rightAnim = new RoadArrowAnimation(RoadArrowAnimation.RIGHT,
                centerArrow.getWidth(), centerArrow.getHeight(), getWidth(), getHeight());
        rightAnim.setDuration(ANIM_DURATION);
        rightAnim.setFillAfter(true);
        rightAnim.setToFront(toFront);

        // Forward moves delay the arrows by 433 ms, while backward moves start them at once.
        if(toFront){
            leftAnim.setStartOffset(433);
            centerAnim.setStartOffset(433);
            rightAnim.setStartOffset(433);
        }

        leftArrow.startAnimation(leftAnim);
        centerArrow.startAnimation(centerAnim);
        rightArrow.startAnimation(rightAnim);
    }




    private void animateBackView(boolean toFront){
        // Brings in the neighbour on the side the swipe heads toward, after giving it the road's
        // current top.
        NextMoveItem nextMoveItem = nextMoveItems.get(toFront ? getNextPosition() : getPrevPosition());
        nextMoveItem.setRoadTop(roadView.getTop());
        nextMoveItem.animateFromBack(toFront);
    }

    private void animateFrontImage(boolean toFront){
        NextMoveItem nextMoveItem = nextMoveItems.get(position);
        nextMoveItem.setRoadTop(roadView.getTop());
        nextMoveItem.animateFromFront(toFront);
    }

    /**
     * Wraps past the end to 0; for example, with 3 items, position 2 gives 0. An empty list also
     * gives 0.
     */
    final int getNextPosition(){
        int after = position + 1;
        after = after >= nextMoveItems.size() ? 0 : after;
        return after;
    }

    /**
     * Wraps below 0 to the last index; for example, with 3 items, position 0 gives 2.
     */
    private int getPrevPosition(){
        int before = position - 1;
        before = before < 0 ? nextMoveItems.size() - 1 : before;
        return before;
    }

    public NextMoveItem getSelectedItem(){
        NextMoveItem result = null;
        // Returns null for an empty list or an out-of-range position.
        if (position >= 0 && position < nextMoveItems.size()) {
            result = nextMoveItems.get(position);
        }
        return result;
    }

    /**
     * position is left unchanged, so it can end up past the end. For example, 3 items at position
     * 2 after one removal leave position 2 of 2. setLastPositionVisible recovers from that by
     * wrapping.
     */
    public boolean removeItem(String nmType) {
        boolean result = false;
        NextMoveItem item = getItem(nmType);
        if(item != null) {
            removeView(item);
            nextMoveItems.remove(item);
            result = true;
        }
        return result;
    }

    /**
     * Acts on the first item whose id matches: ex != null shows the error, otherwise the item
     * refreshes. A null id is only logged, and items without an id are logged and skipped.
     */
    public void updateItem(String id, Exception ex) {
        if(id != null){
            for(NextMoveItem item: nextMoveItems){
                if(item.getNextMoveId() == null){
                    Log.e(TAG, "NextMove id not set!");
                    continue;
                }
                if(item.getNextMoveId().contentEquals(id)){
                    if(ex != null){
                        item.showError(ex);
                    } else {
                        item.refresh();
                    }
                    break;
                }
            }
        } else {
            Log.e(TAG, "arg id is null!");
        }
    }

    public void updateItem(String id, Bundle data) {
        if(id != null){
            for(NextMoveItem item: nextMoveItems){
                if(item.getNextMoveId() == null){
                    Log.e(TAG, "NextMove id not set!");
                    continue;
                }
                if(item.getNextMoveId().contentEquals(id)){
                    item.refresh(data);
                    break;
                }
            }
        } else {
            Log.e(TAG, "arg id is null!");
        }
    }

    public void updateItem(String id) {
        // The cast picks the Bundle overload, so the matching item gets refresh(null).
        updateItem(id, (Bundle) null);
    }

    public void setLastPositionVisible() {
        // An out-of-range index is replaced by its wrapped successor; for example, with 2 items,
        // position 2 gives 3, which wraps to 0.
        if (position < 0 || position >= nextMoveItems.size()) {
            position = getNextPosition();
        }
        showPosition(position);
    }

    private void showPosition(int position) {
        // The field is stored even when the index is out of range; in that case nothing else
        // changes.
        this.position = position;
        if (position >= 0 && position < nextMoveItems.size()) {
            for (int i = 0; i < nextMoveItems.size(); i++) {
                Animation anim = nextMoveItems.get(i).getAnimation();
                if(anim != null){
                    anim.cancel();
                }
                nextMoveItems.get(i).clearAnimation();
                nextMoveItems.get(i).setVisibility(View.GONE);
            }
            nextMoveItems.get(position).show();
        }
    }

    public int getSize() {
        return nextMoveItems.size();
    }

    public void moveToFirst(){
        showPosition(0);
    }

    public void startShimmer(){
        // Posted so the check and the snapshot run on a later pass of the UI thread. The shimmer
        // is skipped while a swipe animation is running.
        post(new Runnable() {
            @Override
            public void run() {
                if(shimmerView != null && !isAnimationInProgress()){
                    NextMoveItem item = getSelectedItem();
                    shimmerView.startAnimation(item.getMainView());
                }
            }
        });
    }

    public void stopShimmerAnimation(){
        if(shimmerView != null){
            shimmerView.stop();
        }
    }

    public void initShimmer() {
        // Created once and added as the last child, so it draws above the items.
        if(shimmerView == null) {
            this.shimmerView = new ShimmerView(getContext());
            addView(shimmerView);
        }
    }
}
