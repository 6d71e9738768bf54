/*
 * Wraps OverlayItemView for a bitmap set from outside, forwarding delete, touch and bring-to-top
 * to an OverlayListener. setOperationListener must be called before touches arrive, because each
 * hook calls the listener without a null check.
 */
package com.braleza.photocollagevideomaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A text picture (from AddTextActivity) placed on the frame.
 */
public class EditableImageView extends OverlayItemView {

    private OverlayListener listener;

    public EditableImageView(Context context) {
        super(context);
    }

    /**
     * The picture is re-centred at the next draw, because setPicture resets its placement.
     */
    public void setBitmap(Bitmap bitmap) {
        setPicture(bitmap);
    }

    public void setOperationListener(OverlayListener operationListener) {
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

    public interface OverlayListener {
        void onDelete();

        void onEdit(EditableImageView editableImageView);

        void onTop(EditableImageView editableImageView);
    }
}
