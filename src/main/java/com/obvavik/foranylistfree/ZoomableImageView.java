/*
 * Shows a picture that two fingers zoom between 1x and 5x and one finger pans once zoomed in. Each
 * touch goes to a ScaleGestureDetector and, only while no pinch is in progress, to a
 * GestureDetector. The zoom lives in the shared matrix and scale field: at 1x the view uses
 * FIT_CENTER, and the first zoom-in step copies the fitted image matrix and switches to MATRIX, so
 * later scaling and panning build on it. A new drawable resets both to the fitted state.
 */
package com.obvavik.foranylistfree;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture of PictureViewer: fitted on each new image, zoomed with two fingers and moved with
 * one while zoomed in. A plain tap still reaches the click listener (PictureViewer counts taps for
 * its double tap) and a sideways fling, while not zoomed in, goes to the next or previous picture.
 */
public class ZoomableImageView extends AppCompatImageView
{
    /**
     * Holds the accumulated zoom and pan, seeded from the fitted image matrix on the first zoom-in
     * step.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Current zoom relative to the fitted size, kept between 1 and 5.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableImageView(Context context)
    {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Pinching down to or below 1x snaps back to the fitted view and drops any pan.
                if (scale * detector.getScaleFactor() <= 1f) {
                    scale = 1f;
                    setScaleType(ScaleType.FIT_CENTER);
                    return true;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the target zoom to 1..5 and turns it into a step relative to the current
                // scale: at scale 4 a detector factor of 1.5 would give 6, which is clamped to 5,
                // so the step is 5/4 = 1.25.
                float factor = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                if (scale > 1f || Math.abs(velocityX) < Math.abs(velocityY) || PictureViewer.pictures == null
                        || PictureViewer.pictures.size() < 2) {
                    return false;
                }
                if (velocityX < 0) {
                    PictureViewer.swipeRightToLeft(getContext());
                } else {
                    PictureViewer.swipeLeftToRight(getContext());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        // Scroll and fling are skipped during a pinch so that two fingers don't also pan or swipe.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageDrawable(drawable);
    }
}
