/*
 * Turns a bitmap into a blurred drawable by shrinking it first and then running a box blur as two
 * one-axis passes over its packed pixels.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurs a picture for the skin background.
 */
public class ImageUtils {

    /**
     * Scales the bitmap down by sampleSize, then box-blurs it (horizontal and vertical pass) with
     * the given radius in pixels of the scaled bitmap.
     */
    public static Drawable createBlurredImageFromBitmapWithRadius(Bitmap bitmap, Context context, int sampleSize, float radius) {
        // sampleSize must be at least 1, as it divides, and at least one pixel always remains.
        // Example: width 1080 with sampleSize 4 gives 270.
        int width = Math.max(1, bitmap.getWidth() / sampleSize);
        int height = Math.max(1, bitmap.getHeight() / sampleSize);
        // The copy is a mutable ARGB_8888 bitmap, so getPixels yields packed ARGB ints and
        // setPixels may write back into it.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // A radius under 0.5 rounds to 0 and skips the blur.
        int r = Math.round(radius);
        if (r > 0) {
            int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] temp = new int[pixels.length];
            boxBlur(pixels, temp, width, height, r, 1, width);
            // The second pass runs down the columns, reading temp and writing back into pixels.
            boxBlur(temp, pixels, height, width, r, width, 1);
            scaled.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return new BitmapDrawable(context.getResources(), scaled);
    }

    /**
     * Averages each pixel with its neighbours along one axis: lines of length count, neighbours
     * step apart, lines lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < count; i++) {
                int alpha = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clipped at the edges, so n counts only the neighbours that exist;
                // with r 2 at i 0, k runs from 0 to 2 and n is 3.
                for (int k = Math.max(0, i - r); k <= Math.min(count - 1, i + r); k++) {
                    int p = in[base + k * step];
                    alpha += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    n++;
                }
                out[base + i * step] = (alpha / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
    }
}
