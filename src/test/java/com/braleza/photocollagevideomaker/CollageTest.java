/*
 * Drives the real flow under Robolectric: a photo file is written, the picker is opened through
 * PickerTest with btnCollage, the photo is picked, and Done's intent builds
 * CollageEditingActivity. Each test then works that activity through its buttons, seek bars and
 * fragment. CollageEditingActivity's static editing fields and SelectedImages.uris are shared by
 * the picker, the collage, the fragments and the editor. setUp therefore resets them, and several
 * tests assert on them. Background image loading is waited for by idling the main looper and
 * sleeping.
 */
package com.braleza.photocollagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.braleza.photocollagevideomaker.Activities.CollageEditingActivity;
import com.braleza.photocollagevideomaker.Activities.ImageEditingActivity;
import com.braleza.photocollagevideomaker.collagefragments.Collage1_10Fragment;
import com.braleza.photocollagevideomaker.collagefragments.Collage1_1Fragment;
import com.braleza.photocollagevideomaker.collagefragments.Collage1_2Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout3Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout4Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout5Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout6Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout7Fragment;
import com.braleza.photocollagevideomaker.collagefragments.CollageLayout8Fragment;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;
import com.braleza.photocollagevideomaker.media.SelectedImages;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    /**
     * Written fresh in setUp; its path, as a plain-path Uri, is what the collage should receive
     * and show.
     */
    File photo;
    CollageEditingActivity collage;

    @Before
    public void setUp() throws Exception {
        // The activities under test read and write these statics, so each test starts them from
        // the same values.
        SelectedImages.uris.clear();
        CollageEditingActivity.editingImageUri = null;
        CollageEditingActivity.isImageEdited = false;
        CollageEditingActivity.editingImageKey = "";
        // nanoTime gives a file name that no earlier test used.
        photo = PickerTest.writeJpeg(PickerTest.camera(), "p" + System.nanoTime() + ".jpg");
        // Launcher -> Collage -> picker -> the one photo -> Done.
        ImagePickerActivity picker = PickerTest.openPicker(R.id.btnCollage);
        // Position 0 must be this photo, because the collage path passes on only the first pick.
        PickerTest.tap(picker, 0);
        picker.findViewById(R.id.btn_Done).performClick();
        // The collage activity is built from the very intent the picker started.
        collage = Robolectric.buildActivity(CollageEditingActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View find(int id) {
        // Searching inside fl_Collage finds ids in whichever layout fragment is showing there.
        return collage.findViewById(R.id.fl_Collage).findViewById(id);
    }

    /** Loops the looper until the cell shows the 700x700 photo Picasso loads (red right, green down). */
    void waitForPhoto() throws Exception {
        // The loop runs at most 100 rounds of 250 ms looper time plus 20 ms real time, which is 25
        // s and 2 s in all. The real sleep lets the background load finish before its result is
        // posted.
        for (int i = 0; i < 100 && !showsPhoto(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertTrue(showsPhoto());
    }

    boolean showsPhoto() {
        Drawable d = ((ImageView) find(R.id.iv_Image)).getDrawable();
        // Any drawable other than a bitmap 700 pixels wide counts as not loaded yet.
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 700) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int topLeft = b.getPixel(5, 5), bottomRight = b.getPixel(694, 694);
        // Red is bits 16–23 and green bits 8–15 of the ARGB pixel. Near the top-left both must be
        // dark and near the bottom-right both bright, with each point five pixels in from the
        // edges.
        return (topLeft >> 16 & 0xff) < 40 && (topLeft >> 8 & 0xff) < 40
                && (bottomRight >> 16 & 0xff) > 210 && (bottomRight >> 8 & 0xff) > 210;
    }

    void click(int id) {
        collage.findViewById(id).performClick();
        // Idling after the click lets posted work, such as a fragment swap, complete before the
        // test looks.
        idle();
    }

    @Test
    public void everyLayoutShowsThePhotoInItsOwnContainer() throws Exception {
        assertEquals(Uri.parse(photo.getPath()), SelectedImages.uris.get(0));
        // Before any layout button is pressed, the frame holds Collage1_1Fragment.
        assertTrue(collage.getFragmentManager().findFragmentById(R.id.fl_Collage) instanceof Collage1_1Fragment);
        waitForPhoto();
        int[] buttons = {R.id.btn_Layout1, R.id.btn_Layout2, R.id.btn_Layout3, R.id.btn_Layout4, R.id.btn_Layout5,
                R.id.btn_Layout6, R.id.btn_Layout7, R.id.btn_Layout8, R.id.btn_Layout9};
        Class<?>[] fragments = {Collage1_1Fragment.class, Collage1_2Fragment.class, CollageLayout3Fragment.class,
                CollageLayout4Fragment.class, CollageLayout5Fragment.class, CollageLayout6Fragment.class,
                CollageLayout7Fragment.class, CollageLayout8Fragment.class, Collage1_10Fragment.class};
        Set<String> containers = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            click(buttons[i]);
            assertSame(fragments[i], collage.getFragmentManager().findFragmentById(R.id.fl_Collage).getClass());
            waitForPhoto();
            View c = find(R.id.fl_Container_Fragment);
            // Each layout's container bounds are kept as one string, and nine distinct strings
            // mean no two layouts place the container alike.
            containers.add(c.getLeft() + "," + c.getTop() + "," + c.getWidth() + "," + c.getHeight());
        }
        assertEquals(9, containers.size());
    }

    @Test
    public void barsReachTheContainerOfWhicheverLayoutShows() {
        // One Collage1_* and one CollageLayout* fragment.
        for (int button : new int[]{R.id.btn_Layout2, R.id.btn_Layout4}) {
            click(button);
            ((SeekBar) collage.findViewById(R.id.sb_Margin)).setProgress(41);
            ((SeekBar) collage.findViewById(R.id.sb_Rotation)).setProgress(90);
            ((SeekBar) collage.findViewById(R.id.sb_Corner)).setProgress(30);
            // Progress 41 must give a top margin of 20, which is integer halving (41 / 2).
            // Rotation and corner radius take the progress unchanged.
            FrameLayout container = (FrameLayout) find(R.id.fl_Container_Fragment);
            assertEquals(20, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
            assertEquals(90f, container.getRotation(), 0f);
            assertEquals(30f, ((GradientDrawable) container.getBackground()).getCornerRadius(), 0f);
        }
    }

    @Test
    public void colourAndBlurChangeTheBackground() {
        click(R.id.btn_Layout3);
        // Pink must fill the background with custom_main as a plain colour.
        click(R.id.btn_Pink);
        ImageView background = (ImageView) find(R.id.iv_Background);
        assertEquals(collage.getResources().getColor(R.color.custom_main), ((ColorDrawable) background.getDrawable()).getColor());
        click(R.id.btn_Blur);
        // Blur swaps the colour for a bitmap as wide as the photo but with different pixels.
        Bitmap blurred = ((BitmapDrawable) background.getDrawable()).getBitmap();
        Bitmap original = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(original.getWidth(), blurred.getWidth());
        assertFalse(blurred.sameAs(original));
    }

    @Test
    public void editedPhotoComesBackIntoTheCell() throws Exception {
        click(R.id.btn_Layout5);
        waitForPhoto();
        // Tapping the cell starts ImageEditingActivity for a result and records which cell (img1)
        // and which photo are being edited.
        find(R.id.iv_Image).performClick();
        IntentForResult request = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(ImageEditingActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("img1", CollageEditingActivity.editingImageKey);
        assertEquals(photo.getPath(), CollageEditingActivity.editingImageUri.toString());

        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class, request.intent).setup().get();
        idle();
        // After an effect and a close, the editor must report RESULT_OK and set isImageEdited.
        editor.findViewById(R.id.ef1).performClick();
        editor.findViewById(R.id.iv_Close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(CollageEditingActivity.isImageEdited);
        // The result is handed back to the collage by hand, as the system would deliver it.
        shadowOf(collage).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();

        String edited = CollageEditingActivity.editingImageUri.toString();
        // The edited copy is a new file under appFolder/subFolder, and it must replace the photo
        // in the shared list, in the cell's tag and in its drawable.
        assertTrue(edited.contains("/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.subFolder + "/"));
        assertEquals(edited, ImagePickerActivity.selectedImageUris.get(0).toString());
        assertEquals(edited, find(R.id.iv_Image).getTag().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) find(R.id.iv_Image)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(edited)));
        // The key and the flag are cleared once the result has been used.
        assertEquals("", CollageEditingActivity.editingImageKey);
        assertFalse(CollageEditingActivity.isImageEdited);
    }

    /** Tap the photo, tap the button in the editor, hand its result back: the cell keeps its photo. */
    ImageEditingActivity leaveEditorWith(int button) {
        find(R.id.iv_Image).performClick();
        IntentForResult request = shadowOf(collage).getNextStartedActivityForResult();
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class, request.intent).setup().get();
        editor.findViewById(button).performClick();
        // Whatever code and intent the editor set are passed back unchanged, so the collage sees a
        // cancel or a failed save just as it would in use.
        shadowOf(collage).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertTrue(showsPhoto());
        // The shared list still holds the original photo.
        assertEquals(photo.getPath(), SelectedImages.uris.get(0).toString());
        return editor;
    }

    @Test
    public void editorBackLeavesTheCell() throws Exception {
        waitForPhoto();
        // Back must not report RESULT_OK.
        assertNotEquals(Activity.RESULT_OK, shadowOf(leaveEditorWith(R.id.iv_back_Edit)).getResultCode());
    }

    @Test
    public void closeThatCannotWriteTheJpegLeavesTheCell() throws Exception {
        waitForPhoto();
        // A plain file where the editor's save folder goes, so the JPEG cannot be written.
        File folder = new File(Environment.getExternalStorageDirectory(), MediaFileUtils.appFolder + "/" + MediaFileUtils.subFolder);
        folder.getParentFile().mkdirs();
        // createNewFile returns false if something is already at that path, so this assertion also
        // checks that the path was free.
        assertTrue(folder.createNewFile());
        leaveEditorWith(R.id.iv_Close);
    }

    @Test
    public void resultKeyedForAnotherCellIsDroppedAndTheFlagReset() throws Exception {
        waitForPhoto();
        // A result keyed for img2, whose Uri points at a file that does not exist, is handed
        // straight to the fragment with request code 20 and no intent.
        CollageEditingActivity.editingImageKey = "img2";
        CollageEditingActivity.editingImageUri = Uri.parse("/nowhere.jpeg");
        CollageEditingActivity.isImageEdited = true;
        collage.getFragmentManager().findFragmentById(R.id.fl_Collage).onActivityResult(20, Activity.RESULT_OK, null);
        // The result must leave the photo and the list alone, clear the flag and keep the key.
        assertTrue(showsPhoto());
        assertEquals(photo.getPath(), SelectedImages.uris.get(0).toString());
        assertFalse(CollageEditingActivity.isImageEdited);
        assertEquals("img2", CollageEditingActivity.editingImageKey);
    }

    @Test
    public void saveWritesTheCollageAsJpeg() {
        click(R.id.btn_Layout2);
        // Save reports the written file's path in a toast.
        click(R.id.btn_Save);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        // Everything before the first '/' is message text, and the rest is the file path.
        File saved = new File(toast.substring(toast.indexOf('/')));
        assertTrue(saved.getParent().endsWith(MediaFileUtils.appFolder + "/" + MediaFileUtils.subFolder));
        // decodeFile fills outMimeType, which shows the file is a JPEG whatever its name.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        View frame = collage.findViewById(R.id.fl_Collage);
        // The JPEG has the exact size of the collage frame.
        assertEquals(frame.getWidth(), jpeg.getWidth());
        assertEquals(frame.getHeight(), jpeg.getHeight());
    }
}
