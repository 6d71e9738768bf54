/*
 * Lays out every adapter item as a child, side by side, shifted left by scrollOffset. A data
 * change from the observer or setAdapter sets dataChanged and requests a layout. onLayout then
 * rebuilds all children from the adapter with no view reuse, measures them, clamps scrollOffset
 * and places them. This view takes every touch: onTouchEvent turns horizontal drags into
 * scrollOffset changes plus a new layout, and turns taps into performItemClick. There is no
 * selection.
 */
package com.braleza.photocollagevideomaker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list: the adapter's views laid out left to right, the row scrolled by a horizontal
 * drag, and a tap on an item reported to the OnItemClickListener. Each child is as tall as the
 * list and square unless its layout params give it a width.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set on a data change and cleared once onLayout has rebuilt the children.
     */
    private boolean dataChanged;
    /**
     * The number of pixels the row is shifted left, kept within 0..maxOffset by onLayout.
     */
    private int scrollOffset;
    private float downX, lastX;
    private boolean dragging;
    /**
     * The distance in pixels a finger must move before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            // The rebuild happens in onLayout, so a layout pass is requested rather than done
            // here.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            // Stops the old adapter from triggering rebuilds here.
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        // newAdapter must not be null, because it is dereferenced at once.
        adapter.registerDataSetObserver(dataObserver);
        // A new adapter starts scrolled to its first item.
        scrollOffset = 0;
        // Triggers the rebuild right away instead of waiting for the adapter to notify.
        dataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // No item is ever selected, and setSelection ignores its position.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * With a height that is not fixed, the list takes the first item's own height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && adapter != null && adapter.getCount() > 0) {
            // The first item is created only to be measured and is not added as a child. Example:
            // a 120 px tall item with 8 px top and bottom padding asks for 136, which resolveSize
            // lowers to the limit under AT_MOST.
            View first = adapter.getView(0, null, this);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = resolveSize(first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(),
                    heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Every item gets a fresh view with no convertView and stays a child, so the row holds
            // one view per item.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without params default to wrap-content width, which the measuring loop
                    // turns into a square.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Passing true skips requestLayout, since this code already runs inside a layout
                // pass.
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int height = b - t - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a positive pixel width is used; MATCH_PARENT and WRAP_CONTENT are negative, so
            // those children get a width equal to the height. Example: with a height of 100,
            // widths of default, 150 and default give 100, 150 and 100.
            int width = child.getLayoutParams().width > 0 ? child.getLayoutParams().width : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            x += width;
        }
        // The offset stays between the first item at the left edge and the last at the right.
        int maxOffset = Math.max(0, x + getPaddingRight() - (r - l));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        // The second pass places the children from the left padding minus the scroll, using the
        // widths measured above.
        x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch, even one on a child, comes to onTouchEvent, so children never get their own
        // clicks; item taps arrive through performItemClick.
        return true;
    }

    /**
     * A drag past the touch slop scrolls the row; a touch that ends without one clicks the item
     * under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with a slop of 16: a finger that moves 10 px and lifts is a tap, and
                // once it is past 16 px the touch is a drag for the rest of the gesture.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving left by 30 px adds 30 to the offset, which moves the items
                    // left with it; requestLayout then clamps and re-places them.
                    scrollOffset += (int) (lastX - event.getX());
                    lastX = event.getX();
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        // Child bounds are in this view's coordinates and already include the
                        // scroll. Child i is adapter position i because every item is a child, in
                        // order.
                        if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true keeps the rest of the gesture coming here, even for a down outside any
        // item.
        return true;
    }
}
