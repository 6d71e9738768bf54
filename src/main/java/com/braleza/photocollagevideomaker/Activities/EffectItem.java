/*
 * Holds one drawable resource id, which EffectAdapter turns into a list icon.
 */
package com.braleza.photocollagevideomaker.Activities;

/**
 * One entry of the filter list: the icon shown for it.
 */
public class EffectItem {

    private int icon;

    public EffectItem(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
