/*
 * Base list adapter whose items can be reordered by dragging. It copies the given items into its
 * own list, registers each one with StableIdAdapter to get an id, and moves entries in place on
 * request. Subclasses supply the views.
 */
package com.braleza.photocollagevideomaker.customdrag;

import android.content.Context;

import java.util.ArrayList;

public abstract class DragListAdapter
  extends StableIdAdapter
{
  private Context context;
  private ArrayList<Object> items = new ArrayList();
  private int spanCount;
  
  public DragListAdapter(Context c, ArrayList<?> items, int spanCount)
  {
    this.context = c;
    this.spanCount = spanCount;
    loadItems(items);
  }
  
  private void loadItems(ArrayList<?> newItems)
  {
    registerItems(newItems);
    this.items.addAll(newItems);
  }
  
  public int getCount()
  {
    return this.items.size();
  }
  
  public Object getItem(int position)
  {
    return this.items.get(position);
  }
  
  public int getSpanCount()
  {
    return this.spanCount;
  }
  
  public void moveItem(int oldPosition, int newPosition)
  {
    // A target past the end is ignored. For [A,B,C], moveItem(0,2) removes A and inserts it at 2,
    // giving [B,C,A], and then the views refresh.
    if (newPosition < getCount())
    {
      DragUtils.move(this.items, oldPosition, newPosition);
      notifyDataSetChanged();
    }
  }
  
  public boolean isDraggable(int position)
  {
    return true;
  }
  
  protected Context getContext()
  {
    return this.context;
  }
}
