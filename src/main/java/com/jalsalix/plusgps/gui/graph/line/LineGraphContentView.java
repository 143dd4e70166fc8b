package com.jalsalix.plusgps.gui.graph.line;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.temp.Log;

import java.util.Calendar;

/**
 * LineGraphContentView class created for draw the dotted line, circle,
 * rectangle with round corners and path line.
 * <p/>
 * In this class also draw the sections as per LineGraphSeriesSection
 * object data.
 */
public class LineGraphContentView extends LineGraphBaseView implements View.OnTouchListener {

    private static final String TAG = "LineGraphContentView";
    protected static final int titleTextSizeSP = 16;
    protected static final int subTitleTextSizeSP = 12;

    private Paint titleTextPaint, xAxisTextPaint, horizontalLinePaint;
    private static final int distanceBetweenTwoXPointsDP = 50;
    /**
     * These statics are reassigned by every constructed instance, so the most recently constructed
     * view's context decides them for all views.
     */
    private static int distanceBetweenTwoXPoints;
    private static final int gapBetweenTopAndTitleDP = 8;
    private static final int horizontalGapBetweenTitleDP = 8;
    private static final int verticalGapBetweenTitleDP = 8;

    private static int horizontalGapBetweenTitle;
    private static int verticalGapBetweenTitle;
    private static int gapBetweenTopAndTitle;

    protected float titleTextSize;
    protected float subTitleTextSize;

    Typeface robotoRegular;
    Typeface robotoBold;

    Bitmap distanceIcon;
    private float circleOffset;
    private float iconOffset;

    // check users click
    private int transparentColor;
    /**
     * Pixel y of the first zero-valued point seen in the latest draw. Clickable icons are limited
     * relative to it.
     */
    private float iconZeroY = 0;
    /**
     * Raw pixels, not dp: the touch box is 80 x 80 px centred on an icon.
     */
    private static final int bufferRange = 40;
    private float[][] runIconLocation;

    /**
     * Starts at construction time, so touches in the first 2000 ms after construction are ignored.
     */
    private Calendar successClick = Calendar.getInstance();

    //dashed line part
    private DashPathEffect dashPathEffect;
    private Path path;

    /**
     * Constructor uses super class constructor methods using context
     */
    public LineGraphContentView(Context context) {
        super(context);
        init(context);
        initPaints();
    }

    /**
     * Constructor uses super class constructor methods using context and attr parameters
     */
    public LineGraphContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initPaints();
    }

    /**
     * Initialize paint objects.
     */
    private void initPaints() {
        titleTextPaint = new Paint();
        xAxisTextPaint = new Paint();
        horizontalLinePaint = new Paint();
        // Raw pixels: 5 px dash, 8 px gap.
        dashPathEffect = new DashPathEffect(new float[]{5, 8}, 0);
        path = new Path();
        transparentColor = getResources().getColor(android.R.color.transparent);
    }

    /**
     * Initialize the variables
     */
    private void init(Context context) {
        setOnTouchListener(this);
        distanceBetweenTwoXPoints = densityConversion.dpToPixel(context, distanceBetweenTwoXPointsDP);
        titleTextSize = densityConversion.spToPixels(context, titleTextSizeSP);
        subTitleTextSize = densityConversion.spToPixels(context, subTitleTextSizeSP);
        horizontalGapBetweenTitle = densityConversion.dpToPixel(context, horizontalGapBetweenTitleDP);
        verticalGapBetweenTitle = densityConversion.dpToPixel(context, verticalGapBetweenTitleDP);
        gapBetweenTopAndTitle = densityConversion.dpToPixel(context, gapBetweenTopAndTitleDP);

        robotoBold = CustomFont.getRobotoBold(context);
        robotoRegular = CustomFont.getRobotoRegular(context);

        distanceIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.distance_icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = 0;
        // width grows with the number of x axis labels
        if (graphSeries != null && graphSeries.getMembers().length > 0 && getXAxisLabels() != null) {
            // One extra slot of spacing on each side. For example, 7 labels at 100 px spacing give
            // a width of 900 px.
            maxWidth = distanceBetweenTwoXPoints * (getXAxisLabels().length + 2);
        }

        // With no series or no labels, the measured width is 0.
        setMeasuredDimension(maxWidth, getMeasuredHeight());
    }

    /**
     * Draw sections and their sections data on canvas if LineGraphSeriesSection
     * and LineGraphSeriesData is not null
     * onDraw method used for drawing the canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the content, if we have any
        if (graphSeries != null && graphSeries.getMember(1) != null) {
            //initialize the runIconLocation array
            runIconLocation = new float[graphSeries.getMember(1).getGraphPoints().size()][];
        }

        // Sections and x labels come from member 1. All members then draw in array order, so later
        // members paint over earlier ones.
        if (graphSeries != null && graphSeries.getMember(0) != null && graphSeries.getMember(1) != null) {
            drawSections(canvas, graphSeries.getMember(1));
            drawXAxisLabels(canvas, graphSeries.getMember(1));

            for (LineGraphSeries series : graphSeries.getMembers()) {
                drawSeries(canvas, series);
            }

        }
    }


    /**
     * Draw section title and their associated sub title.
     */
    private void drawTitle(Canvas canvas, float startPosition, LineGraphSeriesSection section) {
        // The one paint is reused for title, name and subtitles, so each part sets its own size,
        // colour and typeface before drawing.
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setTypeface(robotoBold);
        if (section.isCurrent()) {
            titleTextPaint.setColor(Color.WHITE);
        } else {
            titleTextPaint.setColor(getResources().getColor(R.color.coach_text_color));
        }
        // Baseline is the glyph height plus the top gap, so every title sits on the same line.
        float sectionTitleHeight = getTitleHeight(titleTextPaint) + gapBetweenTopAndTitle;
        canvas.drawText(section.getSectionTitle(), startPosition, sectionTitleHeight, titleTextPaint);

        float nextTitleX = startPosition + titleTextPaint.measureText(section.getSectionTitle());
        titleTextPaint.setColor(getResources().getColor(R.color.coach_text_color));
        titleTextPaint.setTypeface(robotoRegular);
        canvas.drawText(section.getSectionName(), nextTitleX + horizontalGapBetweenTitle, sectionTitleHeight, titleTextPaint);

        //draw subtitles here
        float subTitleHeight = getTitleHeight(titleTextPaint) + verticalGapBetweenTitle + gapBetweenTopAndTitle;
        float nextSubTitleX = startPosition;
        titleTextPaint.setColor(getResources().getColor(R.color.coach_actual_line_color));
        titleTextPaint.setTextSize(subTitleTextSize);
        // Without an actual subtitle, only the target subtitle is drawn, starting at the section's
        // left edge. The target subtitle is drawn in every case.
        if (section.getActualSectionSubTitle() != null) {
            // The icon's top sits at subTitleHeight and the text baseline at subTitleHeight plus
            // the icon height, so the text bottom lines up with the icon bottom.
            canvas.drawBitmap(distanceIcon, nextSubTitleX, subTitleHeight, titleTextPaint);
            nextSubTitleX = nextSubTitleX + distanceIcon.getWidth() + horizontalGapBetweenTitle / 2;
            canvas.drawText(section.getActualSectionSubTitle(), nextSubTitleX, subTitleHeight + distanceIcon.getHeight(), titleTextPaint);
            nextSubTitleX = nextSubTitleX + titleTextPaint.measureText(section.getActualSectionSubTitle()) + horizontalGapBetweenTitle;

            titleTextPaint.setColor(getResources().getColor(R.color.coach_target_line_color));
            canvas.drawText("/", nextSubTitleX, subTitleHeight + distanceIcon.getHeight(), titleTextPaint);
            nextSubTitleX = nextSubTitleX + horizontalGapBetweenTitle + titleTextPaint.measureText("/");
        }

        titleTextPaint.setColor(getResources().getColor(R.color.coach_target_line_color));
        canvas.drawText(section.getTargetSectionSubTitle(), nextSubTitleX, subTitleHeight + distanceIcon.getHeight(), titleTextPaint);
    }

    /**
     * Get the title height using paint object
     */
    private float getTitleHeight(Paint titleTextPaint) {
        Rect bounds = new Rect();

        // Only the first character is measured, so the height does not depend on the title text
        // and all sections share one baseline.
        titleTextPaint.getTextBounds("Week 1", 0, 1, bounds);
        return bounds.height();
    }

    /**
     * Draw the background with round corners for each sections.
     */
    private void drawSections(Canvas canvas, LineGraphSeries lineGraphSeries) {

        float startPosition;
        float endPosition;
        RectF rectF;
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(getResources().getColor(R.color.coach_week_background));

        int count = 0;
        float xScale = getXScale(lineGraphSeries);
        for (LineGraphSeriesSection section : lineGraphSeries.getGraphSections()) {

            //count is used to get easy calculation to decide left position
            //In case for section count =0 left position is start of view else center of its own plus previous section width.

            startPosition = section.getStartX() * xScale;
            endPosition = section.getEndX() * xScale;
            rectF = new RectF();
            float left;
            // The first section's background starts at getLeft(). Later ones start half a point
            // spacing before their first point.
            if (count == 0) {
                left = getLeft();
            } else {
                // Integer division: a spacing of 101 px gives 50 px.
                left = startPosition - distanceBetweenTwoXPoints / 2;
            }
            float right = endPosition + distanceBetweenTwoXPoints / 2;
            // Same vertical band as the plotted content: 20% to 90% of the view height.
            rectF.set(left, getHeight() * graphTitlePercentage,
                    right,
                    getHeight() - graphTablePercentage * getHeight());
            Log.d(TAG, "left: " + left + " right: " + right);
            // Corner radius is 10 raw pixels.
            canvas.drawRoundRect(rectF, 10, 10, fillPaint);
            drawGridLines(canvas, left, right);
            drawTitle(canvas, left, section);
            count++;
        }
    }

    /**
     * Draw the grid line for background using dark and light lines
     */
    private void drawGridLines(Canvas canvas, float left, float right) {

        // Lines come from yAxisValues, so addSeries must have run before drawing.
        float yScale = yScale();
        //drawing horizontal lines
        horizontalLinePaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < yAxisValues.length; i++) {
            // Indices 0, 3, 6, 9 and 12 are dark, giving 5 dark and 8 light lines.
            if (i % 3 == 0) {
                horizontalLinePaint.setColor(getResources().getColor(R.color.coach_grid_dark_line_color));
            } else {
                horizontalLinePaint.setColor(getResources().getColor(R.color.coach_grid_light_line_color));
            }

            // A value of 0 maps to 90% of the height and maxY maps to 20%. For example, height
            // 1000 and maxY 10 give yScale 70, and a value of 5 lands at 1000 - 350 - 100 = 550.
            float y = getHeight() - yAxisValues[i] * yScale - graphTablePercentage * getHeight();
            canvas.drawLine(left, y, right, y, horizontalLinePaint);
        }
    }

    /**
     * Get the pixel width of one x unit from the view width and the number of points
     */
    private float getXScale(LineGraphSeries series) {
        int maxX = series.getGraphPoints().size();
        //add an extra share of width derived from the point count, so there is a gap before the first
        //and after the last point.
        float multipleValue = ((maxX + 2) / (series.getGraphPoints().size() - 0.2f));
        return ((getWidth()) / (maxX + multipleValue));
    }



    /**
     * Get the pixel height of one y unit
     */
    private float yScale() {
        // maxY must be non-zero. It comes from addSeries.
        return (getHeight() * graphContentPercentage) / maxY;
    }

    /**
     * Each LineGraphPoint has a GraphEdgeStyle of DOTTED, CONTINUOUS, DONTDRAW or START.
     * For DOTTED a dotted line is drawn, for CONTINUOUS a solid line, DONTDRAW draws
     * neither line nor point, and START draws no line to the point.
     * <p/>
     * Draw different types of shapes using paint object and the circle points.
     */
    private void drawSeries(Canvas canvas, LineGraphSeries series) {
        Log.d(TAG, "in draw series ");

        // Thickness is multiplied by density, so it is given in dp.
        series.paint.setStrokeWidth(series.getLineGraphStyle().thickness * scale);
        //gradient should start at the end of circle and should end at offset
        int gradientColors[] = {transparentColor, transparentColor,
                series.getLineGraphStyle().color, series.getLineGraphStyle().color,
                series.getLineGraphStyle().color,
                series.getLineGraphStyle().color,
                transparentColor, transparentColor};

        // Set only once, from the first series drawn: a quarter of the icon width, and that
        // series' point radius. Later draws keep these values.
        if (iconOffset == 0 && circleOffset == 0) {
            iconOffset = distanceIcon.getWidth() / 4;
            circleOffset = series.getDataPointsRadius();
        }

        //drawing lines
        float xScale = getXScale(series);
        float yScale = yScale();
        float maxHeight = getHeight() - graphTablePercentage * getHeight();

        // The result is handed to drawGraphPoints so the points pass does not move iconZeroY
        // again. Each series starts fresh, so the last series with a zero point sets it.
        boolean isGraphedEdgeStyled = drawGraphLines(canvas, series, series.paint, gradientColors, yScale, xScale, maxHeight, 0f, 0, false);

        //drawing points
        yScale = yScale();
        xScale = getXScale(series);


        drawGraphPoints(canvas, series, series.paint, yScale, xScale, 0, isGraphedEdgeStyled);

    }

    @SuppressWarnings("all")
    private boolean drawGraphLines(Canvas canvas, LineGraphSeries series, Paint paint, int[] gradientColors, float yScale, float xScale
            , float maxHeight, float oldX, int count, boolean isGraphedEdgeStyled) {
        // the first line starts at the bottom of the graph area
        float oldY = maxHeight;

        for (LineGraphPoint point : series.getGraphPoints()) {

            float y = getHeight() - point.getY() * yScale - graphTablePercentage * getHeight();

            if (!isGraphedEdgeStyled && point.getY() == 0) {
                isGraphedEdgeStyled = true;
                iconZeroY = y;
            }
            float x = point.getX() * xScale;

            //gradient should start at the end of circle or offset so calculate each point offset according to itself and decide
            //gradient color start and end points
            float pointsOffset = (float) Math.sqrt(((oldX - x) * (oldX - x)) + ((oldY - y) * (oldY - y)));

            float[] gradientPositions = new float[]{0f,
                    iconOffset / pointsOffset,
                    iconOffset / pointsOffset,
                    iconOffset / pointsOffset,
                    1f - (iconOffset / pointsOffset),
                    1f - (iconOffset / pointsOffset),
                    1f - (iconOffset / pointsOffset),
                    1f};

            if (point.getGraphEdgeStyle() == LineGraphPoint.GraphEdgeStyle.DOTTED) {
                //dotted line
                Shader shader = new LinearGradient(oldX, oldY,
                        x, y,
                        gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP);
                paint.setShader(shader);
                // The dash effect stays on the shared paint until a solid segment or drawGraphPoints clears it.
                paint.setPathEffect(dashPathEffect);
                path.moveTo(oldX, oldY);
                path.lineTo(x, y);
                canvas.drawPath(path, paint);
                // Reset so the next drawPath does not redraw earlier segments.
                path.reset();
            } else if (point.getGraphEdgeStyle() != LineGraphPoint.GraphEdgeStyle.DONTDRAW && point.getGraphEdgeStyle() != LineGraphPoint.GraphEdgeStyle.START) {
                //line drawing
                Shader shader = new LinearGradient(oldX, oldY,
                        x, y,
                        gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP);
                paint.setShader(shader);
                paint.setPathEffect(null);
                path.moveTo(oldX, oldY);
                path.lineTo(x, y);
                canvas.drawLine(oldX + 0f, oldY, x - 0f, y, paint);
                path.reset();
            }

            Log.d(TAG, "icon width" + distanceIcon.getWidth() + "height: " + distanceIcon.getHeight());
            oldX = x;
            oldY = y;
            count++;

        }
        return isGraphedEdgeStyled;
    }

    private void drawGraphPoints(Canvas canvas, LineGraphSeries series, Paint paint, float yScale, float xScale, int count, boolean isGraphedEdgeStyled) {
        //resetting paint properties
        paint.setShader(null);
        paint.setPathEffect(null);
        for (LineGraphPoint point : series.getGraphPoints()) {
            float y = getHeight() - point.getY() * yScale - graphTablePercentage * getHeight();

            if (!isGraphedEdgeStyled && point.getY() == 0) {
                iconZeroY = y;
                isGraphedEdgeStyled = true;
            }

            float x = point.getX() * xScale;

            //circle style
            if (series.lineGraphStyle.graphPointStyle == LineGraphStyle.GraphVertexStyle.CIRCLE) {
                // Only DONTDRAW hides a point; START points still get a circle.
                if (point.getGraphEdgeStyle() != LineGraphPoint.GraphEdgeStyle.DONTDRAW) {
                    canvas.drawCircle(x, y, series.getDataPointsRadius(), paint);
                }

            } else if (series.lineGraphStyle.graphPointStyle == LineGraphStyle.GraphVertexStyle.BITMAP) {

                if (point.getGraphEdgeStyle() != LineGraphPoint.GraphEdgeStyle.DONTDRAW) {
                    float[] location = {x, y};
                    // store the location of the icon
                    runIconLocation[count] = location;

                    // Bitmap is centred on the point.
                    canvas.drawBitmap(distanceIcon,
                            x - distanceIcon.getWidth() / 2,
                            y - distanceIcon.getHeight() / 2, paint);
                }
            }
            Log.d(TAG, "icon width" + distanceIcon.getWidth() + "height: " + distanceIcon.getHeight());

            count++;

        }
    }



    /**
     * Draw x axis labels as per nodes x value in form of weeks or dates.
     */
    private void drawXAxisLabels(Canvas canvas, LineGraphSeries series) {

        //Dividing the distance between two points initially to have difference and then apply that additive difference to
        //the next point it will help to keep each section's width same along with nodes for same day.
        //TODO: avoid resetting the paint object every time add the common method to avoid implementing it every where.
        xAxisTextPaint.setColor(getResources().getColor(R.color.coach_text_color));
        xAxisTextPaint.setTextSize(labelTextSize);
        xAxisTextPaint.setTextAlign(Paint.Align.RIGHT);

        float xScale = getXScale(series);

        float bottomHeight = getHeight() - graphTablePercentage * getHeight();

        // Baseline sits two label heights below the plot area.
        float startingXAxisHeight = bottomHeight + getXAxisLabelBounds(xAxisTextPaint).height() * 2;
        for (int i = 1; i <= getXAxisLabels().length; i++) {
            // Right-aligned, so label i - 1 ends one character width past x = i * xScale. For
            // example, xScale 89 and width 20 put the end of label 0 at 109.
            float startingX = (i * xScale) + getXAxisLabelBounds(xAxisTextPaint).width();

            canvas.drawText(getXAxisLabels()[i - 1], startingX, startingXAxisHeight, xAxisTextPaint);
        }
    }

    /**
     * Get the xAxis label text bounds using paint object
     */
    private Rect getXAxisLabelBounds(Paint xAxisTextPaint) {
        Rect bounds = new Rect();


        // Only the first character is measured, so bounds do not depend on the label text.
        xAxisTextPaint.getTextBounds("12/31", 0, 1, bounds);

        return bounds;
    }

    //interface to handle users click on icon in case of running graph
    public interface IconClickListener {
        void iconClicked(long date);
    }

    private IconClickListener iconClickListener;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch action is checked, not only taps. After a delivered click, touches are
        // ignored for 2000 ms. Returning true consumes all touches.
        if (iconClickListener != null && runIconLocation != null &&
                successClick.getTimeInMillis() + 2000 <= Calendar.getInstance().getTimeInMillis()) {
            findMatchingDateToClick(event.getX(), event.getY(), runIconLocation.length);
        }
        return true;
    }


    /**
     * find the date region touched by the user
     */
    private void findMatchingDateToClick(float clickX, float clickY, int sizeL) {

        // Searches last to first, so the later icon wins where touch boxes overlap. The loop stops
        // at the first match.
        for (int i = sizeL - 1; i > -1; i--) {
            float[] location = runIconLocation[i];
            if (userTouchWithinCoordinatesForIcon(clickX, clickY, location, i))
                break;

        }
    }


    private boolean userTouchWithinCoordinatesForIcon(float clickX, float clickY, float[] location, int position) {

        // 30 * 2 = 60 raw px. Only icons whose centre is less than 60 px below the zero line
        // count. If no zero point has been drawn, iconZeroY stays 0, so only icons in the top 60
        // px count.
        if (location != null && location.length >= 2 && location[1] < iconZeroY + 30 * 2 &&
                clickInBufferRange(clickX, clickY, location[0] - bufferRange, location[0] + bufferRange, location[1] - bufferRange, location[1] + bufferRange) &&
                clickNullChecks(position)) {
            notifyListenerOfDateSelected(position);
            return true;
        }
        return false;
    }

    private boolean clickInBufferRange(float clickX, float clickY, float lX, float hX, float lY, float hY) {
        return lX <= clickX && clickX <= hX && lY <= clickY && clickY <= hY;
    }

    //null checks
    private boolean clickNullChecks(int position) {
        // A date of 0 counts as no date, so such points never notify.
        return graphSeries != null &&
                graphSeries.getMember(1) != null &&
                graphSeries.getMember(1).getGraphPoints() != null &&
                graphSeries.getMember(1).getGraphPoints().size() > position &&
                graphSeries.getMember(1).getGraphPoints().get(position) != null &&
                graphSeries.getMember(1).getGraphPoints().get(position).date != 0;
    }

    //share the clicked Run Item date value
    private void notifyListenerOfDateSelected(int position) {
        // Stamped before calling the listener, so the 2000 ms block in onTouch starts now.
        successClick = Calendar.getInstance();
        iconClickListener.iconClicked(graphSeries.getMember(1).getGraphPoints().get(position).date);
    }

    public void setIconClickListener(IconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }
}
