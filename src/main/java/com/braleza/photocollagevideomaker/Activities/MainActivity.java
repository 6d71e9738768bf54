/*
 * Offers three entries, each starting another activity. The video maker and the collage use the
 * same picker, which the collage extra tells apart. Every creation of this activity also starts a
 * token registration.
 */
package com.braleza.photocollagevideomaker.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.braleza.photocollagevideomaker.R;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;
import com.braleza.photocollagevideomaker.network.TokenRegistrationTask;

/**
 * Launcher: opens the photo picker for the video maker or for a collage, or the list of made
 * videos, and registers the device's id with the app server.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnVideoMaker).setOnClickListener(this);
        findViewById(R.id.btnCollage).setOnClickListener(this);
        findViewById(R.id.btnMyVideos).setOnClickListener(this);

        // ANDROID_ID is a per-device string from the secure settings. onCreate runs again on
        // recreation such as rotation, so registration is sent again each time.
        String token = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new TokenRegistrationTask(this).execute(token);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVideoMaker:
                startActivity(new Intent(this, ImagePickerActivity.class));
                break;
            case R.id.btnCollage:
                // The boolean extra collage is the only difference from the video maker entry.
                startActivity(new Intent(this, ImagePickerActivity.class).putExtra("collage", true));
                break;
            case R.id.btnMyVideos:
                startActivity(new Intent(this, MyVideoCreationActivity.class));
                break;
        }
    }
}
