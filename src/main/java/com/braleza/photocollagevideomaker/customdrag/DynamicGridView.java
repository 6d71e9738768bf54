/*
 * Extends GridView with an edit mode in which touches drag items instead of scrolling or clicking.
 * A drag snapshots the touched cell into a bitmap that dispatchDraw paints over the grid and that
 * moves by each touch delta. Whenever the finger crosses into another draggable cell, the adapter
 * is told to move the item there, and the dragged position follows it. The adapter must implement
 * Reorderable. lastX and lastY are tracked in every mode, so a drag started from a long press
 * continues from the finger's real position.
 */
package com.braleza.photocollagevideomaker.customdrag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid whose items can be reordered by drag while in edit mode. The dragged item's picture
 * follows the finger; when the finger is over another cell that the adapter (a Reorderable)
 * reports draggable, the adapter moves the item there and the listener hears of the move.
 */
public class DynamicGridView extends GridView {

    private boolean editMode;
    /**
     * The dragged item's current adapter position; it follows the item through each move.
     */
    private int draggedPosition = INVALID_POSITION;
    private OnDragListener dragListener;
    /**
     * A picture of the cell taken when the drag starts; it does not change as the item moves.
     */
    private Bitmap hoverBitmap;
    /**
     * hoverLeft and hoverTop are in grid coordinates. lastX and lastY come from the previous touch
     * event.
     */
    private float hoverLeft, hoverTop, lastX, lastY;
    private final Paint hoverPaint = new Paint();

    public DynamicGridView(Context context) {
        super(context);
        // 180 of 255 makes the dragged picture partly see-through.
        hoverPaint.setAlpha(180);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hoverPaint.setAlpha(180);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Starts edit mode with the item at position picked up, as from a long press whose finger
     * is still down.
     */
    public void startEditMode(int position) {
        editMode = true;
        startDrag(position);
    }

    public void stopEditMode() {
        editMode = false;
        endDrag();
    }

    private void startDrag(int position) {
        draggedPosition = position;
        // getChildAt takes the index among visible children, hence the offset. A cell off screen
        // gives null, and the drag then runs without a picture.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child != null) {
            hoverBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
            child.draw(new Canvas(hoverBitmap));
            hoverLeft = child.getLeft();
            hoverTop = child.getTop();
        }
        if (dragListener != null) {
            // Also fires when the drag comes from startEditMode.
            dragListener.onDragStarted(position);
        }
        invalidate();
    }

    private void endDrag() {
        draggedPosition = INVALID_POSITION;
        // Dropping the bitmap is what removes the overlay on the next draw.
        hoverBitmap = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            lastX = event.getX();
            lastY = event.getY();
            // Recorded here so a long press that calls startEditMode starts from the finger's last
            // point.
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press on a gap between cells starts no drag, and later moves are ignored.
                int position = pointToPosition((int) x, (int) y);
                if (position != INVALID_POSITION) {
                    startDrag(position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggedPosition == INVALID_POSITION) {
                    break;
                }
                hoverLeft += x - lastX;
                hoverTop += y - lastY;
                invalidate();
                int target = pointToPosition((int) x, (int) y);
                // The adapter must implement Reorderable, or this cast throws.
                Reorderable adapter = (Reorderable) getAdapter();
                // For example, dragging item 2 over cell 5 calls moveItem(2, 5) and sets
                // draggedPosition to 5. Further moves over cell 5 then do nothing until the finger
                // reaches another cell.
                if (target != INVALID_POSITION && target != draggedPosition && adapter.isDraggable(target)) {
                    int oldPosition = draggedPosition;
                    draggedPosition = target;
                    adapter.moveItem(oldPosition, target);
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(oldPosition, target);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                // The grid's own touch handling is reset, so no item stays pressed.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                break;
        }
        lastX = x;
        lastY = y;
        // All edit-mode events are consumed, so the grid neither scrolls nor clicks while
        // dragging.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the dragged picture always lies on top.
        super.dispatchDraw(canvas);
        if (hoverBitmap != null) {
            canvas.drawBitmap(hoverBitmap, hoverLeft, hoverTop, hoverPaint);
        }
    }

    /**
     * Told once per drag start and once per move, with the old and new adapter positions.
     */
    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
