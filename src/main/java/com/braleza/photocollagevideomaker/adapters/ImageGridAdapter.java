/*
 * Fills DragListAdapter's reorderable grid with cropped thumbnails of picture URIs. Each getView
 * decodes the file again at a reduced size chosen by decodeThumbnail. When decoding yields
 * nothing, the view falls back to setImageURI.
 */
package com.braleza.photocollagevideomaker.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.customdrag.DragListAdapter;

import java.util.ArrayList;

/**
 * Picture thumbnails in a drag-reorderable grid. The adapter keeps its own copy of the list, in
 * the order the drags leave it.
 */
public class ImageGridAdapter extends DragListAdapter {

    public ImageGridAdapter(Activity activity, ArrayList<Uri> uris, int columns) {
        super(activity, uris, columns);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = IconAdapter.squareImageView(getContext(), convertView);
        // Set after squareImageView, which gives new cells FIT_CENTER, so photos fill their
        // square.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Uri uri = (Uri) getItem(position);
        // The URI's path is used as a file path.
        Bitmap thumbnail = decodeThumbnail(uri.getPath(),
                getContext().getResources().getDimensionPixelSize(R.dimen.views_item_size));
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        } else {
            imageView.setImageURI(uri);
        }
        return imageView;
    }

    /**
     * Decodes the file at path, halving its size while it stays at least twice the given side;
     * null when it is no picture file.
     */
    private static Bitmap decodeThumbnail(String path, int side) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For example, a 4000 by 3000 file with side 200: sample 2 gives 1000 by 750 left to
        // check, sample 4 gives 500 by 375, and sample 8 stops because 3000 / 16 is 187, so the
        // result is 500 by 375. A failed bounds pass leaves no positive size, so the loop stops at
        // once.
        while (options.outWidth / (options.inSampleSize * 2) >= side
                && options.outHeight / (options.inSampleSize * 2) >= side) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
