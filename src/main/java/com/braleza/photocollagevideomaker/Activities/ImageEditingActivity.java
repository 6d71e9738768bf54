/*
 * Edits one collage photo on screen and saves the result as a JPEG. Rotation, mirroring,
 * brightness, red scaling and preset effects are applied as view properties or colour filters on
 * selectedImage. Blur instead swaps in a new bitmap built from originalBitmap. Every toolbar tap
 * goes through onClick, which highlights the tapped button, resets the others, and shows or hides
 * the option panels using the four visibility flags. On close, captureLayout renders mainFrame and
 * saveBitmap writes it out; a gallery pick returns through onActivityResult and replaces the
 * working bitmap.
 */
package com.braleza.photocollagevideomaker.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.utils.EffectFilters;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Editing screen for one collage image. It shares state with the collage screen through the static
 * CollageEditingActivity.editingImageUri and isImageEdited: it reads the image from editingImageUri on
 * start, and on close it writes the saved file's path back there. Rotation, mirroring and colour filters
 * change only the views, so the result exists only as a capture of mainFrame.
 */
public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The view every edit acts on. Its rotation, mirroring and colour filter are view properties,
     * so they reach the saved file only through the capture of mainFrame.
     */
    private TouchImageView selectedImage;
    /**
     * Layered with selectedImage inside mainFrame. Reset clears both by setting resource 0, and
     * effectsImage is drawn half transparent.
     */
    private ImageView effectsImage, overlayImage;
    /**
     * Set only when Close is tapped, from captureLayout, and then passed straight to saveBitmap.
     */
    private Bitmap capturedBitmap;
    /**
     * The frame whose drawing cache becomes the saved image, so anything drawn inside it is part
     * of the output.
     */
    private FrameLayout mainFrame;
    private LinearLayout choosePhotoLayout, resetLayout,
            effectLayout, rotateLayout, flipLayout, contrastLayout,
            blurLayout, brightLayout, effectListLayout;
    private ImageView closeButton, backButton;
    private LinearLayout contrastSeekLayout, blurOpacityLayout, brightnessLayout;
    private SeekBar contrastSeekBar, blurSeekBar, brightnessSeekBar;
    private TextView contrastText, brightnessText;
    private ImageView effectOriginal, effect1, effect2, effect3, effect4, effect5, effect6, effect7, effect8, effect9, effect10, effect11, effect12, effect13, effect14, effect15, effect16, effect17, effect18, effect19, effect20, effect21, effect22;
    /**
     * Each flag is true while its panel is hidden, meaning the next tap on its toolbar button
     * shows the panel. Every toolbar case sets the flags of the other panels back to true as it
     * hides those panels.
     */
    private Boolean effectListVisible = true, contrastVisible = true, blurVisible = true, brightnessVisible = true;
    /**
     * Holds which quarter turn the next Rotate tap applies, cycling 1 to 4. Step n rotates to n ×
     * 90 degrees, so the fourth tap reaches 360 and returns to step 1.
     */
    private int rotationStep = 1;
    /**
     * True while the image is not mirrored. The next Flip tap then sets rotationY to 180 and
     * clears the flag.
     */
    private boolean flipped = true;
    /**
     * The unblurred source for every blur call, so blur radii never stack on an already blurred
     * image. Replaced when a photo is picked from the gallery.
     */
    private Bitmap originalBitmap;
    ImageView noBlurView;

    /**
     * A 4×5 colour matrix in row-major order, starting as identity. Index 0 scales red, and
     * indices 4, 9 and 14 add offsets to red, green and blue. Both sliders write into this one
     * array, so each filter they build also carries the other slider's last value.
     */
    public float[] mat = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * Blur radius taken from the blur slider as progress / 4 + 1, so progress 0 gives 1 and
     * progress 40 gives 11.
     */
    private int blurRadius = 1;
    private Bitmap flowerBitmap;

    /**
     * The layout must be inflated before initViews, because every findViewById lookup there
     * depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);
        initViews();
    }

    /**
     * Binds the views, loads the photo to edit and wires the sliders, then hands the effect
     * thumbnails to initEffectViews.
     */
    private void initViews() {

        backButton = (ImageView)findViewById(R.id.iv_back_Edit);
        backButton.setOnClickListener(this);
        effectListLayout = (LinearLayout)findViewById(R.id.ll_effect_list);
        // Starts INVISIBLE to match effectListVisible being true, which means hidden.
        effectListLayout.setVisibility(View.INVISIBLE);
        mainFrame = findViewById(R.id.fl_Main_Edit);
        selectedImage = findViewById(R.id.iv_SelectedImage);
        effectsImage = findViewById(R.id.img_Effects);
        overlayImage = findViewById(R.id.img_Overlay);
        noBlurView = findViewById(R.id.noblur);
        noBlurView.setOnClickListener(this);
        // Reads editingImageUri as a file path, which is the form saveBitmap stores. decodeFile
        // returns null if nothing can be decoded there, which leaves the view empty.
        originalBitmap = BitmapFactory.decodeFile(String.valueOf(CollageEditingActivity.editingImageUri));
        selectedImage.setImageBitmap(originalBitmap);
        flowerBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.flower);

        choosePhotoLayout = (LinearLayout)findViewById(R.id.ll_Choose_Photo);
        choosePhotoLayout.setOnClickListener(this);
        closeButton = (ImageView)findViewById(R.id.iv_Close);
        closeButton.setOnClickListener(this);
        resetLayout = (LinearLayout)findViewById(R.id.ll_Reset);
        resetLayout.setOnClickListener(this);
        effectLayout = (LinearLayout)findViewById(R.id.ll_Effect);
        effectLayout.setOnClickListener(this);
        rotateLayout = (LinearLayout)findViewById(R.id.ll_Rotate);
        rotateLayout.setOnClickListener(this);
        flipLayout = (LinearLayout)findViewById(R.id.ll_Flip);
        flipLayout.setOnClickListener(this);
        contrastLayout = (LinearLayout)findViewById(R.id.ll_Contrast);
        contrastLayout.setOnClickListener(this);
        blurLayout = (LinearLayout)findViewById(R.id.ll_Blur);
        blurLayout.setOnClickListener(this);
        brightLayout = (LinearLayout)findViewById(R.id.ll_Bright);
        brightLayout.setOnClickListener(this);

        contrastSeekLayout = findViewById(R.id.ll_Contrast_Seek);
        contrastSeekBar = findViewById(R.id.seek_color);
        contrastText = findViewById(R.id.tv_color);
        // The int overload of setAlpha takes 0 to 255, so 130 draws this layer at about half
        // opacity.
        effectsImage.setAlpha(130);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The raw progress becomes the red multiplier progress / 255, so 255 is neutral
                // and 510 doubles red.
                applyColorScale(selectedImage,progress);
                // The label maps progress 0..510 onto -50..50 with truncation. For example, 100
                // gives (int) 19.6 = 19, shown as -31, and 510 shows 50. Both branches use the
                // same formula.
                if (progress == 255){
                    contrastText.setText("0");
                }else if (progress > 255){
                    int val = (int) ((progress / 510f) * 100.0f);
                    int val1  = (val)-50;
                    contrastText.setText(val1+"");
                }else {
                    int val1  = (int) ((progress / 510f) * 100.0f);
                    int val2 = (val1)-50;
                    contrastText.setText(val2+"");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        blurOpacityLayout = findViewById(R.id.ll_Blur_Opacity);
        blurSeekBar = findViewById(R.id.sb_bluring);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Blur runs only when the thumb is released, because each call builds a whole new
                // bitmap. For example, progress 20 gives radius 6, applied to originalBitmap.
                blurRadius = seekBar.getProgress() / 4 +1;
                // Replacing the bitmap leaves the view's rotation, mirroring and colour filter in
                // place.
                selectedImage.setImageBitmap(BlurHelper.blur(getApplicationContext(),originalBitmap,blurRadius));
            }
        });

        brightnessLayout = findViewById(R.id.ll_Brightness);
        brightnessSeekBar = findViewById(R.id.seek_brightness);
        brightnessText = findViewById(R.id.tv_brightness );
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The offset is progress + 50 - 255, so 0 gives -205, 190 gives -15 and 380 gives
                // 175.
                applyBrightness(selectedImage,progress+50);
                // The label uses progress / 380 × 100 - 50, so 190 shows 0, 380 shows 50, and 95
                // shows -25.
                if (progress == 190){
                    brightnessText.setText("0");
                }else if (progress > 190){
                    int val = (int) ((progress / 380f) * 100.0f);
                    int val1  = (val) -50;
                    brightnessText.setText(val1+"");
                }else {
                    int val1  = (int) ((progress / 380f) * 100.0f);
                    int val2 = (val1)-50;
                    brightnessText.setText(val2+"");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs last so the effect thumbnails are set up after the main views exist.
        initEffectViews();
    }

    /**
     * Registers this activity as the click listener of each effect thumbnail. Each thumbnail also
     * gets the same filter that its click later applies to selectedImage, so it works as a
     * preview.
     */
    private void initEffectViews() {

        effectOriginal = findViewById(R.id.ef_original);
        effectOriginal.setOnClickListener(this);
        effect1 = findViewById(R.id.ef1);
        effect1.setOnClickListener(this);
        effect2 = findViewById(R.id.ef2);
        effect2.setOnClickListener(this);
        effect3 = findViewById(R.id.ef3);
        effect3.setOnClickListener(this);
        effect4 = findViewById(R.id.ef4);
        effect4.setOnClickListener(this);
        effect5 = findViewById(R.id.ef5);
        effect5.setOnClickListener(this);
        effect6 = findViewById(R.id.ef6);
        effect6.setOnClickListener(this);
        effect7 = findViewById(R.id.ef7);
        effect7.setOnClickListener(this);
        effect8 = findViewById(R.id.ef8);
        effect8.setOnClickListener(this);
        effect9 = findViewById(R.id.ef9);
        effect9.setOnClickListener(this);
        effect10 = findViewById(R.id.ef10);
        effect10.setOnClickListener(this);
        effect11 = findViewById(R.id.ef11);
        effect11.setOnClickListener(this);
        effect12 = findViewById(R.id.ef12);
        effect12.setOnClickListener(this);
        effect13 = findViewById(R.id.ef13);
        effect13.setOnClickListener(this);
        effect14 = findViewById(R.id.ef14);
        effect14.setOnClickListener(this);
        effect15 = findViewById(R.id.ef15);
        effect15.setOnClickListener(this);
        effect16 = findViewById(R.id.ef16);
        effect16.setOnClickListener(this);
        effect17 = findViewById(R.id.ef17);
        effect17.setOnClickListener(this);
        effect18 = findViewById(R.id.ef18);
        effect18.setOnClickListener(this);
        effect19 = findViewById(R.id.ef19);
        effect19.setOnClickListener(this);
        effect20 = findViewById(R.id.ef20);
        effect20.setOnClickListener(this);
        effect21 = findViewById(R.id.ef21);
        effect21.setOnClickListener(this);
        effect22 = findViewById(R.id.ef22);
        effect22.setOnClickListener(this);

        // Filters the thumbnail views themselves, not selectedImage.
        EffectFilters.applyOriginal(effectOriginal);
        EffectFilters.applyEffect1(effect1);
        EffectFilters.applyEffect2(effect2);
        EffectFilters.applyEffect3(effect3);
        EffectFilters.applyEffect4(effect4);
        EffectFilters.applyEffect5(effect5);
        EffectFilters.applyEffect6(effect6);
        EffectFilters.applyEffect7(effect7);
        EffectFilters.applyEffect8(effect8);
        EffectFilters.applyEffect9(effect9);
        EffectFilters.applyEffect10(effect10);
        EffectFilters.applyEffect11(effect11);
        EffectFilters.applyEffect12(effect12);
        EffectFilters.applyEffect13(effect13);
        EffectFilters.applyEffect14(effect14);
        EffectFilters.applyEffect15(effect15);
        EffectFilters.applyEffect16(effect16);
        EffectFilters.applyEffect17(effect17);
        EffectFilters.applyEffect18(effect18);
        EffectFilters.applyEffect19(effect19);
        EffectFilters.applyEffect20(effect20);
        EffectFilters.applyEffect21(effect21);
        EffectFilters.applyEffect22(effect22);
    }
    /**
     * Puts the same offset in the translation column of the red, green and blue rows and leaves
     * alpha alone. For example, brightness 300 gives value 45, which adds 45 on the 0–255 scale to
     * each channel. Setting a new filter replaces whatever filter the view had, including one set
     * by an effect.
     */
    private void applyBrightness(ImageView img, int brightness) {
        int value = brightness-255;

        mat[4] = value;//red
        mat[9] = value;//green
        mat[14] = value;//blue

        img.setColorFilter(new ColorMatrixColorFilter(mat));
    }

    /**
     * Changes only mat[0], the red multiplier; green and blue keep their current scale. For
     * example, progress 128 gives about 0.502, which halves red.
     */
    private void applyColorScale(ImageView img, int progress) {
        float value = progress/(float)255;
        mat[0] = value;
        img.setColorFilter(new ColorMatrixColorFilter(mat));
    }

    /**
     * One handler for the back button, the toolbar, the effect thumbnails and the no-blur view.
     * Toolbar cases paint their own button custom_main and the others colorPrimary. Effect and
     * no-blur taps leave the toolbar and panels as they are.
     */
    @Override
    public void onClick(View view) {

        switch(view.getId()) {

            case R.id.iv_back_Edit:
                // Cleared so the collage screen keeps its current photo; nothing is captured or
                // saved.
                CollageEditingActivity.isImageEdited = false;
                finish();
                break;

            case R.id.ll_Choose_Photo:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.custom_main));
                closeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Hides all panels and resets every flag, so any panel opens on its next tap after
                // the picker returns.
                effectListLayout.setVisibility(View.INVISIBLE);
                contrastSeekLayout.setVisibility(View.GONE);
                blurOpacityLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                effectListVisible = true;
                contrastVisible = true;
                blurVisible = true;
                brightnessVisible = true;

                // The result comes back through onActivityResult with request code 2.
                openGalleryPicker();
                break;

            case R.id.ll_Reset:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.custom_main));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Reloads from editingImageUri rather than reusing originalBitmap. This also drops any
                // blur, because the blurred bitmap replaced the view's content.
                selectedImage.setImageURI(CollageEditingActivity.editingImageUri);
                // Restores the unfiltered look. mat is not reset, so the next move of either
                // slider brings back the other slider's last value as well.
                EffectFilters.applyOriginal(selectedImage);
                // 360 degrees looks the same as 0. rotationStep goes back to 1 so the next Rotate
                // tap turns to 90.
                selectedImage.setRotation(360);
                rotationStep = 1;
                selectedImage.setRotationY(360);
                flipped = true;
                // Resource id 0 clears both overlay layers.
                effectsImage.setImageResource(0);
                overlayImage.setImageResource(0);

                effectListLayout.setVisibility(View.INVISIBLE);
                contrastSeekLayout.setVisibility(View.GONE);
                blurOpacityLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                effectListVisible = true;
                contrastVisible = true;
                blurVisible = true;
                brightnessVisible = true;
                break;

            case R.id.ll_Rotate:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.custom_main));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Rotation is absolute, not added to the current angle. From step 3 the image goes
                // to 270 and the step becomes 4.
                if(rotationStep==1){
                    selectedImage.setRotation(90);
                    rotationStep = 2;
                }else if(rotationStep==2){
                    selectedImage.setRotation(180);
                    rotationStep = 3;
                }else if(rotationStep==3){
                    selectedImage.setRotation(270);
                    rotationStep = 4;
                }else if(rotationStep==4){
                    selectedImage.setRotation(360);
                    rotationStep = 1;
                }

                effectListLayout.setVisibility(View.INVISIBLE);
                contrastSeekLayout.setVisibility(View.GONE);
                blurOpacityLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                effectListVisible = true;
                contrastVisible = true;
                blurVisible = true;
                brightnessVisible = true;
                break;

            case R.id.ll_Flip:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.custom_main));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Rotating 180 degrees about the Y axis mirrors the image left to right; 360
                // restores it.
                if(flipped==true){
                    selectedImage.setRotationY(180);
                    flipped = false;
                }else {
                    selectedImage.setRotationY(360);
                    flipped = true;
                }

                effectListLayout.setVisibility(View.INVISIBLE);
                contrastSeekLayout.setVisibility(View.GONE);
                blurOpacityLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                effectListVisible = true;
                contrastVisible = true;
                blurVisible = true;
                brightnessVisible = true;
                break;

            case R.id.ll_Effect:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.custom_main));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Toggles the effect list, while the other panels are hidden with GONE so they
                // take no layout space.
                if(effectListVisible) {
                    effectListLayout.setVisibility(View.VISIBLE);
                    effectListVisible = false;

                } else {
                    effectListLayout.setVisibility(View.INVISIBLE);
                    effectListVisible = true;
                }

                contrastSeekLayout.setVisibility(View.GONE);
                contrastVisible = true;
                blurOpacityLayout.setVisibility(View.GONE);
                blurVisible = true;
                brightnessLayout.setVisibility(View.GONE);
                brightnessVisible = true;
                break;

            case R.id.ll_Contrast:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.custom_main));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // When closed by a second tap, this panel uses INVISIBLE, which keeps its space;
                // the panels it hides use GONE.
                if(contrastVisible) {
                    contrastSeekLayout.setVisibility(View.VISIBLE);
                    contrastVisible = false;

                } else {
                    contrastSeekLayout.setVisibility(View.INVISIBLE);
                    contrastVisible = true;
                }

                effectListLayout.setVisibility(View.GONE);
                effectListVisible = true;
                blurOpacityLayout.setVisibility(View.GONE);
                blurVisible = true;
                brightnessLayout.setVisibility(View.GONE);
                brightnessVisible = true;
                break;

            case R.id.ll_Blur:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.custom_main));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // Same toggle pattern for the blur panel, which also holds the no-blur view.
                if(blurVisible) {
                    blurOpacityLayout.setVisibility(View.VISIBLE);
                    blurVisible = false;

                } else {
                    blurOpacityLayout.setVisibility(View.INVISIBLE);
                    blurVisible = true;
                }

                effectListLayout.setVisibility(View.GONE);
                effectListVisible = true;
                contrastSeekLayout.setVisibility(View.GONE);
                contrastVisible = true;
                brightnessLayout.setVisibility(View.GONE);
                brightnessVisible = true;
                break;

            case R.id.ll_Bright:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.custom_main));
                // Same toggle pattern for the brightness panel.
                if(brightnessVisible) {
                    brightnessLayout.setVisibility(View.VISIBLE);
                    brightnessVisible = false;

                } else {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    brightnessVisible = true;
                }

                effectListLayout.setVisibility(View.GONE);
                effectListVisible = true;
                contrastSeekLayout.setVisibility(View.GONE);
                contrastVisible = true;
                blurOpacityLayout.setVisibility(View.GONE);
                blurVisible = true;
                break;

            case R.id.iv_Close:
                choosePhotoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeButton.setBackgroundColor(getResources().getColor(R.color.custom_main));
                resetLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                effectLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rotateLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                flipLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                contrastLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                blurLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                brightLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // Set before capturing and saving, so the collage screen reloads the image from
                // the editingImageUri that saveBitmap updates.
                CollageEditingActivity.isImageEdited = true;
                // Capture runs while the activity is still on screen, so the cache includes the
                // current rotation, mirroring and colour filters.
                capturedBitmap = captureLayout();
                saveBitmap(capturedBitmap);
                Intent postAction = new Intent();
                // The result intent carries no extras; the new image is passed through
                // editingImageUri.
                setResult(RESULT_OK, postAction);
                finish();
                break;

            case R.id.ef_original:
                // Effect taps change only selectedImage's filter; rotation, mirroring and any
                // blurred bitmap stay as they are.
                EffectFilters.applyOriginal(selectedImage);
                break;

            case R.id.ef1:
                EffectFilters.applyEffect1(selectedImage);
                break;

            case R.id.ef2:
                EffectFilters.applyEffect2(selectedImage);
                break;

            case R.id.ef3:
                EffectFilters.applyEffect3(selectedImage);
                break;

            case R.id.ef4:
                EffectFilters.applyEffect4(selectedImage);
                break;

            case R.id.ef5:
                EffectFilters.applyEffect5(selectedImage);
                break;

            case R.id.ef6:
                EffectFilters.applyEffect6(selectedImage);
                break;

            case R.id.ef7:
                EffectFilters.applyEffect7(selectedImage);
                break;

            case R.id.ef8:
                EffectFilters.applyEffect8(selectedImage);
                break;

            case R.id.ef9:
                EffectFilters.applyEffect9(selectedImage);
                break;

            case R.id.ef10:
                EffectFilters.applyEffect10(selectedImage);
                break;

            case R.id.ef11:
                EffectFilters.applyEffect11(selectedImage);
                break;

            case R.id.ef12:
                EffectFilters.applyEffect12(selectedImage);
                break;

            case R.id.ef13:
                EffectFilters.applyEffect13(selectedImage);
                break;

            case R.id.ef14:
                EffectFilters.applyEffect14(selectedImage);
                break;

            case R.id.ef15:
                EffectFilters.applyEffect15(selectedImage);
                break;

            case R.id.ef16:
                EffectFilters.applyEffect16(selectedImage);
                break;

            case R.id.ef17:
                EffectFilters.applyEffect17(selectedImage);
                break;

            case R.id.ef18:
                EffectFilters.applyEffect18(selectedImage);
                break;

            case R.id.ef19:
                EffectFilters.applyEffect19(selectedImage);
                break;

            case R.id.ef20:
                EffectFilters.applyEffect20(selectedImage);
                break;

            case R.id.ef21:
                EffectFilters.applyEffect21(selectedImage);
                break;

            case R.id.ef22:
                EffectFilters.applyEffect22(selectedImage);
                break;

            case R.id.noblur:
                // setProgress does not call onStopTrackingTouch, and onProgressChanged does
                // nothing for blur. So the radius-1 blur, which equals progress 0 / 4 + 1, is
                // applied directly here.
                blurSeekBar.setProgress(0);
                selectedImage.setImageBitmap(BlurHelper.blur(getApplicationContext(),originalBitmap,1));
                break;


            default:
                break;
        }
    }


    // Function for Capturing Edited Image
    private Bitmap captureLayout() {
        // The drawing cache renders mainFrame as it currently draws, including child transforms
        // and filters.
        mainFrame.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
        // setConfig exists only from KitKat on, so older devices keep the cache bitmap's own
        // config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        // Turned off after the bitmap is taken, so the cache does not keep following later
        // redraws.
        mainFrame.setDrawingCacheEnabled(false);
        return bitmap;
    }

    // Save Captured Image to external storage
    private void saveBitmap(Bitmap capturedBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        // Builds the folder under the external storage root from MediaFileUtils' folder names.
        // mkdirs returns false when the folder already exists, and that result is not checked.
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File dir = new File(sdCardDirectory.getAbsolutePath() + "/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.subFolder);
        dir.mkdirs();

        // The name has one-second resolution, so two saves within the same second write to the
        // same file and the second replaces the first.
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String tempDate = df.format(new Date());

        String fileName = tempDate + ".jpeg";
        File file = new File(dir, fileName);
        // Used only in the debug log below.
        String uriString = "file://" + sdCardDirectory.getAbsolutePath() + "/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.subFolder +"/" + fileName;

        // Stored as a plain path without a scheme, because onCreate reads it back with decodeFile.
        // It is set before the write; if the write throws, isImageEdited is cleared, so the collage
        // keeps its photo and does not read this path.
        CollageEditingActivity.editingImageUri = Uri.parse(sdCardDirectory.getAbsolutePath()+"/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.subFolder + "/" + fileName);
        Log.d("cache uri=", uriString);

        // try-with-resources closes the stream whether or not compress or the broadcast throws.
        // JPEG quality 100 is the least lossy setting.
        try (OutputStream outStream = new FileOutputStream(file)) {
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            // Asks the media scanner to index the new file so it appears in gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure marks the edit as not done, so the collage screen does not load a file
            // that may be missing or partial.
            CollageEditingActivity.isImageEdited = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Same outcome as the back icon: the collage is told nothing changed.
        super.onBackPressed();
        CollageEditingActivity.isImageEdited = false;
        finish();
    }

    // Function for open Gallery
    private void openGalleryPicker() {
        // Opens a picker over the shared images collection. Request code 2 is the one
        // onActivityResult matches.
        Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePhotoIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a non-OK result leaves the image and editingImageUri unchanged.
        if (resultCode == RESULT_OK) {

            // Handles request code 2 for the gallery pick and code 20 for the ToHome flag.
            switch (requestCode) {

                //if choosing image from gallery
                case 2:
                    // Here editingImageUri becomes a content URI from the picker, not a file path.
                    CollageEditingActivity.editingImageUri = data.getData();
                    // The same content URI is read again, here to decode the picked image.
                    Uri chosenImageUri = data.getData();
                    try {
                        originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),chosenImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The new photo starts without an effect filter and with the blur slider at 0.
                    // Its rotation and mirroring carry over from the previous photo.
                    selectedImage.setImageBitmap(originalBitmap);
                    EffectFilters.applyOriginal(selectedImage);
                    blurSeekBar.setProgress(0);
                    break;

                case 20:
                    // getBoolean returns false when the key is absent. When the flag is true, it
                    // is passed on with RESULT_OK and this screen closes too, forwarding the
                    // request to whichever screen launched this one.
                    boolean backStatus = data.getExtras().getBoolean("ToHome");
                    if (backStatus) {
                        Intent postAction = new Intent();
                        postAction.putExtra("ToHome", true);
                        setResult(RESULT_OK, postAction);
                        finish();
                    }
                    break;

            }
        }
    }
}
