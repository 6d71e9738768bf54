/*
 * Static helpers for dragging: half a view's size and moving one list entry.
 */
package com.braleza.photocollagevideomaker.customdrag;

import android.view.View;

import java.util.List;

public class DragUtils
{
  public static float getHalfHeight(View view)
  {
    // Halving uses integer division, so a height of 5 gives 2.0.
    return Math.abs((view.getBottom() - view.getTop()) / 2);
  }
  
  public static float getHalfWidth(View view)
  {
    return Math.abs((view.getRight() - view.getLeft()) / 2);
  }
  
  public static void move(List list, int oldPosition, int newPosition)
  {
    Object item = list.remove(oldPosition);
    list.add(newPosition, item);
  }
}
