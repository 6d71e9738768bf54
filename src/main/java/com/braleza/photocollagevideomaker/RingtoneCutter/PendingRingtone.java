/*
 * Static holder shared by the two activities. It starts null, and RingEditActivity sets it only
 * after a successful cut.
 */
package com.braleza.photocollagevideomaker.RingtoneCutter;

/**
 * Name of the ringtone RingEditActivity last saved; VideoMakerActivityNew.checkRingtone loads
 * /sdcard/media/audio/ringtones/<name>.mp3 and clears it.
 */
public class PendingRingtone {
    public static String ringtoneName;
}
