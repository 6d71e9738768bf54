/*
 * Each setter gets a seek bar's raw progress, a colour resource id, or a decoded photo.
 */
package com.braleza.photocollagevideomaker.collagefragments;

import android.graphics.Bitmap;

/**
 * The setters CollageEditingActivity reaches on whichever collage fragment it shows.
 */
public interface CollageFragment {
    void setContainerMargin(int margin);

    void setContainerRotation(int rotation);

    void setContainerCornerRadius(int value);

    void setBackgroundResource(int resource);

    void setBlurredBackground(Bitmap bitmap);
}
