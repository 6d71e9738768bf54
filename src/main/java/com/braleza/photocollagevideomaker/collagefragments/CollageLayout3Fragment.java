/*
 * Shows one picked photo inside a clipping container laid out by fragment_collage_1_3, over a
 * background image that the host can set or fill with a blurred bitmap. onCreateView wires the
 * views and loads the first Uri of the list shared with ImagePickerActivity, keeping it in the
 * view's tag. The public setters restyle the container and work only after onCreateView. A tap
 * sends the tagged Uri to ImageEditingActivity through static fields of CollageEditingActivity,
 * and onActivityResult writes the edited Uri back into slot 0 and the view.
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

public class CollageLayout3Fragment extends Fragment implements View.OnClickListener, CollageFragment {
    private View rootView;
    FrameLayout containerLayout;
    ImageView backgroundView;
    TouchImageView imageView;
    ImageView shapeView;
    /**
     * Static, so all instances of this class share it; initViews points it at
     * ImagePickerActivity.selectedImageUris, so writes through it change that same list object.
     */
    public static ArrayList<Uri> selectedImages = new ArrayList<>();
    GradientDrawable containerDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collage_1_3, container, false);
        // Must come before loadImage, which reads imageView and selectedImages set here.
        initViews();
        loadImage();
        return rootView;
    }

    /**
     * Needs the fragment attached, since the blur reads the activity's base context; the blurred
     * bitmap replaces any image from setBackgroundResource.
     */
    public void setBlurredBackground(Bitmap bitmap) {
        backgroundView.setImageBitmap(BlurHelper.blur(getActivity().getBaseContext(), bitmap, 25));
    }

    private void initViews() {

        selectedImages = ImagePickerActivity.selectedImageUris;

        containerLayout = (FrameLayout) rootView.findViewById(R.id.fl_Container_Fragment);
        backgroundView = (ImageView) rootView.findViewById(R.id.iv_Background);
        imageView = (TouchImageView) rootView.findViewById(R.id.iv_Image);
        shapeView = (ImageView) rootView.findViewById(R.id.iv_Shape);

        selectedImages = ImagePickerActivity.selectedImageUris;

        imageView.setOnClickListener(this);
        containerDrawable = new GradientDrawable();
        containerDrawable.setShape(GradientDrawable.RECTANGLE);

        containerDrawable.setCornerRadius(0f);
        containerDrawable.setColor(getResources().getColor(R.color.transpernt));
        containerLayout.setBackground(containerDrawable);
        // Clips the container's children to the outline of containerDrawable, so a later corner
        // radius also rounds what is drawn inside.
        containerLayout.setClipToOutline(true);
    }

    public void setBackgroundResource(int resource) {
        backgroundView.setImageResource(resource);
    }

    public void setContainerMargin(int margin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        // Each side gets half the value by integer division, e.g. 15 gives 7 pixels per side; the
        // cast needs the parent to supply FrameLayout parameters.
        params.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
        containerLayout.setLayoutParams(params);

    }

    public void setContainerRotation(int rotation) {
        containerLayout.setRotation(rotation);
    }

    public void setContainerCornerRadius(int value) {
        containerDrawable.setCornerRadius(value);
    }

    private void loadImage() {

        // The Uri's string is read as a plain file path and scaled to 700 by 700 pixels;
        // R.drawable.image shows while loading and on failure, and an empty list throws at get(0).
        Picasso.with(getActivity()).load(new File(selectedImages.get(0).toString())).resize(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(imageView);
        // The tag carries the shown Uri so onClick can hand it to the editor.
        imageView.setTag(selectedImages.get(0));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_Image:
                // Static hand-offs to the editing flow; onActivityResult applies a result only
                // while the key is still "img1".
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
                case 20: {
                    // Apply the image returned by the editor to this slot
                    if (CollageEditingActivity.isImageEdited) {
                        if (CollageEditingActivity.editingImageKey.equals("img1")) {
                            // Slot 0 of the shared list now holds the edited Uri, so the picker's
                            // list sees the change too.
                            selectedImages.set(0, CollageEditingActivity.editingImageUri);
                            imageView.setImageURI(CollageEditingActivity.editingImageUri);
                            // Keeping the tag in step means a second tap edits the already edited
                            // image.
                            imageView.setTag(CollageEditingActivity.editingImageUri);
                            CollageEditingActivity.editingImageKey = "";
                        }
                        // Cleared whenever it was set, even if the key did not match, so a stale
                        // flag cannot apply a later result.
                        CollageEditingActivity.isImageEdited = false;
                    }
                    break;
                }
            }
        }
    }
}
