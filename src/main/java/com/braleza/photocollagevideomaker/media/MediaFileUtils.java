package com.braleza.photocollagevideomaker.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Both lists grow across scanImages calls and are never cleared here.
 */
public class MediaFileUtils {
    public static ArrayList<Uri> imageUris = new ArrayList<>();
    public static ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * Read once, when the class loads; the folders below are relative to it.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String appFolder = "PhotoCollageVideoMaker";
    /**
     * The photo editor's and the collage editor's saves.
     */
    public static String subFolder = "Edited";
    /**
     * Stills of the video maker, named image_0.jpeg, image_1.jpeg, ...
     */
    public static String imageFolder = "Images";
    public static String videoFolder = "Videos";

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
                Log.d(file.length() + "", file.length() + "");
                if (file.length() > 1024) {
                    if (path.contains(".jpg") || path.contains(".png") || path.contains(".jpeg")) {
                        imagePaths.add(path);
                        imageUris.add(Uri.fromFile(file));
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

    /**
     * Makes rootPath/relative with any missing parents.
     */
    public static void createFolder(String relative) {
        new File(rootPath, relative).mkdirs();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }

    /**
     * Writes image_i.jpeg into the stills folder.
     */
    public static void saveImage(Bitmap bitmap, int i) {
        File file = new File(rootPath + "/" + appFolder + "/" + imageFolder, "image_" + i + ".jpeg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            Log.e("MediaFileUtils", "saveImage: " + file, e);
        }
    }

    /**
     * The view drawn at its laid-out size; it must have been laid out.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Encodes the stills matched by pattern (image_%d.jpeg) into out, each shown secondsPerImage
     * seconds.
     */
    public static boolean createVideo(String pattern, int secondsPerImage, String out) {
        return runProcess(videoCommand(pattern, secondsPerImage, 0, null, out));
    }

    /**
     * As createVideo, with audioPath played from offsetSeconds in; the video ends with the
     * pictures.
     */
    public static boolean createVideoWithAudio(String pattern, int secondsPerImage, int offsetSeconds,
                                               String audioPath, String out) {
        return runProcess(videoCommand(pattern, secondsPerImage, offsetSeconds, audioPath, out));
    }

    /**
     * The ffmpeg command line; without audioPath there is no audio input.
     */
    public static List<String> videoCommand(String pattern, int secondsPerImage, int offsetSeconds,
                                            String audioPath, String out) {
        List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y",
                "-framerate", "1/" + secondsPerImage, "-i", pattern));
        if (audioPath != null) {
            command.addAll(Arrays.asList("-ss", "" + offsetSeconds, "-i", audioPath));
        }
        command.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p"));
        if (audioPath != null) {
            command.addAll(Arrays.asList("-c:a", "aac", "-shortest"));
        }
        command.add(out);
        return command;
    }

    /**
     * Runs the command and waits for it; true when it exits with 0. A failure is logged with
     * the exit code and the program's output.
     */
    public static boolean runProcess(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                Log.e("MediaFileUtils", command + " exited with " + exitCode + ":\n" + output);
            }
            return exitCode == 0;
        } catch (IOException | InterruptedException e) {
            Log.e("MediaFileUtils", command + " failed", e);
            return false;
        }
    }
}
