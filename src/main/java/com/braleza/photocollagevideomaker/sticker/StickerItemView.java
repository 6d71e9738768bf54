/*
 * Wraps OverlayItemView for a bitmap decoded from a drawable resource, forwarding delete, touch
 * and bring-to-top to a StickerListener. The listener must be set before touches arrive, since
 * each hook calls it without a null check.
 */
package com.braleza.photocollagevideomaker.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A sticker picture placed on the frame.
 */
public class StickerItemView extends OverlayItemView {

    private StickerListener listener;

    public StickerItemView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        // Each call decodes the resource anew and re-centres the picture on the next draw.
        setPicture(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setOperationListener(StickerListener operationListener) {
        listener = operationListener;
    }

    @Override
    protected void onDeleteTapped() {
        listener.onDelete();
    }

    @Override
    protected void onPictureTouched() {
        listener.onEdit(this);
    }

    @Override
    protected void onBroughtToTop() {
        listener.onTop(this);
    }

    public interface StickerListener {
        void onDelete();

        void onEdit(StickerItemView stickerView);

        void onTop(StickerItemView stickerView);
    }
}
