package com.braleza.photocollagevideomaker.config;

import java.util.ArrayList;

/**
 * Process-wide mutable settings. The name lists start empty and are shared by every caller.
 */
public class AppConfig {
    /**
     * Sent as app_id when registering the device token.
     */
    public static int appId = 18;
    /**
     * Base address of the app server that device tokens are posted to; a run points it elsewhere
     * with the system property server.url.
     */
    public static String serverUrl = System.getProperty("server.url", "http://api.example/service/storeGCM/");
    public static String userId = null;
    public static String sessionToken = null;
    public static String deviceIdKey = "DEVICE_ID";
    public static ArrayList<String> fontNames = new ArrayList<String>();
    public static ArrayList<String> frameNames = new ArrayList<String>();
    public static ArrayList<String> stickerNames = new ArrayList<String>();
    public static ArrayList<String> backgroundNames = new ArrayList<String>();
    public static ArrayList<String> shapeNames = new ArrayList<String>();
    public static ArrayList<String> textNames = new ArrayList<String>();
}
