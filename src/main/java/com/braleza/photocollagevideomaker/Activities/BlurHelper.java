/*
 * Blurs a bitmap by averaging each pixel's channels over a sliding window, first along rows and
 * then along columns, which approximates a square box blur at the cost of two linear passes. Both
 * passes share one pass routine and differ only in how they walk the pixel array. The running sums
 * make the cost independent of the radius.
 */
package com.braleza.photocollagevideomaker.Activities;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java: a horizontal and a vertical pass of a running-sum box of 2 * radius + 1
 * pixels, edges clamped. The input bitmap is left unchanged; a radius below 2 returns a plain copy.
 */
public class BlurHelper {

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 1) {
            int[] tmp = new int[w * h];
            // Rows first: a line is w pixels long with step 1, and the next row starts w further
            // on. The result lands in tmp.
            pass(pixels, tmp, w, h, 1, w, radius);
            // Then columns: h pixels with step w, and the next column starts 1 further on. Writing
            // back into pixels makes it the final output.
            pass(tmp, pixels, h, w, w, 1, radius);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs each of `lines` lines of `len` pixels; step moves along a line, stride to the next one. */
    private static void pass(int[] in, int[] out, int len, int lines, int step, int stride, int r) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            // The window sum starts at the line's first pixel. Indices below 0 clamp to 0, so for
            // r = 2 the first window reads pixels 0, 0, 0, 1, 2.
            int base = line * stride, a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is averaged with integer division, so values truncate. Alpha was
                // read with >>> so it stays unsigned.
                out[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                // The window slides by one: pixel i + r + 1 enters and pixel i - r leaves, both
                // clamped to the line, so the edge pixels repeat past either end.
                int p = in[base + clamp(i + r + 1, len) * step], q = in[base + clamp(i - r, len) * step];
                a += (p >>> 24) - (q >>> 24);
                red += ((p >> 16) & 0xff) - ((q >> 16) & 0xff);
                g += ((p >> 8) & 0xff) - ((q >> 8) & 0xff);
                b += (p & 0xff) - (q & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
