/*
 * Drives the single-photo editor under Robolectric, following the route a user takes to reach it.
 * setUp writes a real JPEG into DCIM/Camera and resets the static fields that
 * CollageEditingActivity and SelectedImages share between screens; openEditor then walks from the
 * launcher through the picker and the collage screen into ImageEditingActivity and keeps the
 * editor and its main ImageView in fields. Each test clicks the editor's tool views and checks the
 * shown bitmap, the colour matrix, rotation, panel visibility and what is saved or returned.
 * Because the screens talk through statics, setUp must clear them before every test so no earlier
 * edit leaks in.
 */
package com.braleza.photocollagevideomaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braleza.photocollagevideomaker.Activities.CollageEditingActivity;
import com.braleza.photocollagevideomaker.Activities.ImageEditingActivity;
import com.braleza.photocollagevideomaker.Activities.MainActivity;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;
import com.braleza.photocollagevideomaker.media.SelectedImages;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/** The photo editor, reached as the app reaches it: launcher, Collage, one photo, tap the cell. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageEditingTest.RealGetBitmap.class)
public class ImageEditingTest {
    /** Robolectric's MediaStore.Images.Media.getBitmap returns a blank stub; this runs the platform's own. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // Forwards to the platform method through Robolectric's reflector; Direct makes the
            // call skip this shadow, so it does not call itself again.
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        /**
         * Accessor the reflector implements: Static marks a static target, and Direct sends the
         * call to the real code.
         */
        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }

    private File photo;
    /**
     * Decoded from the saved file rather than kept in memory, so it matches what decoding that
     * file yields, JPEG losses included, and samePixels can compare exactly.
     */
    private Bitmap original;
    /**
     * Set by openEditor, together with image; null until it runs.
     */
    private ImageEditingActivity editor;
    private ImageView image;

    @Before
    public void setUp() throws Exception {
        // The collage and editor screens exchange the edited photo through these statics, so each
        // test starts from blank values.
        CollageEditingActivity.editingImageUri = null;
        CollageEditingActivity.isImageEdited = false;
        CollageEditingActivity.editingImageKey = "";
        SelectedImages.uris.clear();
        // openEditor clicks grid item 0 and relies on this photo being listed there.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        photo = writeJpeg(new File(dir, "photo.jpg"), 200, 150);
        original = BitmapFactory.decodeFile(photo.getPath());
    }

    /** A noisy colour gradient: red across, green down. */
    private static File writeJpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Seeding with the width makes the noise the same for every call with the same size, so
        // every test gets an identical photo.
        Random r = new Random(w);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                b.setPixel(x, y, 0xff000000 | (x * 255 / w) << 16 | (y * 255 / h) << 8 | r.nextInt(256));
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 90 is still lossy, which is why the tests take their baseline by decoding
            // the file.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private void openEditor() {
        // Launcher Collage opens the picker, item 0 selects the photo, and Done opens the collage
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCollage).performClick();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.gv_Images);
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.btn_Done).performClick();
        CollageEditingActivity collage = Robolectric.buildActivity(CollageEditingActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // Runs whatever the collage screen posted to the main looper during setup, before its cell
        // is touched.
        shadowOf(getMainLooper()).idle();
        // A real tap (down and up in place) on the cell's TouchImageView.
        View cell = collage.findViewById(R.id.iv_Image);
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Same spot and a short gap, so the touch reads as a tap rather than a move or a long
        // press.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap must start ImageEditingActivity; this fails early if the cell opened something
        // else.
        Intent edit = shadowOf(collage).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), edit.getComponent().getClassName());
        editor = Robolectric.buildActivity(ImageEditingActivity.class, edit).setup().get();
        shadowOf(getMainLooper()).idle();
        image = editor.findViewById(R.id.iv_SelectedImage);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return editor.findViewById(id).getVisibility();
    }

    /**
     * The cast requires the photo to be shown as a BitmapDrawable.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * This is the folder the editor saves into; listFiles returns null when the folder does not
     * exist, and backReturnsWithoutAnEdit relies on that.
     */
    private static File[] savedFiles() {
        return new File(Environment.getExternalStorageDirectory(), MediaFileUtils.appFolder + "/" + MediaFileUtils.subFolder).listFiles();
    }

    /**
     * Reads back the 20 values (4x5) of the view's ColorMatrixColorFilter; the view must carry a
     * filter of that type.
     */
    private static float[] matrix(ImageView v) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    /**
     * Compares ARGB pixels one by one; b is read with a's dimensions, so it is expected to be at
     * least as large as a.
     */
    private static boolean samePixels(Bitmap a, Bitmap b) {
        int w = a.getWidth(), h = a.getHeight();
        int[] pa = new int[w * h], pb = new int[w * h];
        a.getPixels(pa, 0, w, 0, 0, w, h);
        b.getPixels(pb, 0, w, 0, 0, w, h);
        return w == b.getWidth() && h == b.getHeight() && java.util.Arrays.equals(pa, pb);
    }

    @Test
    public void greyEffectAndCloseSavesEditedJpeg() {
        openEditor();
        // Before any edit, the shown bitmap equals the decoded file exactly.
        assertTrue(samePixels(original, shown()));
        click(R.id.ll_Effect);
        ImageView thumb = editor.findViewById(R.id.ef1);
        // The effect thumbnails already carry their filter, and tapping one copies it to the
        // photo.
        assertNotNull(thumb.getColorFilter());
        thumb.performClick();
        // A delta of 0 means the photo gets exactly the thumbnail's matrix values.
        assertArrayEquals(matrix(thumb), matrix(image), 0f);

        // Closing saves the filtered photo as a JPEG, sets the shared edited flag and finishes
        // with RESULT_OK.
        click(R.id.iv_Close);
        assertTrue(CollageEditingActivity.isImageEdited);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        // The saved file's path becomes the Uri the collage screen reads back.
        assertEquals(saved[0].getPath(), CollageEditingActivity.editingImageUri.toString());
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        View frame = editor.findViewById(R.id.fl_Main_Edit);
        // The saved image takes the editing frame's width, not the photo's 200 px.
        assertEquals(frame.getWidth(), jpeg.getWidth());
        // The photo fills the frame's width: grey there, lighter on the right (its red rises across).
        int y = jpeg.getHeight() / 2, left = 0, right = 0;
        // Samples every 10 px along the middle row, skipping 10 px at each edge. r, g and b within
        // 12 of each other counts as grey, which allows for JPEG error. left keeps the red at
        // x=10, and right ends up as the last sample's red.
        for (int x = 10; x < jpeg.getWidth() - 10; x += 10) {
            int p = jpeg.getPixel(x, y), r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            assertTrue(x + ": " + Integer.toHexString(p), Math.abs(r - g) < 12 && Math.abs(g - b) < 12);
            if (x == 10) left = r; else right = r;
        }
        // The photo's red gradient must survive as a rise of more than 25 grey levels from left to
        // right.
        assertTrue(right > left + 25);
    }

    @Test
    public void eachThumbnailPairsWithItsOwnDistinctFilter() {
        openEditor();
        Set<String> seen = new HashSet<>();
        // Thumbnails ef1..ef22 are looked up by resource name. Each tap must give the photo that
        // thumbnail's matrix, and the set rejects a matrix already seen, so no two thumbnails
        // share a filter.
        for (int i = 1; i <= 22; i++) {
            ImageView thumb = editor.findViewById(editor.getResources().getIdentifier("ef" + i, "id", editor.getPackageName()));
            thumb.performClick();
            assertArrayEquals("ef" + i, matrix(thumb), matrix(image), 0f);
            assertTrue("ef" + i, seen.add(java.util.Arrays.toString(matrix(image))));
        }
        // ef_original removes the filter altogether rather than installing an identity matrix.
        click(R.id.ef_original);
        assertNull(image.getColorFilter());
    }

    @Test
    public void toolPanelsToggleAndCloseEachOther() {
        openEditor();
        int list = R.id.ll_effect_list, contrast = R.id.ll_Contrast_Seek, blur = R.id.ll_Blur_Opacity, bright = R.id.ll_Brightness;
        // A tool's second tap hides its own panel as INVISIBLE, while another tool's tap hides it
        // as GONE, as the asserts below trace.
        assertEquals(View.INVISIBLE, visibility(list));
        click(R.id.ll_Effect);
        assertEquals(View.VISIBLE, visibility(list));
        click(R.id.ll_Effect);
        assertEquals(View.INVISIBLE, visibility(list));
        click(R.id.ll_Contrast);
        assertEquals(View.VISIBLE, visibility(contrast));
        assertEquals(View.GONE, visibility(list));
        click(R.id.ll_Blur);
        assertEquals(View.VISIBLE, visibility(blur));
        assertEquals(View.GONE, visibility(contrast));
        // The Blur tap reset Contrast's flag, so Contrast opens again rather than hiding.
        click(R.id.ll_Contrast);
        assertEquals(View.VISIBLE, visibility(contrast));
        click(R.id.ll_Contrast);
        assertEquals(View.INVISIBLE, visibility(contrast));
        click(R.id.ll_Bright);
        assertEquals(View.VISIBLE, visibility(bright));
        click(R.id.ll_Bright);
        assertEquals(View.INVISIBLE, visibility(bright));
        click(R.id.ll_Blur);
        click(R.id.ll_Blur);
        assertEquals(View.INVISIBLE, visibility(blur));
        // Rotate has no panel of its own, yet it closes the open brightness panel (GONE) and
        // leaves the effect list INVISIBLE.
        click(R.id.ll_Bright);
        click(R.id.ll_Rotate);
        assertEquals(View.INVISIBLE, visibility(list));
        assertEquals(View.GONE, visibility(bright));
        // Only the tapped tool is marked.
        int pink = editor.getResources().getColor(R.color.custom_main), blue = editor.getResources().getColor(R.color.colorPrimary);
        for (int id : new int[]{R.id.ll_Choose_Photo, R.id.ll_Reset, R.id.ll_Effect, R.id.ll_Rotate, R.id.ll_Flip, R.id.ll_Contrast, R.id.ll_Blur, R.id.ll_Bright}) {
            // The cast requires each tool's background to be a plain ColorDrawable.
            int colour = ((ColorDrawable) editor.findViewById(id).getBackground()).getColor();
            assertEquals(id == R.id.ll_Rotate ? pink : blue, colour);
        }
    }

    @Test
    public void contrastAndBrightnessSetLabelsAndSharedMatrix() {
        openEditor();
        SeekBar contrast = editor.findViewById(R.id.seek_color), bright = editor.findViewById(R.id.seek_brightness);
        TextView contrastLabel = editor.findViewById(R.id.tv_color), brightLabel = editor.findViewById(R.id.tv_brightness);
        // Each pair is a progress value and the label it must show. The values fit
        // progress*100/510 - 50 with integer division; for example, 100 gives 19 - 50 = -31.
        int[][] contrastCases = {{382, 24}, {0, -50}, {510, 50}, {100, -31}, {255, 0}};
        for (int[] c : contrastCases) {
            contrast.setProgress(c[0]);
            assertEquals(String.valueOf(c[1]), contrastLabel.getText().toString());
        }
        contrast.setProgress(382);
        // Contrast writes progress/255 into the red scale at index 0, so 382 gives about 1.498.
        assertEquals(382 / 255f, editor.mat[0], 1e-6);
        // Each triple is progress, label, and the offset written to the red, green and blue
        // translate entries (indices 4, 9, 14). The offsets equal progress - 205 and the labels
        // fit progress*100/380 - 50; for example, 100 gives label 26 - 50 = -24 and offset -105.
        int[][] brightCases = {{380, 50, 175}, {0, -50, -205}, {100, -24, -105}, {190, 0, -15}};
        for (int[] c : brightCases) {
            bright.setProgress(c[0]);
            assertEquals(String.valueOf(c[1]), brightLabel.getText().toString());
            assertEquals(c[2], editor.mat[4], 0f);
            assertEquals(c[2], editor.mat[9], 0f);
            assertEquals(c[2], editor.mat[14], 0f);
        }
        // Brightness kept contrast's red scale, and the photo carries the whole matrix.
        assertEquals(382 / 255f, editor.mat[0], 1e-6);
        // mat is the editor's public matrix that both bars write into, and the photo's filter must
        // equal it.
        assertArrayEquals(editor.mat, matrix(image), 1e-6f);
    }

    @Test
    public void blurBarBlursFromOriginalAndNoBlurUndoes() {
        openEditor();
        click(R.id.ll_Blur);
        SeekBar bar = editor.findViewById(R.id.sb_bluring);
        bar.setProgress(40);
        // Only the end of a drag blurs.
        assertTrue(samePixels(original, shown()));
        // Robolectric's setProgress does not call onStopTrackingTouch, so the test calls the
        // listener itself to end the drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Bitmap blurred = shown();
        assertFalse(samePixels(original, blurred));
        // A larger radius starts again from the original rather than blurring the blur.
        bar.setProgress(99);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertFalse(samePixels(blurred, shown()));
        // No blur puts the bar back to 0 and restores the exact original pixels.
        click(R.id.noblur);
        assertEquals(0, bar.getProgress());
        assertTrue(samePixels(original, shown()));
    }

    @Test
    public void rotateFlipAndResetRestore() {
        openEditor();
        // Rotation steps by 90 degrees and, after 360, goes straight back to 90, never to 0.
        for (int angle : new int[]{90, 180, 270, 360, 90}) {
            click(R.id.ll_Rotate);
            assertEquals(angle, image.getRotation(), 0f);
        }
        // Flip alternates rotationY between 180 and 360.
        click(R.id.ll_Flip);
        assertEquals(180, image.getRotationY(), 0f);
        click(R.id.ll_Flip);
        assertEquals(360, image.getRotationY(), 0f);
        click(R.id.ll_Flip);
        // A filter and a blur are added so Reset has every kind of edit to undo.
        click(R.id.ef2);
        click(R.id.ll_Blur);
        SeekBar bar = editor.findViewById(R.id.sb_bluring);
        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        click(R.id.ll_Reset);
        // Reset sets both angles to 360, not 0, so the next Rotate gives 90 and the next Flip
        // gives 180, as checked below.
        assertEquals(360, image.getRotation(), 0f);
        assertEquals(360, image.getRotationY(), 0f);
        assertNull(image.getColorFilter());
        assertEquals(View.GONE, visibility(R.id.ll_Blur_Opacity));
        assertTrue(samePixels(original, shown()));
        click(R.id.ll_Rotate);
        assertEquals(90, image.getRotation(), 0f);
        click(R.id.ll_Flip);
        assertEquals(180, image.getRotationY(), 0f);
    }

    @Test
    public void choosePhotoShowsThePickedPictureAndResetKeepsIt() throws Exception {
        openEditor();
        // A filter is applied first, so the test can check that a cancelled pick keeps it and a
        // real pick clears it.
        click(R.id.ef3);
        click(R.id.ll_Choose_Photo);
        // Choose Photo asks, with a result request, for an image from the media store.
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A cancelled pick changes nothing.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(samePixels(original, shown()));
        assertNotNull(image.getColorFilter());

        // A 120x160 file outside DCIM, so its size tells it apart from the 200x150 photo.
        Uri other = Uri.fromFile(writeJpeg(new File(editor.getCacheDir(), "other.jpg"), 120, 160));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(other));
        // Idles the main looper so any posted loading finishes before the checks.
        shadowOf(getMainLooper()).idle();
        // The pick replaces the shared editingImageUri and drops the filter.
        assertEquals(other, CollageEditingActivity.editingImageUri);
        assertEquals(120, shown().getWidth());
        assertNull(image.getColorFilter());
        click(R.id.ll_Reset);
        // Reset returns to the picked picture (160 high), not to the photo the editor opened with.
        assertEquals(160, shown().getHeight());
    }

    @Test
    public void backReturnsWithoutAnEdit() {
        openEditor();
        Uri photoUri = CollageEditingActivity.editingImageUri;
        // openEditor's route leaves the Uri as the plain file path of the test photo.
        assertEquals(photo.getPath(), photoUri.toString());
        // Set to true first, to show that leaving clears it.
        CollageEditingActivity.isImageEdited = true;
        click(R.id.iv_back_Edit);
        assertTrue(editor.isFinishing());
        assertFalse(CollageEditingActivity.isImageEdited);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(photoUri, CollageEditingActivity.editingImageUri);
        // null means the save folder was never created, so nothing was written.
        assertNull(savedFiles());
        // The system back key does the same.
        CollageEditingActivity.isImageEdited = true;
        // A second editor built without an Intent; onBackPressed must clear the flag just as the
        // back button did.
        ImageEditingActivity second = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertFalse(CollageEditingActivity.isImageEdited);
    }
}
