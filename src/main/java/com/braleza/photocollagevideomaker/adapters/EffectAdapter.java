/*
 * Reuses IconAdapter for the effect list by copying out the icon ids.
 */
package com.braleza.photocollagevideomaker.adapters;

import android.content.Context;

import com.braleza.photocollagevideomaker.Activities.EffectItem;

import java.util.ArrayList;

/**
 * The filter list: each effect's icon, the chosen one marked.
 */
public class EffectAdapter extends IconAdapter {

    public EffectAdapter(Context context, ArrayList<EffectItem> effectItems) {
        super(context, iconsOf(effectItems));
    }

    /**
     * Icons are copied in list order, so adapter positions match indices in effectItems. Later
     * changes to that list do not reach the adapter.
     */
    private static ArrayList<Integer> iconsOf(ArrayList<EffectItem> effectItems) {
        ArrayList<Integer> icons = new ArrayList<>();
        for (EffectItem item : effectItems) {
            icons.add(item.getIcon());
        }
        return icons;
    }
}
