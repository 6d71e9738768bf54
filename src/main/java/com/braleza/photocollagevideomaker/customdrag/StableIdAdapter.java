package com.braleza.photocollagevideomaker.customdrag;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Gives each item object a fixed id, so ids move with items when they are reordered.
 */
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
  
  protected void registerItem(Object paramObject)
  {
    HashMap localHashMap = this.idMap;
    // Ids count up from zero. An equal object registered again gets a new id.
    int i = this.nextId;
    this.nextId = (i + 1);
    localHashMap.put(paramObject, Integer.valueOf(i));
  }
  
  protected void registerItems(List paramList)
  {
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      Object localObject = localIterator.next();
      registerItem(localObject);
    }
  }
  
  public final long getItemId(int position)
  {
    int i = this.idMap.size();
    long l = -1;
    // Positions outside the id map's range return -1.
    if (position >= 0)
    {
      boolean bool = position < i;
      l = -1;
      if (bool)
      {
        Object localObject = getItem(position);
        Integer localInteger = (Integer)this.idMap.get(localObject);
        l = localInteger.intValue();
      }
    }
    return l;
  }
}
