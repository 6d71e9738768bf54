/*
 * Holds one app-wide static list of picked picture Uris, which readers and writers share directly.
 */
package com.braleza.photocollagevideomaker.media;

import android.net.Uri;

import java.util.ArrayList;

/**
 * The picked pictures, in the order picked. ImagePickerActivity.selectedImageUris is this same
 * list object.
 */
public class SelectedImages {
    public static ArrayList<Uri> uris = new ArrayList<>();
}
