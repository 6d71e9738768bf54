package com.braleza.photocollagevideomaker.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.RingtoneCutter.PendingRingtone;
import com.braleza.photocollagevideomaker.RingtoneCutter.RingEditActivity;
import com.braleza.photocollagevideomaker.adapters.EffectAdapter;
import com.braleza.photocollagevideomaker.adapters.ImageGridAdapter;
import com.braleza.photocollagevideomaker.adapters.StickerAdapter;
import com.braleza.photocollagevideomaker.adapters.ThemeAdapter;
import com.braleza.photocollagevideomaker.adapters.TransitionAdapter;
import com.braleza.photocollagevideomaker.customdrag.DragUtils;
import com.braleza.photocollagevideomaker.customdrag.DynamicGridView;
import com.braleza.photocollagevideomaker.media.MediaCounter;
import com.braleza.photocollagevideomaker.media.SelectedImages;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;
import com.braleza.photocollagevideomaker.sticker.EditCallback;
import com.braleza.photocollagevideomaker.sticker.EditableImageView;
import com.braleza.photocollagevideomaker.sticker.StickerItemView;
import com.braleza.photocollagevideomaker.storage.AdsHelper;
import com.braleza.photocollagevideomaker.utils.EffectFilters;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;
import com.braleza.photocollagevideomaker.view.HorizontalListView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class VideoMakerActivityNew extends AppCompatActivity implements OnClickListener, OnTouchListener, OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Working bitmaps for renderFrames. Each picture's pass overwrites them, so after an export
     * they hold only the last picture's intermediate results.
     */
    private Bitmap originalBitmap = null, scaledBitmap = null, themeBitmap = null, scaledThemeBitmap = null,
            compositeBitmap = null, stickerBitmap = null, scaledStickerBitmap = null;

    /**
     * Static list of picture URIs. onCreate points it at SelectedImages.uris, so the slideshow,
     * the reorder dialog and renderFrames all read and reorder the same list object.
     */
    public static ArrayList<Uri> selectedImageUris = new ArrayList<Uri>();
    private DynamicGridView dragGrid;
    /**
     * Index of the picture the slideshow is on. The slideshow thread advances it and the runnable
     * it posts to the UI thread reads it.
     */
    private int currentIndex;
    private ImageView previewImage;
    private ImageView musicButton;
    private ImageView themeButton;
    private ImageView timeButton;
    private ImageView textButton;
    private ImageView editButton;
    private ImageView transitionButton;
    private ImageView playButton;
    ImageView stickerButton;
    ImageView filterButton;
    private TextView secondsPerPicText;


    /**
     * Indicator views, one per toolbar panel. The toggle methods show the indicator of the panel
     * they open and hide the others.
     */
    private View transitionView;
    private View positionView;
    private View musicView;
    private View timeView;
    private View themeView;
    private View stickerView;
    private View filterView;


    private ImageView allFrameImage;


    //Animation
    public String[] transitionNames = new String[]{
            "shuffle" //0
            , "Rotate Clock" //1
            , "Rotate Anti-clock" //2
            , "Translate -X" //3
            , "Translate X" //4
            , "Translate Y" //5
            , "Translate -Y" //6
            , "Scale Plus" //7
            , "Scale Minus" //8
            , "Fade In" //9
            , "Fade Out" //10
            , "Bounce" //11
            , "Slide Down" //12
            , "Slide Up" //13
    };

    /**
     * Animation resources in the same order as transitionNames and the icons built by
     * fillTransitions, so one list position selects the name, the icon and the animation. Entry 0
     * is special: startSlideshow treats it as a random pick among the other resources.
     */
    public Integer[] transitionAnimRes = new Integer[]{
            R.anim.shuffle //0
            , R.anim.rotate //1
            , R.anim.rotate_anti //2
            , R.anim.translate_horizontal //3
            , R.anim.translate_horizontal_right //4
            , R.anim.translate_vertical //5
            , R.anim.translate_vertical_bottom //6
            , R.anim.scale //7
            , R.anim.scale_two //8
            , R.anim.fade_in //9
            , R.anim.fade_out //10
            , R.anim.bounce //11
            , R.anim.slide_down //12
            , R.anim.slide_up //13
    };
    /**
     * Position chosen in the transition list. It is read at every picture change, so a new choice
     * applies from the next picture on.
     */
    private int transitionIndex = 0;
    /**
     * Animation loaded for the current picture change. It is reloaded on every change so that its
     * duration follows the current secondsPerImage.
     */
    Animation transitionAnimation;
    /**
     * Offset between the raw pointer position and the view's margins, recorded on ACTION_DOWN in
     * onTouch so that later moves keep the grab point under the finger.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Radio group for seconds per picture. Its changes arrive in onCheckedChanged.
     */
    private SegmentedGroup ratioGroup;

    //Layout
    ImageView backPreviewButton, backVideoButton;
    private LinearLayout headerBar;
    LinearLayout headerBarPreview;
    private LinearLayout allOverLayout;
    private LinearLayout bottomBar;
    /**
     * Bottom panels. Each toggle method shows at most one of them and hides the rest, so two
     * panels are not open at once through these methods.
     */
    private LinearLayout imageEditLayout, musicPlayerLayout, themeLayout;
    LinearLayout filterLayout;
    private LinearLayout transitionLayout, positionLayout, themeLayer, stickerLayout;
    private LinearLayout musicBar;
    FrameLayout imageFrame;
    /**
     * Resource ids shown in the sticker grid. The category buttons in showStickerDialog clear and
     * refill this list, and it is cleared again after a sticker is picked.
     */
    private ArrayList<Integer> stickerIds;
    private StickerAdapter stickerAdapter;
    private int selectedStickerRes;


    HorizontalListView effectList;
    /**
     * Adapter for the filter strip, recreated each time the filter panel is toggled.
     */
    private EffectAdapter effectAdapter;
    ArrayList<EffectItem> effectItems;
    /**
     * Set to true when a filter is first picked and not reset by any code in this class after
     * onCreate. From then on renderFrames re-runs the chosen filter on every picture.
     */
    private boolean effectSelected;
    /**
     * Hidden helper view. renderFrames loads each picture into it, lets EffectFilters act on the
     * view, and reads the result back from its drawing cache.
     */
    private ImageView tmpImage;

    //Music
    public static String currentAudioPath;
    /**
     * Music position bar. Its max is set to the track length in milliseconds, so its progress is
     * in milliseconds too, and VideoCreateTask turns that progress into the audio start offset in
     * seconds.
     */
    private SeekBar audioSeekBar;
    public RadioButton durationRadio;

    private TextView addAudioButton; // text button
    private TextView audioPathTitle;

    private HorizontalListView transitionList;
    private ArrayList<Integer> transitionIcons;
    private TransitionAdapter transitionAdapter;
    private GridView moreAppsGrid;


    //Dialogs
    private ImageView closeButton;

    /**
     * Set to true just before MyVideoCreationActivity is opened after a successful export.
     */
    public static boolean reopenMyVideos = false;
    //Media Player
    private int audioDuration;
    /**
     * Last playback position in milliseconds, refreshed each second by the runnable in
     * updateSeekProgress to format the duration label.
     */
    private int audioPosition;
    private TextView durationText;
    RelativeLayout musicSeekBarLayout;
    private ImageView playAudioButton;
    /**
     * Counts taps on the play button: an odd count starts the preview and an even count stops it.
     * The slideshow decrements it when it shows the last picture, so after a run ends the next tap
     * makes the count odd again and restarts playback. For example, tap 1 starts, the end drops it
     * to 0, and the next tap raises it to 1 and starts again.
     */
    int playToggleCount = 0;
    LinearLayout slideImageLayout;
    SeekBar audioSeekBar2;
    ImageView forwardButton;
    ImageView addImageButton;
    SeekBar timeSeekBar;


    //Theme Grid

    private GridView themeGrid;
    public int frameId = 0;
    public int effectId = 0;
    /**
     * True once a theme frame has been picked in ThemeDialog. renderFrames then draws
     * themeIds.get(themeIndex) over every picture.
     */
    private boolean themeApplied;


    //Time Management
    TextView timeRightText, totalSecondsText;


    private EditableImageView currentOverlay;
    private StickerItemView currentSticker;
    private boolean filterApplied;
    /**
     * Filter position 0 to 18 picked in the filter strip, used by the switch in renderFrames to
     * run the same EffectFilters method on each exported picture.
     */
    private int filterIndex;
    /**
     * Set to true once a sticker or text overlay is added. renderFrames then snapshots imageFrame
     * and draws that snapshot over each picture. Deleting overlays does not reset it.
     */
    private boolean hasOverlays;

    /**
     * Captured when the activity object is built. The slideshow thread reads pictures from this
     * reference.
     */
    ArrayList<Uri> imageUris = SelectedImages.uris;
    final Context context = this;
    private ArrayList<Integer> themeIds;
    /**
     * Makes renderFrames write the first picture twice, under frame numbers 0 and 1.
     */
    private boolean firstFrame;
    private EditText secondsEdit;
    /**
     * Seconds each picture stays on screen. It is set by the time seek bar (progress + 1), the
     * radio buttons and TimeDialog, and it is used for the preview sleep, the animation length and
     * the video encoding.
     */
    int secondsPerImage = 1;

    //Edit Callback
    EditCallback editCallback = new EditCallback() {
        // Turns off edit mode on the current sticker and the current text overlay. The frame tap,
        // the sticker and text buttons, and export call it, the last so that imageFrame is
        // snapshotted with neither overlay in edit state.
        @Override
        public void clearEdit() {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            if (currentOverlay != null) {
                currentOverlay.setInEdit(false);
            }
        }
    };
    /**
     * Position of the picked theme in themeIds, set by ThemeDialog.
     */
    private int themeIndex;
    /**
     * Sticker and text views in stacking order. onTop moves a view to the end of this list, and
     * onDelete removes it from both this list and imageFrame.
     */
    private ArrayList<View> overlays;
    SweetAlertDialog progressDialog;
    /**
     * Request code for the audio picker, matched in onActivityResult.
     */
    private int audioPickRequest = 1;
    /**
     * The slideshow thread most recently started. startSlideshow interrupts it before starting a
     * new one.
     */
    private Thread slideshowThread;
    /**
     * Shared by the click handlers and the slideshow thread. Clearing it makes the thread leave
     * its loop at the next check after its sleep.
     */
    private boolean playing = true;

    /**
     * Starts as an empty player. startMusic releases it and creates a new one for each track, the
     * Remove button releases it, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The most recently posted seek-bar update, kept so that onDestroy can remove it from the
     * handler queue.
     */
    private Runnable progressRunnable;
    /**
     * Created while the activity object is being built on the main thread, so the runnables it
     * posts run on the UI thread and can touch views.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or the window raises an
        // error.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_maker_new);
        // Must come before bindViews. bindViews sets the time seek bar to 1, which calls
        // onProgressChanged, and that reads selectedImageUris.size(); if the bar starts at 0, the
        // call also makes secondsPerImage 2.
        selectedImageUris = SelectedImages.uris;
        bindViews();
        // Clears frames left over from an earlier run, so stale numbered files do not end up in
        // this video.
        createAppDirectories();
        themeApplied = false;
        filterApplied = false;
        hasOverlays = false;
        effectSelected = false;
        overlays = new ArrayList<>();
        // Shows the first picture, so the shared list must hold at least one URI when this
        // activity starts.
        previewImage.setImageURI(selectedImageUris.get(0));
        secondsPerPicText.setText("" + secondsPerImage);
        // Total length shown is seconds per picture times picture count, for example 2 s × 5
        // pictures = 10.
        int secTotal = secondsPerImage * selectedImageUris.size();
        totalSecondsText.setText("" + secTotal);
        // Tapping the picture area outside an overlay drops edit mode on the current sticker and
        // text.
        imageFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editCallback.clearEdit();
            }
        });


        loadAds();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a ringtone cut made in RingEditActivity, which this activity opens after an
        // audio pick and returns to by resuming.
        checkRingtone();
        System.gc();

    }

    /**
     * Loads the cut named by PendingRingtone.ringtoneName from the ringtones folder as the current
     * track, prepared but not playing. If no such file exists, nothing changes.
     */
    private void checkRingtone() {


        // String.valueOf turns a null name into the text "null", so the code below never works
        // with a null reference.
        String ringPath = String.valueOf(PendingRingtone.ringtoneName);

        // The name is consumed here, so a later resume does not load the same cut again.
        PendingRingtone.ringtoneName = "";
        ringPath = "/sdcard/media/audio/ringtones/" + ringPath + ".mp3";
        File f = new File(ringPath);

        System.out.println("DD=" + f);
        if (f.exists()) {
            try {
                System.out.println("DD=" + ringPath);
                // The cut is the track from now on, so the video gets what the music bar plays.
                currentAudioPath = ringPath;
                // isRingtone is false, so the player is prepared and the button reads Remove, but
                // playback waits for the play-audio button.
                startMusic(Uri.parse(ringPath), false);
                // Shows the audio position bar and hides the picture-only play button, because
                // playback is now driven from the music bar.
                musicSeekBarLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "try again..", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Looks up every view, sets the starting panel state (transition panel and music bar shown,
     * the other panels hidden) and attaches all click, seek and selection listeners. onCreate
     * calls it once, before any handler can run.
     */
    public void bindViews() {

        backVideoButton = (ImageView) findViewById(R.id.backVideoAct);
        backPreviewButton = (ImageView) findViewById(R.id.backPreview);
        headerBarPreview = (LinearLayout) findViewById(R.id.headerBarPreview);
        headerBar = (LinearLayout) findViewById(R.id.headerBar);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        forwardButton = (ImageView) findViewById(R.id.forward);
        addImageButton = (ImageView) findViewById(R.id.addimage);
        musicButton = (ImageView) findViewById(R.id.imgMusic);
        themeButton = (ImageView) findViewById(R.id.imgTheme);
        timeButton = (ImageView) findViewById(R.id.imgTime);
        textButton = (ImageView) findViewById(R.id.imgtext);
        editButton = (ImageView) findViewById(R.id.imgEdit);
        transitionButton = (ImageView) findViewById(R.id.imgTrans);
        playButton = (ImageView) findViewById(R.id.imgPlay);
        stickerButton = (ImageView) findViewById(R.id.imgSticker);
        filterButton = (ImageView) findViewById(R.id.imgFilter);

        timeRightText = (TextView) findViewById(R.id.timeslideRight);
        totalSecondsText = (TextView) findViewById(R.id.secTotal);
        secondsPerPicText = (TextView) findViewById(R.id.secPerPic);

        transitionView = findViewById(R.id.viewTransition);
        positionView = findViewById(R.id.viewPosition);
        musicView = findViewById(R.id.viewMusic);
        timeView = findViewById(R.id.viewTime);
        themeView = findViewById(R.id.viewTheme);
        stickerView = findViewById(R.id.viewSticker);
        filterView = findViewById(R.id.viewFilter);

        previewImage = (ImageView) findViewById(R.id.imgPreview);
        allFrameImage = (ImageView) findViewById(R.id.imgAllFrame);
        tmpImage = (ImageView) findViewById(R.id.tmp);
        playAudioButton = (ImageView) findViewById(R.id.imgPlayAudio);
        ratioGroup = (SegmentedGroup) this.findViewById(R.id.radioGroup);


        imageEditLayout = (LinearLayout) findViewById(R.id.llImageEdit);
        musicPlayerLayout = (LinearLayout) findViewById(R.id.llMusicPlayer);
        themeLayout = (LinearLayout) findViewById(R.id.lltheme);
        slideImageLayout = (LinearLayout) findViewById(R.id.llSlideImage);
        filterLayout = (LinearLayout) findViewById(R.id.llfilter);
        transitionLayout = (LinearLayout) findViewById(R.id.llTransition);
        positionLayout = (LinearLayout) findViewById(R.id.llposition);
        themeLayer = (LinearLayout) findViewById(R.id.llthemelay);
        stickerLayout = (LinearLayout) findViewById(R.id.llSticker);
        musicBar = (LinearLayout) findViewById(R.id.musicbar);
        allOverLayout = (LinearLayout) findViewById(R.id.llAllover);

        musicSeekBarLayout = (RelativeLayout) findViewById(R.id.music_seek_bar);
        audioSeekBar = (SeekBar) findViewById(R.id.seekAudio);
        audioSeekBar2 = (SeekBar) findViewById(R.id.seekAudio2);
        audioPathTitle = (TextView) findViewById(R.id.audiopathtitle);
        durationText = (TextView) findViewById(R.id.txtDuration);
        addAudioButton = (TextView) findViewById(R.id.btnAddAudio);
        moreAppsGrid = (GridView) findViewById(R.id.grid_More_Apps);

        durationRadio = (RadioButton) findViewById(R.id.button5);
        imageFrame = (FrameLayout) findViewById(R.id.frameImage);
        effectList = (HorizontalListView) findViewById(R.id.hvEffect);
        transitionList = (HorizontalListView) findViewById(R.id.hvTransition);
        timeSeekBar = (SeekBar) findViewById(R.id.seekTime);
        // The listener is attached before setProgress, so this programmatic change already runs
        // onProgressChanged and updates secondsPerImage and both labels.
        timeSeekBar.setOnSeekBarChangeListener(this);
        timeSeekBar.setProgress(1);

        imageEditLayout.setVisibility(View.GONE);
        musicPlayerLayout.setVisibility(View.GONE);
        slideImageLayout.setVisibility(View.GONE);
        themeLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);
        transitionLayout.setVisibility(View.VISIBLE);
        musicBar.setVisibility(View.VISIBLE);

        // Fills the transition strip so it is ready, since the transition panel starts visible.
        setupTransitionList();


        musicButton.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        transitionButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        ratioGroup.setOnCheckedChangeListener(this);

        transitionList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Only the index is stored here. The slideshow loads the matching animation at its
                // next picture change.
                transitionIndex = position;
                transitionAdapter.setSelectedPosition(position);
                transitionAdapter.notifyDataSetChanged();

            }
        });


        backVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the music before leaving for the picker. The try absorbs the error a
                // released player raises.
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {

                }
                // The path is static and would otherwise still be set when a new instance of this
                // activity opens.
                currentAudioPath = null;
                Intent intent = new Intent(VideoMakerActivityNew.this, ImagePickerActivity.class);
                // Opens the picture picker and finishes this activity, so choosing pictures again
                // starts a fresh instance.
                startActivity(intent);
                VideoMakerActivityNew.this.finish();
            }
        });


        addImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {

                }
                // Same exit as the back button: the track is forgotten and the activity ends
                // before the picker opens.
                currentAudioPath = null;
                Intent intent = new Intent(VideoMakerActivityNew.this, ImagePickerActivity.class);
                startActivity(intent);
                VideoMakerActivityNew.this.finish();

            }
        });

        // Stops both the slideshow loop and the audio, keeping the bar at the paused position. The
        // player may be one that Remove has released.
        backPreviewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                playing = false;
                playAudioButton.setImageResource(R.drawable.ic_movie_play);
                try {
                    audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    mediaPlayer.pause();
                } catch (Exception e) {

                }
            }
        });

        // Starts or stops the preview and the music together, choosing by whether the player is
        // playing right now.
        playAudioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mediaPlayer.isPlaying()) {

                    playing = false;
                    playAudioButton.setImageResource(R.drawable.ic_movie_play);
                    // Progress is copied before pausing, so the bar shows where playback stopped.
                    audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    mediaPlayer.pause();


                } else {
                    playing = true;

                    // Playback resumes at MediaCounter.count, the picture where the last run
                    // stopped.
                    startSlideshow();
                    mediaPlayer.start();
                    playAudioButton.setImageResource(R.drawable.ic_movie_pause);
                    // Starts the once-per-second chain that moves the seek bar and the time label.
                    updateSeekProgress();
                }

            }
        });

        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Music is paused first so that it does not keep playing while frames are rendered
                // on the UI thread.
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {

                }
                // Edit mode has to be off before renderFrames snapshots imageFrame with the
                // overlays.
                editCallback.clearEdit();
                progressDialog = new SweetAlertDialog(VideoMakerActivityNew.this, SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                progressDialog.setTitleText("Creating Video...");
                // Not cancelable, so the user cannot leave the screen half-way. onVideoCreated
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Runs synchronously on the UI thread, so every frame file is written before the
                // encoding task starts reading them.
                renderFrames();
                new VideoCreateTask().execute();


            }
        });
    }

    /**
     * Composes every picture into a numbered frame file. Each picture is decoded and squeezed to
     * 640×640, optionally re-filtered through tmpImage, then covered by the theme frame and the
     * overlay snapshot in that order. With n pictures it writes n+1 files: the first picture as 0
     * and 1, and picture i as i+1. For example, 3 pictures give frames 0, 1, 2 and 3, with the
     * first picture in both 0 and 1.
     */
    void renderFrames() {

        firstFrame = true;

        int selectedImageSize = selectedImageUris.size();
        for (int i = 0; i < selectedImageSize; i++) {
            try {
                originalBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),
                        selectedImageUris.get(i));

                // The aspect ratio is not kept: a 1280×720 photo is stretched to 640×640 like any
                // other size.
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);

            } catch (IOException e) {
                e.printStackTrace();
            }

            //Render Filtered Images

            if (effectSelected) {
                try {
                    // The picture is decoded again so the filter starts from the unfiltered
                    // source.
                    originalBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),
                            selectedImageUris.get(i));

                    scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                    // EffectFilters acts on an ImageView, so the picture is put into the helper
                    // view first.
                    tmpImage.setImageBitmap(scaledBitmap);

                    // filterIndex chooses the same filter the user saw on the preview. Each case
                    // runs it, reads the view's rendered pixels from its drawing cache, and scales
                    // them back to 640×640, because the cache has the view's size, not the
                    // bitmap's.
                    switch (filterIndex) {
                        case 0:
                            tmpImage = EffectFilters.applyEffect0(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;

                        case 1:
                            tmpImage = EffectFilters.applyEffect1(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;

                        case 2:
                            tmpImage = EffectFilters.applyEffect2(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;

                        case 3:
                            tmpImage = EffectFilters.applyEffect3(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;

                        case 4:
                            tmpImage = EffectFilters.applyEffect4(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 5:
                            tmpImage = EffectFilters.applyEffect5(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 6:
                            tmpImage = EffectFilters.applyEffect6(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 7:
                            tmpImage = EffectFilters.applyEffect7(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 8:
                            tmpImage = EffectFilters.applyEffect8(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 9:
                            tmpImage = EffectFilters.applyEffect9(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 10:
                            tmpImage = EffectFilters.applyEffect10(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 11:
                            tmpImage = EffectFilters.applyEffect11(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 12:
                            tmpImage = EffectFilters.applyEffect12(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 13:
                            tmpImage = EffectFilters.applyEffect13(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 14:
                            tmpImage = EffectFilters.applyEffect14(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 15:
                            tmpImage = EffectFilters.applyEffect15(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 16:
                            tmpImage = EffectFilters.applyEffect16(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 17:
                            tmpImage = EffectFilters.applyEffect17(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                        case 18:
                            tmpImage = EffectFilters.applyEffect18(tmpImage);
                            tmpImage.buildDrawingCache();
                            originalBitmap = tmpImage.getDrawingCache();
                            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 640, 640, false);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // The composite starts as the plain or filtered picture, and the layers below are
            // drawn over it.
            compositeBitmap = scaledBitmap;

            //Render For Themed Images
            if (themeApplied) {

                // The theme resource is decoded again for every picture and scaled to 640×640, so
                // it covers the picture exactly.
                themeBitmap = BitmapFactory.decodeResource(context.getResources(), themeIds.get(themeIndex));
                scaledThemeBitmap = Bitmap.createScaledBitmap(themeBitmap, 640, 640, false);
                compositeBitmap = overlayBitmaps(scaledBitmap, scaledThemeBitmap);
            }


            if (hasOverlays) {

                // A snapshot of the frame that holds the stickers and text views on screen. Every
                // picture gets the same overlays at the same place.
                stickerBitmap = MediaFileUtils.viewToBitmap(imageFrame);
                scaledStickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, 640, 640, false);


                // With a theme, overlays go on top of picture plus theme. Without one, they go
                // straight onto the picture.
                if (themeApplied) {
                    compositeBitmap = overlayBitmaps(compositeBitmap, scaledStickerBitmap);
                } else {
                    compositeBitmap = overlayBitmaps(scaledBitmap, scaledStickerBitmap);
                }
            }


            // The first picture is also saved under its own index, 0, so the first frame is
            // written twice.
            if (firstFrame) {
                MediaFileUtils.saveImage(compositeBitmap, i);
                firstFrame = false;
            }

            // Picture i is saved as frame i+1. For example, picture 2 becomes frame 3.
            MediaFileUtils.saveImage(compositeBitmap, (i + 1));

        }
    }

    /**
     * Opens the music panel if it is hidden and hides every other panel and indicator. Otherwise
     * it closes all panels. When the panel opens, allOverLayout is GONE. When the panel closes,
     * allOverLayout is only INVISIBLE, so it keeps its space.
     */
    public void toggleMusicPanel() {


        if (musicPlayerLayout.getVisibility() == View.GONE) {
            musicPlayerLayout.setVisibility(View.VISIBLE);
            imageEditLayout.setVisibility(View.GONE);
            slideImageLayout.setVisibility(View.GONE);
            themeLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            transitionLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            themeLayer.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            allOverLayout.setVisibility(View.GONE);
            musicView.setVisibility(View.VISIBLE);
            transitionView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);

            // The music bar is shown only when a track path is set.
            updateMusicBar();
        } else {
            musicPlayerLayout.setVisibility(View.GONE);
            imageEditLayout.setVisibility(View.GONE);
            slideImageLayout.setVisibility(View.GONE);
            themeLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            transitionLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            themeLayer.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            musicView.setVisibility(View.GONE);
            transitionView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);
            allOverLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Same open/close pattern as toggleMusicPanel, applied to the seconds-per-picture panel and
     * its indicator.
     */
    public void toggleTimePanel() {


        if (slideImageLayout.getVisibility() == View.GONE) {
            slideImageLayout.setVisibility(View.VISIBLE);
            musicPlayerLayout.setVisibility(View.GONE);
            imageEditLayout.setVisibility(View.GONE);
            themeLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            transitionLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            themeLayer.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            allOverLayout.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);

            transitionView.setVisibility(View.GONE);
            musicView.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);

        } else {
            slideImageLayout.setVisibility(View.GONE);
            musicPlayerLayout.setVisibility(View.GONE);
            imageEditLayout.setVisibility(View.GONE);
            themeLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            transitionLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            themeLayer.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);

            timeView.setVisibility(View.GONE);
            transitionView.setVisibility(View.GONE);
            musicView.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);

            allOverLayout.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Shows the music bar only when currentAudioPath is set and hides it otherwise.
     */
    public void updateMusicBar() {
        if (currentAudioPath != null) {
            musicBar.setVisibility(View.VISIBLE);
        } else {
            musicBar.setVisibility(View.GONE);
        }
    }

    /**
     * Seek bar progress starts at 0, so secondsPerImage = progress + 1. For example, progress 4
     * gives 5 seconds, and with 6 pictures the total label reads 30.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        secondsPerImage = progress + 1;
        secondsPerPicText.setText("" + secondsPerImage);
        int secTotal = secondsPerImage * selectedImageUris.size();
        totalSecondsText.setText("" + secTotal);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Cancels a progress dialog still showing so it does not outlive the activity's window, stops
     * the audio bar's updates and releases the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Dispatches the toolbar and audio button clicks this activity registered in bindViews by view
     * id. Unknown ids do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgPlay:


                // The parity of the tap count decides the action: odd taps start the preview, even
                // taps stop it. The slideshow thread also decrements this count when it reaches
                // the last picture.
                playToggleCount++;
                if (playToggleCount % 2 == 0) {
                    // Stopping only clears the flag. The running thread notices it after its
                    // current sleep, so one more picture change can still be queued.
                    playing = false;
                    playButton.setImageResource(R.drawable.ic_movie_play);
                } else {
                    playing = true;
                    startSlideshow();
                    playButton.setImageResource(R.drawable.ic_movie_pause);
                }

                break;
            case R.id.imgTrans:
                toggleTransitionPanel();
                break;
            // Hides every panel and opens the drag-to-reorder dialog for the shared picture list.
            case R.id.imgEdit:

                positionLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                slideImageLayout.setVisibility(View.GONE);
                themeLayout.setVisibility(View.GONE);


                filterLayout.setVisibility(View.GONE);
                musicPlayerLayout.setVisibility(View.GONE);
                transitionLayout.setVisibility(View.GONE);
                themeLayer.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
                allOverLayout.setVisibility(View.INVISIBLE);

                transitionView.setVisibility(View.GONE);
                musicView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);

                ImageEditDialog imgEditDailog = new ImageEditDialog(this);
                // A transparent window background, so only the dialog layout's own shape is
                // visible.
                imgEditDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                imgEditDailog.show();

                break;
            case R.id.imgMusic:
                currentIndex = 0;
                toggleMusicPanel();


                break;
            case R.id.imgTime:
                toggleTimePanel();

                break;
            // Hides every panel and opens ThemeDialog, where a pick sets themeIndex and
            // themeApplied.
            case R.id.imgTheme:

                themeLayer.setVisibility(View.GONE);
                musicPlayerLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                slideImageLayout.setVisibility(View.GONE);
                transitionLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);

                transitionView.setVisibility(View.GONE);
                musicView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);

                allOverLayout.setVisibility(View.INVISIBLE);


                ThemeDialog themeDailog = new ThemeDialog(this);

                themeDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                themeDailog.show();

                break;
            case R.id.imgSticker:

                stickerLayout.setVisibility(View.GONE);
                slideImageLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                musicPlayerLayout.setVisibility(View.GONE);
                transitionLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.GONE);
                themeLayer.setVisibility(View.GONE);

                transitionView.setVisibility(View.GONE);
                musicView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                allOverLayout.setVisibility(View.INVISIBLE);
                // Edit mode is dropped on the current overlays before a new sticker becomes the
                // one being edited.
                editCallback.clearEdit();
                showStickerDialog();
                break;

            case R.id.imgtext:

                stickerLayout.setVisibility(View.GONE);
                slideImageLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                musicPlayerLayout.setVisibility(View.GONE);
                transitionLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.GONE);
                themeLayer.setVisibility(View.GONE);

                transitionView.setVisibility(View.GONE);
                musicView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                allOverLayout.setVisibility(View.INVISIBLE);

                editCallback.clearEdit();
                // Request code 5 is matched in onActivityResult, which turns
                // AddTextActivity.textBitmap into a new text overlay.
                startActivityForResult(new Intent(this, AddTextActivity.class), 5);
                break;

            case R.id.imgFilter:

                toggleFilterPanel();

                break;


            case R.id.btnAddAudio:

                // A set path means a track is loaded, so this tap acts as Remove: it pauses,
                // forgets the path, releases the player and resets the music bar.
                if (currentAudioPath != null) {

                    try {
                        if (mediaPlayer.isPlaying()) {
                            playing = false;
                            playAudioButton.setImageResource(R.drawable.ic_movie_play);
                            audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                            mediaPlayer.pause();
                        }
                    } catch (Exception e) {

                    }

                    currentAudioPath = null;
                    try {
                        // The field still refers to the released player until startMusic replaces
                        // it.
                        mediaPlayer.release();
                    } catch (Exception e) {

                    }

                    // The music bar stays visible with only the Add Audio button, the position bar
                    // hides, and the picture-only play button comes back.
                    musicBar.setVisibility(View.VISIBLE);
                    musicSeekBarLayout.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    addAudioButton.setText("Add Audio");
                    audioPathTitle.setText("");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and above, reading storage needs a runtime grant. With the
                        // grant the picker opens; without it, this tap only asks for permission
                        // and does not open the picker.
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                            pickAudio();

                        } else {
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // Permission results go to onRequestPermissionsResult, not
                                // onActivityResult, so sharing request code 1 with
                                // audioPickRequest does not mix the two.
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        }
                    } else {
                        // Below API 23 the permission is granted at install time, so the picker
                        // opens directly.
                        pickAudio();

                    }

                }

                break;

            default:
                break;
        }
    }

    /**
     * Opens the transition panel if it is hidden and closes all panels if it is shown, with the
     * same GONE and INVISIBLE handling of allOverLayout as the other toggles.
     */
    private void toggleTransitionPanel() {
        if (transitionLayout.getVisibility() == View.GONE) {
            filterLayout.setVisibility(View.GONE);
            slideImageLayout.setVisibility(View.GONE);
            musicPlayerLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            themeLayer.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);

            transitionLayout.setVisibility(View.VISIBLE);
            transitionView.setVisibility(View.VISIBLE);


            musicView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);

            allOverLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.GONE);
            slideImageLayout.setVisibility(View.GONE);
            musicPlayerLayout.setVisibility(View.GONE);
            transitionLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            themeLayer.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);

            transitionView.setVisibility(View.GONE);
            musicView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);


            allOverLayout.setVisibility(View.INVISIBLE);
        }

        // The strip gets a new adapter on every toggle, with no selected position set on it.
        // transitionIndex keeps its value.
        setupTransitionList();

    }

    private void setupTransitionList() {

        fillTransitions();

        transitionAdapter = new TransitionAdapter(this, transitionIcons);
        transitionList.setAdapter(transitionAdapter);

    }

    /**
     * Fourteen icons in the same order as transitionNames and transitionAnimRes, so a tapped
     * position indexes all three.
     */
    private void fillTransitions() {
        transitionIcons = new ArrayList<Integer>();
        transitionIcons.add(R.drawable.shuffle);
        transitionIcons.add(R.drawable.rotate);
        transitionIcons.add(R.drawable.rotate_anti);
        transitionIcons.add(R.drawable.translatehorizonta);
        transitionIcons.add(R.drawable.translate_vertical_x);
        transitionIcons.add(R.drawable.translatevertical);
        transitionIcons.add(R.drawable.translate_vertical_y);
        transitionIcons.add(R.drawable.scale);
        transitionIcons.add(R.drawable.scale_two);
        transitionIcons.add(R.drawable.fadein);
        transitionIcons.add(R.drawable.fadeout);
        transitionIcons.add(R.drawable.bounce);
        transitionIcons.add(R.drawable.slidedown);
        transitionIcons.add(R.drawable.slideup);


    }

    /**
     * Opens or closes the filter panel like the other toggles, then rebuilds the filter strip and
     * its click handling.
     */
    private void toggleFilterPanel() {

        if (filterLayout.getVisibility() == View.GONE) {
            filterLayout.setVisibility(View.VISIBLE);
            slideImageLayout.setVisibility(View.GONE);
            musicPlayerLayout.setVisibility(View.GONE);
            transitionLayout.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            themeLayer.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            filterView.setVisibility(View.VISIBLE);
            transitionView.setVisibility(View.GONE);
            musicView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            allOverLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.GONE);
            slideImageLayout.setVisibility(View.GONE);
            musicPlayerLayout.setVisibility(View.GONE);
            transitionLayout.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
            themeLayer.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);
            transitionView.setVisibility(View.GONE);
            musicView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            allOverLayout.setVisibility(View.INVISIBLE);
        }
        setupEffectList();
    }


    /**
     * Opens the media-store audio picker under audioPickRequest and pauses any playing track while
     * the picker is up.
     */
    public void pickAudio() {
        Intent intentnew = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // The picker is launched before the pause. The result arrives later in onActivityResult
        // either way.
        startActivityForResult(intentnew, audioPickRequest);
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playAudioButton.setImageResource(R.drawable.ic_movie_play);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Replaces the player with one prepared for audioPath, sizes the seek bar to the track and
     * shows the file name. With isRingtone true, playback also starts and the seek updates begin.
     * On any error, the path and title are cleared and a toast is shown.
     */
    public void startMusic(Uri audioPath, boolean isRingtone) {


        try {

            // The previous player, the field's first one included, is released before it is replaced.
            if (mediaPlayer != null) {
                // The previous player is released first so that its native resources are freed
                // before the field is replaced.
                mediaPlayer.release();
            }
            // MediaPlayer.create prepares the player synchronously, so the duration is known on
            // the next line.
            mediaPlayer = MediaPlayer.create(VideoMakerActivityNew.this, audioPath);

            // The seek bar max and its progress are in milliseconds, matching getCurrentPosition.
            audioSeekBar.setMax(mediaPlayer.getDuration());
            audioDuration = mediaPlayer.getDuration();
            audioPosition = mediaPlayer.getCurrentPosition();

            addAudioButton.setText("Remove");

            if (isRingtone) {
                mediaPlayer.start();
                updateSeekProgress();
                // These labels only last until the file name is set below, so after success the
                // title shows the file name in both modes.
                addAudioButton.setText("Add Audio");
                audioPathTitle.setText("");
            }

            // Touches on the position bar go through onAudioSeekTouch, which decides whether the
            // bar may move.
            audioSeekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onAudioSeekTouch(v);
                }
            });

            // getName keeps the text after the last slash. For example, "/a/b/song.mp3" shows as
            // "song.mp3".
            audioPathTitle.setText(new File(audioPath.toString()).getName());
            musicBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("vbvb", "startMusic: " + e.toString());
            mediaPlayer.release();
            Toast.makeText(getApplicationContext(), "Music load failed...Try Agian !!", Toast.LENGTH_SHORT).show();
            // The failed track is forgotten, so export does not try to add it to the video.
            currentAudioPath = null;
            audioPathTitle.setText("");
            mediaPlayer.stop();
        }

    }

    /**
     * While the track plays, it seeks the player to the bar's current progress and returns false
     * so the bar handles the touch normally. While paused, it returns true, which consumes the
     * touch so the bar does not move.
     */
    private boolean onAudioSeekTouch(View v) {

        if (mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mediaPlayer.seekTo(sb.getProgress());
            return false;
        }
        return true;
    }

    /**
     * Copies the player position to the seek bar. If the track is playing, it posts a runnable for
     * one second later that calls this method again and updates the time label, so the updates
     * keep chaining while the track plays. The first call made when the player is not playing ends
     * the chain.
     */
    public void updateSeekProgress() {
        try {
            audioSeekBar.setProgress(mediaPlayer.getCurrentPosition());
        } catch (Exception e) {

        }


        try {
            if (mediaPlayer.isPlaying()) {
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateSeekProgress();

                        try {
                            audioPosition = mediaPlayer.getCurrentPosition();

                            // Seconds within the current minute: total seconds minus whole minutes
                            // times 60. For example, 75,300 ms gives 75 − 60 = 15, shown as
                            // "01:15".
                            long second = (TimeUnit.MILLISECONDS.toSeconds(audioPosition) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(audioPosition)));
                            // Seconds below ten get a padding zero from the format. For example,
                            // 65,000 ms gives minute 1 and second 5, shown as "01:05".
                            if (second < 10) {

                                String secText = "0" + Long.toString(second);

                                durationText.setText("" + String.format("0%d:0%d",
                                        TimeUnit.MILLISECONDS.toMinutes(audioPosition),
                                        Long.parseLong(secText)));
                            } else {
                                durationText.setText("" + String.format("0%d:%d",
                                        TimeUnit.MILLISECONDS.toMinutes(audioPosition),
                                        second));

                            }
                        } catch (Exception e) {

                        }


                    }
                };
                handler.postDelayed(progressRunnable, 1000);
            } else {
                mediaPlayer.pause();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Handles only RESULT_OK results: code 13 is only logged, audioPickRequest leads to the
     * ringtone cutter, and 5 adds a text overlay. Every result is then passed on to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == RESULT_OK) {

            if (requestCode == 13) {
                if (selectedImageUris != null) {
                    System.out.println("DD-" + selectedImageUris);
                }
            } else if (requestCode == audioPickRequest) {

                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playAudioButton.setImageResource(R.drawable.ic_movie_play);
                    }
                } catch (Exception e) {

                }
                Log.d("Switch Audio Case", "Start");
                // The picked content URI is turned into a file path through the media store's DATA
                // column.
                currentAudioPath = getPathFromUri(data.getData());
                Log.d("File Audio--" + currentAudioPath, "Select File" + currentAudioPath);


                Log.d("Activity Audio select", "Start");

                // The cut is made in RingEditActivity. checkRingtone on the next resume loads the
                // file named by PendingRingtone.ringtoneName as the track.
                startActivity(new Intent(VideoMakerActivityNew.this, RingEditActivity.class));

                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playAudioButton.setImageResource(R.drawable.ic_movie_play);
                    }
                } catch (Exception e) {

                }
            } else if (requestCode == 5) {

                // A text overlay built from the bitmap AddTextActivity left in its static field,
                // sized to fill imageFrame and centred.
                final EditableImageView overlay = new EditableImageView(this);
                overlay.setBitmap(AddTextActivity.textBitmap);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
                imageFrame.addView(overlay, params);
                overlays.add(overlay);
                overlay.setInEdit(true);
                // setCurrentOverlay turns off edit mode on the previous text overlay and makes
                // this one the current one.
                setCurrentOverlay(overlay);
                // From now on renderFrames snapshots imageFrame into every frame.
                hasOverlays = true;


                overlay.setOperationListener(new EditableImageView.OverlayListener() {
                    @Override
                    public void onDelete() {
                        overlays.remove(overlay);
                        imageFrame.removeView(overlay);
                    }

                    @Override
                    public void onEdit(EditableImageView editableImageView) {
                        // Edit mode moves from the current text overlay to the one tapped.
                        currentOverlay.setInEdit(false);
                        currentOverlay = editableImageView;
                        currentOverlay.setInEdit(true);
                    }

                    @Override
                    public void onTop(EditableImageView editableImageView) {
                        // Moves the overlay to the end of the overlays list. The child order
                        // inside imageFrame is not changed here.
                        int editablePosition = overlays.indexOf(editableImageView);
                        if (editablePosition != overlays.size() - 1) {
                            EditableImageView flyingThing = (EditableImageView) overlays.remove(editablePosition);
                            overlays.add(overlays.size(), flyingThing);
                        }
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only one text overlay is in edit mode at a time: the old current one is switched off before
     * the new one is switched on.
     */
    private void setCurrentOverlay(EditableImageView view) {
        if (currentOverlay != null) {
            currentOverlay.setInEdit(false);
        }
        currentOverlay = view;
        view.setInEdit(true);
    }

    /**
     * The first four buttons set a fixed 1 to 4 seconds per picture. The fifth opens TimeDialog,
     * which takes any whole number of seconds.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.button2:
                durationRadio.setText(" ? ");
                secondsPerImage = 2;
                break;
            case R.id.button1:
                durationRadio.setText(" ? ");
                secondsPerImage = 1;
                break;
            case R.id.button3:
                durationRadio.setText(" ? ");
                secondsPerImage = 3;
                break;
            case R.id.button4:
                durationRadio.setText(" ? ");
                secondsPerImage = 4;
                break;
            case R.id.button5:
                TimeDialog timeDailog = new TimeDialog(this);

                timeDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                timeDailog.show();
                break;
        }
    }

    /**
     * Looks up the DATA column for the URI and returns the first row's value. loadInBackground
     * runs on the calling thread here, so the UI waits for the query.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Plays the preview on a background thread: each pass posts one picture change with its
     * transition to the UI thread, then sleeps secondsPerImage seconds. Playback starts at
     * MediaCounter.count, so it resumes where it last stopped, and the loop ends when playing
     * turns false, either from a pause or after the last picture. A thread still sleeping from an
     * earlier start is interrupted and ends, so only one thread steps the picture index.
     */
    public void startSlideshow() {
        Log.i("TIMER", "START");
        // Interrupting a sleeping thread makes it return from its catch, so only the new thread
        // advances currentIndex.
        if (slideshowThread != null) {
            slideshowThread.interrupt();
        }
        currentIndex = MediaCounter.count;
        slideshowThread = new Thread() {
            @Override
            public void run() {
                while (playing) {


                    // View changes have to happen on the UI thread, so each step posts the picture
                    // change and its animation there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("Image Set", "Start");
                            previewImage.setImageURI(imageUris.get(currentIndex));

                            // Saving the index lets a later start resume from this picture.
                            MediaCounter.count = currentIndex;
                            // At the last picture the play button shows play again, and the tap
                            // count drops by one so the next tap starts a new run.
                            if (currentIndex + 1 == SelectedImages.uris.size()) {
                                Log.e("in run imageset", "in run imageset");
                                playButton.setImageResource(R.drawable.ic_movie_play);
                                playToggleCount--;
                            }
                            // Finds the entry matching transitionIndex. Position 0 is a random
                            // choice and every other position uses its own resource.
                            for (int index = 0; index < transitionNames.length; index++) {
                                if (index == transitionIndex) {
                                    if (index == 0) {

                                        int min = 0;
                                        // max is length − 2 = 12, so nextInt(13) gives 0 to 12:
                                        // the random pick draws from the first 13 resources, which
                                        // excludes the last entry.
                                        int max = transitionAnimRes.length - 2;
                                        Random random = new Random();
                                        int randomValue = random.nextInt(max - min + 1) + min;
                                        transitionAnimation = AnimationUtils.loadAnimation(getApplicationContext(), transitionAnimRes[randomValue]);
                                        // The animation lasts the whole time the picture is shown.
                                        // For example, 3 seconds per picture gives 3000 ms.
                                        transitionAnimation.setDuration((1000 * secondsPerImage));
                                    } else {
                                        transitionAnimation = AnimationUtils.loadAnimation(getApplicationContext(), transitionAnimRes[index]);
                                        transitionAnimation.setDuration((1000 * secondsPerImage));
                                    }
                                }
                            }
                            previewImage.startAnimation(transitionAnimation);
                        }
                    });
                    try {
                        Log.w("In TRY METHOD", "TRY");
                        // The sleep length is read at each step, so a change to secondsPerImage
                        // during playback applies from the next picture.
                        Thread.sleep(1000 * secondsPerImage);
                        currentIndex++;
                        // After the last picture, playback stops and the resume point goes back to
                        // the first picture. For example, with 3 pictures the thread shows 0, 1
                        // and 2, and after the third sleep currentIndex is 3, so it stops and sets
                        // the count to 0.
                        if (currentIndex == SelectedImages.uris.size()) {
                            playing = false;
                            MediaCounter.count = 0;
                        }
                        Log.d("Image Change", "value" + currentIndex);
                    } catch (InterruptedException e) {
                        Log.w("In CATCH METHOD", "CATCH");
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        slideshowThread.start();
    }


    /**
     * Fifteen theme frame resources. A position in this list is what themeIndex stores.
     */
    private ArrayList<Integer> getThemeIds() {

        ArrayList<Integer> imageIds = new ArrayList<Integer>();

        imageIds.add(R.mipmap.frame1);
        imageIds.add(R.mipmap.frame2);
        imageIds.add(R.mipmap.frame3);
        imageIds.add(R.mipmap.frame4);
        imageIds.add(R.mipmap.frame5);
        imageIds.add(R.mipmap.frame6);
        imageIds.add(R.mipmap.frame7);
        imageIds.add(R.mipmap.frame8);
        imageIds.add(R.mipmap.frame9);
        imageIds.add(R.mipmap.frame10);
        imageIds.add(R.mipmap.frame11);
        imageIds.add(R.mipmap.frame12);
        imageIds.add(R.mipmap.frame13);
        imageIds.add(R.mipmap.frame14);
        imageIds.add(R.mipmap.frame15);

        return imageIds;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The shared track path is then cleared and the music
        // paused, so nothing keeps playing after the screen closes.
        super.onBackPressed();


        currentAudioPath = null;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playAudioButton.setImageResource(R.drawable.ic_movie_play);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Grid dialog of the theme frames. A tap shows the frame over the preview, stores its position
     * in themeIndex, sets themeApplied, and closes the dialog.
     */
    public class ThemeDialog extends Dialog {
        public Activity activity;
        ImageView backDialogButton;

        public ThemeDialog(Activity a) {
            super(a);
            this.activity = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_dailog_theme);

            backDialogButton = (ImageView) findViewById(R.id.back_dialog_theme);

            themeGrid = (GridView) findViewById(R.id.grid_More_Apps);

            // themeIds is built here, and renderFrames reads it only when themeApplied is true,
            // which this dialog is the only code to set, so the list exists whenever it is used.
            themeIds = getThemeIds();

            ThemeAdapter themeAdapter = new ThemeAdapter(VideoMakerActivityNew.this, themeIds);
            themeGrid.setAdapter(themeAdapter);
            themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    allFrameImage.setImageResource(themeIds.get(position));
                    themeIndex = position;
                    themeApplied = true;
                    dismiss();
                }
            });

            backDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


        }


    }


    /**
     * Dialog for a custom number of seconds per picture, entered as text and applied when the
     * close icon is tapped.
     */
    public class TimeDialog extends Dialog implements
            View.OnClickListener {

        public Activity activity;


        public TimeDialog(Activity a) {
            super(a);
            this.activity = a;

        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_dailog_time);


            closeButton = (ImageView) findViewById(R.id.close);
            secondsEdit = (EditText) findViewById(R.id.secedt);
            System.out.println("DD-" + selectedImageUris);
            System.out.println("DD-" + selectedImageUris.size());


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input keeps the dialog open with a hint. Otherwise the number becomes
                    // secondsPerImage and is shown on the fifth radio button.
                    if (secondsEdit.getText().toString().length() == 0) {
                        Toast.makeText(activity, "Enter Second..", Toast.LENGTH_SHORT).show();
                    } else {
                        secondsPerImage = Integer.parseInt(secondsEdit.getText().toString());
                        durationRadio.setText("" + secondsPerImage);
                        dismiss();
                    }

                }
            });

        }

        @Override
        public void onClick(View v) {


        }
    }

    /**
     * Dialog showing the pictures in a draggable grid. A long press starts edit mode, and dragging
     * reorders the shared URI list.
     */
    public class ImageEditDialog extends Dialog implements
            View.OnClickListener {

        public Activity activity;


        public ImageEditDialog(Activity a) {
            super(a);
            this.activity = a;

        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_imageedit);


            dragGrid = (DynamicGridView) findViewById(R.id.gridview);
            closeButton = (ImageView) findViewById(R.id.close);

            dragGrid.setAdapter(new ImageGridAdapter(activity, selectedImageUris, 3));
            System.out.println("DD-" + selectedImageUris);
            System.out.println("DD-" + selectedImageUris.size());

            dragGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
                @Override
                public void onDragStarted(int itemPosition) {
                    Log.e("position", "drag started at position " + itemPosition);
                }

                @Override
                public void onDragPositionsChanged(int oldPosition, int newPosition) {
                    Log.d("drag position", String.format("drag item position changed from %d to %d", oldPosition, newPosition));

                    if (dragGrid.isEditMode()) {
                        dragGrid.stopEditMode();
                    }


                    // Dragging moves the URI in the shared picture list as the grid moves its item,
                    // so the new order is what the slideshow and renderFrames use; edit mode ends
                    // after each position change.
                    DragUtils.move(selectedImageUris, oldPosition, newPosition);


                }
            });
            dragGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // Edit mode starts at the pressed cell, which lets the grid begin a drag from
                    // it. Returning true consumes the long press.
                    dragGrid.startEditMode(position);
                    return true;
                }
            });

            dragGrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });

        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    activity.finish();
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Drags the touched view vertically by rewriting its top margin. ACTION_DOWN records the
     * pointer's offset from the margin, and each move sets the margin so that this offset is kept.
     * For example, a down at raw Y 500 with topMargin 100 gives offset 400, and a move to 560 sets
     * topMargin to 160. The view must be a child of a FrameLayout for the casts to succeed, and
     * every touch is consumed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // Masking strips the pointer index bits, so multi-touch events still match the plain
        // action values.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParms = (FrameLayout.LayoutParams) view.getLayoutParams();
                dragOffsetX = X - lParms.leftMargin;
                dragOffsetY = Y - lParms.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = Y - dragOffsetY;
                layoutParams.bottomMargin = -50;
                view.setLayoutParams(layoutParams);
                break;
        }
        return true;
    }

    /**
     * Returns a new bitmap the size and config of bmp1, with bmp1 drawn first and bmp2 drawn over
     * it from the top-left corner, unscaled. Transparent pixels in bmp2 let bmp1 show through, and
     * any part of bmp2 outside bmp1's bounds is cut off, which is why the callers scale both to
     * 640×640.
     */
    private Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {

        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }

    /**
     * Sticker picker dialog. Four category buttons each clear stickerIds, refill it with their set
     * and attach a new adapter. Tapping a sticker adds it to imageFrame as the sticker being
     * edited, records it in overlays and closes the dialog.
     */
    public void showStickerDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(VideoMakerActivityNew.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
        dialog.setCanceledOnTouchOutside(true);


        ImageView back_dialog = (ImageView) dialog.findViewById(R.id.back_dialog);

        back_dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        ImageView b1 = (ImageView) dialog.findViewById(R.id.c1);
        ImageView b2 = (ImageView) dialog.findViewById(R.id.c2);
        ImageView b3 = (ImageView) dialog.findViewById(R.id.c3);
        ImageView b4 = (ImageView) dialog.findViewById(R.id.c4);
        stickerIds = new ArrayList<Integer>();
        final GridView stickerGrid = (GridView) dialog.findViewById(R.id.gridStickerList);
        // The first category is loaded by default when the dialog opens.
        addStickerIds();
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
        stickerGrid.setAdapter(stickerAdapter);

        b1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerIds.clear();
                addStickerIds();
                stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        b2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerIds.clear();
                addAnimalIds();
                stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        b3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerIds.clear();
                addClipartIds();
                stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        b4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerIds.clear();
                addHelloIds();
                stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
                stickerGrid.setAdapter(stickerAdapter);
            }
        });

        stickerGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final StickerItemView sticker = new StickerItemView(VideoMakerActivityNew.this);
                // The resource id is read before the list is cleared below, since clearing empties
                // the grid's source.
                selectedStickerRes = stickerIds.get(position);
                sticker.setImageResource(selectedStickerRes);

                sticker.setOperationListener(new StickerItemView.StickerListener() {

                    @Override
                    public void onDelete() {
                        overlays.remove(sticker);
                        imageFrame.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerItemView stickerView) {
                        // Edit mode moves from the current sticker to the one tapped.
                        currentSticker.setInEdit(false);
                        currentSticker = stickerView;
                        currentSticker.setInEdit(true);
                    }

                    @Override
                    public void onTop(StickerItemView stickerView) {
                        // Moves the sticker to the end of the overlays list, the same way the text
                        // overlay's onTop does.
                        int editablePosition = overlays.indexOf(stickerView);
                        if (editablePosition != overlays.size() - 1) {
                            StickerItemView flyingThing = (StickerItemView) overlays.remove(editablePosition);
                            overlays.add(overlays.size(), flyingThing);
                        }
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                sticker.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));


                imageFrame.addView(sticker, params);
                overlays.add(sticker);
                // Makes this sticker the only one in edit mode and sets hasOverlays, so export
                // draws the frame snapshot.
                setCurrentSticker(sticker);
                hasOverlays = true;
                // Emptied after the pick. The next opening of the dialog refills it from the first
                // category.
                stickerIds.clear();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only one sticker is in edit mode at a time: the previous one is switched off before the new
     * one is switched on.
     */
    private void setCurrentSticker(StickerItemView view) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = view;
        view.setInEdit(true);
    }


    /**
     * First sticker category, 36 drawables, appended to whatever stickerIds already holds, so
     * callers clear it first.
     */
    private void addStickerIds() {

        stickerIds.add(R.drawable.a1);
        stickerIds.add(R.drawable.a2);
        stickerIds.add(R.drawable.a3);
        stickerIds.add(R.drawable.a4);
        stickerIds.add(R.drawable.a5);
        stickerIds.add(R.drawable.a6);
        stickerIds.add(R.drawable.a7);
        stickerIds.add(R.drawable.a8);
        stickerIds.add(R.drawable.a9);
        stickerIds.add(R.drawable.a10);
        stickerIds.add(R.drawable.a11);
        stickerIds.add(R.drawable.a12);
        stickerIds.add(R.drawable.a13);
        stickerIds.add(R.drawable.a14);
        stickerIds.add(R.drawable.a15);
        stickerIds.add(R.drawable.a16);
        stickerIds.add(R.drawable.a17);
        stickerIds.add(R.drawable.a18);
        stickerIds.add(R.drawable.a19);
        stickerIds.add(R.drawable.a20);
        stickerIds.add(R.drawable.a21);
        stickerIds.add(R.drawable.a22);
        stickerIds.add(R.drawable.a23);
        stickerIds.add(R.drawable.a24);
        stickerIds.add(R.drawable.a25);
        stickerIds.add(R.drawable.a26);
        stickerIds.add(R.drawable.a27);
        stickerIds.add(R.drawable.a28);
        stickerIds.add(R.drawable.a29);
        stickerIds.add(R.drawable.a30);
        stickerIds.add(R.drawable.a31);
        stickerIds.add(R.drawable.a32);
        stickerIds.add(R.drawable.a33);
        stickerIds.add(R.drawable.a34);
        stickerIds.add(R.drawable.a35);
        stickerIds.add(R.drawable.a36);


    }

    /**
     * Second sticker category, 30 drawables, appended like the others.
     */
    private void addAnimalIds() {

        stickerIds.add(R.drawable.animal_1);
        stickerIds.add(R.drawable.animal_2);
        stickerIds.add(R.drawable.animal_3);
        stickerIds.add(R.drawable.animal_4);
        stickerIds.add(R.drawable.animal_5);
        stickerIds.add(R.drawable.animal_6);
        stickerIds.add(R.drawable.animal_7);
        stickerIds.add(R.drawable.animal_8);
        stickerIds.add(R.drawable.animal_9);
        stickerIds.add(R.drawable.animal_10);
        stickerIds.add(R.drawable.animal_11);
        stickerIds.add(R.drawable.animal_12);
        stickerIds.add(R.drawable.animal_13);
        stickerIds.add(R.drawable.animal_14);
        stickerIds.add(R.drawable.animal_15);
        stickerIds.add(R.drawable.animal_16);
        stickerIds.add(R.drawable.animal_17);
        stickerIds.add(R.drawable.animal_18);
        stickerIds.add(R.drawable.animal_19);
        stickerIds.add(R.drawable.animal_20);
        stickerIds.add(R.drawable.animal_21);
        stickerIds.add(R.drawable.animal_22);
        stickerIds.add(R.drawable.animal_23);
        stickerIds.add(R.drawable.animal_24);
        stickerIds.add(R.drawable.animal_25);
        stickerIds.add(R.drawable.animal_26);
        stickerIds.add(R.drawable.animal_27);
        stickerIds.add(R.drawable.animal_28);
        stickerIds.add(R.drawable.animal_29);
        stickerIds.add(R.drawable.animal_30);
    }

    /**
     * Third sticker category, 25 entries, appended like the others.
     */
    private void addClipartIds() {


        stickerIds.add(R.drawable.clipart_1);
        stickerIds.add(R.drawable.clipart_2);
        stickerIds.add(R.drawable.clipart_1);
        stickerIds.add(R.drawable.clipart_4);
        stickerIds.add(R.drawable.clipart_5);
        stickerIds.add(R.drawable.clipart_6);
        stickerIds.add(R.drawable.clipart_7);
        stickerIds.add(R.drawable.clipart_8);
        stickerIds.add(R.drawable.clipart_9);
        stickerIds.add(R.drawable.clipart_10);
        stickerIds.add(R.drawable.clipart_11);
        stickerIds.add(R.drawable.clipart_12);
        stickerIds.add(R.drawable.clipart_13);
        stickerIds.add(R.drawable.clipart_14);
        stickerIds.add(R.drawable.clipart_15);
        stickerIds.add(R.drawable.clipart_16);
        stickerIds.add(R.drawable.clipart_17);
        stickerIds.add(R.drawable.clipart_18);
        stickerIds.add(R.drawable.clipart_19);
        stickerIds.add(R.drawable.clipart_20);
        stickerIds.add(R.drawable.clipart_21);
        stickerIds.add(R.drawable.clipart_22);
        stickerIds.add(R.drawable.clipart_23);
        stickerIds.add(R.drawable.clipart_24);
        stickerIds.add(R.drawable.clipart_25);

    }

    /**
     * Fourth sticker category, 20 drawables, appended like the others.
     */
    private void addHelloIds() {

        stickerIds.add(R.drawable.hello_1);
        stickerIds.add(R.drawable.hello_2);
        stickerIds.add(R.drawable.hello_3);
        stickerIds.add(R.drawable.hello_4);
        stickerIds.add(R.drawable.hello_5);
        stickerIds.add(R.drawable.hello_6);
        stickerIds.add(R.drawable.hello_7);
        stickerIds.add(R.drawable.hello_8);
        stickerIds.add(R.drawable.hello_9);
        stickerIds.add(R.drawable.hello_10);
        stickerIds.add(R.drawable.hello_11);
        stickerIds.add(R.drawable.hello_12);
        stickerIds.add(R.drawable.hello_13);
        stickerIds.add(R.drawable.hello_14);
        stickerIds.add(R.drawable.hello_15);
        stickerIds.add(R.drawable.hello_16);
        stickerIds.add(R.drawable.hello_17);
        stickerIds.add(R.drawable.hello_18);
        stickerIds.add(R.drawable.hello_19);
        stickerIds.add(R.drawable.hello_20);

    }

    /**
     * Nineteen strip entries, all with the same icon. The position is what matters, since
     * positions 0 to 18 map to the filter cases here and in renderFrames.
     */
    private void fillEffectList() {
        effectItems = new ArrayList<>();
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));
        effectItems.add(new EffectItem(R.drawable.flower));


    }

    /**
     * Builds the filter strip. A tap highlights the item, sets effectSelected, stores the position
     * as filterIndex, and applies that filter to the preview at once, so the preview and the
     * export use the same filter.
     */
    private void setupEffectList() {
        fillEffectList();

        effectAdapter = new EffectAdapter(this, effectItems);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                effectAdapter.setSelectedPosition(position);
                effectAdapter.notifyDataSetChanged();

                effectSelected = true;

                switch (position) {
                    case 0:
                        filterIndex = 0;
                        EffectFilters.applyEffect0(previewImage);
                        break;

                    case 1:
                        filterIndex = 1;
                        EffectFilters.applyEffect1(previewImage);
                        break;

                    case 2:
                        filterIndex = 2;
                        EffectFilters.applyEffect2(previewImage);
                        break;

                    case 3:
                        filterIndex = 3;
                        EffectFilters.applyEffect3(previewImage);
                        break;


                    case 4:
                        filterIndex = 4;
                        EffectFilters.applyEffect4(previewImage);
                        break;

                    case 5:
                        filterIndex = 5;
                        EffectFilters.applyEffect5(previewImage);
                        break;

                    case 6:
                        filterIndex = 6;
                        EffectFilters.applyEffect6(previewImage);
                        break;
                    case 7:
                        filterIndex = 7;
                        EffectFilters.applyEffect7(previewImage);
                        break;
                    case 8:
                        filterIndex = 8;
                        EffectFilters.applyEffect8(previewImage);
                        break;
                    case 9:
                        filterIndex = 9;
                        EffectFilters.applyEffect9(previewImage);
                        break;
                    case 10:
                        filterIndex = 10;
                        EffectFilters.applyEffect10(previewImage);
                        break;
                    case 11:
                        filterIndex = 11;
                        EffectFilters.applyEffect11(previewImage);
                        break;
                    case 12:
                        filterIndex = 12;
                        EffectFilters.applyEffect12(previewImage);
                        break;
                    case 13:
                        filterIndex = 13;
                        EffectFilters.applyEffect13(previewImage);
                        break;
                    case 14:
                        filterIndex = 14;
                        EffectFilters.applyEffect14(previewImage);
                        break;
                    case 15:
                        filterIndex = 15;
                        EffectFilters.applyEffect15(previewImage);
                        break;
                    case 16:
                        filterIndex = 16;
                        EffectFilters.applyEffect16(previewImage);
                        break;
                    case 17:
                        filterIndex = 17;
                        EffectFilters.applyEffect17(previewImage);
                        break;
                    case 18:
                        filterIndex = 18;
                        EffectFilters.applyEffect18(previewImage);
                        break;
                }
            }
        });
    }

    /**
     * Deletes the frame folder with its contents, then creates the app, frame and video folders.
     * The app folder is created before its subfolders.
     */
    private void createAppDirectories() {

        MediaFileUtils.deleteFolder(new File(MediaFileUtils.rootPath + "/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.imageFolder));
        MediaFileUtils.createFolder(MediaFileUtils.appFolder);
        MediaFileUtils.createFolder(MediaFileUtils.appFolder + "/" + MediaFileUtils.imageFolder);
        MediaFileUtils.createFolder(MediaFileUtils.appFolder + "/" + MediaFileUtils.videoFolder);
    }

    /**
     * Background encoding step of the export. onPreExecute reads the audio offset on the UI
     * thread, doInBackground builds the paths and calls MediaFileUtils, and onPostExecute shows
     * the result on the UI thread.
     */
    private class VideoCreateTask extends AsyncTask<String, Void, String> {

        boolean running;
        /**
         * Start offset into the track in whole seconds. Integer division drops the milliseconds,
         * so 45,800 ms becomes 45.
         */
        private int musicOffsetSeconds;


        @Override
        protected String doInBackground(String... strings) {
            return renderVideo(strings);
        }


        @Override
        protected void onPostExecute(String o) {

            onVideoCreated(o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (currentAudioPath != null) {
                // The seek bar is read here because onPreExecute runs on the UI thread, before the
                // background work starts.
                musicOffsetSeconds = audioSeekBar.getProgress() / 1000;
            }
            running = true;
        }


        /**
         * Builds the frame pattern, in which %d stands for the frame number written by
         * renderFrames, and an output name stamped with hour, minute, second, year, month and day,
         * so each export gets its own file name. It encodes with or without the track, and returns
         * null, which is what onVideoCreated receives.
         */
        protected String renderVideo(String... params) {
            String timestamp = new SimpleDateFormat("HH_mm_ss_yyyy_MM_dd").format(new Date());
            String inputImagePath = MediaFileUtils.rootPath + "/" + MediaFileUtils.appFolder +
                    "/" + MediaFileUtils.imageFolder + "/image_%d.jpeg";
            Log.i("==vv==", "doInBackground: " + inputImagePath);
            String outputVideoPath = MediaFileUtils.rootPath + "/" + MediaFileUtils.appFolder +
                    "/" + MediaFileUtils.videoFolder + "/Video_" + timestamp + ".mp4";
            System.out.println("DD-" + inputImagePath);
            Log.e("img", "" + inputImagePath);
            System.out.println("DD-" + outputVideoPath);


            // With a track, the encoder also gets the track path and the whole-second offset taken
            // from the seek bar.
            if (currentAudioPath != null) {
                MediaFileUtils.createVideoWithAudio(inputImagePath, secondsPerImage,
                        musicOffsetSeconds, currentAudioPath, outputVideoPath);

            } else {
                MediaFileUtils.createVideo(inputImagePath, secondsPerImage, outputVideoPath);
            }
            return null;
        }

        /**
         * Dismisses the progress dialog and shows a success alert. Its OK button clears and
         * recreates the frame folder, sets reopenMyVideos, opens MyVideoCreationActivity and
         * finishes this activity.
         */
        protected void onVideoCreated(String outputVideoPath) {
            super.onPostExecute(outputVideoPath);

            progressDialog.dismiss();


            final SweetAlertDialog alert = new SweetAlertDialog(VideoMakerActivityNew.this);
            alert.setTitleText("Successfully created.!")
                    .setConfirmText("OK")
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            alert.show();
            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetDialog) {
                    // The frames are deleted only after the user confirms, once the video file has
                    // been written.
                    MediaFileUtils.deleteFolder(new File(MediaFileUtils.rootPath + "/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.imageFolder));
                    MediaFileUtils.createFolder(MediaFileUtils.appFolder + "/" + MediaFileUtils.imageFolder);
                    Intent intent = new Intent(VideoMakerActivityNew.this, MyVideoCreationActivity.class);
                    reopenMyVideos = true;
                    startActivity(intent);
                    VideoMakerActivityNew.this.finish();
                    alert.dismiss();


                }
            });

            // The track path is cleared as soon as the alert shows, before the user confirms.
            currentAudioPath = null;


        }
    }

    /**
     * Shows the ad container and loads an ad only when AdsHelper.canShowAds allows it. Otherwise
     * the container is removed from the layout.
     */
    public void loadAds() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.llAds);

        if (AdsHelper.canShowAds(this)) {
            layout.setVisibility(View.VISIBLE);
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
