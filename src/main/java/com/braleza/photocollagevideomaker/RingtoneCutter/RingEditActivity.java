/*
 * Reads a start, an end and a name, checks them, and has MediaFileUtils.runProcess run an ffmpeg
 * command that writes the cut as an MP3. On success the name goes into PendingRingtone and the
 * screen closes. Going back instead clears the shared audio path. The source path comes from a
 * static field of VideoMakerActivityNew, which must be set before this activity starts.
 */
package com.braleza.photocollagevideomaker.RingtoneCutter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braleza.photocollagevideomaker.Activities.VideoMakerActivityNew;
import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Cuts VideoMakerActivityNew.currentAudioPath between a start and an end (seconds) into
 * /sdcard/media/audio/ringtones/<name>.mp3, where checkRingtone looks for it, and hands the name
 * back through PendingRingtone.
 */
public class RingEditActivity extends AppCompatActivity {

    private EditText startEdit;
    private EditText endEdit;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_edit);
        ((TextView) findViewById(R.id.txtFileName)).setText(new File(VideoMakerActivityNew.currentAudioPath).getName());
        startEdit = (EditText) findViewById(R.id.etStart);
        endEdit = (EditText) findViewById(R.id.etEnd);
        nameEdit = (EditText) findViewById(R.id.etName);
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Leaving without a cut leaves no track chosen, so the video maker's label, still Add Audio,
     * matches it.
     */
    @Override
    public void onBackPressed() {
        VideoMakerActivityNew.currentAudioPath = null;
        super.onBackPressed();
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        double start = seconds(startEdit);
        double end = seconds(endEdit);
        if (name.isEmpty()) {
            Toast.makeText(this, "Enter a name", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal times count as empty, so start 5 and end 5 is rejected.
        if (end <= start) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File("/sdcard/media/audio/ringtones");
        folder.mkdirs();
        // -ss before -i seeks the input, -t is the length (start 12.5 and end 42.5 give -t 30.0),
        // and -y overwrites an earlier cut of the same name.
        boolean cut = MediaFileUtils.runProcess(Arrays.asList("ffmpeg", "-y", "-ss", "" + start,
                "-t", "" + (end - start), "-i", VideoMakerActivityNew.currentAudioPath,
                "-c:a", "libmp3lame", new File(folder, name + ".mp3").getPath()));
        if (!cut) {
            Toast.makeText(this, "Cutting failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after the cut succeeded. currentAudioPath still names the uncut source; the cut
        // is found by this name.
        PendingRingtone.ringtoneName = name;
        finish();
    }

    /**
     * An empty field counts as 0.
     */
    private static double seconds(EditText edit) {
        String text = edit.getText().toString().trim();
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }
}
