/*
 * Static helpers for chat media: one reads a picture's pixel size without loading its pixels, the
 * other saves a video's first frame as a PNG file. Both report failure as null or false rather
 * than throwing.
 */
package com.garridex.xiaoshi.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.garridex.xiaoshi.utils.ImageUtil;

import java.io.File;

/**
 * Reads picture sizes and makes video thumbnails for the chat rows.
 */
public class BitmapDecoder {

    /** {width, height} of a picture file, or null when it can't be decoded. */
    public static int[] decodeBound(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, allocates no
        // pixels and returns null, so its return value is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // A file that cannot be decoded leaves the sizes at -1 or 0, so any non-positive edge
        // counts as failure.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Saves the first frame of a video as a PNG at thumbPath; false when no frame could be read. */
    public static boolean extractThumbnail(String videoPath, String thumbPath) {
        if (videoPath == null || thumbPath == null || !new File(videoPath).isFile()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return false;
            }
            ImageUtil.saveBitmapAsPng(frame, thumbPath, true);
            // Success is judged by the file existing afterwards, not by the save call.
            return new File(thumbPath).isFile();
        } catch (RuntimeException e) {
            return false;
        } finally {
            // release runs on every path, including the early return on a null frame. Its own
            // exceptions are swallowed so they cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
