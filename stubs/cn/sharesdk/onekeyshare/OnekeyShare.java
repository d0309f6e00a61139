// Stand-in for ShareSDK's OnekeyShare: show() shares at once and reports it done (a "分享成功"
// toast); the stand-in records each share, which getLastShareForTest returns.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

    private static Map<String, String> lastShare;

    private final HashMap<String, String> params = new HashMap<>();

    /**
     * An empty body here; ShareSDK's OnekeyShare uses this call to make authorisation go through
     * the platform's web page instead of its client app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void show(final Context context) {
        HashMap<String, String> share = new HashMap<>(params);
        synchronized (OnekeyShare.class) {
            lastShare = share;
        }
        Log.i("ShareStandIn", "shared " + share);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** For tests: the fields of the last share (platform, title, text, url, ...), or null. */
    public static synchronized Map<String, String> getLastShareForTest() {
        return lastShare == null ? null : new HashMap<>(lastShare);
    }
}
