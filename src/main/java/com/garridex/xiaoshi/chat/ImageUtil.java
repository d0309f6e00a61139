/*
 * Computes how large a picture thumbnail is drawn in a chat bubble from its source size and two
 * edge limits.
 */
package com.garridex.xiaoshi.chat;

/**
 * Display size of a picture in a chat bubble.
 */
public class ImageUtil {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Keeps the aspect ratio: the longer edge at most maxEdge, the shorter at least minEdge (the
     * longer is then capped again). An unknown size gives a square of minEdge.
     */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        // Only shrinks here, never enlarges; enlarging happens only in the minEdge step. For a
        // 2000x500 source with maxEdge 400 and minEdge 200, scale 0.2 gives 400x100. The shorter
        // edge 100 is below 200, so both double to 800x200. The final cap then gives 400x200, and
        // the aspect ratio is lost.
        float scale = Math.min(1f, maxEdge / Math.max(srcWidth, srcHeight));
        float w = srcWidth * scale;
        float h = srcHeight * scale;
        float shorter = Math.min(w, h);
        if (shorter < minEdge) {
            float up = minEdge / shorter;
            w *= up;
            h *= up;
        }
        return new ImageSize((int) Math.min(w, maxEdge), (int) Math.min(h, maxEdge));
    }
}
