/*
 * Draws one bitmap inside a rectangle held in view coordinates, which updateRects recomputes from
 * the view size and the dragged left/top before every draw and every touch. onTouchEvent hit-tests
 * that rectangle: a rejected ACTION_DOWN lets the gesture go to the views below, and an accepted
 * one starts a drag that moves left/top. Subclasses supply three hooks, all called from
 * ACTION_DOWN: delete, first touch outside edit mode, and bring to top. setInEdit only switches
 * the border and the delete mark at the next redraw.
 */
package com.braleza.photocollagevideomaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.braleza.photocollagevideomaker.R;

/**
 * A picture drawn on the frame at a position that a touch drag moves. The view itself fills the
 * frame; only touches on the picture (or on its delete mark in edit mode) are taken, the rest
 * fall through to the views below. In edit mode a border and a delete mark are drawn; the mark
 * and the border stay out of a capture once edit mode is cleared.
 */
public abstract class OverlayItemView extends View {

    private Bitmap bitmap;
    private Bitmap deleteBitmap;
    private final Paint borderPaint = new Paint();
    private final RectF pictureRect = new RectF();
    private final RectF deleteRect = new RectF();
    private boolean inEdit;
    /**
     * Stays false until the picture has been centred once with a non-zero view width; setPicture
     * resets it.
     */
    private boolean placed;
    private boolean dragging;
    /**
     * left and top are the picture's top-left corner in view pixels; lastX and lastY are the
     * previous touch point of the drag.
     */
    private float left, top, lastX, lastY;

    public OverlayItemView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.views_border_width));
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
    }

    protected void setPicture(Bitmap picture) {
        bitmap = picture;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        inEdit = isInEdit;
        invalidate();
    }

    protected abstract void onDeleteTapped();

    protected abstract void onPictureTouched();

    protected abstract void onBroughtToTop();

    /**
     * The picture keeps its own size unless it is larger than 0.6 of the view, then it is scaled
     * down to fit; the first time the view has a size, the picture is centred.
     */
    private void updateRects() {
        // Example: a 2000x1000 bitmap in a 1000x800 view gives min(0.5, 0.8) * 0.6 = 0.3, so it is
        // drawn 600x300 at 200, 250. A 300x200 bitmap in that view gets 2.0, which is capped to 1.
        float scale = Math.min(1f, 0.6f * Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight()));
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        // While the view has no width the scale is 0 and placing waits. Once the picture is
        // placed, later size changes keep left/top.
        if (!placed && getWidth() > 0) {
            left = (getWidth() - w) / 2;
            top = (getHeight() - h) / 2;
            placed = true;
        }
        pictureRect.set(left, top, left + w, top + h);
        float half = getResources().getDimension(R.dimen.views_delete_size) / 2;
        // The delete mark is a square of views_delete_size centred on the picture's top-right
        // corner, so half of it lies outside the picture.
        deleteRect.set(pictureRect.right - half, pictureRect.top - half,
                pictureRect.right + half, pictureRect.top + half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateRects();
        // A null source rectangle draws the whole bitmap scaled into pictureRect.
        canvas.drawBitmap(bitmap, null, pictureRect, null);
        if (inEdit) {
            canvas.drawRect(pictureRect, borderPaint);
            if (deleteBitmap != null) {
                canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The rectangles are recomputed here too, since the size or position may have changed
        // since the last draw.
        updateRects();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The mark is checked before the picture because it overlaps the picture's corner
                // and reaches outside it.
                if (inEdit && deleteRect.contains(x, y)) {
                    onDeleteTapped();
                    return true;
                }
                if (!pictureRect.contains(x, y)) {
                    // Returning false on the down event gives up the whole gesture, so it goes on
                    // to the views underneath.
                    return false;
                }
                // onPictureTouched runs only on a touch outside edit mode, while bring-to-top runs
                // on every accepted touch.
                if (!inEdit) {
                    onPictureTouched();
                }
                onBroughtToTop();
                dragging = true;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The picture moves by the finger's change since the last event, with no
                    // bound, so it can be dragged off the view.
                    left += x - lastX;
                    top += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end the drag and report whether this view was handling the
                // gesture.
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
        }
        return dragging;
    }
}
