/*
 * Hosts one collage layout fragment at a time and routes every button and seek bar to it through
 * the CollageFragment setters. Picking a layout replaces the fragment and resets the three bars.
 * Save renders the whole collage container to a JPEG on external storage. The static fields are
 * shared with ImageEditingActivity, which reads and writes them around an edit of one cell's
 * photo.
 */
package com.braleza.photocollagevideomaker.Activities;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.collagefragments.Collage1_10Fragment;
import com.braleza.photocollagevideomaker.collagefragments.Collage1_1Fragment;
import com.braleza.photocollagevideomaker.collagefragments.Collage1_2Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageFragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout3Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout4Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout5Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout6Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout7Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout8Fragment;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;
import com.braleza.photocollagevideomaker.media.SelectedImages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the picked photo in one of the nine collage layouts at a time, with margin, rotation,
 * corner and background tools, and saves the collage as a JPEG.
 */
public class CollageEditingActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The photo a cell hands to ImageEditingActivity; the editor puts its saved file here.
     */
    public static Uri editingImageUri;
    /**
     * Set by ImageEditingActivity when it closes with a saved photo.
     */
    public static boolean isImageEdited;
    /**
     * Names the cell whose photo is being edited.
     */
    public static String editingImageKey = "";

    /**
     * The container the fragments are placed in; saveCollage captures this view, so the tool
     * buttons are not in the picture.
     */
    private View collageFrame;
    private SeekBar marginBar, rotationBar, cornerBar;
    /**
     * Receives every tool call; it is replaced on each layout switch. It is null until the first
     * showFragment in onCreate.
     */
    private CollageFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_editing);
        collageFrame = findViewById(R.id.fl_Collage);

        // Every button routes to onClick, which tells them apart by id.
        int[] buttonIds = {R.id.btn_Layout1, R.id.btn_Layout2, R.id.btn_Layout3, R.id.btn_Layout4,
                R.id.btn_Layout5, R.id.btn_Layout6, R.id.btn_Layout7, R.id.btn_Layout8, R.id.btn_Layout9,
                R.id.btn_Pink, R.id.btn_Blue, R.id.btn_Black, R.id.btn_White, R.id.btn_Blur, R.id.btn_Save};
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
        marginBar = (SeekBar) findViewById(R.id.sb_Margin);
        marginBar.setOnSeekBarChangeListener(this);
        rotationBar = (SeekBar) findViewById(R.id.sb_Rotation);
        rotationBar.setOnSeekBarChangeListener(this);
        cornerBar = (SeekBar) findViewById(R.id.sb_Corner);
        cornerBar.setOnSeekBarChangeListener(this);

        showFragment(new Collage1_1Fragment());
    }

    /**
     * The bound makes the argument both a platform Fragment, for the transaction, and a
     * CollageFragment, for the tool calls.
     */
    private <T extends Fragment & CollageFragment> void showFragment(T fragment) {
        // A new layout starts plain, so the bars go back to 0 to match it.
        marginBar.setProgress(0);
        // setProgress calls onProgressChanged when the value changes, and currentFragment is
        // swapped only after these calls. The resets therefore reach the outgoing fragment, not
        // the new one, whose transaction has not run yet.
        rotationBar.setProgress(0);
        cornerBar.setProgress(0);
        currentFragment = fragment;
        // replace removes the previous layout, so only one fragment ever sits in the container.
        getFragmentManager().beginTransaction().replace(R.id.fl_Collage, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Layout1:
                showFragment(new Collage1_1Fragment());
                break;
            case R.id.btn_Layout2:
                showFragment(new Collage1_2Fragment());
                break;
            case R.id.btn_Layout3:
                showFragment(new CollageLayout3Fragment());
                break;
            case R.id.btn_Layout4:
                showFragment(new CollageLayout4Fragment());
                break;
            case R.id.btn_Layout5:
                showFragment(new CollageLayout5Fragment());
                break;
            case R.id.btn_Layout6:
                showFragment(new CollageLayout6Fragment());
                break;
            case R.id.btn_Layout7:
                showFragment(new CollageLayout7Fragment());
                break;
            case R.id.btn_Layout8:
                showFragment(new CollageLayout8Fragment());
                break;
            case R.id.btn_Layout9:
                showFragment(new Collage1_10Fragment());
                break;
            case R.id.btn_Pink:
                // Colour buttons pass a colour resource id, not a colour value.
                currentFragment.setBackgroundResource(R.color.custom_main);
                break;
            case R.id.btn_Blue:
                currentFragment.setBackgroundResource(R.color.colorPrimary);
                break;
            case R.id.btn_Black:
                currentFragment.setBackgroundResource(R.color.black);
                break;
            case R.id.btn_White:
                currentFragment.setBackgroundResource(R.color.white);
                break;
            case R.id.btn_Blur:
                // The first pick is a plain path (it becomes the edited file after an edit).
                Bitmap photo = BitmapFactory.decodeFile(SelectedImages.uris.get(0).toString());
                currentFragment.setBlurredBackground(photo);
                break;
            case R.id.btn_Save:
                saveCollage();
                break;
        }
    }

    // Writes the collage as a JPEG next to the photo editor's saves.
    private void saveCollage() {
        Bitmap bitmap = MediaFileUtils.viewToBitmap(collageFrame);
        // The folder is created on every save; mkdirs does nothing when it already exists.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.subFolder);
        dir.mkdirs();
        // Names resolve to the second, so two saves in the same second get the same name and the
        // later one overwrites the earlier one.
        String fileName = "collage_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File file = new File(dir, fileName);
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
            Toast.makeText(this, getString(R.string.collage_saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // On failure only a stack trace is printed; no toast tells the user.
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so the programmatic resets in showFragment also come through
        // here. The raw progress is passed on, so its range is the bar's max from the layout.
        switch (seekBar.getId()) {
            case R.id.sb_Margin:
                currentFragment.setContainerMargin(progress);
                break;
            case R.id.sb_Rotation:
                currentFragment.setContainerRotation(progress);
                break;
            case R.id.sb_Corner:
                currentFragment.setContainerCornerRadius(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
