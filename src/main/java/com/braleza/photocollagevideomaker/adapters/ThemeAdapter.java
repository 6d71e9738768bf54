/*
 * Adds nothing to IconAdapter; the frames show and mark like any icon list.
 */
package com.braleza.photocollagevideomaker.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The theme frames.
 */
public class ThemeAdapter extends IconAdapter {

    public ThemeAdapter(Context context, ArrayList<Integer> iconIds) {
        super(context, iconIds);
    }
}
