/*
 * Adds nothing to IconAdapter; the same square icons and selection mark serve the transition list.
 */
package com.braleza.photocollagevideomaker.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The transition list: one icon per transition, the chosen one marked.
 */
public class TransitionAdapter extends IconAdapter {

    public TransitionAdapter(Context context, ArrayList<Integer> iconIds) {
        super(context, iconIds);
    }
}
