/*
 * Backs a list or grid with one ImageView per resource id, marking the item at the selected
 * position with a background colour. squareImageView builds or reuses the cell views and is also
 * used by ImageGridAdapter, so both share one cell size and padding. The subclasses for effects,
 * stickers, themes and transitions only supply their id lists.
 */
package com.braleza.photocollagevideomaker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braleza.photocollagevideomaker.R;

import java.util.ArrayList;

/**
 * A list or grid of square pictures given by resource ids. The item at the selected position, if
 * one is set, gets the custom_main background; the others a transparent one.
 */
public class IconAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> iconIds;
    /**
     * -1 marks no item, since positions start at 0.
     */
    private int selectedPosition = -1;

    public IconAdapter(Context context, ArrayList<Integer> iconIds) {
        this.context = context;
        this.iconIds = iconIds;
    }

    /**
     * No notifyDataSetChanged follows, so the caller must refresh the list for the mark to move.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return iconIds.size();
    }

    @Override
    public Object getItem(int position) {
        return iconIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = squareImageView(context, convertView);
        imageView.setImageResource(iconIds.get(position));
        // The background is set on every call, so a recycled view that once held the mark loses
        // it.
        imageView.setBackgroundResource(position == selectedPosition ? R.color.custom_main : R.color.transpernt);
        return imageView;
    }

    /**
     * The recycled view, or a new ImageView of the item size that fits its picture inside.
     */
    static ImageView squareImageView(Context context, View convertView) {
        // Any ImageView is reused as it is, keeping the scale type it had; callers that need
        // another type set it after this call.
        if (convertView instanceof ImageView) {
            return (ImageView) convertView;
        }
        int size = context.getResources().getDimensionPixelSize(R.dimen.views_item_size);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.views_item_padding);
        ImageView imageView = new ImageView(context);
        // AbsListView params because the parent is a list or grid; the width fills the column and
        // the height is the fixed item size.
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}
