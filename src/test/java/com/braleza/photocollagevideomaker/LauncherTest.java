/*
 * Checks the launcher's three buttons. Video Maker and Collage both open ImagePickerActivity and
 * differ only in the boolean "collage" extra (false for the video maker, true for collages); My
 * Videos opens MyVideoCreationActivity. getNextStartedActivity consumes each Intent it returns, so
 * every assertion sees only the Intent from the click just before it.
 */
package com.braleza.photocollagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.braleza.photocollagevideomaker.Activities.MainActivity;
import com.braleza.photocollagevideomaker.Activities.MyVideoCreationActivity;
import com.braleza.photocollagevideomaker.multiselect.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher runs with a visible support action bar.
        assertTrue(activity.getSupportActionBar().isShowing());

        activity.findViewById(R.id.btnVideoMaker).performClick();
        Intent videoMaker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), videoMaker.getComponent().getClassName());
        assertFalse(videoMaker.getBooleanExtra("collage", false));

        activity.findViewById(R.id.btnCollage).performClick();
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), collage.getComponent().getClassName());
        assertTrue(collage.getBooleanExtra("collage", false));

        activity.findViewById(R.id.btnMyVideos).performClick();
        Intent myVideos = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVideoCreationActivity.class.getName(), myVideos.getComponent().getClassName());
    }
}
