/*
 * A one-method callback contract, with no state or call order of its own.
 */
package com.braleza.photocollagevideomaker.sticker;

/**
 * Takes every sticker and text overlay on the frame out of edit mode.
 */
public interface EditCallback {
    void clearEdit();
}
