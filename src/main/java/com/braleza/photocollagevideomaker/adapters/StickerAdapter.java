/*
 * Adds nothing to IconAdapter: the same square icons from resource ids, with the same selection
 * mark.
 */
package com.braleza.photocollagevideomaker.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The stickers of one category.
 */
public class StickerAdapter extends IconAdapter {

    public StickerAdapter(Context context, ArrayList<Integer> iconIds) {
        super(context, iconIds);
    }
}
