package com.braleza.photocollagevideomaker.customdrag;

/**
 * Operations an adapter exposes for drag reordering: column count, draggability and moves.
 */
public abstract interface Reorderable
{
  public abstract int getSpanCount();
  
  public abstract boolean isDraggable(int paramInt);
  
  public abstract void moveItem(int paramInt1, int paramInt2);
}
