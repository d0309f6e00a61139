// Stand-in (replacement) for NIM's msg.attachment.VideoAttachment, written for this project (see
// NIMClient): a video file with its length (ms) and size in pixels.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachment extends FileAttachment {
    private long duration;
    private int width;
    private int height;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    protected void putExtra(JSONObject o) throws JSONException {
        o.put("dur", duration);
        o.put("w", width);
        o.put("h", height);
    }
}
