/*
 * Lists the saved videos and plays one on tap. The paths come from MediaFileUtils, and each is
 * turned into a row map holding its file name and its formatted duration. A SimpleAdapter binds
 * the rows to the platform two-line item. Because the rows are built in the order of videoPaths, a
 * tapped position indexes that list directly, and a FileProvider URI hands the file to whichever
 * app handles video/mp4.
 */
package com.braleza.photocollagevideomaker.Activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.media.MediaFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The mp4s of the app's video folder, newest name first, each with its duration; a tap opens
 * one in a video player.
 */
public class MyVideoCreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_creation);

        // Declared final so the click listener can capture it.
        final ArrayList<String> videoPaths = MediaFileUtils.listVideoPaths(new File(MediaFileUtils.rootPath + "/"
                + MediaFileUtils.appFolder + "/" + MediaFileUtils.videoFolder), "video");
        // With no videos only the label is shown; the list below is still set up, with no rows.
        if (videoPaths.isEmpty()) {
            findViewById(R.id.txtNoVideos).setVisibility(View.VISIBLE);
        }

        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // Durations are read here, on the UI thread while the screen is created, one retriever per
        // file.
        for (String path : videoPaths) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", new File(path).getName());
            row.put("duration", MediaFileUtils.formatDuration(durationOf(path)));
            rows.add(row);
        }
        ListView videoList = (ListView) findViewById(R.id.lvVideos);
        // The from/to arrays pair key name with text1 and key duration with text2.
        videoList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "duration"}, new int[]{android.R.id.text1, android.R.id.text2}));
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match the provider declared in the manifest, or
                // getUriForFile throws. A content URI is used because other apps cannot be handed
                // raw file paths on newer Android versions.
                Uri video = FileProvider.getUriForFile(MyVideoCreationActivity.this,
                        "com.braleza.photocollagevideomaker.fileprovider", new File(videoPaths.get(position)));
                intent.setDataAndType(video, "video/mp4");
                // Without this flag the player would have no permission to read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
    }

    /**
     * Milliseconds, or 0 when the file gives no duration.
     */
    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            // Declared only from API 29 on; nothing is left to free.
        }
        // The retriever reports the duration as a string of milliseconds, which formatDuration
        // receives.
        return duration == null ? 0 : Long.parseLong(duration);
    }
}
