/*
 * A vertical LinearLayout card, sized to fill its parent, that slides along a road using two
 * lazily built RoadObjectAnimation instances with itself as their listener. Subclasses inflate a
 * layout and call init() to bind the shared title, description, main object and description
 * container views by id. Call setRoadTop before the first animate, because both animators capture
 * roadTop minus getTop() when built and are reused afterward. onAnimationStart hides the
 * description and onAnimationEnd shows it again, calling show() only when the finished animation
 * fits the direction stored in animatingToFront. animateComplete builds a fresh, longer animation
 * that reports to a listener the caller supplies.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.home.nextmove.anim.RoadCompleteAnimation;
import com.jalsalix.plusgps.home.nextmove.anim.RoadMainObjectFirstAnimation;
import com.jalsalix.plusgps.home.nextmove.anim.RoadObjectAnimation;
import com.jalsalix.plusgps.home.nextmove.anim.RoadObjectSecondAnimation;

public abstract  class NextMoveItem extends LinearLayout implements Animation.AnimationListener {

	protected TextView titleText;
	protected TextView descriptionText;
	protected View mainObject;
	protected View mainDescription;
	
	protected String id;

	private RoadObjectAnimation firstAnimation;
	private RoadObjectAnimation secondAnimation;
	/**
	 * Direction of the latest animate call, read in onAnimationEnd to decide whether the finished
	 * animation ends with the card shown.
	 */
	private boolean animatingToFront = false;
	
	public static final long ANIM_DUARATION = 1500;
	/**
	 * 1500 + 500 = 2000 ms.
	 */
	public static final long ANIM_COMPLETE_DURATION = ANIM_DUARATION + 500; //A little longer;
	/**
	 * Start offset in parent coordinates; the two cached animators read it only when first built,
	 * while animateComplete reads it on every call.
	 */
	private int roadTop;
	
	public NextMoveItem(Context context, String id) {
		super(context);
		this.id = id;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
	}

	public NextMoveItem(Context context, String id, int layout) {
		this(context, id);
		// Inflate must come before init, since init finds the views by id inside the inflated
		// layout.
		inflate(context, layout, this);
		init();
	}

	protected void init() {
		// findViewById gives null when the layout lacks an id; show and the listener methods check
		// mainObject and mainDescription for null, but setTitle and setDescription use their views
		// directly.
		mainObject = findViewById(R.id.road_main_object);
		mainDescription = findViewById(R.id.road_main_description);
		titleText = (TextView) findViewById(R.id.road_main_description_title);
		descriptionText = (TextView) findViewById(R.id.road_main_description_subtitle);
	}
	
	/**
	 * When we start animating a card, this is its beginning point as seen by the parent. 
	 * When we are trying to simulate that we see the same road, all the cards have to start their translation from the same position. 
	 */
	public void setRoadTop(int roadTop) {
		this.roadTop = roadTop;
	}
	
	/**
	 * Animate from back to front or from front to back
	 * @param toFront
	 */
	public void animateFromBack(final boolean toFront) {
		animate(toFront, false);
	}

	/**
	 * Animate from front to back or back to front
	 * @param toFront
	 */
	public void animateFromFront(final boolean toFront) {
		animate(toFront, true);
	}
	
	private void animate(final boolean toFront, boolean fromFront) {
		setVisibility(View.VISIBLE);
		animatingToFront = toFront;

		// Lazy initializing for the animators
		if (firstAnimation == null || secondAnimation == null) {
			initAnimators();
		}

		RoadObjectAnimation anim;
		// to front from front uses secondAnimation with no delay; to front from back uses
		// firstAnimation delayed 500 ms (1500 / 3); to back from front uses firstAnimation with no
		// delay; to back from back uses secondAnimation delayed 500 ms.
		if (toFront) {
			if (fromFront) {
				anim = secondAnimation;
				anim.setStartOffset(0);
			} else {
				anim = firstAnimation;
				firstAnimation.setStartOffset(ANIM_DUARATION / 3);
			}
		} else {
			if (fromFront) {
				anim = firstAnimation;
				anim.setStartOffset(0);
			} else {
				anim = secondAnimation;
				secondAnimation.setStartOffset(ANIM_DUARATION / 3);
			}
		}
		anim.setToFront(toFront);
		startAnimation(anim);
	}
	
	private void initAnimators() {
		int screenWidth = getScreenWidth();
		// Offset from this card's own top to the shared road start, e.g. roadTop 100 with getTop()
		// 400 gives -300.
		firstAnimation = new RoadMainObjectFirstAnimation(screenWidth, roadTop - getTop());
		initAnimators(firstAnimation);
		
		secondAnimation = new RoadObjectSecondAnimation(screenWidth, roadTop - getTop());
		initAnimators(secondAnimation);
	}
	
	private int getScreenWidth() {
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}

	private void initAnimators(RoadObjectAnimation anim) {
		anim.setAnimationListener(this);
		// Each half-duration animation lasts 750 ms; fillAfter keeps the end transform until
		// show() calls clearAnimation.
		anim.setDuration(ANIM_DUARATION/2);
		anim.setFillAfter(true);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// firstAnimation ends with the card shown only on a move to front; secondAnimation, or any
		// other animation, only on a move to back.
		if (animation instanceof RoadMainObjectFirstAnimation) {
			if (animatingToFront)
				show();
		} else {
			if (!animatingToFront)
				show();

		}
		if (mainDescription != null) mainDescription.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}
	
	@Override
	public void onAnimationStart(Animation animation) {
		if (mainDescription != null) mainDescription.setVisibility(View.INVISIBLE);
	}
	
	public abstract void refresh();

	public String getNextMoveId() {
		return id;
	}
	
	public abstract void refresh(Bundle extras);
	
	/**
	 * Shows the object
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		if (mainDescription != null && mainObject != null) {
			mainDescription.setVisibility(View.VISIBLE);
			mainObject.setVisibility(View.VISIBLE);
		}
		// Drops the filled-after transform so the card draws at its laid-out position again.
		clearAnimation();
	}
	
	/**
	 * Animates the card when has finished a challenge
	 */
	public void animateComplete(Animation.AnimationListener listenerToCall) {
		RoadCompleteAnimation completeAnim = new RoadCompleteAnimation(getScreenWidth(), roadTop - getTop()); 
		completeAnim.setToFront(true);
		// This sets this card as listener, but the next line replaces it with listenerToCall, so
		// this class's start and end callbacks do not run for the complete animation; its 750 ms
		// duration is then overridden to 2000 ms.
		initAnimators(completeAnim);
		
    	completeAnim.setAnimationListener(listenerToCall);
    	completeAnim.setDuration(ANIM_COMPLETE_DURATION);
    	completeAnim.setFillAfter(true);

    	startAnimation(completeAnim);
    	
		// Hidden by hand because onAnimationStart is not called for this animation.
		if (mainDescription != null) mainDescription.setVisibility(View.INVISIBLE);
	}
	
	public boolean isOnAnimation() {
		Animation anim = getAnimation();
		// With fillAfter the animation stays attached after it finishes, so hasEnded is what
		// separates a running animation from a finished one.
		return (anim != null && !anim.hasEnded());
	}

	public boolean isOnCompleteAnimation() {
		Animation anim = getAnimation();
		return (anim != null && !anim.hasEnded() && anim instanceof RoadCompleteAnimation);
	}
	
	public void setTitle(int resource) {
		titleText.setText(resource);
	}

	public void setDescription(int resource) {
		descriptionText.setText(resource);
	}
	
	public View getMainView() {
		return mainObject;
	}
	
	
	public void showError(Exception e) {
		return;
	}
}
