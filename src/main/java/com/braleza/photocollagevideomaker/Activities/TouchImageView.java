/*
 * Turns touches into changes of one Matrix that is applied as the image matrix. Pinches go through
 * a ScaleGestureDetector, which scales around the pinch focus. Single-finger moves pan by the
 * delta since the last event. The gesture flag, reset on each ACTION_DOWN, records whether the
 * current touch changed the picture and so decides on ACTION_UP between doing nothing and
 * performClick.
 */
package com.braleza.photocollagevideomaker.Activities;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that pinch-zooms and pans its picture through the image matrix. It keeps its layout
 * scale type until the first gesture, then continues from that placement. A touch that neither
 * moves past the touch slop nor scales is a tap and goes to the OnClickListener.
 */
public class TouchImageView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    /**
     * Distance in pixels a finger must travel from ACTION_DOWN before a move counts as a pan.
     */
    private final int touchSlop;
    /**
     * last* holds the previous event's point for pan deltas; down* holds the touch's start point
     * for the slop test.
     */
    private float lastX, lastY, downX, downY;
    private boolean gesture;
    /**
     * Accumulates every scale and pan; it is seeded from the layout placement only once, by
     * startMatrix.
     */
    private final Matrix matrix = new Matrix();

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The matrix is seeded before scaling, so the first pinch continues from the
                // placement on screen instead of from identity.
                startMatrix();
                // Scaling around the focus point keeps the spot between the fingers still.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                gesture = true;
                return true;
            }
        });
    }

    /** On the first gesture, switches to ScaleType.MATRIX starting from the current placement. */
    private void startMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            // Copied before the scale type changes, while getImageMatrix still reflects the layout
            // placement.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when ACTION_MOVE is
        // checked below.
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                gesture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a pan or scale has begun, the slop is not checked again. For example, with
                // a slop of 24, a move of (10, 10) from the start (about 14.1) does not pan, while
                // (20, 20) (about 28.3) does.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1
                        && (gesture || Math.hypot(x - downX, y - downY) > touchSlop)) {
                    startMatrix();
                    matrix.postTranslate(x - lastX, y - lastY);
                    setImageMatrix(matrix);
                    gesture = true;
                }
                // These update even below the slop, so the first pan step applies only the latest
                // delta and the distance moved before the slop was passed does not shift the
                // picture.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the pan from where it is.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
            case MotionEvent.ACTION_UP:
                if (!gesture) {
                    performClick();
                }
                break;
        }
        // Every event is consumed, which keeps ACTION_MOVE and ACTION_UP coming to this view after
        // ACTION_DOWN.
        return true;
    }
}
