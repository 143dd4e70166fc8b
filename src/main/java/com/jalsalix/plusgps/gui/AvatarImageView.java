/*
 * Draws the view's picture as a filled circle or rectangle through a bitmap shader, optionally
 * ringed by a stroke. Whenever the image or the view size changes, initShader takes the current
 * bitmap, or the fallback avatar resource when there is none, crops it to a centred square, scales
 * it to the view size and builds the shader that onDraw paints with. Circle and rectangle sizes
 * come from the dimensions stored in onMeasure.
 */
package com.jalsalix.plusgps.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalsalix.plusgps.R;

/**
 * The AvatarImageView crops the loaded avatar to a square and scales it to the size of the view.
 *
 * This class is also responsible for performing some post-processing on the image including drawing
 * the circular avatar and painting the stroke around it.
 *
 */
public class AvatarImageView extends ImageView {
    @SuppressWarnings({"unused", "UnusedDeclaration"})
    private static final String TAG = AvatarImageView.class.getSimpleName();
    /**
     * Null until initShader runs with a positive size; onDraw sets it on mPaint on each draw.
     */
    private BitmapShader mBitmapShader;
    private float mStrokeWidth = 0;
    private Paint mPaint;
    private Paint mStrokePaint;
    private int mViewWidth;
    private int mViewHeight;
    private boolean mDrawCircular = false;
    /**
     * Fallback bitmap source, replaced by whatever resource setImageResource last received.
     */
    private int mAvatarDrawableResId = R.drawable.no_avatar;

    private Paint mBackgroundPaint;

    public AvatarImageView(Context context) {
        super(context);
        init(null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {
        mPaint = new Paint();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // The stroke paint exists before the attributes below are applied, so the stroke setters
        // can configure it.
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        if (attributeSet != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attributeSet, R.styleable.AvatarImageView, 0, 0);

            setStrokeWidth(a.getDimension(R.styleable.AvatarImageView_aiv_strokeWidth, mStrokeWidth));
            setStrokeColor(a.getColor(R.styleable.AvatarImageView_aiv_strokeColor, getResources().getColor(R.color.nike_white)));
            // With no alpha attribute the stroke is fully transparent.
            setStrokeAlpha(a.getFloat(R.styleable.AvatarImageView_aiv_strokeAlpha, 0));

            mDrawCircular = a.getBoolean(R.styleable.AvatarImageView_aiv_circular, false);
            a.recycle();
        }
    }

    @SuppressWarnings("unused")
    public void setStrokeWidth(float width) {
        mStrokeWidth = width;

        if (mStrokePaint != null) {
            mStrokePaint.setStrokeWidth(width);
        }

        invalidate();
    }

    public void setStrokeColor(int color) {
        if (mStrokePaint != null) {
            mStrokePaint.setColor(color);
        }

        invalidate();
    }

    public void setStrokeAlpha(float percent) {
        // Percent is a 0 to 1 fraction: 0.5 gives Math.round(127.5) = 128.
        int alpha = Math.round(255.0f * percent);

        if (mStrokePaint != null) {
            mStrokePaint.setAlpha(alpha);
        }

        invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Without a shader yet, the paint draws in its plain color.
        mPaint.setShader(mBitmapShader);

        //If we are drawing the view as a circular image...
        if (mDrawCircular) {
            int halfWidth = mViewWidth / 2;
            int halfHeight = mViewHeight / 2;

            // The smaller half sets the radius: a 100 by 80 view gives centre (50, 40) and radius
            // 40.
            int radius = Math.min(halfWidth, halfHeight);
            canvas.drawCircle(halfWidth, halfHeight, radius, mPaint);

            drawStroke(canvas);
        }
        //Else we are drawing it as a rectangular image
        else {
            canvas.drawRect(0F, 0F, (float) mViewWidth, (float) mViewHeight, mPaint);
        }
    }

    private void drawStroke(Canvas canvas) {
        // Zero width, the default, draws no ring.
        if (mStrokeWidth > 0) {
            int halfWidth = mViewWidth / 2;
            int halfHeight = mViewHeight / 2;

            int radius = Math.min(halfWidth, halfHeight);
            int strokeOuterRadius = radius;
            // A stroke is centred on its path, so drawing it at radius minus half its width keeps
            // it inside the disc: radius 40 and width 6 give 37, spanning 34 to 40.
            int strokeMidRadius = radius - Math.round(mStrokeWidth / 2);

            canvas.drawCircle(halfWidth, halfHeight, strokeOuterRadius, mPaint);
            canvas.drawCircle(halfWidth, halfHeight, strokeMidRadius, mStrokePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        initShader(w, h);
    }

    private void initShader(int width, int height) {
        Drawable drawable = getDrawable();

        Bitmap bitmap = null;
        if (drawable != null) {
            // Any drawable set on this view must be a BitmapDrawable for this cast to hold.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable != null) {
                bitmap = bitmapDrawable.getBitmap();
            }
        }

        // Fall back to the default avatar resource when no bitmap is available.
        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(getResources(), mAvatarDrawableResId);
        }

        // A zero size, as before first layout, leaves the previous shader in place; onSizeChanged
        // rebuilds it once a size is known.
        if (bitmap != null && width > 0 && height > 0) {

            bitmap = createSquareBitmap(bitmap);

            // Scaling the square to the view's width and height stretches it when the view is not
            // square.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewWidth = measureWidth(widthMeasureSpec);
        mViewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    private int measureWidth(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Only an exact spec is used; any other mode keeps the last measured size, which starts at
        // zero.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = mViewWidth;
        }


        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = mViewHeight;
        }
        return result;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // getWidth and getHeight are zero before layout, in which case the shader waits for
        // onSizeChanged.
        initShader(getWidth(), getHeight());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        initShader(getWidth(), getHeight());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // The resource also becomes the fallback used when no bitmap can be taken from the
        // drawable.
        mAvatarDrawableResId = resId;

        initShader(getWidth(), getHeight());
    }

    public void setDrawCircular(boolean drawCircular) {
        mDrawCircular = drawCircular;

        invalidate();
    }

    // Convert an image into a square by cutting off the longest side and centering the crop area.
    private static Bitmap createSquareBitmap(Bitmap srcBitmap) {
        // A 300 by 200 bitmap is cropped from x = 150 - 100 = 50 to a 200 by 200 square; tall
        // images are cut vertically the same way.
        if (srcBitmap.getWidth() >= srcBitmap.getHeight()) {
            srcBitmap = Bitmap.createBitmap(
                    srcBitmap,
                    srcBitmap.getWidth() / 2 - srcBitmap.getHeight() / 2,
                    0,
                    srcBitmap.getHeight(),
                    srcBitmap.getHeight()
            );
        } else {
            srcBitmap = Bitmap.createBitmap(
                    srcBitmap,
                    0,
                    srcBitmap.getHeight() / 2 - srcBitmap.getWidth() / 2,
                    srcBitmap.getWidth(),
                    srcBitmap.getWidth()
            );
        }
        return srcBitmap;
    }
}
