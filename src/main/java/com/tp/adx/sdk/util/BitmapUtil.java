package com.tp.adx.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtil {

    private static final int BLUR_RADIUS = 8;

    /**
     * A new, blurred copy of the bitmap: a box blur across, then down.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Across rows: a line is a row of width pixels, one apart; rows start width apart.
        pixels = boxBlur(pixels, width, height, 1, width);
        // Down columns, on the first pass's result: a line is a column of height pixels, width
        // apart; columns start one apart.
        pixels = boxBlur(pixels, height, width, width, 1);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with up to BLUR_RADIUS neighbours on either side along its line. A line
     * holds length pixels, step apart; lines start lineStep apart.
     */
    private static int[] boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        int[] blurred = new int[pixels.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                // The window is clipped at the edges: with radius 8, pixel 0 averages pixels 0 to
                // 8 (9 pixels), an inner pixel 17.
                int from = Math.max(0, i - BLUR_RADIUS);
                int to = Math.min(length - 1, i + BLUR_RADIUS);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int color = pixels[start + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                int count = to - from + 1;
                blurred[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
        return blurred;
    }
}
