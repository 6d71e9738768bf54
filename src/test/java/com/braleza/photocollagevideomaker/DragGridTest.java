/*
 * Checks the drag-to-reorder grid, first at the adapter and list level, then through touch
 * handling. The first tests call ImageGridAdapter.moveItem and DragUtils.move directly and compare
 * the resulting order and ids against the four Uris built in setUp. The last test lays a
 * DynamicGridView out at a fixed size and feeds it synthetic touch events in a fixed order: down,
 * startEditMode, moves, up. Each test builds its own adapter, and the first test shows that the
 * adapter never reorders the shared uris list.
 */
package com.braleza.photocollagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.braleza.photocollagevideomaker.Activities.MainActivity;
import com.braleza.photocollagevideomaker.adapters.ImageGridAdapter;
import com.braleza.photocollagevideomaker.customdrag.DragUtils;
import com.braleza.photocollagevideomaker.customdrag.DynamicGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drag grid's reorder rules: ids follow items, DragUtils.move's index meaning, moveItem's
 * bounds, and a drag in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DragGridTest {

    private Activity activity;
    private ArrayList<Uri> uris;

    @Before
    public void setUp() {
        // A real MainActivity supplies the Context that the adapter and grid use; setup() takes it
        // through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        uris = new ArrayList<>();
        // Four files, a to d, so each index 0..3 maps to one recognisable Uri and the expected
        // orders can be written as uris.get(i).
        for (String name : new String[]{"a", "b", "c", "d"}) {
            uris.add(Uri.parse("file:///sdcard/DCIM/Camera/" + name + ".jpg"));
        }
    }

    /**
     * Reads the adapter's current order through getCount and getItem, which is the order the grid
     * would show.
     */
    private static List<Object> itemsOf(ImageGridAdapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Test
    public void idsFollowTheirItemsAfterAMove() {
        ImageGridAdapter adapter = new ImageGridAdapter(activity, uris, 3);
        // Index 0 is removed and reinserted at index 2 of the shortened list: [a,b,c,d] becomes
        // [b,c,d], then [b,c,a,d].
        adapter.moveItem(0, 2);

        assertEquals(Arrays.asList(uris.get(1), uris.get(2), uris.get(0), uris.get(3)), itemsOf(adapter));
        // Each id is the item's index in the original list, so after the move the ids read
        // 1,2,0,3: an id travels with its Uri, not with its position.
        assertEquals(1, adapter.getItemId(0));
        assertEquals(2, adapter.getItemId(1));
        assertEquals(0, adapter.getItemId(2));
        assertEquals(3, adapter.getItemId(3));
        // Positions outside 0..count-1, on either side, give -1 instead of throwing.
        assertEquals(-1, adapter.getItemId(4));
        assertEquals(-1, adapter.getItemId(-1));
        // The adapter reorders its own copy; the list it was built from keeps its order.
        assertEquals(Uri.parse("file:///sdcard/DCIM/Camera/a.jpg"), uris.get(0));
    }

    @Test
    public void moveIndexesTheListAfterRemoval() {
        // Both cases show that the target index counts positions in the list after the moved
        // element has been taken out.
        List<String> forward = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        DragUtils.move(forward, 0, 2);
        assertEquals(Arrays.asList("b", "c", "a", "d"), forward);

        List<String> backward = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        // Index 3 (d) is removed, leaving [a,b,c], and inserted at 1, giving [a,d,b,c]; a backward
        // move acts like a plain insert-before.
        DragUtils.move(backward, 3, 1);
        assertEquals(Arrays.asList("a", "d", "b", "c"), backward);
    }

    @Test
    public void moveItemIgnoresTargetsAtOrPastTheCount() {
        ImageGridAdapter adapter = new ImageGridAdapter(activity, uris, 3);
        // A one-element array lets the anonymous observer count notifications, since it cannot
        // change a local int.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // With four items, targets 4 and 5 are at or past the count, so both calls must leave the
        // order alone and send no change notification.
        adapter.moveItem(0, 4);
        adapter.moveItem(1, 5);
        assertEquals(new ArrayList<Object>(uris), itemsOf(adapter));
        assertEquals(0, changes[0]);

        // Target 3 is the last valid index: a is removed and appended, and exactly one onChanged
        // is sent.
        adapter.moveItem(0, 3);
        assertEquals(Arrays.asList(uris.get(1), uris.get(2), uris.get(3), uris.get(0)), itemsOf(adapter));
        assertEquals(1, changes[0]);
    }

    /**
     * Builds a single-pointer event whose down time and event time are equal and sends it through
     * dispatchTouchEvent, the entry point a real touch uses. recycle returns the event to the pool
     * after the synchronous dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragInEditModeMovesTheItemAndReportsIt() {
        final DynamicGridView grid = new DynamicGridView(activity);
        grid.setNumColumns(3);
        ImageGridAdapter adapter = new ImageGridAdapter(activity, uris, 3);
        grid.setAdapter(adapter);
        // An exact 300x600 measure and layout create the child views, so getChildAt(0) and
        // getChildAt(1) have real bounds; with three columns, those two cells sit side by side in
        // the first row.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 600);
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        final List<String> reports = new ArrayList<>();
        // As the video maker's ImageEditDialog does: edit mode ends on the first position change.
        grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                reports.add("start " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                reports.add(oldPosition + "->" + newPosition);
                grid.stopEditMode();
            }
        });

        // The finger goes down on the first cell, a long press starts edit mode, then it moves
        // a little (same cell), then onto the second cell.
        float y = first.getTop() + first.getHeight() / 2f;
        // The down event comes before startEditMode(0), as it does when a long press fires in the
        // middle of a touch.
        touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + 10, y);
        grid.startEditMode(0);
        // A small move inside the first cell starts the drag (onDragStarted 0) but must not report
        // a position change while it stays in the same cell.
        touch(grid, MotionEvent.ACTION_MOVE, first.getLeft() + 20, y);
        assertEquals(Arrays.asList("start 0"), reports);
        // Crossing to the centre of the second cell swaps positions 0 and 1; the listener then
        // ends edit mode inside the callback, so the up event arrives with edit mode already off.
        touch(grid, MotionEvent.ACTION_MOVE, second.getLeft() + second.getWidth() / 2f, y);
        touch(grid, MotionEvent.ACTION_UP, second.getLeft() + second.getWidth() / 2f, y);

        assertEquals(Arrays.asList("start 0", "0->1"), reports);
        assertFalse(grid.isEditMode());
        // The swap shows in the adapter as [b,a,c,d].
        assertEquals(Arrays.asList(uris.get(1), uris.get(0), uris.get(2), uris.get(3)), itemsOf(adapter));
    }
}
