package com.lordenix.android.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with repeated box blurs (three horizontal and vertical passes come close to a
 * Gaussian blur of the radius).
 */
public class FastBlur {

    /**
     * @param canReuseInBitmap true to blur the bitmap itself when it is mutable, false for a copy
     * @return the blurred bitmap; a radius below 1 leaves the picture as it is
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            blur(pixels, temp, w, h, radius, 1, w);
            blur(temp, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur along lines of length pixels: the pixel at line l, position i is
     * in[l * lineStep + i * step]. Edges repeat the outermost pixel.
     */
    private static void blur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (int) ((a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div));
                int leaving = in[base + clamp(i - r, length) * step];
                int entering = in[base + clamp(i + r + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
