/*
 * Exercises the video maker screen end to end under Robolectric: preview, slideshow, timing,
 * reordering, theme frames, stickers, text, filters and the ad row. setUp writes three noisy JPEGs
 * that are mostly red, green or blue, so colourOf can tell which picture is shown from its centre
 * pixel. openVideoMaker walks from the launcher through the picker to the video maker, tapping the
 * pictures in the order of picked, so SelectedImages.uris ends up equal to picked. Static app
 * state is reset before each test. field reads and writes private members of
 * VideoMakerActivityNew, and touch, drag and drawnBox drive views with synthetic touches and
 * measure what they draw.
 */
package com.braleza.photocollagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braleza.photocollagevideomaker.Activities.AddTextActivity;
import com.braleza.photocollagevideomaker.Activities.MainActivity;
import com.braleza.photocollagevideomaker.Activities.VideoMakerActivityNew;
import com.braleza.photocollagevideomaker.media.MediaCounter;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;
import com.braleza.photocollagevideomaker.media.SelectedImages;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;
import com.braleza.photocollagevideomaker.sticker.EditableImageView;
import com.braleza.photocollagevideomaker.sticker.StickerItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class VideoMakerTest {

    /**
     * Uris in pick order. setUp fills it with three, and the reorder test adds a fourth before
     * opening the screen.
     */
    private final List<Uri> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SelectedImages.uris.clear();
        MediaFileUtils.imagePaths.clear();
        MediaFileUtils.imageUris.clear();
        // Reset because the slideshow test expects the count to be 0 once playback ends.
        MediaCounter.count = 0;
        VideoMakerActivityNew.currentAudioPath = null;
        // The add-text test expects this to stay null until Done succeeds.
        AddTextActivity.textBitmap = null;
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // One picture each mostly red, green and blue, picked in that order.
        picked.add(Uri.fromFile(writeJpeg(camera, "red.jpg", 2)));
        picked.add(Uri.fromFile(writeJpeg(pictures, "green.jpg", 1)));
        picked.add(Uri.fromFile(writeJpeg(camera, "blue.jpg", 0)));
    }

    /** A noisy JPEG whose strong channel is the given byte (2 red, 1 green, 0 blue). */
    private static File writeJpeg(File dir, String name, int channel) throws Exception {
        dir.mkdirs();
        // Seeded with the channel, so each colour always gets the same pixels.
        Random random = new Random(channel);
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                int pixel = 0xff000000;
                for (int c = 0; c < 3; c++) {
                    // Channel c sits in bits 8c to 8c+7, so 2 is red, 1 green and 0 blue. The
                    // strong channel gets 200 to 239 and the others 30 to 69, so the strong one
                    // stays clearly the largest.
                    pixel |= ((c == channel ? 200 : 30) + random.nextInt(40)) << (8 * c);
                }
                bitmap.setPixel(x, y, pixel);
            }
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher -> Video Maker -> picker: tap red, green, blue -> Done -> the video maker. */
    private VideoMakerActivityNew openVideoMaker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnVideoMaker).performClick();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        GridView grid = picker.findViewById(R.id.gv_Images);
        for (Uri uri : picked) {
            // Grid positions are looked up by uri because the scan order differs from pick order:
            // red and blue are in Camera, green is in Pictures.
            int position = MediaFileUtils.imageUris.indexOf(uri);
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        picker.findViewById(R.id.btn_Done).performClick();
        // The video maker is built from the intent the picker's Done started.
        VideoMakerActivityNew maker = Robolectric.buildActivity(VideoMakerActivityNew.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        idle();
        return maker;
    }

    /** The strong channel (2 red, 1 green, 0 blue) in the middle of the shown picture. */
    private static int colourOf(ImageView view) {
        // Expects the preview to hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int best = 0;
        // Starting from blue, a channel replaces the best only if strictly larger, so ties keep
        // the lower index. For example, red 220, green 50, blue 40 gives 2.
        for (int c = 1; c < 3; c++) {
            if (((pixel >> (8 * c)) & 0xff) > ((pixel >> (8 * best)) & 0xff)) {
                best = c;
            }
        }
        return best;
    }

    private static Field field(String name) throws Exception {
        Field field = VideoMakerActivityNew.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object field(Object owner, String name) throws Exception {
        return field(name).get(owner);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys; the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The box of the drawn (non-transparent) pixels of a view. */
    private static Rect drawnBox(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Starts inverted, so the first drawn pixel sets all four sides. If nothing is drawn it
        // stays empty for Rect.isEmpty. Right and bottom hold the last drawn pixel, not one past
        // it, so only boxes built here are compared.
        Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Any non-zero alpha counts as drawn.
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x), Math.max(box.bottom, y));
                }
            }
        }
        return box;
    }

    @Test
    public void opensOnTheFirstPictureWithTwoSecondsEach() {
        VideoMakerActivityNew maker = openVideoMaker();
        assertNull(maker.getSupportActionBar());
        int[] header = new int[2];
        maker.findViewById(R.id.headerBar).getLocationInWindow(header);
        // The header sits at y 0 in the window, with no action bar above it.
        assertEquals(0, header[1]);
        assertEquals(picked, SelectedImages.uris);
        // The red picture, picked first, is shown first.
        assertEquals(2, colourOf((ImageView) maker.findViewById(R.id.imgPreview)));
        assertEquals("2", ((TextView) maker.findViewById(R.id.secPerPic)).getText().toString());
        // Three pictures at 2 seconds each give 6.
        assertEquals("6", ((TextView) maker.findViewById(R.id.secTotal)).getText().toString());
    }

    @Test
    public void playShowsEachPictureWithTheChosenTransitionAndStops() throws Exception {
        VideoMakerActivityNew maker = openVideoMaker();
        maker.findViewById(R.id.button1).performClick();
        AdapterView<?> transitions = maker.findViewById(R.id.hvTransition);
        transitions.performItemClick(null, 9, 9); // Fade In
        ImageView preview = maker.findViewById(R.id.imgPreview);
        Object shown = preview.getDrawable();
        List<Integer> colours = new ArrayList<>();

        maker.findViewById(R.id.imgPlay).performClick();
        // The slideshow thread is private, so it is read by reflection.
        Thread slideshow = (Thread) field(maker, "slideshowThread");
        try {
            long end = System.currentTimeMillis() + 10000;
            // Gives up after ten real seconds. Each round advances the main looper by 20 ms and
            // sleeps 20 ms, so the thread's posted updates get run.
            while (slideshow.isAlive() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // A new drawable object marks a new picture, whose colour is recorded.
                if (preview.getDrawable() != shown) {
                    shown = preview.getDrawable();
                    colours.add(colourOf(preview));
                }
                Thread.sleep(20);
            }
            idle();
            assertFalse(slideshow.isAlive());
        } finally {
            // In finally so the thread is stopped and joined even when an assertion fails, rather
            // than running into the next test.
            field("playing").set(maker, false);
            slideshow.join();
        }
        // The first picture is already shown (same Uri, no new drawable); then green, blue, stop.
        assertEquals(Arrays.asList(1, 0), colours);
        assertEquals(0, MediaCounter.count);
        List<Animation> animations = shadowOf(preview).getAnimations();
        // One 1000 ms Fade In per picture, three in all, even though the first picture was not
        // redrawn.
        assertEquals(3, animations.size());
        for (Animation animation : animations) {
            assertEquals(AlphaAnimation.class, animation.getClass());
            assertEquals(1000, animation.getDuration());
        }

        // The class each of the 14 entries of transitionAnimRes loads to; entry 9 is an
        // AlphaAnimation, matching the Fade In chosen above.
        Class<?>[] kinds = {AnimationSet.class, RotateAnimation.class, RotateAnimation.class,
                TranslateAnimation.class, TranslateAnimation.class, TranslateAnimation.class,
                TranslateAnimation.class, ScaleAnimation.class, ScaleAnimation.class, AlphaAnimation.class,
                AlphaAnimation.class, TranslateAnimation.class, TranslateAnimation.class, TranslateAnimation.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], AnimationUtils.loadAnimation(maker, maker.transitionAnimRes[i]).getClass());
        }
    }

    @Test
    public void pauseAndPlayWithinAPictureLeaveOneSlideshowThatThePreviewPauseStops() throws Exception {
        VideoMakerActivityNew maker = openVideoMaker();
        maker.findViewById(R.id.button1).performClick();
        View play = maker.findViewById(R.id.imgPlay);
        play.performClick();
        Thread first = (Thread) field(maker, "slideshowThread");
        // The second click pauses and the third plays again; the first thread must end within 500
        // ms, leaving only one slideshow.
        play.performClick();
        play.performClick();
        first.join(500);
        assertFalse(first.isAlive());
        // No track is loaded yet; the preview pause ends the slideshow before its second picture.
        maker.findViewById(R.id.backPreview).performClick();
        // The field now holds the thread started by the third click.
        Thread second = (Thread) field(maker, "slideshowThread");
        second.join(1500);
        assertFalse(second.isAlive());
    }

    @Test
    public void timeBarRadioButtonsAndTimeDialogSetTheSeconds() throws Exception {
        VideoMakerActivityNew maker = openVideoMaker();
        ((SeekBar) maker.findViewById(R.id.seekTime)).setProgress(4);
        assertEquals("5", ((TextView) maker.findViewById(R.id.secPerPic)).getText().toString());
        assertEquals("15", ((TextView) maker.findViewById(R.id.secTotal)).getText().toString());
        assertEquals(5, field(maker, "secondsPerImage"));

        maker.findViewById(R.id.button3).performClick();
        assertEquals(3, field(maker, "secondsPerImage"));

        maker.findViewById(R.id.button5).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing with the field empty only shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.close).performClick();
        assertEquals("Enter Second..", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.secedt)).setText("7");
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(7, field(maker, "secondsPerImage"));
        // The custom value also becomes the button's label.
        assertEquals("7", ((TextView) maker.findViewById(R.id.button5)).getText().toString());
    }

    /** Long press on the cell at from, then drag it onto the cell at to. */
    private static void drag(GridView grid, int from, int to) {
        View source = grid.getChildAt(from);
        View target = grid.getChildAt(to);
        // Presses 5 px inside the source cell's top-left corner, in grid coordinates.
        touch(grid, MotionEvent.ACTION_DOWN, source.getLeft() + 5, source.getTop() + 5);
        // Advances past the long-press timeout plus 300 ms so the long press fires before the
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        touch(grid, MotionEvent.ACTION_MOVE, target.getLeft() + 5, target.getTop() + 5);
        touch(grid, MotionEvent.ACTION_UP, target.getLeft() + 5, target.getTop() + 5);
        idle();
    }

    @Test
    public void editDialogLongPressAndDragReordersThePictures() throws Exception {
        picked.add(Uri.fromFile(writeJpeg(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "red2.jpg", 2)));
        VideoMakerActivityNew maker = openVideoMaker();
        maker.findViewById(R.id.imgEdit).performClick();
        idle();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(4, grid.getChildCount());

        drag(grid, 0, 1);
        // Dropping the first cell on the second swaps them.
        assertEquals(Arrays.asList(picked.get(1), picked.get(0), picked.get(2), picked.get(3)), SelectedImages.uris);

        // From the second row onto the first cell: the item moves, the others shift right.
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
        // From [1, 0, 2, 3], moving the item at 3 to the front gives [3, 1, 0, 2].
        drag(grid, 3, 0);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(grid.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList(picked.get(3), picked.get(1), picked.get(0), picked.get(2)), shown);
        // The adapter and SelectedImages.uris hold the same order.
        assertEquals(shown, SelectedImages.uris);
    }

    @Test
    public void themeFrameShowsOverThePreview() {
        VideoMakerActivityNew maker = openVideoMaker();
        maker.findViewById(R.id.imgTheme).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView themes = dialog.findViewById(R.id.grid_More_Apps);
        // Theme position 2 is expected to close the dialog and set the frame3 picture.
        themes.performItemClick(null, 2, 2);
        assertFalse(dialog.isShowing());

        ImageView frame = maker.findViewById(R.id.imgAllFrame);
        Bitmap expected = BitmapFactory.decodeResource(maker.getResources(), R.mipmap.frame3);
        // sameAs compares the bitmaps pixel by pixel.
        assertTrue(((BitmapDrawable) frame.getDrawable()).getBitmap().sameAs(expected));
        ViewGroup stack = (ViewGroup) frame.getParent();
        // A later child is drawn on top, so the frame covers the preview.
        assertTrue(stack.indexOfChild(frame) > stack.indexOfChild(maker.findViewById(R.id.imgPreview)));
    }

    @Test
    public void stickersFromEachCategoryLandMoveAndGoWithTheDeleteMark() {
        VideoMakerActivityNew maker = openVideoMaker();
        FrameLayout frame = maker.findViewById(R.id.frameImage);
        int[] categories = {R.id.c1, R.id.c2, R.id.c3, R.id.c4};
        int[] firsts = {R.drawable.a1, R.drawable.animal_1, R.drawable.clipart_1, R.drawable.hello_1};
        for (int k = 0; k < 4; k++) {
            maker.findViewById(R.id.imgSticker).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(categories[k]).performClick();
            GridView stickers = dialog.findViewById(R.id.gridStickerList);
            // The adapter's items are drawable ids; each category's list starts with the id given
            // in firsts.
            assertEquals(firsts[k], stickers.getAdapter().getItem(0));
            stickers.performItemClick(null, 0, 0);
            assertFalse(dialog.isShowing());
            // Each pick adds one child to the frame, in order.
            assertEquals(k + 1, frame.getChildCount());
            assertTrue(frame.getChildAt(k) instanceof StickerItemView);
        }
        idle();
        View sticker = frame.getChildAt(3);

        frame.performClick(); // leaves edit mode: only the picture is drawn
        // The box of the drawn pixels is measured before the move.
        Rect before = drawnBox(sticker);
        assertFalse(before.isEmpty());
        touch(sticker, MotionEvent.ACTION_DOWN, before.centerX(), before.centerY());
        touch(sticker, MotionEvent.ACTION_MOVE, before.centerX() + 30, before.centerY() + 20);
        touch(sticker, MotionEvent.ACTION_UP, before.centerX() + 30, before.centerY() + 20);
        frame.performClick();
        Rect after = drawnBox(sticker);
        // A drag of 30 px right and 20 px down must shift the drawn box by exactly that.
        before.offset(30, 20);
        assertEquals(before, after);

        touch(sticker, MotionEvent.ACTION_DOWN, after.centerX(), after.centerY()); // back in edit mode
        touch(sticker, MotionEvent.ACTION_UP, after.centerX(), after.centerY());
        // A press 2 px inside the box's top-right corner, where the delete mark is expected in
        // edit mode, detaches the sticker from the frame.
        touch(sticker, MotionEvent.ACTION_DOWN, after.right - 2, after.top + 2);
        assertEquals(3, frame.getChildCount());
        assertNull(sticker.getParent());
    }

    @Test
    public void addTextRefusesEmptyTextAndPutsTheTextOnTheFrame() {
        VideoMakerActivityNew maker = openVideoMaker();
        maker.findViewById(R.id.imgtext).performClick();
        ShadowActivity.IntentForResult request = shadowOf(maker).getNextStartedActivityForResult();
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class, request.intent).setup().get();

        // Empty text is refused: a toast, no finish and no bitmap.
        addText.findViewById(R.id.btnDone).performClick();
        assertEquals("Enter Text..", ShadowToast.getTextOfLatestToast());
        assertFalse(addText.isFinishing());
        assertNull(AddTextActivity.textBitmap);

        ((EditText) addText.findViewById(R.id.edtText)).setText("Hello");
        addText.findViewById(R.id.btnDone).performClick();
        assertTrue(addText.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        Bitmap text = AddTextActivity.textBitmap;
        // The corner is fully transparent, while hasInk finds opaque pixels along the middle row.
        assertEquals(0, text.getPixel(0, 0) >>> 24);
        assertTrue(hasInk(text));

        // The result carries no data; the bitmap reaches the video maker through the static field.
        shadowOf(maker).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        FrameLayout frame = maker.findViewById(R.id.frameImage);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof EditableImageView);
        assertFalse(drawnBox(frame.getChildAt(0)).isEmpty());
    }

    /**
     * Only the middle row is scanned, so ink drawn entirely above or below it is not found.
     */
    private static boolean hasInk(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if ((bitmap.getPixel(x, bitmap.getHeight() / 2) >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void filterTintsThePreview() {
        VideoMakerActivityNew maker = openVideoMaker();
        ImageView preview = maker.findViewById(R.id.imgPreview);
        assertNull(preview.getColorFilter());
        maker.findViewById(R.id.imgFilter).performClick();
        assertEquals(View.VISIBLE, maker.findViewById(R.id.llfilter).getVisibility());
        AdapterView<?> effects = maker.findViewById(R.id.hvEffect);
        // Effect 4 sets a colour filter on the preview.
        effects.performItemClick(null, 4, 4);
        assertNotNull(preview.getColorFilter());
    }

    @Test
    public void adRowFollowsTheNetwork() {
        // With Robolectric's default active network the ad row shows; once the active network is
        // set to null, a fresh video maker hides it.
        assertEquals(View.VISIBLE, openVideoMaker().findViewById(R.id.llAds).getVisibility());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, openVideoMaker().findViewById(R.id.llAds).getVisibility());
    }
}
