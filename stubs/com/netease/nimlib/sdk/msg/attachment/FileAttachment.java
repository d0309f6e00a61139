// Stand-in (replacement) for NIM's msg.attachment.FileAttachment, written for this project (see
// NIMClient): a file carried by a message. The local path is where the file is on this device; the
// url is where another account can fetch it (sendMessage sets it to the file's file:// URI). Its
// JSON has the keys url, path, size, name, ext (and w, h, dur in the subclasses).
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.NimStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private String path;
    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The thumbnail saved for this attachment, or null while none is saved. */
    public String getThumbPath() {
        String thumb = getThumbPathForSave();
        return new File(thumb).exists() ? thumb : null;
    }

    /** Where a thumbnail of this attachment is (to be) saved. */
    public String getThumbPathForSave() {
        String key = path != null && !path.isEmpty() ? path : String.valueOf(url);
        return new File(NimStandIn.storageDir(), "thumb_" + Integer.toHexString(key.hashCode()) + ".png").getPath();
    }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            o.put("url", url);
            if (!send) {
                o.put("path", path);
            }
            File file = path != null ? new File(path) : null;
            if (file != null && file.isFile()) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                o.put("size", file.length());
                o.put("name", name);
                o.put("ext", dot >= 0 ? name.substring(dot + 1) : "");
            }
            putExtra(o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** Subclasses add their own fields ("w", "h", "dur"). */
    protected void putExtra(JSONObject o) throws JSONException {
    }
}
