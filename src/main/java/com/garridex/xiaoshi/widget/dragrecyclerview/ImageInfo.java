/*
 * A plain mutable holder whose fields are public and can be set directly. A new tile has a null
 * path and thumbnail and media 0, which counts as a picture or video.
 */
package com.garridex.xiaoshi.widget.dragrecyclerview;

/**
 * One tile of a picture grid: a picture, a video (with its thumbnail) or an audio clip
 * (media 2). The setters return the tile, so one can be built in a line.
 */
public class ImageInfo {
    /**
     * Local path or URL of the picture, video or clip.
     */
    public String path;
    /**
     * Video cover; null for pictures and audio.
     */
    public String thumbnail;
    /**
     * 2: audio; otherwise a picture or video.
     */
    public int media;

    public ImageInfo() {
    }

    public ImageInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public ImageInfo setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public ImageInfo setMedia(int media) {
        this.media = media;
        return this;
    }
}
