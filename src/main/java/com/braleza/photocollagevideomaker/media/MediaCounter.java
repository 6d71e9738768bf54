/*
 * Holds one process-wide counter, starting at 0, that any code can read or change.
 */
package com.braleza.photocollagevideomaker.media;

public class MediaCounter {
    public static int count = 0;
}
