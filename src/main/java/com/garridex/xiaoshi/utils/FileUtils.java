/*
 * Deletes single files and shrinks pictures. compressFile first reads only the image size and
 * picks a power-of-two sample so the decode is cheap. It then scales the decoded bitmap so its
 * longest edge is at most 1280 px and writes it as JPEG at quality 80.
 */
package com.garridex.xiaoshi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件删除与图片压缩
 */
public class FileUtils {
    /**
     * Longest edge, in pixels, of a compressed picture.
     */
    private static final int MAX_EDGE = 1280;

    public static void delFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Folders and missing paths are left alone.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Writes a JPEG copy of the picture at src to dst, scaled down so its longest edge is at most
     * 1280 px. Returns the new file, or the source file when it can't be decoded or written.
     */
    public static File compressFile(String src, String dst) {
        File srcFile = new File(src);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int edge = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while the halved edge would still reach 1280. A 4000 px edge gives
        // 2000 at sample 2; 1000 would fall short, so the sample stays 2. An unreadable file
        // leaves the sizes negative and the sample at 1.
        while (edge / (sample * 2) >= MAX_EDGE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return srcFile;
        }
        int decodedEdge = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The sampled result can still be too big: a 2000 px edge scales by 0.64 to 1280 px. Each
        // side is kept at least 1 px.
        if (decodedEdge > MAX_EDGE) {
            float scale = (float) MAX_EDGE / decodedEdge;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may hand back the same bitmap, which must not be recycled while
            // it is still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dstFile = new File(dst);
        if (dstFile.getParentFile() != null) {
            dstFile.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            return dstFile;
        } catch (IOException e) {
            ExceptionUtils.getException(e);
            return srcFile;
        } finally {
            // Runs on both success and failure, so the bitmap is freed exactly once either way.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ExceptionUtils.getException(e);
                }
            }
        }
    }
}
