/*
 * Shows remote pictures blurred in a Fresco view and saves bitmaps as JPEG on external storage.
 * showUrlBlur attaches BlurPostprocessor to the image request, so Fresco runs process on the
 * decoded bitmap before it is displayed. The blur is a separable box blur that averages first
 * along rows, then along columns, repeated iterations times. saveBitmapToSDCard hands the file
 * writing to ImageUtil.write.
 */
package com.garridex.xiaoshi.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * 模糊显示网络图片, 保存分享图片
 */
public class ImageUtils {

    /**
     * Shows the picture at url blurred: a box blur of the given radius, run iterations times.
     */
    public static void showUrlBlur(SimpleDraweeView draweeView, String url, int iterations, int blurRadius) {
        if (draweeView == null || TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new BlurPostprocessor(iterations, blurRadius))
                .build();
        // Passing the old controller lets Fresco reuse it instead of building one from scratch.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(request)
                .build());
    }

    /**
     * Writes bitmap as a JPEG to "xiaoshi/name.jpg" on the external storage, replacing an older
     * file; "share" is the picture that Constants.imagePath names. A null bitmap writes nothing.
     */
    public static void saveBitmapToSDCard(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        // write creates the xiaoshi folder first. An existing file is overwritten, and errors are
        // only logged.
        ImageUtil.write(bitmap, new File(Environment.getExternalStorageDirectory().getPath() + "/xiaoshi/" + name + ".jpg"),
                Bitmap.CompressFormat.JPEG, 90);
    }

    /**
     * Box blur in plain Java, so it needs no native code.
     */
    private static class BlurPostprocessor extends BasePostprocessor {
        private final int iterations;
        private final int radius;

        BlurPostprocessor(int iterations, int radius) {
            // Values below 1 are raised to 1, so 0 still blurs once with radius 1.
            this.iterations = Math.max(1, iterations);
            this.radius = Math.max(1, radius);
        }

        @Override
        public void process(Bitmap bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // A second buffer is needed because each pass reads the whole of its input while it
            // writes its output.
            int[] temp = new int[w * h];
            for (int i = 0; i < iterations; i++) {
                // Rows go from pixels into temp and columns come back from temp into pixels, so
                // the result always ends in pixels.
                blur(pixels, temp, w, h, radius, true);
                blur(temp, pixels, w, h, radius, false);
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        /**
         * One pass along rows (horizontal) or columns, averaging 2 * radius + 1 pixels.
         */
        private static void blur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
            int lines = horizontal ? h : w;
            int length = horizontal ? w : h;
            // Each output pixel sums up to 2 * radius + 1 inputs, so the cost grows with radius
            // and with iterations.
            for (int line = 0; line < lines; line++) {
                for (int i = 0; i < length; i++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    // The window is cut at the edges. With radius 2 at i = 0, only pixels 0 to 2
                    // are summed and n is 3, so border pixels average fewer neighbours instead of
                    // using padding.
                    for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                        int p = horizontal ? in[line * w + k] : in[k * w + line];
                        // The unsigned shift keeps alpha in 0 to 255; a signed shift would go
                        // negative for opaque pixels.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                    int index = horizontal ? line * w + i : i * w + line;
                    // Each average is at most 255, so packing the channels back can't spill into a
                    // neighbouring channel.
                    out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
        }
    }
}
