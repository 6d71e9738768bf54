/*
 * Tests the video side: making a video from picked photos, listing saved videos, and the
 * MediaFileUtils helpers that build and run ffmpeg commands. Unlike the other tests, these start
 * the real ffmpeg and ffprobe executables through run, so both must be found on the PATH. The
 * export test waits for the encode by sleeping and idling the main looper until a new dialog
 * appears. setUp resets the statics that the screens share, and videoDir and stillsDir rebuild the
 * app's folders from those statics, so each assertion looks where the code writes.
 */
package com.braleza.photocollagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braleza.photocollagevideomaker.Activities.MainActivity;
import com.braleza.photocollagevideomaker.Activities.MyVideoCreationActivity;
import com.braleza.photocollagevideomaker.Activities.VideoMakerActivityNew;
import com.braleza.photocollagevideomaker.media.MediaCounter;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;
import com.braleza.photocollagevideomaker.media.SelectedImages;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    static String videoDir() {
        return MediaFileUtils.rootPath + "/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.videoFolder;
    }

    static String stillsDir() {
        return MediaFileUtils.rootPath + "/" + MediaFileUtils.appFolder + "/" + MediaFileUtils.imageFolder;
    }

    @Before
    public void setUp() {
        // Without this, the static root would keep whatever value an earlier test or screen gave
        // it.
        MediaFileUtils.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Statics shared with the video maker, reset so no earlier run's count or chosen track
        // carries over.
        MediaCounter.count = 0;
        VideoMakerActivityNew.currentAudioPath = null;
    }

    /** Output of a command; the test fails when it does not exit with 0. */
    static String run(String... command) throws Exception {
        // stderr is merged into stdout, and that output becomes the assertion message, so a
        // non-zero exit shows what the tool printed.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static String probe(String file, String entries) throws Exception {
        // The output format default=nw=1:nk=1 prints bare values, one per line, without section
        // wrappers or key names; width and height come back as "640\n640".
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file);
    }

    /** The colour of picture picN.jpg. */
    static final int[] COLOURS = {Color.rgb(200, 40, 40), Color.rgb(40, 200, 40), Color.rgb(40, 40, 200)};

    /** Launcher, Video Maker, three real JPEGs of one colour each picked, Done: the video maker with them. */
    static ActivityController<VideoMakerActivityNew> openVideoMaker() throws Exception {
        // Three 480x360 solid-colour JPEGs named pic0..pic2, so the character at index 3 of a name
        // gives its COLOURS index.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (int n = 0; n < 3; n++) {
            Bitmap b = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLOURS[n]);
            try (FileOutputStream out = new FileOutputStream(new File(camera, "pic" + n + ".jpg"))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnVideoMaker).performClick();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AdapterView<?> grid = picker.findViewById(R.id.gv_Images);
        for (int n = 0; n < 3; n++) {
            // Selects all three in grid order; the test reads their final order back from
            // SelectedImages instead of assuming it.
            grid.performItemClick(null, n, n);
        }
        picker.findViewById(R.id.btn_Done).performClick();
        // Returns the controller after setup, so a caller can still drive later lifecycle steps.
        return Robolectric.buildActivity(VideoMakerActivityNew.class, shadowOf(picker).getNextStartedActivity()).setup();
    }

    /**
     * Largest per-channel difference between two colours, ignoring alpha; the tests count anything
     * below 40 as a match, to absorb JPEG and scaling error.
     */
    static int diff(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    // A phone-sized screen: the default one caps a view's drawing cache below the 640x640 filter still.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void createMakesStillsThenAVideoListedInMyVideos() throws Exception {
        VideoMakerActivityNew maker = openVideoMaker().get();
        // Chooses theme 0, sticker 0 and effect position 3 from their lists, then presses button2
        // and idles the looper so queued work runs before forward starts the export.
        maker.findViewById(R.id.imgTheme).performClick();
        ((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.grid_More_Apps)).performItemClick(null, 0, 0);
        maker.findViewById(R.id.imgSticker).performClick();
        ((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gridStickerList)).performItemClick(null, 0, 0);
        maker.findViewById(R.id.imgFilter).performClick();
        AdapterView<?> effects = maker.findViewById(R.id.hvEffect);
        effects.getOnItemClickListener().onItemClick(effects, null, 3, 3);
        maker.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        maker.findViewById(R.id.forward).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Pressing forward shows a SweetAlertDialog while the stills and the video are made.
        assertTrue(progress instanceof SweetAlertDialog);

        // Stills: the first picture twice, then the other two, each through the red tint (red x1.3,
        // green and blue x0.8), with the theme border and the sticker over it.
        int[] tinted = new int[4];
        for (int i = 0; i < 4; i++) {
            // Still i shows picture max(0, i-1), so stills 0 and 1 both show the first picture and
            // still 3 shows index 2. With the tint, red 200 becomes min(255, 260) = 255 and green
            // 40 becomes 32.
            int c = COLOURS[SelectedImages.uris.get(Math.max(0, i - 1)).getLastPathSegment().charAt(3) - '0'];
            tinted[i] = Color.rgb(Math.min(255, Color.red(c) * 13 / 10), Color.green(c) * 8 / 10, Color.blue(c) * 8 / 10);
        }
        int spotX = 0, spotY = 0;
        // The theme frame and a drawing of the frameImage view are scaled to the 640x640 still
        // size without filtering, so they can be compared pixel by pixel.
        Bitmap theme = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(maker.getResources(), R.mipmap.frame1), 640, 640, false);
        View frame = maker.findViewById(R.id.frameImage);
        Bitmap overlay = Bitmap.createScaledBitmap(MediaFileUtils.viewToBitmap(frame), 640, 640, false);
        for (int i = 0; i < 4; i++) {
            Bitmap still = BitmapFactory.decodeFile(stillsDir() + "/image_" + i + ".jpeg");
            assertEquals(640, still.getWidth());
            assertEquals(640, still.getHeight());
            int themed = 0, stickered = 0, pictured = 0, themeSeen = 0, stickerSeen = 0, pictureSeen = 0;
            // Samples every 7th pixel in each direction. Where the overlay is opaque, the still
            // must show the overlay; otherwise, where the theme is opaque, it must show the theme;
            // only where both are fully transparent must it show the tinted picture. Partly
            // transparent pixels are skipped. spotX and spotY keep the last picture-only sample
            // for the frame check.
            for (int y = 0; y < 640; y += 7) {
                for (int x = 0; x < 640; x += 7) {
                    int t = theme.getPixel(x, y), s = overlay.getPixel(x, y), p = still.getPixel(x, y);
                    if (Color.alpha(s) == 255) {
                        stickerSeen++;
                        stickered += diff(s, p) < 40 ? 1 : 0;
                    } else if (Color.alpha(t) == 255) {
                        themeSeen++;
                        themed += diff(t, p) < 40 ? 1 : 0;
                    } else if (Color.alpha(s) == 0 && Color.alpha(t) == 0) {
                        pictureSeen++;
                        pictured += diff(tinted[i], p) < 40 ? 1 : 0;
                        spotX = x;
                        spotY = y;
                    }
                }
            }
            // At least 90% of each kind's samples must match, and the minimum counts stop a nearly
            // empty layer from passing.
            assertTrue(themeSeen > 100 && themed > themeSeen * 9 / 10);
            assertTrue(stickerSeen > 20 && stickered > stickerSeen * 9 / 10);
            assertTrue(pictureSeen > 1000 && pictured > pictureSeen * 9 / 10);
        }
        // Exactly four stills: the numbering runs 0..3 and stops.
        assertFalse(new File(stillsDir(), "image_4.jpeg").exists());

        Dialog done = progress;
        // Polls up to 600 times with 50 ms sleeps (about 30 s) until a different dialog replaces
        // the progress one.
        for (int n = 0; n < 600 && done == progress; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            done = ShadowDialog.getLatestDialog();
        }
        assertFalse(progress.isShowing());
        String[] videos = new File(videoDir()).list();
        assertEquals(1, videos.length);
        String video = videoDir() + "/" + videos[0];
        // The video keeps the stills' 640x640 size.
        assertEquals("640\n640", probe(video, "stream=width,height"));
        double seconds = Double.parseDouble(probe(video, "format=duration"));
        // Four stills make 8 s in all, which is 2 s each.
        assertEquals(8.0, seconds, 0.3);
        // The video holds one frame per still; they show the stills in turn.
        String frames = MediaFileUtils.rootPath + "/frame_%d.png";
        // passthrough writes one PNG per encoded frame without duplicating or dropping any, and
        // numbering starts at 1, so still i is frame i+1.
        run("ffmpeg", "-v", "error", "-y", "-i", video, "-fps_mode", "passthrough", frames);
        for (int i = 0; i < 4; i++) {
            Bitmap shown = BitmapFactory.decodeFile(String.format(frames, i + 1));
            assertTrue(diff(tinted[i], shown.getPixel(spotX, spotY)) < 40);
        }

        // Confirming the finished dialog must delete the stills and open My Videos.
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(0, new File(stillsDir()).list().length);
        Intent next = shadowOf(maker).getNextStartedActivity();
        assertEquals(MyVideoCreationActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric's retriever knows no real durations, so the test registers the probed one in
        // milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + (long) (seconds * 1000));
        ListView list = Robolectric.buildActivity(MyVideoCreationActivity.class, next).setup().get().findViewById(R.id.lvVideos);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(videos[0], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // 8 s shows as 00:08.
        assertEquals("00:08", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    static MyVideoCreationActivity openMyVideos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyVideos).performClick();
        return Robolectric.buildActivity(MyVideoCreationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void myVideosListsNewestFirstAndOpensOne() throws Exception {
        // Empty files are enough, because durations come from metadata registered by hand.
        new File(videoDir()).mkdirs();
        for (String name : new String[]{"Video_10_00_00_2024_01_01.mp4", "Video_11_00_00_2024_01_01.mp4", "notes.txt"}) {
            new File(videoDir(), name).createNewFile();
        }
        // Only this video gets a duration; the list must still show both mp4 files, put this name
        // first and skip notes.txt.
        String newest = videoDir() + "/Video_11_00_00_2024_01_01.mp4";
        ShadowMediaMetadataRetriever.addMetadata(newest, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        MyVideoCreationActivity activity = openMyVideos();
        ListView list = activity.findViewById(R.id.lvVideos);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Video_11_00_00_2024_01_01.mp4", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // 65000 ms shows as 01:05.
        assertEquals("01:05", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoVideos).getVisibility());

        // Clicking a row must send ACTION_VIEW for video/mp4 through the app's FileProvider, using
        // its "external" root plus the path below rootPath, with read permission granted.
        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals("content://com.braleza.photocollagevideomaker.fileprovider/external"
                + newest.substring(MediaFileUtils.rootPath.length()), view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void myVideosWithNoVideosSaysSo() {
        MyVideoCreationActivity activity = openMyVideos();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvVideos)).getAdapter().getCount());
        TextView empty = activity.findViewById(R.id.txtNoVideos);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No videos yet", empty.getText().toString());
    }

    @Test
    public void videoCommandShowsEachStillItsSecondsAndCutsTheTrackToThePictures() {
        // The second argument gives each still's seconds as the input frame rate 1/n. With no
        // track there are no audio options and the offset is unused. With a track, -ss 12 placed
        // before its -i seeks 12 s into it, and -shortest ends the output when the shorter stream
        // ends.
        assertEquals(Arrays.asList("ffmpeg", "-y", "-framerate", "1/3", "-i", "in_%d.jpeg",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "out.mp4"),
                MediaFileUtils.videoCommand("in_%d.jpeg", 3, 0, null, "out.mp4"));
        assertEquals(Arrays.asList("ffmpeg", "-y", "-framerate", "1/2", "-i", "in_%d.jpeg",
                "-ss", "12", "-i", "song.mp3", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", "out.mp4"),
                MediaFileUtils.videoCommand("in_%d.jpeg", 2, 12, "song.mp3", "out.mp4"));
    }

    @Test
    public void videoWithAudioHasBothStreamsAndEndsWithThePictures() throws Exception {
        File dir = new File(MediaFileUtils.rootPath, "stills");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Three 640x640 test-pattern stills from ffmpeg's lavfi source, then a 10 s 440 Hz
            // tone as the track.
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=640x640", "-frames:v", "1", dir + "/image_" + i + ".jpeg");
        }
        String track = dir + "/tone.mp3";
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", track);
        String out = dir + "/with_audio.mp4";

        // Three stills at 2 s make 6 s of video; starting 1 s into the 10 s tone leaves 9 s of
        // audio, so -shortest cuts at the pictures' 6 s.
        assertTrue(MediaFileUtils.createVideoWithAudio(dir + "/image_%d.jpeg", 2, 1, track, out));
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        assertEquals(6.0, Double.parseDouble(probe(out, "format=duration")), 0.3);

        // With no input files ffmpeg fails, so createVideo returns false and no output file is
        // left.
        assertFalse(MediaFileUtils.createVideo(dir + "/missing_%d.jpeg", 2, dir + "/none.mp4"));
        assertFalse(new File(dir, "none.mp4").exists());
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreSome() {
        // 3725000 ms is 1 h 2 min 5 s. Minutes and seconds are zero-padded, and hours appear,
        // unpadded, only when non-zero. 600999 ms shows 10:00 because the leftover 999 ms are
        // dropped.
        assertEquals("1:02:05", MediaFileUtils.formatDuration(3725000));
        assertEquals("01:05", MediaFileUtils.formatDuration(65000));
        assertEquals("10:00", MediaFileUtils.formatDuration(600999));
    }

    @Test
    public void listVideoPathsRecursesKeepsOnlyMp4DescendingAndOnlyForVideo() throws Exception {
        File dir = new File(MediaFileUtils.rootPath, "lists");
        new File(dir, "sub").mkdirs();
        for (String name : new String[]{"a.mp4", "c.mp4", "b.jpg", "sub/z.mp4", "d.mp4.txt"}) {
            new File(dir, name).createNewFile();
        }
        // Recurses into sub and keeps names ending in .mp4, excluding b.jpg and d.mp4.txt. Full
        // paths come back in descending order, so sub/z.mp4 comes first because 's' sorts after
        // 'c'.
        List<String> paths = MediaFileUtils.listVideoPaths(dir, "video");
        assertEquals(Arrays.asList(dir + "/sub/z.mp4", dir + "/c.mp4", dir + "/a.mp4"), paths);
        // The type "image" gives an empty list, and so does a folder that does not exist.
        assertTrue(MediaFileUtils.listVideoPaths(dir, "image").isEmpty());
        assertTrue(MediaFileUtils.listVideoPaths(new File(dir, "none"), "video").isEmpty());
    }
}
