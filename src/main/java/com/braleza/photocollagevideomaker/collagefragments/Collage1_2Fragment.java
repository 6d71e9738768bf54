/*
 * Places one selected photo in a single-cell collage layout and lets the user edit it by tapping.
 * onCreateView inflates the layout, initViews binds the views and gives the container a rounded
 * background it clips to, and loadImage shows the first URI from the picker's shared list. The
 * host adjusts backdrop, margin, rotation and corner radius through the public setters. The editor
 * round trip relies on CollageEditingActivity's static fields, filled before launching
 * ImageEditingActivity and consumed in onActivityResult.
 */
package com.braleza.photocollagevideomaker.collagefragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.braleza.photocollagevideomaker.Activities.BlurHelper;
import com.braleza.photocollagevideomaker.Activities.CollageEditingActivity;
import com.braleza.photocollagevideomaker.Activities.ImageEditingActivity;
import com.braleza.photocollagevideomaker.Activities.TouchImageView;
import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;

public class Collage1_2Fragment extends Fragment implements View.OnClickListener, CollageFragment {
    ImageView backgroundView;
    FrameLayout containerLayout;
    GradientDrawable backgroundDrawable;
    ImageView shapeView;
    TouchImageView imageView;
    private View rootView;
    /**
     * After initViews this points at the same list as ImagePickerActivity.selectedImageUris, so
     * changing an entry changes the picker's list too.
     */
    public static ArrayList<Uri> selectedImages = new ArrayList<>();

    public Collage1_2Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_collage_1_2, container, false);

        initViews();
        loadImage();
        return rootView;
    }

    public void setBlurredBackground(Bitmap bmp) {
        backgroundView.setImageBitmap(BlurHelper.blur(getActivity().getBaseContext(), bmp, 25));
    }




    private void initViews() {
        selectedImages = ImagePickerActivity.selectedImageUris;
        containerLayout = (FrameLayout) rootView.findViewById(R.id.fl_Container_Fragment);
        backgroundView = (ImageView) rootView.findViewById(R.id.iv_Background);
        imageView = (TouchImageView) rootView.findViewById(R.id.iv_Image);
        shapeView = (ImageView) rootView.findViewById(R.id.iv_Shape);
        selectedImages = ImagePickerActivity.selectedImageUris;
        imageView.setOnClickListener(this);
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(0f);
        backgroundDrawable.setColor(getResources().getColor(R.color.transpernt));

        containerLayout.setBackground(backgroundDrawable);
        // The children are clipped to the drawable's outline, so corner-radius changes also round
        // the photo.
        containerLayout.setClipToOutline(true);
    }

    public void setBackgroundResource(int color) {
        backgroundView.setImageResource(color);
    }

    public void setContainerMargin(int value) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        // Each side gets half the value by integer division: 40 gives 20, and 41 gives 20 too.
        params.setMargins(value / 2, value / 2, value / 2, value / 2);
        containerLayout.setLayoutParams(params);
    }

    public void setContainerRotation(int value) {
        containerLayout.setRotation(value);
    }

    public void setContainerCornerRadius(int value) {
        backgroundDrawable.setCornerRadius(value);
    }


    private void loadImage() {
        // The URI string is treated as a file path, so entries must be plain paths, and an empty
        // list throws IndexOutOfBoundsException. The image is decoded at 700x700, with the same
        // drawable used as placeholder and error image.
        Picasso.with(getActivity()).load(new File(selectedImages.get(0).toString())).resize(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(imageView);
        // The shown URI is stored as the tag for onClick to pass to the editor.
        imageView.setTag(selectedImages.get(0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.iv_Image:
                // Marks this slot as being edited; an edit is applied only if the key is still
                // "img1".
                CollageEditingActivity.editingImageKey = "img1";
                CollageEditingActivity.editingImageUri = (Uri) imageView.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), 20);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // The data comes from CollageEditingActivity's static flag and URI, not the
                    // Intent; request code 20 pairs with onClick's launch.
                    if (CollageEditingActivity.isImageEdited) {

                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            selectedImages.set(0, CollageEditingActivity.editingImageUri);
                            imageView.setImageURI(CollageEditingActivity.editingImageUri);
                            imageView.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        }
                        // Reset even on a key mismatch, so the next result is applied only if the
                        // flag is set again.
                        CollageEditingActivity.isImageEdited = false;
                    }
            }
        }
    }
}
