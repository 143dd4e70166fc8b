/*
 * Draws a gray backdrop with diagonal edges behind the run screen and slides it sideways to open
 * or close it. The constructor inflates the layout, measures the screen and adds three custom
 * views, one to each part of a horizontal row. Each view fills its part with rectangles and
 * triangles sized from the screen and two offset dimensions. The open and close buttons start
 * translate animations on the whole row, and the animation listeners swap which button shows and
 * report every start and end to the OnBackListener. setLevel recolors the shared paint and, for
 * VOLT and BLACK, shows an overlay that fades out when opening and fades back in when the close
 * animation ends.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.ObservableHorizontalScroll;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.ScreenOrientation;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;

public class RunDiagonalBack extends RelativeLayout
{
    private ObservableHorizontalScroll horizontalScroll;
    FrameLayout part1;
    FrameLayout part2;
    Button closeButton;
    Button openButton;
    View levelsOverlay;
    LinearLayout linearLayout;
    /**
     * Set once in init from the saved orientation setting, not from the device; ARMBAND_LEFT and
     * ARMBAND_RIGHT count as landscape, which flips the animation direction and every shape drawn.
     */
    private boolean landscape = false;
    /**
     * Shared by all three part views for every fill; setLevel changes its color.
     */
    public Paint paint;
    /**
     * Offsets in pixels read from dimension resources; they size the strips and the diagonal cuts
     * and feed getMiddleWidth.
     */
    private float bottomOffset;
    private float topOffset;
    private int statusHeight;
    private int screenWidth;
    /**
     * Display height minus the status bar; vertical coordinates in the part views are laid out
     * within this height.
     */
    private int screenHeight;
    /**
     * animationIn is started by the close button and animationOut by the open button; both move
     * linearLayout by the combined width of the first two parts.
     */
    TranslateAnimation animationIn;
    TranslateAnimation animationOut;
    Animation fadeIn;
    Animation fadeOut;

    /**
     * Called from both animation listeners without a null check, so setOnBackListener must be
     * called before either button is pressed.
     */
    OnBackListener onBackListener;
    private SharedPreferencesWrapper settings;

    /**
     * Written only by setLevel; when true, the overlay is hidden as the open animation starts and
     * faded back in when the close animation ends.
     */
    boolean isUsingLevelVoltOrBlack = false;

    /**
     * The open button is hidden at the start and the close button shown at the end, so only one
     * control is visible once the row has moved.
     */
    private Animation.AnimationListener animationOutListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
            onBackListener.animationOutStarted();
            openButton.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            onBackListener.animationOutFinished();
            closeButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Mirrors the open sequence, and on end restores the level overlay for VOLT and BLACK.
     */
    private Animation.AnimationListener animationInListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation)
        {
            closeButton.setVisibility(View.GONE);
            onBackListener.animationInStarted();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            openButton.setVisibility(View.VISIBLE);
            onBackListener.animationInFinished();
            if(isUsingLevelVoltOrBlack)
            {
                levelsOverlay.setVisibility(View.VISIBLE);
                levelsOverlay.startAnimation(fadeIn);
            }
        }
    };

    public RunDiagonalBack(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflation must come before init, which looks up every child view by id.
        inflate(context, R.layout.run_diagonal_back, this);
        init();
    }

    private void init()
    {
        settings = SharedPreferencesWrapper.getInstance(getContext());
        closeButton = (Button) findViewById(R.id.run_diagonal_closebutton);
        openButton = (Button) findViewById(R.id.run_diagonal_openbutton);
        linearLayout = (LinearLayout) findViewById(R.id.horizontal_scroll_layout);
        levelsOverlay = findViewById(R.id.levels_overlay);
        fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.gray));
        paint.setStyle(Paint.Style.FILL);
        horizontalScroll = (ObservableHorizontalScroll) findViewById(R.id.horizontal_scroll);
        ScreenOrientation screenOrientation = settings.getScreenOrientation();
        landscape = screenOrientation == ScreenOrientation.ARMBAND_LEFT || screenOrientation == ScreenOrientation.ARMBAND_RIGHT;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display metrics give the full screen size, needed here because init runs in the
        // constructor, before this view has been measured.
        display.getMetrics(metrics);

        bottomOffset = getResources().getDimension(R.dimen.bottom_offset);
        topOffset = getResources().getDimension(R.dimen.top_offset);
        statusHeight = getStatusBarHeight();
        screenWidth = metrics.widthPixels;

        // Example: heightPixels 1920 with a 72 px status bar gives screenHeight 1848.
        screenHeight = metrics.heightPixels - statusHeight;
        part1 = (FrameLayout)findViewById(R.id.part_one);
        // Part widths are forced to screen-based values; the cast to LinearLayout.LayoutParams
        // requires each part to sit directly in a LinearLayout.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) part1.getLayoutParams();
        params1.width = screenWidth;
        part1.setLayoutParams(params1);
        Part1 p1 = new Part1(getContext());
        part1.addView(p1);
        // In portrait the first two parts start hidden and are revealed only by the open button.
        if(!landscape)
        {
            part1.setVisibility(GONE);
        }

        part2 = (FrameLayout)findViewById(R.id.part_two);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) part2.getLayoutParams();
        params2.width = getMiddleWidth();
        part2.setLayoutParams(params2);
        Part2 p2 = new Part2(getContext());
        part2.addView(p2);
        if(!landscape)
        {
            part2.setVisibility(GONE);
        }

        FrameLayout part3 = (FrameLayout) findViewById(R.id.part_three);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) part3.getLayoutParams();
        params3.width = screenWidth;
        part3.setLayoutParams(params3);
        Part3 p3 = new Part3(getContext());
        part3.addView(p3);

        // Distance the row travels: the first part's width plus the middle part's. Example:
        // screenWidth 1080 and middle width 1448 give -2528 px.
        float fullLength = -(screenWidth + getMiddleWidth());
        float toX = fullLength;
        float fromX = 0;

        // Landscape swaps the endpoints, so the same button moves the row the opposite way from
        // portrait.
        if(landscape)
        {
            fromX = fullLength;
            toX = 0;
        }

        animationIn = new TranslateAnimation(fromX, toX, 0, 0);
        animationIn.setInterpolator(new AccelerateInterpolator());
        animationIn.setDuration(600);
        animationIn.setAnimationListener(animationInListener);
        // Fill after keeps the row at its end offset once the animation finishes; a view animation
        // moves only the drawing, not the layout position.
        animationIn.setFillEnabled(true);
        animationIn.setFillAfter(true);
        // In portrait, animationOut runs from fullLength back to 0, the reverse of animationIn.
        fromX = fullLength;
        toX = 0;

        if(landscape)
        {
            toX = fullLength;
            fromX = 0;
        }

        animationOut = new TranslateAnimation(fromX, toX, 0, 0);
        animationOut.setInterpolator(new AccelerateInterpolator());
        animationOut.setAnimationListener(animationOutListener);
        animationOut.setDuration(500);
        animationOut.setFillAfter(true);
        animationOut.setFillEnabled(true);

        fadeIn.setDuration(100);
        fadeOut.setDuration(100);

        // Hides the overlay, starts animationOut, and in portrait makes part1 and part2 visible so
        // they are in the row while it slides.
        openButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isUsingLevelVoltOrBlack)
                {
                    levelsOverlay.setVisibility(GONE);
                    levelsOverlay.startAnimation(fadeOut);
                }
                linearLayout.startAnimation(animationOut);
                if(part1.getVisibility() == GONE)
                {
                    part1.setVisibility(VISIBLE);
                    part2.setVisibility(VISIBLE);
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                linearLayout.startAnimation(animationIn);
            }
        });

        horizontalScroll.setIsScrollable(false);
    }

    /**
     * Usable height minus two top offsets and one bottom offset. Example: screenHeight 1848,
     * topOffset 100, bottomOffset 200 gives 1448. Depends on fields set in init, so it is
     * meaningful only after they are assigned.
     */
    protected int getMiddleWidth()
    {
        return (int)(screenHeight - ((topOffset * 2) + bottomOffset));
    }

    public void setOnBackListener(OnBackListener listener)
    {
        onBackListener = listener;
    }

    public void setLevel(LevelType type)
    {
        int color;

        // VOLT and BLACK show a background overlay and draw in black. Other levels clear the
        // flag and hide the overlay.
        if (type.equals(LevelType.VOLT))
        {
            isUsingLevelVoltOrBlack = true;
            levelsOverlay.setVisibility(View.VISIBLE);
            levelsOverlay.setBackgroundResource(R.drawable.run_levels_volt_back);
            color = Color.BLACK;
        }
        else if (type.equals(LevelType.BLACK))
        {
            isUsingLevelVoltOrBlack = true;
            levelsOverlay.setVisibility(View.VISIBLE);
            levelsOverlay.setBackgroundResource(R.drawable.run_levels_black_back);
            color = Color.BLACK;
        }
        else
        {
            isUsingLevelVoltOrBlack = false;
            levelsOverlay.setVisibility(View.GONE);
            // Other levels take their color from the resource id held by the level type.
            color = getResources().getColor(type.color);
        }
        // The new color takes effect the next time each part view draws.
        paint.setColor(color);
    }

    public void setButtonsEnabled(boolean flag)
    {
        openButton.setEnabled(flag);
        closeButton.setEnabled(flag);
    }

    /**
     * Looks up the platform status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and the height then stays 0.
     */
    public int getStatusBarHeight()
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Receives the start and end of both slide animations as the animation framework fires them.
     */
    public interface OnBackListener
    {
        void animationInStarted();
        void animationOutStarted();
        void animationInFinished();
        void animationOutFinished();
    }

    /**
     * Always visible, with the screen width. In landscape it draws a strip bottomOffset tall
     * across the top with a small triangle of leg topOffset under its left end; in portrait it
     * fills from the top to screenHeight except a triangle of leg topOffset cut from the top-left
     * corner.
     */
    private class Part3 extends View
    {
        public Part3(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            Path path = new Path();
            if(landscape)
            {
                // Coordinates run from -1 to one past the width so the fill covers the view from
                // edge to edge.
                canvas.drawRect(-1, 0, screenWidth + 1, bottomOffset, paint);
                path.moveTo(-1, bottomOffset);
                path.lineTo(topOffset, bottomOffset);
                path.lineTo(-1, bottomOffset + topOffset);
            }
            else
            {
                canvas.drawRect(-1, topOffset, screenWidth + 1, screenHeight, paint);
                path.moveTo(-1, topOffset);
                path.lineTo(topOffset, -1);
                path.lineTo(screenWidth + 1, -1);
                path.lineTo(screenWidth + 1, screenHeight);
                path.lineTo(-1, screenHeight);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * In landscape it draws a strip topOffset + bottomOffset tall with a triangle hanging below
     * it; in portrait the strip sits at the bottom with the triangle above it.
     */
    private class Part2 extends View
    {
        public Part2(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            Path path = new Path();
            if(landscape)
            {
                canvas.drawRect(-1, 0, getMiddleWidth() + 1, topOffset + bottomOffset, paint);
                path.moveTo(-1, bottomOffset + topOffset);
                path.lineTo(getMiddleWidth() + 1, bottomOffset + topOffset);
                // Both legs are about getMiddleWidth long, one across and one down, so the
                // diagonal runs at 45 degrees.
                path.lineTo(-1, getMiddleWidth() + (bottomOffset + topOffset));
            }
            else
            {
                canvas.drawRect(-1, screenHeight - (bottomOffset + topOffset), getMiddleWidth() + 1, screenHeight, paint);
                path.moveTo(-1, screenHeight - (bottomOffset + topOffset));
                path.lineTo(getMiddleWidth() + 1, screenHeight - (bottomOffset + topOffset));
                // The vertical leg runs from screenHeight - (bottomOffset + topOffset) up to
                // topOffset, which equals getMiddleWidth. Example: 1548 up to 100 is 1448, so the
                // diagonal is at 45 degrees.
                path.lineTo(getMiddleWidth() + 1, topOffset);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * In landscape it fills the width down to screenHeight - topOffset and adds a band topOffset
     * tall with its bottom-right corner cut diagonally; in portrait it draws a strip bottomOffset
     * tall along the bottom with a triangle of leg topOffset rising at its right end.
     */
    private class Part1 extends View
    {
        public Part1(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            Path path = new Path();
            if(landscape)
            {
                canvas.drawRect(-1, 0, screenWidth + 1, screenHeight - topOffset, paint);
                path.moveTo(-1, screenHeight - topOffset);
                path.lineTo(screenWidth + 1, screenHeight - topOffset);
                // Ending the bottom edge topOffset short of the width gives the band a 45-degree
                // cut on the right.
                path.lineTo(screenWidth - topOffset, screenHeight);
                path.lineTo(0, screenHeight);
            }
            else
            {
                canvas.drawRect(-1, screenHeight - bottomOffset, screenWidth + 1, screenHeight, paint);
                path.moveTo(screenWidth - topOffset, screenHeight - bottomOffset);
                path.lineTo(screenWidth + 1, screenHeight - bottomOffset - topOffset);
                path.lineTo(screenWidth + 1, screenHeight - bottomOffset);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
