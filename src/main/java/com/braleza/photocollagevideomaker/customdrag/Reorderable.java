/*
 * Lists what a drag-reorder list needs from its adapter: column count, movable positions and the
 * move itself.
 */
package com.braleza.photocollagevideomaker.customdrag;

public interface Reorderable
{
  int getSpanCount();
  
  boolean isDraggable(int position);
  
  void moveItem(int oldPosition, int newPosition);
}
