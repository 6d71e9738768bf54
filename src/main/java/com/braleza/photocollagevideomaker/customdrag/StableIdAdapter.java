/*
 * Gives each registered item an id tied to the item rather than to its position, so ids survive
 * reordering. registerItem numbers items from 0 in call order, and getItemId looks up the item at
 * a position.
 */
package com.braleza.photocollagevideomaker.customdrag;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class StableIdAdapter
  extends BaseAdapter
  implements Reorderable
{
  private HashMap<Object, Integer> idMap = new HashMap();
  private int nextId = 0;
  
  public final boolean hasStableIds()
  {
    return true;
  }
  
  protected void registerItem(Object item)
  {
    this.idMap.put(item, this.nextId++);
  }
  
  protected void registerItems(List<?> items)
  {
    for (Object item : items)
    {
      registerItem(item);
    }
  }
  
  public final long getItemId(int position)
  {
    long id = -1;
    // Positions outside 0 to idMap.size()-1 return -1.
    if (position >= 0 && position < this.idMap.size())
    {
      id = this.idMap.get(getItem(position));
    }
    return id;
  }
}
