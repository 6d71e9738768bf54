/*
 * Builds 4x5 colour matrices for ColorMatrixColorFilter, row-major, with rows for red, green, blue
 * and alpha. The columns are the R, G, B and A weights plus an offset in 0–255 units. Each output
 * channel is its row's weighted sum plus the offset, clamped to 0–255. Matrices written out in
 * full mix or swap channels; for example, a red row of [0,0,1,0,0] takes red from blue. Each call
 * attaches a new filter, so effects replace each other rather than stack.
 */
package com.braleza.photocollagevideomaker.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour effects for image views: each applyEffect sets its own colour matrix filter on the view
 * and returns the view; applyOriginal clears it.
 */
public class EffectFilters {

    private static ImageView set(ImageView view, float[] m) {
        view.setColorFilter(new ColorMatrixColorFilter(m));
        return view;
    }

    /** Scales red, green and blue and adds one offset to each. */
    private static float[] scale(float r, float g, float b, float offset) {
        // The alpha row passes alpha through unchanged. Example: invert, scale(-1,-1,-1,255), maps
        // red 200 to 55. Brighter adds 50 and clamps, so 230 becomes 255. High contrast, 1.5x -
        // 64, keeps 128 at 128 while 200 becomes 236 and 50 becomes 11. Low contrast, 0.6x + 51,
        // squeezes 0–255 into 51–204.
        return new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0};
    }

    private static float[] saturation(float s) {
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 gives grey, 1 leaves colours unchanged, and values above 1 strengthen
        // them.
        cm.setSaturation(s);
        return cm.getArray();
    }

    public static ImageView applyOriginal(ImageView view) {
        // Removes the filter entirely, which undoes any applyEffect call.
        view.clearColorFilter();
        return view;
    }

    // sepia
    public static ImageView applyEffect0(ImageView v) { return set(v, new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0}); }
    // greyscale
    public static ImageView applyEffect1(ImageView v) { return set(v, saturation(0)); }
    // invert
    public static ImageView applyEffect2(ImageView v) { return set(v, scale(-1, -1, -1, 255)); }
    // red tint
    public static ImageView applyEffect3(ImageView v) { return set(v, scale(1.3f, 0.8f, 0.8f, 0)); }
    // green tint
    public static ImageView applyEffect4(ImageView v) { return set(v, scale(0.8f, 1.3f, 0.8f, 0)); }
    // blue tint
    public static ImageView applyEffect5(ImageView v) { return set(v, scale(0.8f, 0.8f, 1.3f, 0)); }
    // vivid
    public static ImageView applyEffect6(ImageView v) { return set(v, saturation(2f)); }
    // faded
    public static ImageView applyEffect7(ImageView v) { return set(v, saturation(0.4f)); }
    // brighter
    public static ImageView applyEffect8(ImageView v) { return set(v, scale(1, 1, 1, 50)); }
    // darker
    public static ImageView applyEffect9(ImageView v) { return set(v, scale(0.6f, 0.6f, 0.6f, 0)); }
    // high contrast
    public static ImageView applyEffect10(ImageView v) { return set(v, scale(1.5f, 1.5f, 1.5f, -64)); }
    // low contrast
    public static ImageView applyEffect11(ImageView v) { return set(v, scale(0.6f, 0.6f, 0.6f, 51)); }
    // red and blue swapped
    public static ImageView applyEffect12(ImageView v) { return set(v, new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}); }
    // red and green swapped
    public static ImageView applyEffect13(ImageView v) { return set(v, new float[]{0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0}); }
    // yellow
    public static ImageView applyEffect14(ImageView v) { return set(v, scale(1.1f, 1.1f, 0.5f, 0)); }
    // cyan
    public static ImageView applyEffect15(ImageView v) { return set(v, scale(0.5f, 1.1f, 1.1f, 0)); }
    // magenta
    public static ImageView applyEffect16(ImageView v) { return set(v, scale(1.1f, 0.5f, 1.1f, 0)); }
    // warm
    public static ImageView applyEffect17(ImageView v) { return set(v, scale(1.2f, 1, 0.8f, 10)); }
    // cool
    public static ImageView applyEffect18(ImageView v) { return set(v, scale(0.8f, 1, 1.2f, 10)); }
    // polaroid
    public static ImageView applyEffect19(ImageView v) { return set(v, new float[]{1.438f, -0.062f, -0.062f, 0, 0, -0.122f, 1.378f, -0.122f, 0, 0, -0.016f, -0.016f, 1.483f, 0, 0, 0, 0, 0, 1, 0}); }
    // vintage
    public static ImageView applyEffect20(ImageView v) { return set(v, new float[]{0.628f, 0.320f, -0.040f, 0, 10, 0.026f, 0.644f, 0.033f, 0, 10, 0.047f, -0.085f, 0.524f, 0, 10, 0, 0, 0, 1, 0}); }
    // grey negative
    public static ImageView applyEffect21(ImageView v) { return set(v, new float[]{-0.3f, -0.59f, -0.11f, 0, 255, -0.3f, -0.59f, -0.11f, 0, 255, -0.3f, -0.59f, -0.11f, 0, 255, 0, 0, 0, 1, 0}); }
    // night vision: brightness in green only
    public static ImageView applyEffect22(ImageView v) { return set(v, new float[]{0, 0, 0, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}); }
}
