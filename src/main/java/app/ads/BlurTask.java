/*
 * Produces a blurred, downscaled copy of a bitmap with RenderScript's intrinsic blur. This happens
 * either directly through blurBitmap or as a Runnable that blurs with radius 20 and passes the
 * result to the callback on whichever thread runs it. The source is copied to ARGB_8888 first,
 * shrunk so neither side exceeds 512 pixels, then blurred in place.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurTask implements Runnable {
    private Callback callback;
    private Bitmap source;
    private Context context;

    public BlurTask(Context context, Bitmap source, Callback callback) {
        this.source = source;
        this.callback = callback;
        this.context = context;
    }

    public interface Callback {
        void onBlurred(Bitmap blurred);
    }

    @Override
    public void run() {
        final Bitmap blurred = blurBitmap(context, source, 20);
        callback.onBlurred(blurred);
    }

    /**
     * Returns the smallest integer divisor that brings both sides within the limit. For example,
     * 1200x800 with limit 512 tries 1 and 2 (600 is still too wide) and returns 3, giving 400x266.
     */
    private static int computeSampleSize(int width, int height, int dimensionLimit) {
        int inSampleSize = 1;
        while (width / inSampleSize > dimensionLimit || height / inSampleSize > dimensionLimit) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    public static Bitmap blurBitmap(Context context, Bitmap img, int blurRadius) {
        Bitmap copy;
        try {
            copy = copyBitmap(img);
        } catch (Exception e) {
            e.printStackTrace();
            // If copying fails, the original bitmap is returned unblurred.
            return img;
        }

        int sampleSize = computeSampleSize(copy.getWidth(), copy.getHeight(), 512);
        img = Bitmap.createScaledBitmap(copy, copy.getWidth() / sampleSize, copy.getHeight() / sampleSize, false);

        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, img);
        Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 matches the four 8-bit channels of the ARGB_8888 copy. The script reads input and
        // writes into output, which is then copied back into the scaled bitmap.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(blurRadius);
        script.forEach(output);
        output.copyTo(img);
        // Only this context is destroyed. From API 23 it is the process-wide one, which destroy
        // leaves alive, so blurs running on other threads keep it.
        rs.destroy();

        copy.recycle();
        script.destroy();
        output.destroy();
        input.destroy();

        return img;

    }

    private static Bitmap copyBitmap(Bitmap img) {
        // Pixels pass through an int array of width times height, so a 1000x1000 image briefly
        // needs 4 MB here on top of both bitmaps.
        int[] pixels = new int[img.getWidth() * img.getHeight()];
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());

        return result;
    }
}
