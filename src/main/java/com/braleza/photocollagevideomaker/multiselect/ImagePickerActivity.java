/*
 * Scans two public folders into MediaFileUtils' static lists, shows the pictures in a grid, and
 * records taps as grid positions. The positions index both MediaFileUtils.imagePaths and
 * MediaFileUtils.imageUris, so the code relies on those two lists staying in the same order.
 * markPickedCells dims the picked cells after every tap and every scroll. On Done, the shared
 * static list of selected Uris is cleared and refilled. The next activity then starts and this one
 * finishes, so Back from there does not return here.
 */
package com.braleza.photocollagevideomaker.multiselect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.braleza.photocollagevideomaker.Activities.CollageEditingActivity;
import com.braleza.photocollagevideomaker.Activities.VideoMakerActivityNew;
import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.adapters.ImageGridAdapter;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;
import com.braleza.photocollagevideomaker.media.SelectedImages;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the pictures of the device's DCIM/Camera and Pictures folders; taps pick them in order.
 * Done hands them to the video maker, or, with the "collage" extra, the first one to the collage
 * editor.
 */
public class ImagePickerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The same list object as SelectedImages.uris.
     */
    public static ArrayList<Uri> selectedImageUris = SelectedImages.uris;
    private GridView imageGrid;
    /**
     * Grid positions of the picked pictures, in tap order.
     */
    private ArrayList<Integer> pickedPositions = new ArrayList<>();
    /**
     * Read once from the intent; it decides both what onClick passes on and which activity it
     * starts.
     */
    private boolean forCollage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // Without the extra this is false, which leads to the video maker path.
        forCollage = getIntent().getBooleanExtra("collage", false);

        // scanImages only appends, so the lists are cleared first.
        MediaFileUtils.imagePaths.clear();
        MediaFileUtils.imageUris.clear();
        // Camera pictures are scanned first, so they take the lowest grid positions, and the
        // Pictures folder follows them.
        MediaFileUtils.scanImages(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
        MediaFileUtils.scanImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        imageGrid = (GridView) findViewById(R.id.gv_Images);
        imageGrid.setAdapter(new ImageGridAdapter(this, MediaFileUtils.imageUris, 3));
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Integer.valueOf makes the call remove(Object), so it removes the value rather than
            // the element at that index. It returns false when the position was not picked, and
            // the position is then added at the end. Example: with picks [5, 2], tapping 5 gives
            // [2], and tapping 5 again gives [2, 5].
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap on a picked picture unpicks it.
                if (!pickedPositions.remove(Integer.valueOf(position))) {
                    pickedPositions.add(position);
                }
                markPickedCells();
            }
        });
        // Grid cells are reused while scrolling, so the marks are set again for the cells shown.
        imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                markPickedCells();
            }
        });
        findViewById(R.id.btn_Done).setOnClickListener(this);
    }

    private void markPickedCells() {
        for (int i = 0; i < imageGrid.getChildCount(); i++) {
            // Child i shows adapter position firstVisiblePosition + i; with the first visible at
            // 6, child 2 is position 8.
            boolean picked = pickedPositions.contains(imageGrid.getFirstVisiblePosition() + i);
            // Unpicked cells are set back to full alpha, since a reused cell may still carry
            // another position's dimming.
            imageGrid.getChildAt(i).setAlpha(picked ? 0.4f : 1f);
        }
    }

    @Override
    public void onClick(View v) {
        // With no picks, only the toast shows and the picker stays open.
        if (pickedPositions.isEmpty()) {
            Toast.makeText(this, R.string.picker_nothing_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing through this alias also empties SelectedImages.uris, so earlier picks never
        // carry over.
        selectedImageUris.clear();
        Intent intent;
        // The collage gets only the first tapped picture, and parsing a bare path gives a Uri with
        // no scheme.
        if (forCollage) {
            // The collage fragments read the Uri as a plain path.
            selectedImageUris.add(Uri.parse(MediaFileUtils.imagePaths.get(pickedPositions.get(0))));
            intent = new Intent(this, CollageEditingActivity.class);
        } else {
            // The video maker reads them through the content resolver (file://).
            for (int position : pickedPositions) {
                // Tap order is kept.
                selectedImageUris.add(MediaFileUtils.imageUris.get(position));
            }
            intent = new Intent(this, VideoMakerActivityNew.class);
        }
        startActivity(intent);
        finish();
    }
}
