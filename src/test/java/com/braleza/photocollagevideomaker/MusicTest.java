/*
 * Drives the video maker's audio path under Robolectric. A real tone file is generated and picked
 * through a fake media library, then cut in the ring editor and brought back to the music bar,
 * where it is played, paused and removed. The tests share state through static fields of the app
 * classes: the media root, the current audio path and the pending ringtone name. setUp therefore
 * resets these before each test, and tearDown deletes the cut so the next test starts without one.
 * The cutter helpers fill the start, end and name fields and press save, and the last tests check
 * what the cutter refuses.
 */
package com.braleza.photocollagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braleza.photocollagevideomaker.Activities.VideoMakerActivityNew;
import com.braleza.photocollagevideomaker.RingtoneCutter.PendingRingtone;
import com.braleza.photocollagevideomaker.RingtoneCutter.RingEditActivity;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Folder where a saved cut is looked for; tests and tearDown build NAME + ".mp3" inside it.
     */
    static final File RINGTONES = new File("/sdcard/media/audio/ringtones");
    static final String NAME = "music_test_cut";
    String track;
    /**
     * The newest MediaPlayer built anywhere in the test, captured by the create listener from
     * setUp, so the test can inspect the player the activity made for itself.
     */
    MediaPlayer player;

    /** The audio library: every row's DATA column is the test track. */
    public static class AudioProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; openVideoMaker sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered, and the single row ignores the uri, selection and
            // order, so any audio id resolves to path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Points the app's media root at Robolectric's external storage, so the generated tone and
        // the cut stay inside the test sandbox.
        MediaFileUtils.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Reset because a save in an earlier test leaves a name behind; cutterRefusesAnEmptyName
        // expects null.
        PendingRingtone.ringtoneName = null;
        track = MediaFileUtils.rootPath + "/tone.mp3";
        // The arguments ask ffmpeg to write a ten-second 440 Hz sine tone to track, overwriting
        // any leftover file (-y) and printing only errors.
        MediaTest.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", track);
        // The tests that open the cutter directly start with this path set; openVideoMaker clears
        // it again.
        VideoMakerActivityNew.currentAudioPath = track;
        // Robolectric calls this for every MediaPlayer constructed, so player always ends up as
        // the last one made.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void tearDown() {
        // Removes the cut so the existence check in cutterRefusesAnEndNotAfterTheStart does not
        // see a file from an earlier save.
        new File(RINGTONES, NAME + ".mp3").delete();
    }

    RingEditActivity cutter(String start, String end, String name) {
        // Builds the cutter with no intent; the overload below does the filling and the save.
        return cutter(Robolectric.buildActivity(RingEditActivity.class), start, end, name);
    }

    RingEditActivity cutter(ActivityController<RingEditActivity> controller, String start, String end, String name) {
        // setup() takes the activity through create, start and resume, so the fields exist before
        // text is put into them.
        RingEditActivity cutter = controller.setup().get();
        ((EditText) cutter.findViewById(R.id.etStart)).setText(start);
        ((EditText) cutter.findViewById(R.id.etEnd)).setText(end);
        ((EditText) cutter.findViewById(R.id.etName)).setText(name);
        // The save click is the only action; callers read the outcome from isFinishing, toasts and
        // the saved file.
        cutter.findViewById(R.id.btnSave).performClick();
        return cutter;
    }

    /** The video maker, with no track and an audio library that holds the test track. */
    ActivityController<VideoMakerActivityNew> openVideoMaker() throws Exception {
        // Cleared so the music bar opens empty and only pickTrack sets a path.
        VideoMakerActivityNew.currentAudioPath = null;
        ActivityController<VideoMakerActivityNew> controller = MediaTest.openVideoMaker();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioProvider.path = track;
        // Registering under MediaStore.AUTHORITY routes resolver queries on MediaStore audio uris
        // to AudioProvider, which is where the picked path in pickTrack is expected to come from.
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        return controller;
    }

    /** Add Audio, and the audio picker answers with the test track. */
    void pickTrack(VideoMakerActivityNew maker) {
        maker.findViewById(R.id.btnAddAudio).performClick();
        // The Add Audio click must have started an ACTION_PICK for result; receiveResult answers
        // that same request.
        ShadowActivity.IntentForResult pick = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(maker).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7")));
        assertEquals(track, VideoMakerActivityNew.currentAudioPath);
    }

    @Test
    public void pickedTrackIsCutAndComesBackToTheMusicBar() throws Exception {
        ActivityController<VideoMakerActivityNew> controller = openVideoMaker();
        VideoMakerActivityNew maker = controller.get();
        TextView addAudio = maker.findViewById(R.id.btnAddAudio);
        pickTrack(maker);

        // The pick result starts the cutter next; reusing its intent lets the cutter see what the
        // video maker passed on.
        Intent edit = shadowOf(maker).getNextStartedActivity();
        // Cuts 2 to 5.5 seconds out of the ten-second tone, so the saved file should last 5.5 - 2
        // = 3.5 seconds.
        RingEditActivity cutter = cutter(Robolectric.buildActivity(RingEditActivity.class, edit), "2", "5.5", NAME);
        assertEquals("tone.mp3", ((TextView) cutter.findViewById(R.id.txtFileName)).getText().toString());
        assertTrue(cutter.isFinishing());
        assertEquals(NAME, PendingRingtone.ringtoneName);
        String cut = new File(RINGTONES, NAME + ".mp3").getPath();
        // The measured duration may differ from 3.5 by 1152.0 / 44100 * 2, about 0.052 seconds:
        // two spans of 1152 samples at 44100 samples per second.
        assertEquals(3.5, Double.parseDouble(MediaTest.probe(cut, "format=duration")), 1152.0 / 44100 * 2);

        // ShadowMediaPlayer needs media info for a data source before it can prepare it; here the
        // cut is registered with 3500 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(maker, Uri.parse(cut)), new ShadowMediaPlayer.MediaInfo(3500, 0));
        // A pause and resume stands for coming back from the cutter. After resume, the title, the
        // Remove label, the seek bar and the audio path all show the cut, and the pending name is
        // empty rather than null.
        controller.pause().resume();
        assertEquals(NAME + ".mp3", ((TextView) maker.findViewById(R.id.audiopathtitle)).getText().toString());
        assertEquals("Remove", addAudio.getText().toString());
        assertEquals(View.VISIBLE, maker.findViewById(R.id.music_seek_bar).getVisibility());
        assertEquals("", PendingRingtone.ringtoneName);
        assertEquals(cut, VideoMakerActivityNew.currentAudioPath);

        View play = maker.findViewById(R.id.imgPlayAudio);
        // The first click starts the captured player and the second pauses it.
        play.performClick();
        assertTrue(player.isPlaying());
        play.performClick();
        assertFalse(player.isPlaying());

        // With a track loaded, this button reads Remove. Clicking it clears the path, releases the
        // player so its shadow reaches END, and empties the title.
        addAudio.performClick();
        assertNull(VideoMakerActivityNew.currentAudioPath);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("Add Audio", addAudio.getText().toString());
        assertEquals("", ((TextView) maker.findViewById(R.id.audiopathtitle)).getText().toString());
    }

    @Test
    public void trackLeftUncutCanBeRemovedOrMadeIntoTheVideo() throws Exception {
        ActivityController<VideoMakerActivityNew> controller = openVideoMaker();
        VideoMakerActivityNew maker = controller.get();
        // Each time the cutter is left without saving: the video maker resumes with no cut.
        pickTrack(maker);
        // Coming back without a save keeps the picked, uncut track, so the button reads Remove and
        // clicking it clears the path.
        controller.pause().resume();
        maker.findViewById(R.id.btnAddAudio).performClick();
        assertNull(VideoMakerActivityNew.currentAudioPath);
        assertEquals("Add Audio", ((TextView) maker.findViewById(R.id.btnAddAudio)).getText().toString());

        pickTrack(maker);
        controller.pause().resume();
        // Forward starts building the video with the uncut track while a progress dialog is shown.
        maker.findViewById(R.id.forward).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits at most 600 × 50 ms = 30 seconds for a different latest dialog, the sign that the
        // build finished. It idles the main looper each round so work posted by the build gets
        // run.
        for (int n = 0; n < 600 && ShadowDialog.getLatestDialog() == progress; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Probes the first entry in the video folder, expecting a video stream followed by an
        // audio stream.
        String[] videos = new File(MediaTest.videoDir()).list();
        assertEquals("video\naudio", MediaTest.probe(MediaTest.videoDir() + "/" + videos[0], "stream=codec_type"));
    }

    @Test
    public void backingOutOfTheCutterLeavesNoTrack() {
        // Built without an intent, while currentAudioPath still holds the track set in setUp.
        RingEditActivity cutter = Robolectric.buildActivity(RingEditActivity.class).setup().get();
        cutter.onBackPressed();
        assertTrue(cutter.isFinishing());
        // Backing out clears the audio path that setUp had set.
        assertNull(VideoMakerActivityNew.currentAudioPath);
    }

    @Test
    public void cutterRefusesAnEmptyName() {
        // A name of only spaces counts as empty.
        RingEditActivity cutter = cutter("1", "4", "  ");
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
        // Still null from setUp, so no save reached the pending name.
        assertNull(PendingRingtone.ringtoneName);
    }

    @Test
    public void cutterRefusesAnEndNotAfterTheStart() {
        // An end equal to the start is refused too, not only an end before it.
        RingEditActivity cutter = cutter("4", "4", NAME);
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
        assertFalse(new File(RINGTONES, NAME + ".mp3").exists());
    }
}
