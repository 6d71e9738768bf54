/*
 * Launches MainActivity against a local AppServer, checks the posted app_id and ANDROID_ID, then
 * runs TokenRegistrationTask directly and checks its status and reply.
 */
package com.braleza.photocollagevideomaker.network;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.braleza.photocollagevideomaker.Activities.MainActivity;
import com.braleza.photocollagevideomaker.config.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class TokenRegistrationTest {

    @Test
    public void launcherRegistersTheDeviceWithTheServer() throws Exception {
        HttpServer server = AppServer.start(0);
        try {
            // Port 0 lets the OS pick a free port, and the URL is set before the activity is built
            // so that the launch posts here.
            AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/service/storeGCM/";
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "device-42");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The post arrives on another thread, so this waits up to 200 × 25 ms, about 5 s; if
            // none came, get(0) below throws.
            for (int i = 0; i < 200 && AppServer.registrations.isEmpty(); i++) {
                Thread.sleep(25);
            }
            Map<String, String> registration = AppServer.registrations.get(0);
            assertEquals("18", registration.get("app_id"));
            assertEquals("device-42", registration.get("device_token"));

            TokenRegistrationTask task = new TokenRegistrationTask(activity);
            task.doInBackground("device-42");
            assertEquals(200, task.statusCode);
            assertEquals("device-42", task.responseJson.getString("device_token"));
            // The server answers with its running count, so 2 holds only when the launch's post
            // was the first entry in the static list.
            assertEquals(2, task.responseJson.getInt("registrations"));
        } finally {
            server.stop(0);
        }
    }
}
