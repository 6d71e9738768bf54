/*
 * Checks the multi-select image picker that is opened from the launcher: which files it lists from
 * the camera and pictures folders, how taps toggle picks, and what Done passes on. Pictures are
 * real JPEGs written by writeJpeg. MediaFileUtils and SelectedImages hold static lists shared with
 * the picker, so setUp clears them before each test. openPicker follows a launcher button to the
 * intent it starts and builds the picker from that intent, then idles the main looper so work
 * posted at startup has run before the grid is read.
 */
package com.braleza.photocollagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.braleza.photocollagevideomaker.Activities.MainActivity;
import com.braleza.photocollagevideomaker.Activities.VideoMakerActivityNew;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;
import com.braleza.photocollagevideomaker.media.SelectedImages;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    static File camera() {
        // The Camera subfolder of DCIM, one of the two folders the tests fill.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** A real, noisy JPEG (well over 1024 bytes): red grows to the right, green downwards. */
    static File writeJpeg(File dir, String name) throws Exception {
        // Creates the folder in the fresh Robolectric storage; an existing folder is left as is.
        dir.mkdirs();
        int w = 160, h = 120;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int noise = (x * 7 + y * 13) % 16;
                // Red rises with x up to 159 * 255 / 160 = 253 and green with y up to 119 * 255 /
                // 120 = 252, while blue is 120 plus the 0 to 15 noise, so neighbouring pixels
                // differ.
                bitmap.setPixel(x, y, 0xff000000 | (x * 255 / w) << 16 | (y * 255 / h) << 8 | (120 + noise));
            }
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** Launcher -> the given button -> the picker it opens. */
    static ImagePickerActivity openPicker(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // The picker is built from the exact intent the launcher started, so whatever that button
        // put in it reaches the picker.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    static void tap(ImagePickerActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.gv_Images);
        // Position and id are passed as the same number; the child view at that position is the
        // one clicked.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Clears the static lists because they outlive a test and a rescan or pick would otherwise add
     * to old entries.
     */
    @Before
    public void setUp() {
        SelectedImages.uris.clear();
        MediaFileUtils.imagePaths.clear();
        MediaFileUtils.imageUris.clear();
    }

    @Test
    public void videoMakerGetsThePicksInTapOrder() throws Exception {
        writeJpeg(camera(), "a.jpg");
        writeJpeg(camera(), "b.jpg");
        writeJpeg(pictures(), "c.jpg");
        ImagePickerActivity picker = openPicker(R.id.btnVideoMaker);
        GridView grid = picker.findViewById(R.id.gv_Images);
        // Three files, two in Camera and one in Pictures.
        assertEquals(3, grid.getAdapter().getCount());

        tap(picker, 2);
        tap(picker, 1);
        tap(picker, 0);
        // Tapping 2, 1 and 0 picks them, and tapping 1 again unpicks it, leaving 2 then 0 picked.
        // Picked cells are drawn at 0.4 alpha and the unpicked one is back at 1.
        tap(picker, 1);
        assertEquals(0.4f, grid.getChildAt(2).getAlpha(), 0f);
        assertEquals(0.4f, grid.getChildAt(0).getAlpha(), 0f);
        assertEquals(1f, grid.getChildAt(1).getAlpha(), 0f);

        picker.findViewById(R.id.btn_Done).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoMakerActivityNew.class.getName(), next.getComponent().getClassName());
        // Order follows the taps, not the grid: item 2 comes before item 0.
        assertEquals(Arrays.asList(MediaFileUtils.imageUris.get(2), MediaFileUtils.imageUris.get(0)), SelectedImages.uris);
        assertEquals("file", SelectedImages.uris.get(0).getScheme());
        // The picker's field and SelectedImages.uris are the same list object, not copies.
        assertSame(SelectedImages.uris, ImagePickerActivity.selectedImageUris);
    }

    @Test
    public void doneWithNothingPickedSaysSo() throws Exception {
        writeJpeg(camera(), "a.jpg");
        ImagePickerActivity picker = openPicker(R.id.btnCollage);
        tap(picker, 0);
        // A second tap on the same cell unpicks it, so Done has nothing to pass on.
        tap(picker, 0);
        picker.findViewById(R.id.btn_Done).performClick();
        assertEquals("No photo selected", ShadowToast.getTextOfLatestToast());
        // Null means Done started no activity.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void reopeningThePickerScansBothFoldersAfresh() throws Exception {
        File first = writeJpeg(camera(), "a.jpg");
        File second = writeJpeg(pictures(), "b.jpeg");
        // An empty tiny.jpg is left out of the scan, while a .jpeg file is taken, so the count is
        // 2.
        new FileOutputStream(new File(pictures(), "tiny.jpg")).close();
        openPicker(R.id.btnCollage);
        // The second open must rebuild the lists rather than add to them, otherwise there would be
        // four paths.
        ImagePickerActivity picker = openPicker(R.id.btnCollage);
        assertEquals(2, ((GridView) picker.findViewById(R.id.gv_Images)).getAdapter().getCount());
        // Camera entries come before Pictures entries.
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), MediaFileUtils.imagePaths);
        // The uri list holds file uris for the same paths, in the same order.
        assertEquals(Uri.fromFile(second), MediaFileUtils.imageUris.get(1));
    }
}
