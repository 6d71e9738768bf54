package com.braleza.photocollagevideomaker.media;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Both lists grow across scanImages calls and are never cleared here.
 */
public class MediaFileUtils {
    public static ArrayList<Uri> imageUris = new ArrayList<>();
    public static ArrayList<String> imagePaths = new ArrayList<String>();

    public static String formatDuration(long duration) {
        int h, m, s;

        // Milliseconds to [h:]mm:ss, with hours shown only when nonzero. For example, 3725000
        // gives 1:02:05 and 65000 gives 01:05.
        h = (int) (duration / (1000 * 3600));
        m = (int) ((duration % (1000 * 3600)) / (1000 * 60));
        s = (int) (((duration % (1000 * 3600)) % (1000 * 60)) / 1000);

        return (h > 0 ? h + ":" : "") + (m < 10 ? "0" + m : m + "") + ":" + (s < 10 ? "0" + s : s + "");
    }

    /**
     * Recurses into subfolders. Only .mp4 files count, and only when mediaType is "video";
     * otherwise the result is empty.
     */
    public static ArrayList<String> listVideoPaths(File f, String mediaType) {

        ArrayList<String> videoPaths = new ArrayList<String>();
        File[] files = f.listFiles();

        // Its important to check files for null
        if (files != null && files.length > 0) {

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    videoPaths.addAll(listVideoPaths(files[i], mediaType));
                } else {
                    if ("video".equals(mediaType) && files[i].getName().endsWith(".mp4")) {
                        videoPaths.add(files[i].toString());
                    }
                }
            }

            // The final sort puts all collected paths in descending string order.
            Collections.sort(videoPaths, Collections.reverseOrder());
        }
        return videoPaths;
    }

    public static void scanImages(File f) {

        File[] files = f.listFiles();

        // Its important to check files for null
        if (files != null) {
            // Walks the listing backwards. A file is added to both lists only if it is over 1024
            // bytes and its path contains .jpg, .png or .jpeg, which keeps the two lists
            // index-aligned.
            for (int i = files.length - 1; i >= 0; i--) {
                File file = files[i];
                String path = file.toString();
                File myImageFile = new File(path);
                Log.d(myImageFile.length() + "", myImageFile.length() + "");
                if (myImageFile.length() > 1024) {
                    if (myImageFile.toString().contains(".jpg") || myImageFile.toString().contains(".png") || myImageFile.toString().contains(".jpeg")) {
                        imagePaths.add(path);
                        imageUris.add(Uri.fromFile(myImageFile));
                    }
                } else {

                    Log.i("Invalid Image", "Delete Image");
                }

                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }


}
