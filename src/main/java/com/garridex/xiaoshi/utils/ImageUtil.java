/*
 * Loads, saves and crops bitmaps. toRoundBitmap masks a centre square into a circle on a new
 * ARGB_8888 bitmap. getBitmapfromSdcard decodes a picture or takes a thumbnail of a video.
 * saveBitmapAsPng hands the writing to write, which ImageUtils also uses for JPEG output.
 */
package com.garridex.xiaoshi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图的读取、保存与裁圆
 */
public class ImageUtil {

    /**
     * The centre square of bitmap, cut to a circle and scaled to size x size pixels.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int edge = Math.min(w, h);
        // For a 300 x 200 bitmap the square is 200 wide, from (50, 0) to (250, 200). It is scaled
        // equally both ways to size, so its proportions are kept.
        Rect src = new Rect((w - edge) / 2, (h - edge) / 2, (w - edge) / 2 + edge, (h - edge) / 2 + edge);
        RectF dst = new RectF(0, 0, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Clears the new bitmap to fully transparent, so the corners outside the circle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(dst, paint);
        // SRC_IN keeps the picture only where the oval was drawn, which cuts it to a circle. The
        // input bitmap is not recycled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Decodes the picture at path; for a video file, its first frame. Null when the file is
     * missing or can't be read.
     */
    public static Bitmap getBitmapfromSdcard(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        String lower = path.toLowerCase();
        // Matching on the lower-cased name also catches ".MP4". Any other video type falls through
        // to the image decoder.
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov")) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes bitmap as a PNG to path, making its folder; recycles it afterwards when recycle is
     * true. A null bitmap writes nothing.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return;
        }
        write(bitmap, new File(path), Bitmap.CompressFormat.PNG, 100);
        // Recycles only after writing, and skips a bitmap that is already recycled.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Writes bitmap to file in the given format, making its folder. */
    static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An open or write error is only logged, so callers can't tell whether the file was
            // written.
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            ExceptionUtils.getException(e);
        }
    }
}
