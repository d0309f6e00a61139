// Stand-in (replacement) for NIM's msg.attachment.AudioAttachment, written for this project (see
// NIMClient): an audio file with its length in ms.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAttachment extends FileAttachment {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void putExtra(JSONObject o) throws JSONException {
        o.put("dur", duration);
    }
}
